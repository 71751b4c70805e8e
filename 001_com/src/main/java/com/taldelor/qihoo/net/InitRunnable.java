/*
 * Completes RoomManager setup, but only if the SDK's access token still equals the owner's,
 * ignoring case. It fetches the IM session for the user id, registers the owner for progress,
 * message and room events, clears the session username and joins the world room when one exists.
 * It then loads the two per-user flags from settingsStore and reports success to roomListener with
 * the user id and both rooms.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.MessageCallback;
import com.taldelor.api.RoomListener;
import com.taldelor.api.StatusListener;
import com.taldelor.api.TaldelorSdk;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.QihooChatSdk;

final class InitRunnable implements Runnable {

	private RoomManager owner;

	InitRunnable(final RoomManager owner) {
		this.owner = owner;
	}

	public final void run() {
		if (QihooChatSdk.getInstance().getAccessToken().equalsIgnoreCase(this.owner.accessToken)) {
			Logger.writeLog("", "init taldelor for " + this.owner.user.getUserId());
			this.owner.imClient = TaldelorSdk.getInstance().getSession(this.owner.user.getUserId());
			// These casts need RoomManager to implement StatusListener, MessageCallback and
			// RoomListener; otherwise they throw ClassCastException.
			this.owner.imClient.setProgressListener((StatusListener)this.owner);
			this.owner.imClient.setMessageCallback((MessageCallback)this.owner);
			this.owner.imClient.setChatListener((RoomListener)this.owner);
			this.owner.imClient.setUsername(null);
			// Without a world room the session is still created, but no room is entered.
			if (this.owner.worldRoom != null) {
				this.owner.imClient.enterRoom(new RoomId(this.owner.worldRoom.getId()));
			}
			// soundEnabled takes the barrage-backed isMuted value and vibrateEnabled the
			// auto-play-backed isActive value. Both are true for a user with no stored settings.
			this.owner.soundEnabled = this.owner.settingsStore.isMuted(this.owner.appKey, this.owner.user.getUserId());
			this.owner.vibrateEnabled = this.owner.settingsStore.isActive(this.owner.appKey, this.owner.user.getUserId());
			if (this.owner.roomListener != null) {
				this.owner.roomListener.onFinished(true, this.owner.user.getUserId(), this.owner.userRoom, this.owner.worldRoom);
			}
		}
	}
}
