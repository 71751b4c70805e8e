/*
 * Drives a payment screen inside a host activity. run checks the launch intent's callback id,
 * access token, login state and user id, then attaches PayActivityControl through a reflective
 * setActivityControl call so that lifecycle events reach this object. On creation the control
 * either shows an amount-picker dialog (amount "0") or starts the chain checkQikuLoginBeforePay →
 * prefetchAndPay → queryCouponAndBalance → continuePay. That chain ends in the pay-type list
 * (showPayList) or the pay center (fetchActivityConfig → showPayCenter). Each network step
 * continues only inside its callback, and the steps pass results through shared fields and
 * payIntent extras such as "amount" and "qihoo_amount".
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.LoginCallback;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayPopupManager;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayStep;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.UserQueryTask;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayFloaterPresenter;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Every piece of flow state lives in fields, because the steps run across several asynchronous
 * callbacks and lifecycle events rather than in one call.
 */
public class Pay implements PluginDispatcher.ActivityRunnable {

    /**
     * Host activity, cast from the ActivityControl passed to run; it is assigned only after the
     * callback-id check passes.
     */
    private Activity activity;

    /**
     * Root content view created in onCreateControl; each show method removes its children before
     * adding its own screen, so only one screen is attached at a time.
     */
    private FrameLayout container;

    /**
     * The launching intent, also used as shared storage: later steps write "amount",
     * "qihoo_amount", "ad_pic" and "ad_url" into it and read them back, and the same object is
     * handed to PayCenter and PayFloaterPresenter.
     */
    private Intent payIntent;

    /**
     * Raw list filled by QueryCouponTask; elements are cast to CouponInfo in continuePay, and it
     * stays null when the coupon query returns no result.
     */
    private ArrayList couponList;

    /**
     * Created lazily in showPayCenter; the lifecycle handlers use payCenter.getParent() != null as
     * the test for whether it is the screen currently shown.
     */
    private PayCenter payCenter;

    /**
     * Created lazily in showPayList and reused afterwards; lifecycle handlers forward results,
     * back presses and resumes to it.
     */
    private PayFloaterPresenter payTypeView;

    /**
     * The amount-picker widgets below are built on the first showAmountSelector call and reused,
     * so returning from the exit dialog re-shows the same dialog and selection.
     */
    private PayAmountSelectorGrid amountGrid = null;

    private PayDialog amountDialog = null;

    private Button payButton = null;

    /**
     * Result of the most recent selectPayType call; null when no loaded pay type matches or the
     * intent's definition list excludes it.
     */
    private PayType selectedPayType;

    /**
     * -999999999 marks an unknown balance; a successful query stores the balance multiplied by 100
     * so it can be compared with the "amount" extra, for example 12 becomes 1200.
     */
    private long balance = -999999999;

    private LinearLayout amountLayout;

    @Override
    public void run(final ActivityControl activityControl, Intent intent) {
        // A missing extra defaults to 0; if no callback is registered for the id, the activity
        // finishes at once without showing anything, since no result could be delivered.
        long callbackId = intent.getLongExtra("callback_id", 0);
        if (!CallbackRegistry.hasCallback(callbackId)) {
            ((Activity) activityControl).finish();
            return;
        }
        activity = (Activity) activityControl;
        payIntent = intent;

        // Each guard below shows a toast, logs and finishes the activity, and none of them
        // delivers a result through the callback.
        String accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            ToastUtil.showWithGravity(activity, "支付参数ACCESS_TOKEN为空，无法调用支付", 1, 80);
            PayLogger.info("Pay", "支付参数ACCESS_TOKEN为空，无法调用支付");
            activity.finish();
            return;
        }

        if (!UserSession.isLoggedIn()) {
            ToastUtil.showWithGravity(activity, "请登录后，再支付", 1, 80);
            PayLogger.info("Pay", "用户未登录，QT为空，无法调用支付");
            activity.finish();
            return;
        }

        String qihooUserId = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooUserId)) {
            ToastUtil.showWithGravity(activity, "支付参数QIHOO_USER_ID为空，无法调用支付", 1, 80);
            PayLogger.info("Pay", "支付参数QIHOO_USER_ID为空，无法调用支付");
            activity.finish();
            return;
        }

        // When the session has no qid yet, it adopts the intent's id. Otherwise the ids must match
        // exactly: session "123" with intent "124" aborts the payment.
        if (TextUtils.isEmpty(UserSession.getQid())) {
            UserSession.setQid(qihooUserId);
        } else if (!qihooUserId.equals(UserSession.getQid())) {
            ToastUtil.showWithGravity(activity, "支付QIHOO_USER_ID与登录用户不一致，无法调用支付", 1, 80);
            PayLogger.info("Pay", "支付参数QIHOO_USER_ID与登录用户不一致，无法调用支付");
            activity.finish();
            return;
        }

        try {
            // getDeclaredMethod only finds a method declared on the activity's own runtime class,
            // not an inherited one. Every reflection failure is only logged, and in that case
            // PayActivityControl is not installed.
            Method activityControlMethod = activity.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            activityControlMethod.invoke(activity, new PayActivityControl(activityControl));
        } catch (SecurityException e) {
            PayLogger.error("Pay", e.toString());
        } catch (NoSuchMethodException e) {
            PayLogger.error("Pay", e.toString());
        } catch (IllegalArgumentException e) {
            PayLogger.error("Pay", e.toString());
        } catch (IllegalAccessException e) {
            PayLogger.error("Pay", e.toString());
        } catch (InvocationTargetException e) {
            PayLogger.error("Pay", e.toString());
        }
    }

    /**
     * Lifecycle adapter: each override calls the base implementation first, then routes the event
     * to payCenter when it is attached, or otherwise to payTypeView.
     */
    private class PayActivityControl extends BaseActivityControl {

        /**
         * Limits onWindowFocusChangedControl to acting on the first focus change only.
         */
        private boolean focusHandled = false;

        public PayActivityControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            PayStep.begin();

            // The extra defaults to true when absent; the chosen value only selects which
            // statistics event is sent.
            boolean isPayVertical = payIntent.getBooleanExtra("screen_orientation", true);
            if (isPayVertical) {
                QHStatDo.event("360sdk_landscape", null);
            } else {
                QHStatDo.event("360sdk_portrait", null);
            }
            // The requested amount is saved with SdkConfig before it is validated, so an amount
            // that is rejected just below is still recorded.
            SdkConfig.savePayStart(activity, Long.valueOf(DisplayUtil.toLong(payIntent.getStringExtra("amount"))));
            container = new FrameLayout(activity);
            activity.setContentView(container);

            long amount = DisplayUtil.toLong(payIntent.getStringExtra("amount"));
            // Three cases: exactly "0" opens the amount picker; an amount that is not a multiple
            // of 100 is rejected unless "isRecharge" is set (150 gives 150 % 100 = 50 and
            // finishes, while 200 continues); anything else goes to the Qiku token check.
            if (payIntent.getStringExtra("amount").equals("0")) {
                showAmountSelector();
            } else if (amount % 100 != 0 && !payIntent.getBooleanExtra("isRecharge", false)) {
                ToastUtil.showWithGravity(activity, "消费金额只支持整元", 1, 80);
                PayLogger.info("Pay", "消费金额只支持整元");
                activity.finish();
            } else {
                checkQikuLoginBeforePay();
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            PayLogger.info("Pay", "onActivityResult --> requestCode = ", requestCode, ", resultCode = ", resultCode);
            // While the pay center is attached, it alone receives the result; payTypeView gets it
            // only when the pay center is absent or detached.
            if (payCenter != null && payCenter.getParent() != null) {
                payCenter.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (payTypeView != null) {
                payTypeView.onActivityResultHandle(requestCode, resultCode, data);
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            // The pay center decides whether the host performs its default back handling: only a
            // true return from onBackPressed reaches super. payTypeView.dismissPay runs afterwards
            // in either case.
            if (payCenter != null && payCenter.getParent() != null) {
                if (payCenter.onBackPressed()) {
                    super.onBackPressedControl();
                }
            }

            if (payTypeView != null) {
                payTypeView.dismissPay();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (payCenter != null && payCenter.getParent() != null) {
                payCenter.onResumeView();
            }
            if (payTypeView != null) {
                payTypeView.dismissPayView();
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // After the first focus change, later ones only reach the base class, so
            // payTypeView.dismissPayView runs at most once here.
            if (focusHandled) {
                return;
            }
            if (payTypeView != null) {
                payTypeView.dismissPayView();
            }
            focusHandled = true;
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent == null) {
                return;
            }
            // A missing action code reads as -1. Only the two listed codes tear down every popup,
            // the loading dialog and the current PayDialog, then show the failure dialog, which
            // passes the same code on to the callback result.
            int actionCode = intent.getIntExtra("action_code", -1);
            if (actionCode == 4010201 || actionCode == 4009911) {
                PayPopupManager.INSTANCE.dismissAll();
                LoadingDialog.INSTANCE.hide();
                if (PayDialog.getCurrent() != null) {
                    PayDialog.getCurrent().dismiss();
                }
                if (payTypeView != null) {
                    // The container is cleared only when the pay-type screen exists; a pay center
                    // that was shown alone stays attached under the dialog.
                    container.removeAllViews();
                }
                showExitDialog(false, actionCode);
            }
        }
    }

    /**
     * Loads activity configuration, records in preferences whether the activity banner should be
     * shown, copies the first ad into payIntent, and always finishes by calling showPayCenter with
     * the given input amount.
     */
    private void fetchActivityConfig(final boolean toShowPayCenter, final long inputAmount) {
        PayLogger.info("Pay", "获取活动配置");
        activityConfigTask = new ChargeInfoTask(activity, new HttpAsyncTask.ResultCallback<ChargeInfoTask.ChargeInfoResult>() {
            @Override
            public void onComplete(int resultCode, String message, ChargeInfoTask.ChargeInfoResult result) {
                // Hides the loading dialog that earlier steps may have left open, whether or not
                // the request succeeded.
                LoadingDialog.INSTANCE.hide();
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getActivityId())) {
                        // The stored key is a hash of qid plus activity id, so a new activity or a
                        // different user sets "act_config_is_show" back to true. When the same
                        // hash is seen again, the flag keeps its previous value.
                        String md5ActId = PasswordEncoder.encode(UserSession.getQid() + result.getActivityId());
                        String oldActId = PreferenceUtil.getString(activity, "act_config_id");
                        if (TextUtils.isEmpty(oldActId)) { //首次存活动ID
                            PreferenceUtil.putString(activity, "act_config_id", md5ActId);
                            PreferenceUtil.putBoolean(activity, "act_config_is_show", true);
                        } else if (!oldActId.equals(md5ActId)) { // 前后活动ID不一致，更新ID
                            PreferenceUtil.putString(activity, "act_config_id", md5ActId);
                            PreferenceUtil.putBoolean(activity, "act_config_is_show", true);
                        }
                    } else {
                        // An empty activity id, like a null result, clears the show flag.
                        PreferenceUtil.putBoolean(activity, "act_config_is_show", false);
                    }

                    // Only the first ad item is used, and only when the array is non-empty and
                    // that item is non-null; its image and link go into payIntent extras.
                    if (result.getAdItems() != null && result.getAdItems().length > 0 && result.getAdItems()[0] != null) {
                        PayLogger.info("Pay", "intent.put ad_pic:" + result.getAdItems()[0].getImageUrl());
                        payIntent.putExtra("ad_pic", result.getAdItems()[0].getImageUrl());
                        payIntent.putExtra("ad_url", result.getAdItems()[0].getLinkUrl());
                    }
                } else {
                    PreferenceUtil.putBoolean(activity, "act_config_is_show", false);
                }
                // The pay center opens even when the configuration request failed;
                // activityConfigTask is non-null only while the request is pending.
                showPayCenter(toShowPayCenter, inputAmount);
                activityConfigTask = null;
            }
        });
        activityConfigTask.execute(UserSession.getQid(), UserSession.getToken(), "2");
    }

    /**
     * Pending activity-configuration request, cleared in its own callback.
     */
    private ChargeInfoTask activityConfigTask;

    /**
     * Kept so that a newer coupon callback can cancel a balance query still in flight before
     * starting another.
     */
    private BalanceQueryTask balanceTask;

    // 展示pay center
    private void showPayCenter(boolean toShowPayCenter, long inputAmount) {
        // Built once; the soft-input mode is set only on that first build. Later calls reuse the
        // same PayCenter and update only the user input amount.
        if (payCenter == null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            payCenter = new PayCenter(activity, payIntent, couponList);
        }
        payCenter.setUserInputAmount(inputAmount);
        // Removing every child first lets the pay center replace the pay-type list or any other
        // previous screen.
        container.removeAllViews();
        container.addView(payCenter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        QHStatDo.event("360sdk_go_pay_center", null);
        PayTypeLoader.recordStep(activity, payIntent, PayStep.of("1"));
    }

    // 显示pay list
    private void showPayList() {
        LoadingDialog.INSTANCE.hide();
        // Built once, using the selectedPayType and 360bi-only status of that moment; later calls
        // reuse it and only refresh its methods from the current couponList.
        if (payTypeView == null) {
            boolean isOnly360bi = isOnly360biPayType();
            payTypeView = new PayFloaterPresenter(activity, payIntent, selectedPayType, isOnly360bi);
            // 设置横竖屏支付模式
            boolean isPayVertical = payIntent.getBooleanExtra("screen_orientation", true);
            // The orientation flag is mapped to one of two mode constants, which are passed as
            // they stand.
            payTypeView.setPayMode(isPayVertical ? 65282 : 65281);
            payTypeView.setPayCallback(new PayActionListener() {

                @Override
                public void onAction(int action, View target, Object... param) {
                    switch (action) {
                        // Action 65286 switches to the pay center. param[0] carries the amount
                        // when it is a Long, otherwise 0 is used, so a call with no params opens
                        // the pay center with amount 0.
                        case 65286:
                            long inputAmount = 0;
                            if (param != null && param.length >= 1 && param[0] instanceof Long) {
                                inputAmount = (Long) param[0];
                            }
                            fetchActivityConfig(false, inputAmount);
                            break;
                    }
                }
            });
        }

        // Focus is cleared on the pay center before it is detached, since it may still be
        // referenced for later switches back.
        if (payCenter != null) {
            payCenter.clearFocus();
        }
        container.removeAllViews();
        payTypeView.setPayMethods(couponList);
        container.addView(payTypeView.getPayView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A null step is recorded first, then step "2", whereas showPayCenter records step "1".
        PayTypeLoader.recordStep(activity, payIntent, null);
        PayTypeLoader.recordStep(activity, payIntent, PayStep.of("2"));
    }

    /**
     * Two passes. The first scans the loaded pay types for the wanted bank code, BANK_QUICKPAY or
     * 360bi, and the last match wins. The second applies the intent's "pay_type_definition" list,
     * where a missing or empty list imposes no restriction. Example: quick pay wanted,
     * BANK_QUICKPAY loaded, definitions ["360bi"]: quickPayDefFound stays false and
     * selectedPayType ends null.
     */
    private void selectPayType(boolean toSelectQuickPay) {
        selectedPayType = null;
        boolean payTypeFound = false;
        boolean quickPayDefFound = true;
        // 360币不受支付方式定义限制
        boolean biDefFound = true;

        // The loader's return value is cast unchecked to List<PayType>.
        List<PayType> payTypes = (List<PayType>) PayTypeLoader.loadPayTypes(activity, payIntent);
        for (PayType payType : payTypes) {
            String bankCode = payType.getBankCode();

            if (toSelectQuickPay) {
                if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
                    selectedPayType = payType;
                    payTypeFound = true;
                }
                continue;
            }

            if ("360bi".equalsIgnoreCase(bankCode)) {
                selectedPayType = payType;
                payTypeFound = true;
            }
        }

        String[] payTypeDefinitions = payIntent.getStringArrayExtra("pay_type_definition");
        if (payTypeDefinitions != null && payTypeDefinitions.length != 0) {
            quickPayDefFound = false;
            for (String payTypeDef : payTypeDefinitions) {
                if (toSelectQuickPay) {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeDef)) {
                        quickPayDefFound = true;
                    }
                } else if ("360bi".equalsIgnoreCase(payTypeDef)) {
                    biDefFound = true;
                }
            }
        }

        if (toSelectQuickPay) {
            selectedPayType = payTypeFound && quickPayDefFound ? selectedPayType : null;
        } else {
            selectedPayType = payTypeFound && biDefFound ? selectedPayType : null;
        }
    }

    /**
     * True only for exactly one definition equal to 360bi, ignoring case; a null or empty list, or
     * any extra entry, gives false.
     */
    private boolean isOnly360biPayType() {
        String[] payTypeDefinitions = payIntent.getStringArrayExtra("pay_type_definition");
        return payTypeDefinitions != null && payTypeDefinitions.length == 1 && "360bi".equalsIgnoreCase(payTypeDefinitions[0]);
    }

    private boolean isSelectedPayType(boolean toSelectQuickPay) {
        if (toSelectQuickPay) {
            return selectedPayType != null && "BANK_QUICKPAY".equalsIgnoreCase(selectedPayType.getBankCode());
        }
        return selectedPayType != null && "360bi".equalsIgnoreCase(selectedPayType.getBankCode());
    }

    /**
     * Parses "amount" from the intent on each call, so it reflects an amount picked later in the
     * selector; with no selection the result is false.
     */
    private boolean isAmountWithinLimit() {
        return selectedPayType != null && (DisplayUtil.toLong(payIntent.getStringExtra("amount")) <= selectedPayType.getMaxMoney());
    }

    /**
     * An empty or missing record counts as quick pay, so a user with no payment history can still
     * take the quick-pay path.
     */
    private boolean isLastPayTypeQuickPay() {
        String lastPayType = PayRecordStore.getLastPayType(activity);
        return "BANK_QUICKPAY".equalsIgnoreCase(lastPayType) || TextUtils.isEmpty(lastPayType);
    }

    /**
     * Chain: coupons, then the balance (skipped for Qiku logins), then an optional password-status
     * query, then continuePay. Each step starts in the previous one's callback, and continuePay
     * runs on every path, including failures.
     */
    private void queryCouponAndBalance() {
        LoadingDialog.INSTANCE.show(activity, "正在进入...");
        new QueryCouponTask(activity, new HttpAsyncTask.ResultCallback<QueryCouponTask.Result>() {
            @Override
            public void onComplete(int resultCode, String message, QueryCouponTask.Result couponResult) {
                if (couponResult != null) {
                    couponList = couponResult.getCoupons();
                    PayLogger.info("Pay", "QueryCouponTask get couponList.size:" + couponList.size());
                }
                // Cancels a balance query left from an earlier call so that only the newest one
                // updates balance and qihoo_amount.
                if (balanceTask != null) {
                    balanceTask.cancel(true);
                }

                if (!UserSession.isQikuLogin()) {
                    balanceTask = new BalanceQueryTask(activity, new HttpAsyncTask.ResultCallback<BalanceQueryTask.BalanceQueryResult>() {
                        @Override
                        public void onComplete(int resultCode, String msg, BalanceQueryTask.BalanceQueryResult balanceResult) {
                            // Reset to the sentinel first, so any failure below leaves the balance
                            // unknown rather than stale.
                            balance = -999999999;
                            if (resultCode != 0) {
                                ToastUtil.showWithGravity(activity, StringResolver.get(StringResolver.StringKey.network_not_connected), 0, 80);
                            } else {
                                if (balanceResult == null) {
                                    PayLogger.info("Pay", "360币余额查询失败, HttpResp is null!");
                                    ToastUtil.show(activity, StringResolver.get(StringResolver.StringKey.qib_query_fail));
                                } else {
                                    boolean isOK = balanceResult.isSuccess();
                                    if (isOK) {
                                        balance = balanceResult.getBalance();
                                        PayLogger.info("Pay", "Amount:" + balance);

                                        if (balance != -999999999) {
                                            balance *= 100;
                                        }
                                    } else {
                                        PayLogger.info("Pay", "360币余额查询失败, ErrCode: " + balanceResult.getErrorCode());
                                        ToastUtil.show(activity, StringResolver.get(StringResolver.StringKey.qib_query_fail));
                                    }
                                }
                            }
                            // Written even when it holds the sentinel. continuePay reads it back,
                            // and because the sentinel is negative, the lBalance > 0 test there
                            // fails.
                            payIntent.putExtra("qihoo_amount", String.valueOf(balance));

                            // Preference value 2 triggers a server query. A successful query
                            // writes 1 or 0 to both PayPasswordSettings and the preferences, so
                            // later payments skip the query; a failed one leaves 2 and still
                            // continues.
                            if (PreferenceUtil.getInt(activity, "pay_pwd_switch") == 2) {
                                // 查询支付密码状态，1表示已开启，0表示未开启
                                PayInfoQueryTask payInfoTask = new PayInfoQueryTask(activity, new HttpAsyncTask.ResultCallback<PayInfoQueryTask.PayInfoResult>() {

                                    @Override
                                    public void onComplete(int responseCode, String message, PayInfoQueryTask.PayInfoResult result) {
                                        if (result != null && result.isSuccess()) {
                                            PayPasswordSettings.setPwdSwitch(result.isPayPwdOpen() ? 1 : 0);
                                            PayPasswordSettings.setQcoinPwdSwitch(result.isQcoinPwdOpen() ? 1 : 0);
                                            PreferenceUtil.putInt(activity, "pay_pwd_switch", (result.isPayPwdOpen() ? 1 : 0));
                                            PreferenceUtil.putInt(activity, "qcoin_pwd_switch", (result.isQcoinPwdOpen() ? 1 : 0));
                                        }
                                        continuePay();
                                    }
                                });
                                payInfoTask.execute(UserSession.getQid());
                            } else {
                                continuePay();
                            }
                        }
                    });
                    balanceTask.execute(UserSession.getQid(), UserSession.getToken());
                } else {
                    continuePay();
                }
            }
        }).execute(UserSession.getToken(), UserSession.getQid(), "1", "1", "0");
    }

    /**
     * Chooses the next screen. It shows the pay-type list when 360bi can cover the amount or is
     * the only allowed type, ends the payment when only 360bi is allowed but unavailable, and
     * shows the quick-pay list when a quick-pay card exists. Otherwise it opens the pay center.
     */
    private void continuePay() {
        String favourAmount = "";
        String favourLimit = "";
        String favourDesc = "";

        // Only the first coupon is considered; with no coupons, all three values stay empty and
        // count as 0 below.
        if (couponList != null && !couponList.isEmpty()) {
            favourDesc = ((CouponInfo) couponList.get(0)).getFavourDesc();
            favourAmount = ((CouponInfo) couponList.get(0)).getFavourAmount();
            favourLimit = ((CouponInfo) couponList.get(0)).getFavourLimit();
        }

        Long lInputPrice = DisplayUtil.toLong(payIntent.getStringExtra("amount"));
        Long lBalance = DisplayUtil.toLong(payIntent.getStringExtra("qihoo_amount"));     // 可用的余额
        Long lFavourLimit = TextUtils.isEmpty(favourLimit) ? 0L : DisplayUtil.toLong(favourLimit);     // 优惠券消费限额
        // The coupon counts only if its limit does not exceed the price. For amount 1000 and
        // coupon 200 with limit 500: 500 ≤ 1000 gives 200. With limit 1500 it gives 0.
        Long lFavourPrice = !TextUtils.isEmpty(favourAmount) && lFavourLimit <= lInputPrice ? DisplayUtil.toLong(favourAmount) : 0L;     // 优惠券金额

        // Since && binds tighter than ||, the list is shown when (not a recharge, 360bi selected,
        // within its limit, balance > 0 and coupon + balance ≥ amount) or when 360bi is selected
        // and is the only allowed type. For example, balance 800 plus coupon 200 covers an amount
        // of 1000.
        selectPayType(false);
        // 360币余额足够，或者只支持360币支付
        if (!payIntent.getBooleanExtra("isRecharge", false)
                && isSelectedPayType(false)
                && isAmountWithinLimit()
                && lBalance > 0
                && lFavourPrice + lBalance >= lInputPrice
                || isSelectedPayType(false) && isOnly360biPayType()) {
            showPayList();
            return;
        }

        // Reached when 360bi is the only allowed type but no usable 360bi type was selected;
        // result code 1 is delivered and the activity closes.
        if (isOnly360biPayType()) {
            ToastUtil.show(activity, "360币支付通道已下线，暂时不能支付");
            ((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(1));
            activity.finish();
            return;
        }

        selectPayType(true);
        // The same three conditions as in prefetchAndPay. Failing any of them, or later finding no
        // quick-pay card, opens the pay center with input amount 0.
        if (!isSelectedPayType(true)
            || !isLastPayTypeQuickPay()
            || !isAmountWithinLimit()) {
            // 没有快速支付方式或者上次支付方式不是快速支付或者超出最大限额
            fetchActivityConfig(true, 0L);
            return;
        }

        // Reads the cards that prefetchAndPay loaded; the first card with quick pay enabled is
        // enough to show the list.
        boolean isQuickCardAvailable = false;
        ArrayList<BankCard> mCards = (ArrayList<BankCard>) BankCardManager.getCards();
        for (BankCard bankCard : mCards) {
            if (bankCard.isQuickPayEnabled()) {
                isQuickCardAvailable = true;
                break;
            }
        }
        if (isQuickCardAvailable) {
            showPayList();
        } else {
            fetchActivityConfig(true, 0L);
        }
    }

    /**
     * With toExit true, the dialog offers Exit, which delivers actionCode and finishes, or
     * Continue, which reopens the amount selector. With toExit false, it has one button that
     * delivers actionCode and finishes. Cancel and outside touches are disabled, so only a button
     * closes it.
     */
    private final void showExitDialog(boolean toExit, final int actionCode) {
        String title = toExit ? "退出支付" : "支付失败";
        String msg = toExit ? "您确定退出支付吗？" : "登录已失效,请重新登录";
        String negative = toExit ? "退出" : "确定";

        // initialize2 is called before the buttons and content are set up.
        final PayDialog dialog = new PayDialog(activity);
        dialog.initialize2(0);
        if (toExit) {
            dialog.setLeftButton(negative, new View.OnClickListener() {
                public void onClick(View v) {
                    ((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(actionCode));
                    activity.finish();
                }
            }, new int[]{-1073741751, -1073741750});
            dialog.setRightButton("继续支付", new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    showAmountSelector();
                }
            }, new int[]{-1073741749, -1073741748});
        } else {
            dialog.setRightButton(negative, new View.OnClickListener() {
                public void onClick(View v) {
                    ((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(actionCode));
                    activity.finish();
                }
            }, new int[]{-1073741695, -1073741693});
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentViewSize(dialog.createMessageView(msg, Gravity.CENTER), DisplayUtil.dipToPx(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundStyle(-1073741729);
        dialog.setDefaultSize(false);
        dialog.show();
        // If the dialog could not be shown, the result is delivered at once and the activity
        // finished, so the caller still receives its callback.
        if (dialog.isShowFailed()) {
            ((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(actionCode));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            DispatcherPay.clearLastActivity();
        }
    }

    /**
     * 检测一次token，失败回登陆，成功继续支付
     */
    private void checkQikuLoginBeforePay() {
        // The Qiku token check runs only for a Qiku login with the manager enabled; every other
        // case goes straight on to prefetchAndPay.
        if (UserSession.isQikuLogin() && ZalreLorLoginManager.getInstance().isEnabled()) {
            PayLogger.info("Pay", "check qiku token before pay!");
            ZalreLorLoginManager.getInstance().checkQikuToken(activity, new LoginCallback() {
                @Override
                public void onResult(boolean success) {
                    PayLogger.info("Pay", "check qiku token res: ", success);
                    // On success the payment continues. A rejected token gets the same teardown as
                    // onNewIntentControl and the failure dialog with code 4010201. An error from
                    // the check delivers result 1 and finishes.
                    if (success) {
                        prefetchAndPay();
                    } else {
                        PayPopupManager.INSTANCE.dismissAll();
                        LoadingDialog.INSTANCE.hide();
                        if (PayDialog.getCurrent() != null) {
                            PayDialog.getCurrent().dismiss();
                        }
                        if (payTypeView != null) {
                            container.removeAllViews();
                        }
                        showExitDialog(false, 4010201);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    ToastUtil.show(activity, "校验奇酷token失败：" + code + " " + msg);
                    ((ActivityControlHost) activity).execCallback(PayActionLauncher.buildResult(1));
                    activity.finish();
                }
            });
        } else {
            prefetchAndPay();
        }
    }

    /**
     * Card data is needed only when the quick-pay path is possible (quick pay selected, last type
     * quick pay, amount within limit). Otherwise, or once the cards are already prefetched, it
     * goes straight to queryCouponAndBalance.
     */
    private void prefetchAndPay() {
        selectPayType(true);
        if (isSelectedPayType(true)
                && isLastPayTypeQuickPay()
                && isAmountWithinLimit()) {
            if (BankCardManager.isPrefetched()) {
                PayLogger.info("Pay", "预取数据成功");
                queryCouponAndBalance();
            } else {
                PayLogger.info("Pay", "预取数据...");
                LoadingDialog.INSTANCE.show(activity, "正在打开支付,请稍候...");
                BankCardManager.queryCards(activity, UserSession.getQid(),
                        payIntent.getStringExtra("access_token"),
                        "user_query",
                        new HttpAsyncTask.ResultCallback<UserQueryTask.UserQueryResult>() {
                            @Override
                            public void onComplete(int responseCode, String message, UserQueryTask.UserQueryResult result) {
                                // queryCouponAndBalance runs after the loading dialog is
                                // dismissed, whatever the card query returned and whether or not
                                // the dialog was shown; it then shows its own loading dialog.
                                LoadingDialog.INSTANCE.dismiss(new LoadingDialog.DismissCallback() {
                                    @Override
                                    public void onLoadingDismiss(boolean isShowFailed) {
                                        PayLogger.info("Pay", "预取数据成功");
                                        queryCouponAndBalance();
                                    }
                                });
                            }
                        });
            }
        } else {
            queryCouponAndBalance();
        }
    }

    /**
     * Shown for amount "0" and after "Continue" in the exit dialog. The widgets are built once,
     * the done-listener is replaced on each call, and the same dialog is shown again.
     */
    private void showAmountSelector() {
        // 显示金额选择界面

        if (amountLayout == null) {
            amountLayout = new LinearLayout(activity);
            amountLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            amountLayout.setOrientation(LinearLayout.VERTICAL);
            amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The grid is added to amountLayout only when it is first created, so repeated calls never
        // add it twice.
        if (amountGrid == null) {
            amountGrid = new PayAmountSelectorGrid(activity);
            amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            amountGrid.setPadding(
                    0,
                    DisplayUtil.dipToPx(activity, 10),
                    0,
                    DisplayUtil.dipToPx(activity, 15));

            // The last entry is a label rather than a number.
            String[] payAmountArray = new String[]{
                    "1000", "5000", "10000", "30000", "50000", "其他"
            };

            amountGrid.setUnit("元");
            amountGrid.setPayAmountDataArray(payAmountArray);
            amountLayout.addView(amountGrid);
        }

        // Same logic as the pay button's click handler below: either way of confirming leads to
        // the same checks and continuation.
        amountGrid.setEditViewDoneListener(new PayActionListener() {

            @Override
            public void onAction(int action, View target, Object... param) {
                // 0 means no amount was selected, so only a toast is shown and the dialog stays
                // open.
                int inputPrice = amountGrid.getSelectedAmount();
                PayLogger.info("Pay", "mValueGrid.getEditPayAmount():" + inputPrice);
                if (inputPrice == 0) {
                    ToastUtil.show(activity, "请选择支付金额");
                } else {
                    if (!ConnectionTools.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity, "网络环境不通");
                        return;
                    }
                    // The chosen amount overwrites the "amount" extra, which later steps read. The
                    // whole-unit check from onCreateControl is not applied here; the flow goes
                    // straight to the token check.
                    payIntent.putExtra("amount", inputPrice + "");
                    if (amountDialog != null && amountDialog.isShowing()) {
                        amountDialog.dismiss();
                    }
                    checkQikuLoginBeforePay();
                }
            }
        });

        // Created once and added to the layout below the grid; its click handler mirrors the
        // done-listener above.
        if (payButton == null) {
            payButton = new Button(activity);
            payButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 40)));
            payButton.setText("立即支付");
            // ColorStateList with -1 (opaque white) for the enabled state and light grey for the
            // disabled state.
            payButton.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}}, new int[]{-1, 0xFFF3F3F3}));

            PayResources.getInstance(activity).setButtonBackground(payButton, -1073741695, -1073741693, -1073741694);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 14));
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int inputPrice = amountGrid.getSelectedAmount();
                    PayLogger.info("Pay", "mValueGrid.getEditPayAmount():" + inputPrice);
                    if (inputPrice == 0) {
                        ToastUtil.show(activity, "请选择支付金额");
                    } else {
                        if (!ConnectionTools.isNetworkAvailable(activity)) {
                            ToastUtil.show(activity, "网络环境不通");
                            return;
                        }
                        payIntent.putExtra("amount", inputPrice + "");
                        if (amountDialog != null && amountDialog.isShowing()) {
                            amountDialog.dismiss();
                        }
                        checkQikuLoginBeforePay();
                    }
                }
            });

            amountLayout.addView(payButton);
        }

        // The dialog is built once around amountLayout; outside touches are ignored, and
        // cancelling it (for example with back) opens the exit confirmation.
        if (amountDialog == null) {
            amountDialog = new PayDialog(activity);
            amountDialog.initialize2(65281);
            amountDialog.setTitle("请选择支付金额");
            amountDialog.setBackgroundStyle(-1073741729);
            amountDialog.setContentPadding(DisplayUtil.dipToPx(activity, 10), 0, DisplayUtil.dipToPx(activity, 10), DisplayUtil.dipToPx(activity, 10));
            amountDialog.setCanceledOnTouchOutside(false);
            // Cancelling opens the exit confirmation with action code -1, which is the code
            // delivered if the user then chooses to exit.
            amountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    showExitDialog(true, -1);
                }
            });
            amountDialog.setContentView(amountLayout);
        }

        amountDialog.show();
    }

}
