package com.taldelor.qihoo.net;

import com.taldelor.api.ChatListener;
import com.taldelor.api.ConnectionListener;
import com.taldelor.api.ImClientFactory;
import com.taldelor.api.RoomListener;
import com.taldelor.api.bean.identify;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.ChatSdk;

final class InitRunnable implements Runnable {

	private RoomManager owner;

	InitRunnable(final RoomManager owner) {
		this.owner = owner;
	}

	/**
	 * Skipped entirely if the access token changed before this ran, so a stale session never
	 * creates a client.
	 */
	public final void run() {
		if (ChatSdk.getInstance().getAccessToken().equalsIgnoreCase(this.owner.accessToken)) {
			Logger.writeLog("", "init taldelor for " + this.owner.user.getQid());
			this.owner.imClient = ImClientFactory.getInstance().getClient(this.owner.user.getQid());
			this.owner.imClient.setConnectionListener((ConnectionListener)this.owner);
			this.owner.imClient.setChatListener((ChatListener)this.owner);
			this.owner.imClient.setRoomListener((RoomListener)this.owner);
			this.owner.imClient.login(null);
			// The world room is entered only when one is known.
			if (this.owner.worldRoom != null) {
				this.owner.imClient.enterRoom(new identify(this.owner.worldRoom.getId()));
			}
			// The muted and active flags are read after login and before listeners are told that
			// setup finished.
			this.owner.soundEnabled = this.owner.settingsStore.isMuted(this.owner.appKey, this.owner.user.getQid());
			this.owner.vibrateEnabled = this.owner.settingsStore.isActive(this.owner.appKey, this.owner.user.getQid());
			if (this.owner.roomListener != null) {
				this.owner.roomListener.onFinished(true, this.owner.user.getQid(), this.owner.userRoom, this.owner.worldRoom);
			}
		}
	}
}
