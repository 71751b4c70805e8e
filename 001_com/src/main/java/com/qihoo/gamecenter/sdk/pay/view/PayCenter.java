/*
 * Builds the payment screen as one frame: a vertical layout with a header and a container that
 * holds the pay type list and the pay container, then a hidden password overlay and a full-screen
 * popup menu stacked above it. Action codes from the pay container and the overlay decide what
 * happens next: show or hide the password entry, or replace the whole frame with a result layout
 * for a submitted order or a finished payment. initViews() must run before initPopupMenu(),
 * because the menu's close callback refreshes the header. Back presses and activity results from
 * the host are handed in through onBackPressed() and onActivityResult().
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.listener.PayTypeChangeListener;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class PayCenter extends FrameLayout {

    private Activity activity;
    private Intent payIntent;
    private PayType payType;
    /**
     * Held only so it can be passed to the pay container that initViews() creates; later changes
     * go through setCouponInfoList().
     */
    private ArrayList couponInfoList;

    /**
     * Order id reported by the success layout (action 65293); onActivityResult() pushes it into
     * the container before forwarding results that carry no dedicated request code.
     */
    private String payOrderId;

    private PayHeaderView headerView;
    /**
     * Assigned in both orientation branches of initViews(), so it is non-null once the constructor
     * returns; most methods below dereference it without a check.
     */
    private APayContainer payContainer;
    private PayTypeView payTypeView;
    private LinearLayout contentLayout;
    private RelativeLayout containerLayout;

    private PopupMenuView popupMenu;

    private PayPwdInputorView pwdInputView;

    /**
     * This field and submittedOrderView are created by initDelayedViews() about one second after
     * construction and stay null until then.
     */
    private PaySuccessView successView;
    private SubmitedOrderView submittedOrderView;
    /**
     * Created on the first call to showOrderCommitted() or showPaySuccess() and reused afterwards;
     * once set, onBackPressed() hands the back press to it instead of finishing the container.
     */
    private PaySuccessLayoutView successLayoutView; // paySuccess view

    /**
     * Created on the first "paypwd" menu selection; later selections only refresh its state from
     * PayPasswordSettings.
     */
    private PayPwdManageView pwdManageView;

    public PayCenter(Activity activity, Intent intent, ArrayList couponInfoList) {

        super(activity);

        this.payIntent = intent;
        this.activity = activity;
        this.couponInfoList = couponInfoList;

        // The order matters: initPopupMenu() registers a callback that uses headerView, which
        // initViews() creates.
        initViews();
        initPopupMenu();
        initDelayedViews();
    }

    /**
     * Stops with a toast when there is no network; otherwise its only effect is closing the
     * password overlay.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!ConnectionTools.isNetworkAvailable(activity)) {
                ToastUtil.showToast(activity, "网络环境不通");
                return;
            }
            hidePwdInputIfShown();
        }
    };

    // 退出支付确认弹窗
    private void showQuitDialog() {

        PayDialog quitDialog = new PayDialog(activity);
        quitDialog.initialize2(isScreenOrientationExtra() ? 65282
                        : 65281);
        quitDialog.setLeftButton(
                "确认退出",
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        QHStatDo.event(
                                "360sdk_pay_center_quit_dialog_quit_confirm",
                                null);

                        // The temporary order is cleared only when one exists, so quitting does
                        // not carry it into the success page's recharge bundle.
                        if (PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent() != null) {
                            PayOrderTemporary.PayOrderTemporaryBuilder.clear(); // clean
                        }
                        cleanupContainer();

                        activity.finish();
                    }
                }, new int[] {
                        -1073741751,
                        -1073741750
                }
        );

        quitDialog.setRightButton(
                "继续支付",
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        QHStatDo.event(
                                "360sdk_pay_center_quit_dialog_go_pay",
                                null);
                    }
                }, -1073741749, -1073741748
        );

        quitDialog
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }
                );

        // The message is centered in a view 300 dp wide whose height wraps its content.
        quitDialog.setContentViewSize(
                quitDialog.createMessageView(
                        "支付尚未完成，是否结束支付？",
                        Gravity.CENTER
                ),
                DisplayUtil.dpToPx(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT
        );
        quitDialog.setBackgroundStyle(-1073741729);

        // The dialog can be cancelled by back or by touching outside; the cancel listener is
        // empty, so cancelling records no stat.
        quitDialog.setCancelable(true);
        quitDialog.setCanceledOnTouchOutside(true);
        quitDialog.setDefaultSize(false);
        quitDialog.show();
        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }


    /**
     * Reads the same "screen_orientation" extra as isScreenLandscape(), defaulting to true when
     * the intent lacks it.
     */
    private final boolean isScreenOrientationExtra() {
        return
                this.payIntent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Builds the view tree. Children are added to this frame in drawing order (contentLayout, then
     * pwdInputView, then popupMenu from initPopupMenu()), so the overlay and the menu draw above
     * the content.
     */
    private void initViews() {

        contentLayout = new LinearLayout(this.activity);
        contentLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(-1);
        this.addView(contentLayout);

        // password
        pwdInputView = new PayPwdInputorView(this.activity, isScreenLandscape() ? 65282 : 65281);
        // The overlay stays hidden until the container reports action 65316.
        pwdInputView.setVisibility(GONE);
        PayCenter.this.addView(pwdInputView);

        // HTML template: %1$s is the amount in large, bold orange text and %2$s is the unit in
        // grey.
        String tips =
                "<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>";
        TextView textView = new TextView(this.activity);
        textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, DisplayUtil.dpToPx(this.activity, 8), 0, DisplayUtil.dpToPx(this.activity, 8));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 16.0f));

        Long amount =
                DisplayUtil.parseLong(this.payIntent.getStringExtra("amount"));
        // The "amount" extra is treated as hundredths of the unit. An exact multiple of 100 prints
        // as a whole number, so 1200 gives "12". Any other value is divided by 100.0, so 1250
        // gives "12.5".
        if ((amount % 100L) == 0L) {
            long chargeInCent = amount / 100;
            textView.setText(Html.fromHtml(String.format(tips, String.valueOf(chargeInCent),
                    "元")));
        } else {
            double payFormated = Math.round(amount) / 100.0;
            textView.setText(Html.fromHtml(String.format(tips, String.valueOf(payFormated),
                    "元")));
        }


        // The amount text is attached before buildLayout() is called, and the remaining overlay
        // settings follow.
        pwdInputView.setCustomView(textView);
        pwdInputView.buildLayout();

        pwdInputView.setCServiceIsGone();
        pwdInputView.setBtnTip("");
        pwdInputView.setPaymentMode(true);
        pwdInputView.setPayAction(new PayActionListener() {

            @Override
            public void onAction(int paction, View view, Object... arguments) {

                // Action 65315 closes the overlay and hands argument 0 (an Integer index) and
                // argument 1 (the String password) to the container. hidePwdInputIfShown() resets
                // the input field, but the password has already been read from the arguments.
                switch (paction) {
                    case 65315:

                        hidePwdInputIfShown();
                        int index = (Integer) DisplayUtil.getArgument(0, arguments, Integer.class);
                        String password = (String) DisplayUtil.getArgument(1, arguments, String.class);

                        if (PayCenter.this.payContainer != null) {
                            payContainer.handlePayError(index, password);
                        }

                        break;
                }
            }
        });

        headerView = new PayHeaderView(this.activity, this.payIntent);
        headerView.setTitleTxt(StringResolver.getString(StringResolver.StringKey.recharge_center));

        headerView.setBackBtn(new PayHeaderView.ViewClickListener() {
            @Override
            public void onClicked(View clickView) {

                QHStatDo.event("360sdk_pay_center_back_button_click", null);

                // canGoBack() returns false, so execution always reaches the result-code check.
                if (canGoBack()) {
                    return;
                }
                // When the container reports RESULT_OK the user is asked to confirm through the
                // quit dialog; any other code finishes the container and the activity at once.
                if (payContainer.getPayResultCode() == Activity.RESULT_OK) {
                    showQuitDialog();
                } else {
                    cleanupContainer();
                    PayCenter.this.activity.finish();
                }
            }
        });
        headerView.setMenuBtn(new PayHeaderView.ViewClickListener() {
            @Override
            public void onClicked(View clickView) {

                // The keyboard of the clicked view's window is hidden before the full-screen menu
                // opens over it.
                hideKeyboard(clickView);
                QHStatDo.event("360sdk_account_manage_click", null);
                popupMenu.show();
            }
        });

        contentLayout.addView(headerView);

        containerLayout = new RelativeLayout(this.activity);
        containerLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(containerLayout);

        payTypeView = new PayTypeView(this.payIntent, this.activity);
        // The id lets the landscape layout place the pay container RIGHT_OF this list.
        payTypeView.setId(PayViewId.PAY_NAVIGATION_ID.ordinal());
        payTypeView.setBackgroundColor(-723724);
        payTypeView.setPayTypes(PayTypeLoader.loadPayTypes(this.activity, this.payIntent));
        payTypeView.setPayTypeItemChangesCallBack(
                new PayTypeChangeListener() {

                    @Override
                    public void onPayTypeSelected(PayType paytype) {

                        DisplayUtil.hideSoftInput(activity);
                        onPayTypeChanged(
                                paytype, PayCenter.this.payIntent
                        );
                    }
                }
        );

        // In landscape the pay type list is added here as a 90 dp column and the container fills
        // the space to its right, with no list passed in. In portrait the list is not added to
        // containerLayout; it is handed to the container as its last constructor argument.
        if (isScreenLandscape()) {
            containerLayout.addView(payTypeView);
            payTypeView.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            DisplayUtil.dpToPx(
                                    this.activity, 90.0F
                            ),
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );

            payContainer = new PayFixContainer(
                    this.activity,
                    this.payIntent, null, couponInfoList, null
            );
            RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            containerParam.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_NAVIGATION_ID.ordinal());
            payContainer.setLayoutParams(containerParam);
        } else {
            payTypeView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            payContainer = new PayFixContainer(
                    this.activity, this.payIntent,
                    null, couponInfoList, payTypeView
            );
            payContainer.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
        }

        payContainer.setOnBtnClickListener(
                new PayActionListener() {

                    @Override
                    public void onAction(int paction, View v, Object... extras) {

                        // 65316 opens the password overlay in payment mode with an empty tip, and
                        // 65317 and 65318 close it. 65292 and 65293 expect extras[0] to be a
                        // PayOrderExtra and extras[1] the order id String, and switch to the
                        // submitted-order or success page. Any other code is ignored.
                        switch (paction) {
                            case 65316: {

                                pwdInputView.setBtnTip("");
                                pwdInputView.setPaymentMode(true);
                                pwdInputView.setVisibility(View.VISIBLE);
                            }
                            break;
                            case 65317:
                            case 65318: {

                                hidePwdInputIfShown();
                            }
                            break;
                            case 65292: {

                                showOrderCommitted(
                                        (PayOrderInfo.PayOrderExtra) extras[0],
                                        (String) extras[1]
                                );
                            }
                            break;
                            case 65293: {

                                showPaySuccess(
                                        (PayOrderInfo.PayOrderExtra) extras[0],
                                        (String) extras[1]
                                );
                            }
                            break;
                        }
                    }
                }
        );

        containerLayout.addView(payContainer);
    }

    private void initPopupMenu() {

        // Added last and sized to match the parent, so when shown it covers both the content and
        // the password overlay.
        popupMenu = new PopupMenuView(this.activity, this.payIntent, isScreenLandscape());
        popupMenu.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        popupMenu.setOnItemClickListener(
                new PopupMenuView.OnItemClickListener() {

                    @Override
                    public final void onItemClick(String message, int data) {

                        // "service" broadcasts a clear of the unread-message tip with this package
                        // name, resets the new-service flag and opens customer service with "2"
                        // when data > 0, otherwise "0". "paypwd" is handled in place, "cancel"
                        // does nothing, and any other message is passed to openMenuPage() as the
                        // page key.
                        if (
                                "service"
                                        .equalsIgnoreCase(message)
                                ) {
                            QHStatDo.event("360sdk_account_manage_customer_service", null);
                            //hide msg tip
                            Intent intent = new Intent("action_no_new_service_message");
                            intent.putExtra("packagename", activity.getPackageName());
                            activity.sendBroadcast(intent);

                            SystemMessageManager.getInstance(mContext).setNewCustomerService(false);

                            PayActionLauncher.openCustomerService(
                                    activity,
                                    payIntent,
                                    data > 0 ? "2" : "0"
                            );
                        } else if ("paypwd".equalsIgnoreCase(message)) {
                            if (pwdManageView == null) {
                                pwdManageView = new PayPwdManageView(activity, payIntent);
                            } else {
                                pwdManageView.updateState(PayPasswordSettings.isLimitSwitchOn(), PayPasswordSettings.getLimit());
                            }
                        } else if (
                                !"cancel".equalsIgnoreCase(message)
                                        )
                            PayActionLauncher.openMenuPage(
                                    activity, payIntent, message
                            );

                    }

                }
        );

        popupMenu.setOnCloseListener(
                new PopupMenuView.OnCloseListener() {

                    @Override
                    public void onClose() {
                        // The badge is refreshed when the menu closes, because the menu's customer
                        // service entry can change the unread state.
                        headerView.refreshNewBadge();
                    }
                }
        );

        addView(popupMenu);
    }

    /**
     * In landscape the list re-applies its own selection; in portrait the container selects the
     * tab at the list's selected index.
     */
    private void updatePayTypeView() {

        if (isScreenLandscape()) {
            payTypeView.reselect();
        } else {
            payContainer.selectTab(payTypeView.getSelectedIndex());
        }
    }

    /**
     * The runnable is posted with a 1000 ms delay and runs on the view's UI thread.
     */
    private void initDelayedViews() {

        postDelayed(new Runnable() {

            @Override
            public void run() {

                successView = new PaySuccessView(activity, payIntent);
                successView.setBackgroundColor(-1);
                successView.onStateChanged(
                        isScreenLandscape() ? 65282
                                : 65281
                );
                successView.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );

                submittedOrderView = new SubmitedOrderView(activity, payIntent);
                submittedOrderView
                        .onStateChanged(
                                isScreenLandscape() ? 65282
                                        : 65281
                        );
                submittedOrderView.setBackgroundColor(-1);
                submittedOrderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }, 1000);
    }

    /**
     * 根据充值金额调整支付渠道组件的显示
     */
    public void setUserInputAmount(long paidamount) {

        // The amount reaches the container first, so updatePayTypeView() sees the updated state.
        if (payContainer != null) payContainer.setUserInputAmount(paidamount);

        updatePayTypeView();
    }

    public void onPayTypeChanged(PayType paytype, Intent it) {
        PayLogger.log("PayCenter", "currentPayTypeChanges currentpayType:"
                + paytype);
        // Kept so that the result layouts created later in showOrderCommitted() and
        // showPaySuccess() get the last selected pay type.
        this.payType = paytype;

        payContainer.setQihooPayType(paytype);
        payContainer.requestFocus();
    }

    public void setCouponInfoList(ArrayList couponInfoList) {

        if (payContainer != null) {
            payContainer.setCouponInfoList(couponInfoList);
        }
    }

    public boolean canGoBack() {

        checkSuccessViewAttached();
        return false;
    }

    private void checkSuccessViewAttached() {

        if (((this.successView != null) && (this.containerLayout.indexOfChild(this.successView) != -1)) ||
                ((this.submittedOrderView != null) && (this.containerLayout.indexOfChild(this.submittedOrderView) != -1)))
            if (!UserSession.isLoggedIn()) {
            }
    }

    /**
     * Returns true only when the overlay is attached, visible and was just hidden with its input
     * cleared. Callers use the result to treat the event as consumed.
     */
    public boolean hidePwdInputIfShown() {
        if ((pwdInputView != null) && (pwdInputView.getParent() != null) && (pwdInputView.getVisibility() == View.VISIBLE)) {
            pwdInputView.setVisibility(View.GONE);
            pwdInputView.resetInput();
            return true;
        }
        return false;
    }

    /**
     * Checks run in priority order: the password overlay, the popup menu, then the quit dialog
     * when the container reports RESULT_OK. Each of these returns false. Otherwise the result
     * layout handles the press if one exists, or the container is finished, and the method returns
     * true. After a result page is shown, the overlay and the menu no longer have a parent, so
     * their checks fall through.
     */
    public boolean onBackPressed() {
        if (hidePwdInputIfShown()) {
            return false;
        }
        if ((popupMenu != null) && (popupMenu.getParent() != null) && (popupMenu.getVisibility() == View.VISIBLE)) {
            popupMenu.hide();
            return false;
        }
        if (this.payContainer.getPayResultCode() == Activity.RESULT_OK) {
            QHStatDo.event("360sdk_pay_center_system_back_click", null);
            showQuitDialog();
            return false;
        }
        checkSuccessViewAttached();
        if (this.successLayoutView != null)
            this.successLayoutView.handleClick(null);
        else {
            cleanupContainer();
        }
        return true;
    }

    public void cleanupContainer() {

        payContainer.finishPay();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is ignored, 4 goes to handleResultCode() and 107 refreshes the header
        // badge. Every other code is forwarded to the container, after restoring payOrderId when
        // it is non-empty.
        switch (requestCode) {
            case 1:
                break;
            case 4:
                handleResultCode(resultCode);
                break;
            case 107:
                this.headerView.refreshNewBadge();
                break;
            default:
                if (!TextUtils.isEmpty(this.payOrderId)) {
                    this.payContainer.setPayorderId(this.payOrderId);
                }
                this.payContainer.handleActivityResult(
                        requestCode, resultCode, data
                );
                break;
        }
    }

    public void onResumeView() {

        // Refreshes the container's payment info and the header badge when the host resumes.
        payContainer.refreshPayInfo();
        headerView.refreshNewBadge();
    }

    private final boolean isScreenLandscape() {

        return this.payIntent.getBooleanExtra(
                "screen_orientation",
                true
        );
    }

    private final void showOrderCommitted(PayOrderInfo.PayOrderExtra commitInfo, String orderId) {

        // contentLayout's parent is this frame, so this removes every child: the content, the
        // password overlay and the popup menu. On a later call contentLayout has no parent and the
        // step is skipped.
        if (this.contentLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.contentLayout.getParent()).removeAllViews();
        }

        if (this.successLayoutView == null) {
            this.successLayoutView = new PaySuccessLayoutView(this.activity, this.payIntent, payType);
            this.successLayoutView
                    .setMode(
                            isScreenLandscape() ? 65282
                                    : 65281
                    );
        }
        // Detaches a reused result layout from any earlier parent so it can be added again without
        // an error.
        if (this.successLayoutView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.successLayoutView.getParent()).removeAllViews();
        }
        // The order id is stored in the shared payIntent, which is then handed to setChangeUi()
        // together with the pay type.
        this.payIntent.putExtra("commitorderid", orderId);
        PayLogger.log("PayCenter", "currentpayType:"
                + payType);
        this.successLayoutView.setChangeUi(this.payIntent, payType);
        // Passes the submitted-order info with false for the second flag and true for the third;
        // showPaySuccess() passes the opposite third flag.
        this.successLayoutView.setContentInfo(commitInfo, false, true);

        this.addView(this.successLayoutView);
    }

    /**
     * Shows the pay success page.
     *
     * @param paidinfo Pay success info.
     */
    private final void showPaySuccess(PayOrderInfo.PayOrderExtra paidinfo, String orderId) {

        PayOrderTemporary temporaryOrder = PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent();
        PayLogger.log("PayCenter", "PayCenter_ShowPaysuccess");
        // A current temporary order's recharge bundle is merged into payIntent, overwriting keys
        // it shares with the intent. This includes "screen_orientation", so the mode chosen below
        // follows the temporary order's orientation.
        if (temporaryOrder != null) {
            PayLogger.log("PayCenter", "PayCenter_ShowPaysuccess:go in recharge");
            Bundle orderBundle = buildRechargeBundle(temporaryOrder);
            this.payIntent.putExtras(orderBundle);
        }
        if (this.contentLayout != null) {
            if (this.contentLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.contentLayout.getParent()).removeAllViews();
            }
        }

        if (this.successLayoutView == null) {
            this.successLayoutView = new PaySuccessLayoutView(this.activity, this.payIntent, payType);
            this.successLayoutView
                    .setMode(
                            isScreenLandscape() ? 65282
                                    : 65281
                    );
        }

        if (this.successLayoutView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.successLayoutView.getParent()).removeAllViews();
        }

        this.payIntent.putExtra("commitorderid", orderId);
        this.successLayoutView.setChangeUi(this.payIntent, payType);
        // The second flag is true only when a temporary order was found above.
        this.successLayoutView.setContentInfo(paidinfo, temporaryOrder != null, false);
        this.successLayoutView.setOnPayListener(
                new PayActionListener() {

                    @Override
                    public void onAction(int paction, View v, Object... extras) {

                        // Only action 65293 with an order id String in extras[0] is kept; it is
                        // stored in payOrderId for onActivityResult().
                        if (65293 == paction) {
                            PayCenter.this.payOrderId = ((String) extras[0]);
                        }
                    }
                }
        );

        this.addView(this.successLayoutView);
    }

    /**
     * Copies the temporary order's fields into a new Bundle under the intent keys. function_code
     * 1025, isRecharge false and the bank_code literal are fixed values.
     */
    protected Bundle buildRechargeBundle(PayOrderTemporary temporaryOrder) {

        Bundle rechargeBundle = new Bundle();
        rechargeBundle.putInt("function_code", 1025);
        rechargeBundle.putBoolean("isRecharge", false);
        rechargeBundle.putBoolean(
                "screen_orientation",
                temporaryOrder.isScreenOrientation()
        );
        rechargeBundle.putString("access_token", temporaryOrder.getAccessToken());
        rechargeBundle.putString("qihoo_user_id", temporaryOrder.getQihooUserId());
        rechargeBundle.putString("pay_amount", temporaryOrder.getAmount());
        rechargeBundle.putString(
                "coupon_amount",
                temporaryOrder.getCouponAmount()
        );
        rechargeBundle.putString("coupon_id", temporaryOrder.getCouponId());
        rechargeBundle.putString("bank_code", "MOBILE_ZFB");
        rechargeBundle.putString("rate", temporaryOrder.getRate());
        rechargeBundle.putString("product_name", temporaryOrder.getProductName());
        rechargeBundle.putString("product_id", temporaryOrder.getProductId());
        rechargeBundle.putString("notify_uri", temporaryOrder.getNotifyUri());
        rechargeBundle.putString("app_name", temporaryOrder.getAppName());
        rechargeBundle.putString("app_user_name", temporaryOrder.getAppUserName());
        rechargeBundle.putString("app_user_id", temporaryOrder.getAppUserId());
        rechargeBundle.putString("app_ext_1", temporaryOrder.getAppExt1());
        rechargeBundle.putString("app_ext_2", temporaryOrder.getAppExt2());
        rechargeBundle.putString("app_order_id", temporaryOrder.getAppOrderId());
        rechargeBundle.putString(
                "coupon_id",
                temporaryOrder.getCouponId()
        );
        rechargeBundle.putString(
                "coupon_amount",
                temporaryOrder.getCouponAmount()
        );
        return rechargeBundle;
    }

    private void handleResultCode(int resultCode) {
    }

    /**
     * Uses the given view's window token, or this view's token when the view is null.
     */
    protected final void hideKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) this.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view == null ? this.getWindowToken() : view.getWindowToken(), 0
        );
    }

}
