package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 分享到新浪微博（界面方式调用，功能码519）
 *
 * <p>Runs SinaWeiboShare with the host's intent ("weibo_content", "weibo_content_pic") and hands its
 * answer to the caller through the host's callback, then closes the host.</p>
 */
public class SinaWeiboShareLauncher implements PluginDispatcher.ActivityRunnable {

    private Activity activity;

    /**
     * Only the first onFinished answer reaches the caller and closes the host; any later answer is
     * dropped.
     */
    private boolean finished = false;

    @Override
    public void run(ActivityControl control, Intent intent) {
        activity = (Activity) control;
        SupportLogger.info("SinaWeiboShareLauncher", "run entry!");
        new SinaWeiboShare(activity).dispatch(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (finished) {
                    return;
                }
                // Set before the callback, so a second answer arriving during execCallback is also
                // dropped.
                finished = true;
                ((ActivityControlHost) activity).execCallback(data);
                activity.finish();
            }
        });
    }
}
