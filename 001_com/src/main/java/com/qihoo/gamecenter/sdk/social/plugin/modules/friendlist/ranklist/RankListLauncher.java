package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ranklist;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank.FriendRankControl;

/**
 * The rank screen (FUNC_CODE_DISPLAY_GAME_FRIEND_RANK): friends' and global ranks of the game.
 */
public class RankListLauncher implements PluginDispatcher.ActivityRunnable {

	/**
	 * The cast needs control to be an ActivityControlHost. All rank UI lives in FriendRankControl.
	 */
	@Override
	public void run(ActivityControl control, Intent intent) {
		((ActivityControlHost) control).setActivityControl(new FriendRankControl(control, intent));
	}
}
