/*
 * Shows an exit screen in a host activity. run stores the activity and intent, then reflectively
 * installs a QuitControl through the activity's setActivityControl method and logs any reflection
 * failure. It then calls ExitHelper.exit on the activity. The control builds a full-size QuitView
 * on create and records a show event. On back press it reports a result through the view before
 * the base back handling runs.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.support.exit.ExitHelper;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Description: SDK退出插件</p>
 */

public class QuitLauncher implements PluginDispatcher.ActivityRunnable {
    private QuitView quitView;

    private Activity activity;

    private Intent intent;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        activity = (Activity) control;
        intent = activityIntent;

        try {
            // getDeclaredMethod finds only methods declared on the activity's runtime class
            // itself.
            Method set = control.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            set.invoke(activity, new QuitControl(control));
        } catch (SecurityException e) {
            SupportLogger.error("Quit", e.toString());
        } catch (NoSuchMethodException e) {
            SupportLogger.error("Quit", e.toString());
        } catch (IllegalArgumentException e) {
            SupportLogger.error("Quit", e.toString());
        } catch (IllegalAccessException e) {
            SupportLogger.error("Quit", e.toString());
        } catch (InvocationTargetException e) {
            SupportLogger.error("Quit", e.toString());
        }

        // Reached even when installation failed, because every reflection exception is caught
        // above.
        ExitHelper.exit(activity);
    }

    private class QuitControl extends BaseActivityControl {
        public QuitControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            // Without the background picture extra, the window background drawable is removed.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            quitView = new QuitView(activity, intent);
            quitView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.setContentView(quitView);
            QHStatDo.event("360sdk_quit_show", null);
        }

        @Override
        public void onBackPressedControl() {
            // quitView is assigned only in onCreateControl, so this relies on create having run;
            // the view receives 0 and a label for a back-key or X close.
            quitView.finishWithResult(activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }
    }
}
