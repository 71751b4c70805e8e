package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressView;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxView;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * 用户中心（金币商店）各页面
 *
 * <p>One screen per function code of the intent ("function_code"):</p>
 * <ul>
 * <li>2075 金币商店 GoldStoreView</li>
 * <li>2076 确认地址 ConfirmAddressView: gift_id, gift_name, gift_icon, gift_type</li>
 * <li>2077 兑换结果 ExchangeBoxView: exchange_ok, gift_name, gift_type, gift_code</li>
 * <li>2078 兑换记录 ExchangeLogWindow</li>
 * <li>2079 礼包详情 GiftDetailWindow: gift_id, is_exchange_log</li>
 * <li>2080 赚金币任务 GoldEarnWindow</li>
 * </ul>
 * <p>The pages need a logged-in user; without one the host closes at once. The caller's callback is
 * not used: the host reports nothing when a page closes.</p>
 */
public class UserCenterLauncher implements PluginDispatcher.ActivityRunnable {

    /**
     * These codes must match the "function_code" extra the callers send. Any other value leads to
     * no page.
     */
    private static final int FUNC_CODE_GOLD_STORE = 2075;
    private static final int FUNC_CODE_CONFIRM_ADDRESS = 2076;
    private static final int FUNC_CODE_CONFIRM_OK = 2077;
    private static final int FUNC_CODE_EXCHANGE_LOG = 2078;
    private static final int FUNC_CODE_GIFT_DETAIL = 2079;
    private static final int FUNC_CODE_GOLDEARN_TASK_LIST = 2080;

    /**
     * These fields are set in run() and read later by UserCenterControl, so run() must happen
     * before the host's lifecycle calls reach the control.
     */
    private Activity activity;

    private Intent intent;

    private View pageView;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        // As in the other launchers, the control must be an Activity for this cast to hold.
        activity = (Activity) control;
        // A null intent becomes an empty one, so every later read gets its default. That makes the
        // function code 0, which has no page.
        intent = null == activityIntent ? new Intent() : activityIntent;

        // Login is checked before the control is installed, so no page is built without a login.
        // The caller's callback is never called.
        if (TextUtils.isEmpty(UserSession.getAccessToken())) {
            ToastUtil.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }

        // A missing "screen_orientation" extra counts as false.
        SupportUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
        try {
            ((ActivityControlHost) control).setActivityControl(new UserCenterControl(control));
        } catch (Throwable e) {
            SupportLogger.error("UserCenter", "", e);
        }
    }

    /**
     * @return the page of the function code, or null for a code of no page here
     */
    private View createPage(int functionCode) {
        // Missing string extras reach the pages as null, and a missing "is_exchange_log" counts as
        // false.
        switch (functionCode) {
            case FUNC_CODE_GOLD_STORE:
                return new GoldStoreView(activity);
            case FUNC_CODE_CONFIRM_ADDRESS:
                return new ConfirmAddressView(activity, intent.getStringExtra("gift_id"),
                        intent.getStringExtra("gift_name"), intent.getStringExtra("gift_icon"),
                        intent.getStringExtra("gift_type"));
            case FUNC_CODE_CONFIRM_OK:
                return new ExchangeBoxView(activity, getResultType(), intent.getStringExtra("gift_name"),
                        intent.getStringExtra("gift_code"));
            case FUNC_CODE_EXCHANGE_LOG:
                return new ExchangeLogWindow(activity);
            case FUNC_CODE_GIFT_DETAIL:
                return new GiftDetailWindow(activity, intent.getStringExtra("gift_id"),
                        intent.getBooleanExtra("is_exchange_log", false));
            case FUNC_CODE_GOLDEARN_TASK_LIST:
                return new GoldEarnWindow(activity);
            default:
                return null;
        }
    }

    /**
     * A failed exchange means too little gold; a real-world item waits for delivery; an item with a
     * gift code shows the code; anything else is paid into the 360 account.
     */
    private ExchangeBoxView.ViewType getResultType() {
        // A missing "exchange_ok" counts as a failed exchange, and shows the gold error whatever
        // the gift type.
        if (!intent.getBooleanExtra("exchange_ok", false)) {
            return ExchangeBoxView.ViewType.VIEW_TYPE_GOLD_ERROR;
        }
        String type = intent.getStringExtra("gift_type");
        // "real" matches in any letter case. A null type skips this test.
        if (null != type && 0 == type.compareToIgnoreCase("real")) {
            return ExchangeBoxView.ViewType.VIEW_TYPE_REAL;
        }
        // Both null and "" count as no gift code.
        if (!TextUtils.isEmpty(intent.getStringExtra("gift_code"))) {
            return ExchangeBoxView.ViewType.VIEW_TYPE_GIFT;
        }
        return ExchangeBoxView.ViewType.VIEW_TYPE_360_GOLD;
    }

    private class UserCenterControl extends BaseActivityControl {

        private boolean pageStarted = false;

        public UserCenterControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Only the presence of the extra is tested, not its value. Without it the window
            // background is cleared.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            // The code is read here, in onCreateControl, not in run(). A missing code gives 0,
            // which has no page.
            int functionCode = intent.getIntExtra("function_code", 0);
            pageView = createPage(functionCode);
            // An unknown code closes the host without showing anything.
            if (null == pageView) {
                SupportLogger.error("UserCenter", "no page for function code ", functionCode);
                activity.finish();
                return;
            }
            activity.setContentView(pageView);
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // The list pages start loading once the window is shown, the first time only.
            if (pageStarted || null == pageView) {
                return;
            }
            pageStarted = true;
            if (pageView instanceof ExchangeLogWindow) {
                ((ExchangeLogWindow) pageView).start();
            } else if (pageView instanceof GiftDetailWindow) {
                ((GiftDetailWindow) pageView).load();
            } else if (pageView instanceof GoldEarnWindow) {
                ((GoldEarnWindow) pageView).start();
            }
        }

        @Override
        public void onBackPressedControl() {
            // An open task detail closes first.
            if (pageView instanceof GoldEarnWindow && ((GoldEarnWindow) pageView).hideDetail()) {
                return;
            }
            super.onBackPressedControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // Only these three pages hold something to free. The confirm-address, result and
            // gold-earn pages get no call here.
            if (pageView instanceof GoldStoreView) {
                ((GoldStoreView) pageView).release();
            } else if (pageView instanceof ExchangeLogWindow) {
                ((ExchangeLogWindow) pageView).release();
            } else if (pageView instanceof GiftDetailWindow) {
                ((GiftDetailWindow) pageView).recycleIcon();
            }
        }
    }
}
