/*
 * Opens a forum view inside a host activity, but only after checking that a user is logged in and
 * the network is available; either failure shows a toast and finishes the activity. run stores the
 * activity and intent in fields and sets the screen orientation. It then installs a BBSControl by
 * reflectively calling the activity's setActivityControl method. The control builds the BBSView on
 * create and forwards resume, pause and destroy to it. It starts the view on the first window
 * focus change and returns file chooser results for request code 1 to the view's upload callback.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BBSLauncher implements PluginDispatcher.ActivityRunnable {

    /**
     * Created in onCreateControl, so it is null before then; each other callback checks it for
     * null.
     */
    private BBSView bbsView;

    private Activity activity;

    private Intent intent;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        // The control is assumed to be an Activity; the field is shared with BBSControl, which
        // reads it in every callback.
        activity = (Activity) control;
        intent = activityIntent;

        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        if (!ConnectionTools.isNetworkAvailable(activity)) {
            ToastUtil
                    .show(activity, StringResolver
                            .getString(StringResolver.StringKey.network_not_connected),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();// 没有网络时退出Activity
            return;
        }

        SupportUtils.setScreenOrientation(false, activity);

        try {
            // getDeclaredMethod only finds a method declared on the activity's own runtime class,
            // not an inherited one; any reflection failure below is only logged, and run returns
            // normally.
            Method set = control.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            set.invoke(activity, new BBSControl(control));
        } catch (SecurityException e) {
            SupportLogger.error("BBS", e.toString());
        } catch (NoSuchMethodException e) {
            SupportLogger.error("BBS", e.toString());
        } catch (IllegalArgumentException e) {
            SupportLogger.error("BBS", e.toString());
        } catch (IllegalAccessException e) {
            SupportLogger.error("BBS", e.toString());
        } catch (InvocationTargetException e) {
            SupportLogger.error("BBS", e.toString());
        }
    }

    private class BBSControl extends BaseActivityControl {

        /**
         * Limits bbsView.start() to a single call, on the first focus change after the view
         * exists.
         */
        private boolean viewShown = false;

        public BBSControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Without the background picture extra, the window background drawable is removed.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            bbsView = new BBSView(activity, intent);
            // Request code 1 here must match the check in onActivityResultControl, or picked files
            // never reach the view.
            bbsView.setFileChooserActivityCode(1);
            activity.setContentView(bbsView);
        }

        @Override
        public void onBackPressedControl() {
            SupportLogger.debug("BBS", "onBackPressedControl");
            if (null != bbsView) {
                // handleBackPress returning false means the view did not consume the press.
                if (!bbsView.handleBackPress()) { // 社区内不能返回，返回直接关闭社区
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (null != bbsView) {
                bbsView.onResume();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (null != bbsView) {
                bbsView.onPause();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (null != bbsView) {
                bbsView.destroy();
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                Intent intent) {
            super.onActivityResultControl(requestCode, resultCode, intent);
            // The parameter intent shadows the launcher's intent field inside this method.
            if (1 == requestCode && bbsView != null) {
                ValueCallback<Uri> valueCallback = bbsView.getUploadMsg();
                if (null == valueCallback) {
                    return;
                }
                // A cancelled chooser may return no intent, so the upload callback then receives
                // null; clearing it afterwards prevents a second answer.
                valueCallback.onReceiveValue(null == intent ? null : intent
                        .getData());
                bbsView.setUploadMsg(null);
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Focus changes repeat, for example on focus loss and regain, so this flag stops the
            // view from being restarted.
            if (viewShown) {
                return;
            }
            if (null != bbsView) {
                bbsView.start();
                viewShown = true;
            }
        }
    }
}
