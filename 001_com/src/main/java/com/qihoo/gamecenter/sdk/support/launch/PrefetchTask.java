/*
 * Performs a series of post-login steps when dispatched. It registers the current user id with the
 * stats and push agents. It then runs the support configuration check with a landscape flag and
 * the caller's callback, and marks the session active. After that it may boot process cleanup,
 * starts the system message query, notifies the bulletin components, initializes gold earning,
 * shares channel info and sends an account event. The callback is passed only to
 * SupportChecker.check, so any answer to the caller comes from there.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletin;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnLogic;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaController;
import com.qihoo.gamecenter.sdk.support.session.SessionManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ChannelInfo;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

public class PrefetchTask implements PluginDispatcher.DispatcherListener {
    @Override
    public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
        SupportLogger.debug("Prefetch", "begin prefetch task... ");
        QHStatDo.set360Qid(UserSession.getQid(), "YOUR_QID_KEY");
        QPushAgent.set360Qid(UserSession.getQid(), "YOUR_QID_KEY");
        // True only when the current configuration is landscape; SupportChecker receives it with
        // the user id.
        boolean screenOrientationIsBroad = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SupportChecker.check(context, UserSession.getQid(), screenOrientationIsBroad, callback);

        boolean popMessageBoard = false;
        SessionManager.getInstance(context.getApplicationContext()).setActive(true);
        //通知清理进程
        if (SupportChecker.shouldClearProcess(context)) {
            new ProcessClearWrapper(context.getApplicationContext()).boot();
        }
        if (popMessageBoard) {
            NoticeManager.getInstance(context.getApplicationContext()).requestNotice(UserSession.getQid());
        }
        SystemMessageManager.getInstance(context).startQuery();
        CompetitionBulletin.getInstance().onLoginFinished(true);

        // The cast requires dispatch to receive an Activity context; any other context throws
        // ClassCastException here, after the earlier steps have already run.
        BulletinManager.getInstance().loadAndShow((Activity)context);

        // 初始化赚金
        GoldEarnLogic.onLoginSuccess(context);

        //分享渠道信息
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.share(context);
        
        QinJiaController.sendEvent(AccountInfo.getCurrent());
    }
}
