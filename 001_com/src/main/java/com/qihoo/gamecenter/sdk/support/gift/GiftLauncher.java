package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * 礼包列表（功能码2074）
 *
 * <p>Shows GiftListWindow in the host. The window sizes itself from its own size, so it is shown
 * on the first window focus, after layout.</p>
 */
public class GiftLauncher implements PluginDispatcher.ActivityRunnable {

    /**
     * These fields are set in run and read later by GiftControl.
     */
    private Activity activity;

    private Intent intent;

    private GiftListWindow giftWindow;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        activity = (Activity) control;
        // A null intent is replaced with an empty one, so the extras read later need no null
        // check.
        intent = null == activityIntent ? new Intent() : activityIntent;

        // With no access token, the user gets a toast and the activity finishes before any control
        // is installed.
        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        SupportUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
        // A failure here is only logged. The activity stays open without a gift control.
        try {
            ((ActivityControlHost) control).setActivityControl(new GiftControl(control));
        } catch (Throwable e) {
            SupportLogger.error("Gift", "", e);
        }
    }

    private class GiftControl extends BaseActivityControl {

        private boolean windowShown = false;

        public GiftControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // The extra name must match exactly as written. Without it, the window background is
            // removed.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            giftWindow = new GiftListWindow(activity);
            activity.setContentView(giftWindow);
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // hasFocus is not checked, so the first focus change of either kind shows the window.
            // windowShown keeps it from showing twice.
            if (windowShown || null == giftWindow) {
                return;
            }
            giftWindow.show();
            windowShown = true;
        }
    }
}
