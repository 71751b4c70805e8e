/*
 * Shows a system message window in a host activity for a logged-in user; without an access token,
 * it shows a toast and finishes. run requests a window with no title and with the progress
 * feature, sets the screen orientation, and then reflectively installs a SystemMessageControl
 * through the activity's setActivityControl method. The control creates the window on create, with
 * a close listener that finishes the activity, and closes the window on destroy. Each window focus
 * change calls showMessageWindow, which the windowShown flag limits to one run. That run shows the
 * window, passes the intent's expand-message extra, loads messages, and broadcasts that no new
 * system message is pending for this package.
 */
package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemMessageLauncher implements PluginDispatcher.ActivityRunnable {

    private SystemMessageWindow messageWindow;

    private Activity activity;

    private Intent intent;

    /**
     * Shared by showMessageWindow across focus changes; once true, later calls return immediately.
     */
    private boolean windowShown = false;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        activity = (Activity) control;
        intent = activityIntent;

        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        // Android requires window features to be requested before content is set; setContentView
        // happens later in onCreateControl, so this must come first.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        SupportUtils.setScreenOrientation(false, activity);
        try {
            // getDeclaredMethod finds only methods declared on the activity's runtime class;
            // failures are logged and run returns normally.
            Method set = control.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            set.invoke(activity, new SystemMessageControl(control));
        } catch (SecurityException e) {
            SupportLogger.error("SysMessageLayer", e.toString());
        } catch (NoSuchMethodException e) {
            SupportLogger.error("SysMessageLayer", e.toString());
        } catch (IllegalArgumentException e) {
            SupportLogger.error("SysMessageLayer", e.toString());
        } catch (IllegalAccessException e) {
            SupportLogger.error("SysMessageLayer", e.toString());
        } catch (InvocationTargetException e) {
            SupportLogger.error("SysMessageLayer", e.toString());
        }
    }

    private class SystemMessageControl extends BaseActivityControl {
        public SystemMessageControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            SupportLogger.debug("SysMessageLayer", "onCreateControl Entry!");
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            // Closing the window from its own close button finishes the activity, which in turn
            // triggers onDestroyControl.
            messageWindow = new SystemMessageWindow(activity, new SystemMessageWindow.CloseListener() {
                @Override
                public void onCloseRequested() {
                    SupportLogger.debug("SysMessageLayer", "onWindowCloseClick Entry!");
                    activity.finish();
                }
            });
            activity.setContentView(messageWindow);
        }

        @Override
        public void onBackPressedControl() {
            SupportLogger.debug("SysMessageLayer", "onBackPressedControl");
            super.onBackPressedControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // Null when onCreateControl never ran.
            if (messageWindow != null) {
                messageWindow.close();
            }        
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Called on every focus change, including loss of focus; the one-time guard lives in
            // showMessageWindow.
            showMessageWindow();
        }
    }

    /**
     * Relies on messageWindow having been created in onCreateControl before the first focus
     * change.
     */
    private void showMessageWindow() {
        if (windowShown) {
            return;
        }
        messageWindow.show();
        // An absent extra yields null, which is passed on to setExpandMsg unchanged.
        String expand = intent.getStringExtra("sysmsg_list_expand_msg");
        messageWindow.setExpandMsg(expand);
        messageWindow.loadMessages();
        // Announces that no new system message is pending, tagged with this activity's package
        // name.
        Intent data = new Intent("action_no_new_system_message");
        data.putExtra("packagename", activity.getPackageName());
        activity.sendBroadcast(data);
        // Set last, so each later focus change returns at the check above.
        windowShown = true;
    }
}
