package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.contacts;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLauncher;

/**
 * The contacts invite screen (FUNC_CODE_INVITE_FRIEND_BATCH): the invite screen with the
 * phone's contacts only.
 */
public class ContactsInviteLauncher implements PluginDispatcher.ActivityRunnable {

	/**
	 * This is the same control as InviteFriendLauncher with withShare false: no share tab, and the
	 * same result JSON on close.
	 */
	@Override
	public void run(ActivityControl control, Intent intent) {
		((ActivityControlHost) control).setActivityControl(
				new InviteFriendLauncher.InviteControl(control, intent, false));
	}
}
