/*
 * Shows a finished-login dialog for a randomly created account and, if the user asks, starts
 * phone-number binding before closing. run() reads the orientation extra, hides the title bar and
 * installs an inner control in the host activity, which must implement ActivityControlHost. The
 * control builds the dialog in onCreateControl. Every exit path goes through finishWithResult,
 * which sends the "finished" callback and finishes the activity. Binding keeps the activity open
 * until a broadcast for the package-specific action arrives.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountLoginFinishDialog;
import com.zentero.qcoinpay.QcoinUtil;

public class RandomAccountLoginActivity implements PluginDispatcher.ActivityRunnable {
    /**
     * The host activity and launch intent are stored here because the inner control reads both
     * after run() returns.
     */
    private Activity activity;
    private Intent intent;

    @Override
    public void run(ActivityControl ctrl, Intent intent) {
        activity = (Activity) ctrl;
        this.intent = intent;
        // getExtras() must not be null, or this line throws. A missing key defaults to landscape.
        boolean landscape = this.intent.getExtras().getBoolean("screen_orientation", true);
        RequestParams.setScreenOrientation(landscape, activity);
        // This must run before setContentView, which is only called later in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // If the activity is not an ActivityControlHost, the cast throws and is only logged,
            // so no control is installed.
            ActivityControlHost controlHost = (ActivityControlHost) activity;
            controlHost.setActivityControl(new RandomAccountLoginControl(ctrl));
        } catch (Throwable e) {
            Logger.info("", "set control in run error!", e);
            e.printStackTrace();
        }
    }

    private class RandomAccountLoginControl extends BaseActivityControl {
        public RandomAccountLoginControl(ActivityControl ctrl) {
            super(ctrl);
        }

        /**
         * This is only assigned in onCreateControl. Back handling and finishWithResult dereference
         * it, so they need onCreateControl to have run.
         */
        RandomAccountLoginFinishDialog dialog;

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            RelativeLayout rlayout = new RelativeLayout(activity);
            // The layout fills its parent (-1 is MATCH_PARENT), and gravity 17 is Gravity.CENTER
            // (1 horizontal | 16 vertical), which centres the dialog.
            rlayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            rlayout.setGravity(17);
            dialog = new RandomAccountLoginFinishDialog(activity,
                    new RandomAccountLoginFinishDialog.Callback() {
                        @Override
                        public void onFinish() {
                            finishWithResult();
                        }

                        @Override
                        public void onBindPhone() {
                            // Without a network the method returns early and the dialog stays
                            // open.
                            if (!RequestParams.checkNetwork(activity,
                                    StringRes.getString(StringRes.StringKey.network_not_connected), null)) {
                                return;
                            }
                            dialog.dismiss();
                            // A true result means the receiver is waiting and the activity stays
                            // alive; a false result closes it at once.
                            if (!bindPhoneNumber()) {
                                finishWithResult();
                            }
                        }
                    });
            rlayout.addView(dialog);
            activity.setContentView(rlayout);
            dialog.setLoginName(intent.getStringExtra("login_name"));
        }

        @Override
        public void onBackPressedControl() {
            dialog.onBackPressed();
        }

        /**
         * Returns true only if both cached values were usable and the receiver was registered and
         * the bind call did not throw.
         */
        private boolean bindPhoneNumber() {
            String[] value = AccountCache.getCachedEntries();
            // Index 0 holds the user name and index 1 the phone number, so fewer than two entries
            // cannot bind.
            if (null == value || value.length < 2) {
                return false;
            }
            String userName = null;
            String phoneNumber = null;
            // Drops a two-character prefix, so "xx1380" becomes "1380". A value of length 2 or
            // less stays null and fails the next check.
            if (!TextUtils.isEmpty(value[0]) && value[0].length() > 2) {
                userName = value[0].substring(2);
            }
            if (!TextUtils.isEmpty(value[1]) && value[1].length() > 2) {
                phoneNumber = value[1].substring(2);
            }
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.show(activity, "登录状态丢失");
                return false;
            }
            // The receiver unregisters itself first, so only the first broadcast finishes the
            // activity. If unregistering throws, finishWithResult is skipped.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent data) {
                    try {
                        context.unregisterReceiver(this);
                        finishWithResult();
                    } catch (Throwable e) {
                        Logger.debug("", "unregister bind receiver error: ", e);
                        e.printStackTrace();
                    }
                }
            };
            try {
                // The package name is joined to "mg_is_caller" with no separator. The same tag is
                // passed to the bind call.
                String mgAction = activity.getPackageName() + "mg_is_caller";
                IntentFilter filter = new IntentFilter(mgAction);
                // The receiver is registered before the bind call so that a reply cannot arrive
                // unheard.
                activity.registerReceiver(receiver, filter);
                QcoinUtil.bindPhoneNunmber(activity, AccountInfo.getCurrentAccount(), userName, phoneNumber, "mg_is_caller",
                        "绑定手机号可以找到更多好友，还能用于找回密码哦~",
                        "绑定手机号需要短信确认，验证码已下发至",
                        null);
            } catch (Throwable e) {
                Logger.debug("", "call bind phone error: ", e);
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * This is reached from the dialog's finish button, from a failed bind, or from the bind
         * broadcast.
         */
        private void finishWithResult() {
            dialog.dismiss();
            ActivityControlHost controlHost = (ActivityControlHost) activity;
            controlHost.execCallback("finished");
            activity.finish();
        }
    }

}
