package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.PluginTasks.ActivityRunnable;
import com.qihoo.gamecenter.sdk.common.PluginTasks.BackgroundExecution;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.common.session.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.launch.LoginLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.friends.AppFriendsTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.FriendRankGetTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.FriendRankUpdateTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendBatchTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.InviteFriendsLoader;
import com.qihoo.gamecenter.sdk.social.plugin.friends.RankFriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.ReportReasonTask;
import com.qihoo.gamecenter.sdk.social.plugin.friends.UploadGameScore;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialConfig;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.ReportLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoRequest;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.contacts.ContactsInviteLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ranklist.RankListLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.pay.PayDispatcherProvider;
import com.qihoo.gamecenter.sdk.support.launch.AntiAddictionQuery;
import com.qihoo.gamecenter.sdk.support.launch.AntiAddictionQueryLauncher;
import com.qihoo.gamecenter.sdk.support.launch.BBSLauncher;
import com.qihoo.gamecenter.sdk.support.launch.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.launch.SystemMessageLauncher;
import com.qihoo.gamecenter.sdk.support.launch.UserCenterLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShare;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareTask;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.lang.ref.WeakReference;

/**
 * Dispatcher for the social plugin, declared as a PluginDispatcher; the shown body declares only a
 * single field.
 */
public class SocialDispatcher implements PluginDispatcher {

	/**
	 * Declared but never assigned or read within this class, so it stays null.
	 */
	private f_placeholder_never_used_guard placeholderGuard;
}
