package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 防沉迷查询（界面方式调用）
 *
 * <p>Runs the same query as AntiAddictionQuery from the host activity and hands its answer to the
 * caller through the host's callback, then closes the host. Both session extras
 * ("access_token" and "qihoo_user_id") are required, as for AntiAddictionQuery; without them the
 * query shows its hint and the host closes with a null result.</p>
 */
public class AntiAddictionQueryLauncher implements PluginDispatcher.ActivityRunnable {

    private Activity activity;

    private boolean finished = false;

    @Override
    public void run(ActivityControl control, Intent intent) {
        // As in the other launchers, the control must be an Activity for this cast to hold.
        activity = (Activity) control;

        // The query itself checks the extras; they are read here too only to know whether it
        // will answer at all.
        boolean hasSession = null != intent
                && !TextUtils.isEmpty(intent.getStringExtra("access_token"))
                && !TextUtils.isEmpty(intent.getStringExtra("qihoo_user_id"));

        SupportLogger.info("AntiAddictionQueryLauncher", "run entry, session: ", hasSession);
        new AntiAddictionQuery(activity.getApplicationContext()).dispatch(activity,
                null == intent ? new Intent() : intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        finishWithResult(data);
                    }
                });

        if (!hasSession) {
            finishWithResult(null);
        }
    }

    private void finishWithResult(String data) {
        if (finished) {
            return;
        }
        finished = true;
        ((ActivityControlHost) activity).execCallback(data);
        activity.finish();
    }
}
