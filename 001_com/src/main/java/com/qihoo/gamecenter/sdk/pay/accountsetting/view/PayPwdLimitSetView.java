/*
 * Builds a settings panel that lets bank-card payments below a chosen amount skip the mobile pay
 * password. The panel has a switch row, a row of amount options with labels beneath, and a tip
 * text. setParams loads the stored state and rebuilds the options, and the switch and option
 * listeners keep each other and the tip in step. handleIntent compares the screen with the loaded
 * state. If the two differ, it runs a confirm dialog, then a password dialog, then password
 * verification, then a SetLimitTask that submits the change and stores it locally on success. The
 * ending paths report back through notifyFinish to the listener given to setOnBtnClickListener.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdCustomRadioButton;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdRadioContainerView;
import com.qihoo.gamecenter.sdk.pay.component.PasswordDialog;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.password.PasswordSetter;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.SetLimitTask;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class PayPwdLimitSetView extends LinearLayout {

    private PayResources resources;
    private Context appContext;
    /**
     * Raw array from setParams. Index 0 is a Boolean on-flag, index 1 is a Long limit in cents
     * (read only when on), and index 2 is an ArrayList of Long option amounts in the same whole
     * units as lastLimitAmount.
     */
    private Object[] params;
    private PayPwdCustomRadioButton switchButton;
    private LinearLayout mainLayout;
    /**
     * Switch state as loaded by setParams; checkChanged compares the live switch against it.
     */
    private boolean isOpen = false;
    /**
     * Stored limit in whole units (cents divided by 100). It keeps its 200 default when the loaded
     * state is off.
     */
    private long lastLimitAmount = 200;
    private PayPwdRadioContainerView amountContainer;
    private LinearLayout labelLayout;
    private ArrayList limitAmounts;
    private TextView tipText;
    /**
     * confirmMessage and successMessage are filled only by checkChanged, so handleIntent must run
     * it before the dialogs or the toast read them.
     */
    private String confirmMessage;
    private String successMessage;
    private PayActionListener btnClickListener;
    private Intent intent;
    /**
     * Filled from the message of a successful verification and sent as the last task argument in
     * submitChange.
     */
    private String payPassword;
    private SetLimitTask verifyTask;
    private boolean isLandscape;
    /**
     * Chosen in handleIntent from the intent's orientation flag; only showErrorDialog uses it.
     */
    private int dialogOrientation;
    private LinearLayout amountSection;
    private PasswordDialog passwordDialog;
    /**
     * Set just before the wrong-password error dialog is shown, so that dialog's dismiss listener
     * does not end the flow while a retry is offered.
     */
    private boolean suppressCallback;

    /**
     * Builds the whole static layout at once. The option rows stay empty until setParams calls
     * refreshState.
     */
    public PayPwdLimitSetView(Context context) {
        super(context);
        this.appContext = context;
        resources = PayResources.getInstance(context);
        initView(context);
    }

    private void initView(Context context) {
        // -1 for both dimensions is MATCH_PARENT, so the panel fills its parent.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        int tbPads = DisplayUtil.dip2px(mContext, 15.0F);
        int mLRPads = DisplayUtil.dip2px(mContext, 20.0F);
        mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // 15dp of top padding and 20dp on each side, with no bottom padding; the tip text below
        // adds its own margin.
        mainLayout.setPadding(mLRPads, tbPads, mLRPads, 0);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Gravity value 1 is CENTER_HORIZONTAL.
        mainLayout.setGravity(1);
        addView(mainLayout);
        initSwitchRow(context);
        initAmountSection(context);
    }

    private void initSwitchRow(Context context) {
        LinearLayout.LayoutParams rtParams = new LinearLayout.LayoutParams(-1,
                DisplayUtil.dip2px(mContext, 50.0F));
        RelativeLayout rtLayout = new RelativeLayout(context);
        rtLayout.setLayoutParams(rtParams);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL, so the title hugs the left
        // edge of the 50dp row.
        leftParams.addRule(9);
        leftParams.addRule(15);
        TextView smallPayTxt = new TextView(context);
        smallPayTxt.setGravity(16);
        smallPayTxt.setText("小额免密支付");
        smallPayTxt.setTextColor(Color.BLACK);
        smallPayTxt.setTextSize(1,
                DisplayUtil.scaleTextSize(mContext, 16.0F));
        rtLayout.addView(smallPayTxt, leftParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 11 and 15 pin the switch to the right edge, centred vertically.
        rightParams.addRule(11);
        rightParams.addRule(15);
        switchButton = new PayPwdCustomRadioButton(mContext);
        switchButton.setBackgroundDrawable(
                PayResources.getInstance(mContext).getSelectorDrawable(1073742016, 1073742015, 1073742016));
        switchButton.setCancleCheckedAble(true);
        switchButton.setLayoutParams(rightParams);
        PayPwdCustomRadioButton.OnCheckedChangeListener radioListener =
                new PayPwdCustomRadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(PayPwdCustomRadioButton checkedbtn,
                                                 boolean Ischeck) {
                        PayLogger.log("PayPwdLimitSetView",
                                "switchBtn:" + Ischeck);
                        // Turning the switch on with nothing picked falls back to the option
                        // tagged "200", the same value as the lastLimitAmount default.
                        if (Ischeck) {
                            if (!PayPwdLimitSetView.this.amountContainer
                                    .hasCheckedButton()) {
                                PayPwdLimitSetView.this.amountContainer
                                        .setCheckedByTag("200");
                            }
                        } else {
                            // Turning it off clears any choice, and the empty amount makes
                            // updateTip show the general wording.
                            PayPwdLimitSetView.this.amountContainer
                                    .clearCheck();
                            PayPwdLimitSetView.this.updateTip("");
                        }
                    }
                };
        switchButton.setOnCheckedChangeListener(radioListener);
        rtLayout.addView(switchButton);
        mainLayout.addView(rtLayout);
    }

    private void initAmountSection(Context context) {
        amountSection = new LinearLayout(context);
        amountSection.setOrientation(LinearLayout.VERTICAL);
        amountSection.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        amountSection.setPadding(0, DisplayUtil.dip2px(mContext, 30.0F), 0,
                DisplayUtil.dip2px(mContext, 20.0F));
        amountSection.setGravity(17);
        resources.setBackground(amountSection, -1073741680);
        labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(LinearLayout.HORIZONTAL);
        labelLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        labelLayout.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 10.0F));
        labelLayout.setGravity(17);
        amountContainer = new PayPwdRadioContainerView(context);
        amountContainer.setOrientation(LinearLayout.HORIZONTAL);
        amountContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        amountContainer.setPadding(0, DisplayUtil.dip2px(mContext, 10.0F), 0,
                DisplayUtil.dip2px(mContext, 5.0F));
        amountContainer.setGravity(17);
        PayPwdCustomRadioButton.OnCheckedChangeListener containerListener =
                new PayPwdCustomRadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(PayPwdCustomRadioButton checkedbtn,
                                                 boolean Ischeck) {
                        // This acts only when an option is checked. Picking an amount turns the
                        // switch on, and the tip shows that amount's tag. For example, tag "50"
                        // gives a tip naming 50 per payment.
                        if (PayPwdLimitSetView.this.amountContainer
                                .hasCheckedButton()) {
                            PayPwdLimitSetView.this.switchButton
                                    .setChecked(true);
                            PayPwdLimitSetView.this.updateTip(PayPwdLimitSetView.this.amountContainer
                                    .getCheckedButton().getTag().toString());
                        }
                    }
                };
        amountContainer.setOnchangedListener(containerListener);
        amountSection.addView(amountContainer);
        // The option container is added before the label row, so the labels sit under their
        // buttons.
        amountSection.addView(labelLayout);
        mainLayout.addView(amountSection);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = DisplayUtil.dip2px(mContext, 10.0F);
        tipText = new TextView(context);
        tipText.setLayoutParams(tipParams);
        // The same general wording that updateTip shows when the switch is off or no amount is
        // given.
        tipText.setText(
                "单笔金额小于您设置的额度时，可体验快捷'无密支付'。\n以上规则，只针对银行卡支付");
        mainLayout.addView(tipText);
    }

    /**
     * Builds the tip from the live switch state, not from isOpen. With the switch on and amt
     * "100", the first line names 100 as the per-payment threshold; otherwise it is the general
     * sentence. The bank-card-only line is always appended.
     */
    private void updateTip(String amt) {
        String message = "单笔金额小于您设置的额度时，可体验快捷\'无密支付\'" + "。";
        if ((this.switchButton.isChecked()) && (!TextUtils.isEmpty(amt))) {
            message = "支付金额小于" + amt + "元/次时，无需输入手机支付密码。";
        }
        this.tipText.setText(message + "\n以上规则，只针对银行卡支付");
        this.tipText.postInvalidate();
    }

    /**
     * Stores the array and rebuilds the options at once, so later calls replace the earlier
     * options and selection.
     */
    public void setParams(Object... obj) {
        params = obj;
        refreshState();
    }

    /**
     * When params is non-empty, index 2 is always read and index 1 is read when index 0 is true.
     * The array therefore needs at least three entries of the types noted at the params field, or
     * the casts and indexing throw. For example, {true, 5000L, list} gives lastLimitAmount 50 and
     * checks the option tagged "50".
     */
    private void refreshState() {
        if (amountContainer != null) {
            // Both rows are emptied first, so addAmountOption's "first child" check adds a fresh
            // leading spacer on every rebuild.
            amountContainer.removeAllViews();
        }
        if (labelLayout != null) {
            labelLayout.removeAllViews();
        }
        if ((params != null) && (params.length > 0)) {
            isOpen = (Boolean) params[0];
            if (isOpen) {
                lastLimitAmount = ((Long) params[1]).longValue() / 100L;
            }
            limitAmounts = ((ArrayList) params[2]);

            // A null or empty list falls back to the five built-in amounts.
            if ((null == limitAmounts) || (limitAmounts.isEmpty())) {
                addDefaultAmounts();
            } else {
                for (int i = 0; i < limitAmounts.size(); i++) {
                    // Only the final option is flagged, so only its trailing divider is hidden.
                    if (i == limitAmounts.size() - 1) {
                        addAmountOption(appContext, ((Long) limitAmounts.get(i)).longValue(), true);
                    } else {
                        addAmountOption(appContext, ((Long) limitAmounts.get(i)).longValue(), false);
                    }

                    PayLogger.log("PayPwdLimitSetView", limitAmounts.get(i));
                }
            }
        } else {
            addDefaultAmounts();
        }

        // The switch and tip are set after the options exist, so setCheckedByTag has buttons to
        // match against.
        if (isOpen) {
            PayLogger.log("PayPwdLimitSetView", "current mUserLastLimitAmount:" + this.lastLimitAmount);

            this.amountContainer.setCheckedByTag(this.lastLimitAmount + "");

            this.switchButton.setChecked(true);

            updateTip(this.lastLimitAmount + "");
        } else {
            this.amountContainer.clearCheck();

            this.switchButton.setChecked(false);

            // The amount is passed, but the switch is now unchecked, so updateTip shows the
            // general wording.
            updateTip(this.lastLimitAmount + "");
        }
    }

    /**
     * Built-in options run in descending order, with 10 last so its trailing divider is hidden.
     */
    private void addDefaultAmounts() {
        addAmountOption(this.appContext, 200L, false);
        addAmountOption(this.appContext, 100L, false);
        addAmountOption(this.appContext, 50L, false);
        addAmountOption(this.appContext, 30L, false);
        addAmountOption(this.appContext, 10L, true);
    }

    /**
     * Keeps the two rows in matching columns. Buttons and labels are both 40dp wide, and every
     * divider has layout weight 1. Each row starts with one spacer and adds one spacer per option,
     * so five options give 11 children in each row and the labels line up under the buttons.
     */
    private void addAmountOption(Context context, long item, boolean isLast) {
        if (this.amountContainer.getChildCount() == 0) {
            View deptView = createDivider();
            // Visibility 4 is INVISIBLE, not GONE, so the spacer still takes its weighted share of
            // width.
            deptView.setVisibility(4);
            this.amountContainer.addView(deptView);
            View ltdeptView = createDivider();
            ltdeptView.setVisibility(4);
            this.labelLayout.addView(ltdeptView);
        }

        PayPwdCustomRadioButton amountBtn = createAmountButton(this.mContext, item);
        this.amountContainer.addView(amountBtn);
        View deviderView = createDivider();
        this.amountContainer.addView(deviderView);
        if (isLast) {
            // Hiding rather than skipping the last divider keeps the spacer count equal to the
            // label row's.
            deviderView.setVisibility(4);
        }
        View litdeviderView = createDivider();
        litdeviderView.setVisibility(4);
        this.labelLayout.addView(createAmountLabel(item));
        this.labelLayout.addView(litdeviderView);
    }

    /**
     * Width -1 with weight 1.0 makes dividers share the leftover width equally between the fixed
     * 40dp items.
     */
    private View createDivider() {
        ImageView deptView = new ImageView(this.mContext);
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        deptView.setLayoutParams(dParams);
        deptView.setBackgroundDrawable(PayResources.getInstance(this.mContext).getDrawable(-1073741644));
        return deptView;
    }

    private TextView createAmountLabel(long amount) {
        TextView amountTxt = new TextView(this.mContext);
        amountTxt.setLayoutParams(
                new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.mContext, 40.0F), -2));
        amountTxt.setTextColor(Color.GRAY);
        amountTxt.setText(amount + "元");
        amountTxt.setGravity(17);
        return amountTxt;
    }

    private PayPwdCustomRadioButton createAmountButton(Context context, long amount) {
        PayPwdCustomRadioButton amountBtn = new PayPwdCustomRadioButton(context);
        // The tag holds the amount as a decimal string. The listeners, checkChanged and
        // getCurrentLimitAmount read it back with toString or Long.parseLong.
        amountBtn.setTag(amount + "");
        amountBtn.setLayoutParams(new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(this.mContext, 40.0F),
                DisplayUtil.dip2px(this.mContext, 40.0F)));
        amountBtn.setGravity(1);
        amountBtn.setBackgroundDrawable(PayResources.getInstance(this.mContext).getSelectorDrawable(1073742011, 1073742012, 1073742011));

        return amountBtn;
    }

    /**
     * This compares the on-screen state with the state loaded by setParams and sets the confirm
     * and success texts. It returns false when nothing changed, including the same amount while
     * still on. In the on/on branch no checked button (a stored amount that none of the options
     * offers) counts as the stored amount, unchanged.
     */
    private boolean checkChanged() {
        PayLogger.log("PayPwdLimitSetView", "switchBtn checked:" + switchButton.isChecked());
        PayLogger.log("PayPwdLimitSetView", "mIsOpen :" + isOpen);
        if (switchButton.isChecked() == isOpen) {
            if (switchButton.isChecked()) {
                // Example: loaded on at 100 and the user picks 50. Then limit is 50, which differs
                // from 100, so this returns true with the amount-change texts.
                long limit = this.amountContainer.hasCheckedButton()
                        ? Long.parseLong(this.amountContainer.getCheckedButton().getTag().toString()) : lastLimitAmount;
                confirmMessage = (limit == lastLimitAmount) ? "" : "确认修改小额免密的金额吗?";
                successMessage = (limit == lastLimitAmount) ? "" : "小额免密的金额修改成功";

                return limit != lastLimitAmount;
            }
            return false;
        }
        // The switch differs from the loaded state, so the texts follow the new switch position,
        // open or close.
        if (switchButton.isChecked()) {
            confirmMessage = "确认开启小额免密支付吗?";
            successMessage = "小额免密支付已开启";
        } else {
            confirmMessage = "确认关闭小额免密支付吗?";
            successMessage = "小额免密支付已关闭";
        }

        return true;
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    /**
     * Returns 0 when no option is checked; otherwise it returns the checked button's tag parsed as
     * a long.
     */
    public long getCurrentLimitAmount() {
        long amount = 0L;
        if (this.amountContainer.getCheckedButton() != null) {
            amount = Long.parseLong(this.amountContainer.getCheckedButton().getTag().toString());
        }
        PayLogger.log("PayPwdLimitSetView", "getCurrentLimitAmount:" + amount);

        return amount;
    }

    public void setOnBtnClickListener(PayActionListener listener) {
        btnClickListener = listener;
    }

    /**
     * The intent must be non-null. It is kept for later steps: the password dialog puts "pay_pwd"
     * into it, and submitChange reads the user id and token from it. The orientation extra
     * defaults to true when absent.
     */
    public final void handleIntent(Intent intent) {
        this.intent = intent;
        this.isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
        // Picks one of two orientation codes for the error dialog.
        this.dialogOrientation = (this.isLandscape ? 65282 : 65281);
        // Nothing to save ends the flow right away through notifyFinish, with no dialog.
        if (checkChanged()) {
            showConfirmDialog();
        } else {
            notifyFinish();
        }
    }

    /**
     * Cancel ends the flow; confirm moves on to password entry. The dialog shows the text prepared
     * by checkChanged.
     */
    private void showConfirmDialog() {
        final PayDialog dialog = new PayDialog(this.appContext);
        dialog.initialize2(0);
        dialog.setTitle("小额免密支付");
        dialog.setMessageWithGravity(this.confirmMessage, 17, new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.appContext, 310.0F), -2));
        dialog.setLeftButton("取消", null, new int[0]);
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFinish();
            }
        }, new int[0]);
        dialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        }, new int[0]);

        dialog.show();
    }

    private void showPasswordDialog() {
        this.passwordDialog = new PasswordDialog(this.appContext, 0);
        this.passwordDialog.setCallback(new PasswordDialog.Callback() {
            @Override
            public void onCancel() {
                notifyFinish();
            }

            @Override
            public void onForgetPassword() {
            }

            @Override
            public void onConfirm(String password) {
                // With no network, the user sees a toast and the password dialog is not dismissed,
                // so they can retry.
                if (!ConnectionTools.isNetworkAvailable(appContext)) {
                    ToastUtil.show(appContext, "请检查您的网络是否可用");
                    LoadingDialog.INSTANCE.hide();
                    return;
                }
                passwordDialog.dismiss();
                // The password travels in the saved intent, which PasswordSetter receives.
                intent.putExtra("pay_pwd", password);
                PasswordSetter setter = new PasswordSetter(appContext);
                setter.verifyPassword(intent, new PayDelegate.PayListener() {
                    @Override
                    public void onPayStart() {
                        // The loading dialog stays up through verification. handleVerifyResult
                        // hides it on failure, and submitChange's callback hides it on success.
                        LoadingDialog.INSTANCE.show(appContext, "正在设置,请稍候...");
                    }

                    @Override
                    public void onPayStatus(boolean fromUserClick, String tips) {
                        // A status caused by a user click hides the loader; other statuses show
                        // their tips in it.
                        if (fromUserClick) {
                            LoadingDialog.INSTANCE.hide();
                        } else {
                            LoadingDialog.INSTANCE.show(appContext, tips);
                        }
                    }

                    @Override
                    public void onPayResult(PayDelegate.PayStatus payStatus, String jsonText, String message) {
                        handleVerifyResult(payStatus, jsonText, message);
                    }
                });
            }
        });
        this.passwordDialog.clickKeyboard();
        this.passwordDialog.show();
    }

    /**
     * Routes the verification outcome: success submits the change, a wrong password offers a
     * retry, a lock shows an error dialog with only a cancel choice, and an invalid token opens
     * the container activity. Any other status shows a toast and finishes.
     */
    private void handleVerifyResult(PayDelegate.PayStatus payStatus, String jsonText, String message) {
        // Reset first, so a flag left from an earlier wrong-password round cannot swallow this
        // round's finish.
        suppressCallback = false;

        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        // On success the message is kept as the password for the change request. The loader is
        // left showing because submitChange continues the work.
        if (PayDelegate.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == payStatus) {
            payPassword = message;
            submitChange();
            return;
        }

        LoadingDialog.INSTANCE.hide();
        if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR == payStatus) {
            // Set before the dialog is shown, because that dialog's dismiss listener calls
            // notifyFinish.
            suppressCallback = true;
            showErrorDialog(message, new Runnable() {
                @Override
                public void run() {
                    showPasswordDialog();
                }
            }, false);
            return;
        }
        if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == payStatus) {
            showErrorDialog(message, null, true);
            return;
        }
        // Ends without a toast, unlike the generic branch below.
        if (PayDelegate.PayStatus.LOCERROR == payStatus) {
            notifyFinish();
            return;
        }
        if (PayDelegate.PayStatus.QT_INVALID == payStatus) {
            Intent codeIntent = new Intent();
            codeIntent.putExtra("action_code", 4009911);
            // 0x20000000 is FLAG_ACTIVITY_SINGLE_TOP. This branch starts an activity and does not
            // call notifyFinish.
            codeIntent.setFlags(0x20000000);
            codeIntent.setClassName(this.appContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            this.appContext.startActivity(codeIntent);
            return;
        }
        ToastUtil.show(appContext, message);
        notifyFinish();
    }

    /**
     * The left button reads retry, or cancel when cancleable is true; only the retry form runs
     * onRetry. Back presses and outside touches cannot close the dialog. Every dismiss ends in
     * notifyFinish.
     */
    private void showErrorDialog(String tips, final Runnable onRetry, final boolean cancleable) {
        String confirmText = "重试";
        if (cancleable) {
            confirmText = "取消";
        }
        final PayDialog dialog = new PayDialog(this.appContext);
        dialog.initialize2(this.dialogOrientation);
        dialog.setTitle("友情提醒");
        // Closes any password dialog still open before retrying, so only one password dialog is
        // shown at a time.
        dialog.setLeftButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                if (!cancleable && onRetry != null) {
                    onRetry.run();
                }
            }
        }, new int[0]);

        dialog.setRightButton("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetWorkUseful = ConnectionTools.isNetworkAvailable(appContext);
                // Without a network this shows a toast and calls show again, so the error dialog
                // is up after the toast.
                if (!isNetWorkUseful) {
                    ToastUtil.show(appContext, "网络环境不通");
                    if (dialog != null) {
                        dialog.show();
                    }
                    return;
                }
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                PasswordForgetDialog forget = new PasswordForgetDialog(appContext);
                forget.show(true);
            }
        }, new int[0]);

        // A dismiss for any reason reports finish, subject to the suppressCallback check in
        // notifyFinish.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyFinish();
            }
        });
        dialog.setMessageWithGravity(tips, 17, new LinearLayout.LayoutParams(DisplayUtil.dip2px(appContext, 310.0F), -2));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the change: flag "Y" with the chosen amount in cents when the switch is on, or flag
     * "N" with a fixed 20000 cents when off. For example, choosing 50 sends "5000" and "Y". The
     * task arguments are user id, token, limit, flag and password, in that order.
     */
    private void submitChange() {
        String userId = intent.getStringExtra("qihoo_user_id");
        String token = intent.getStringExtra("access_token");
        String limitFlag = "N";
        long limit = 20000L;
        if (this.switchButton.isChecked()) {
            limitFlag = "Y";
            limit = getCurrentLimitAmount() * 100L;
        }
        verifyTask = new SetLimitTask(this.appContext, new HttpAsyncTask.ResultCallback() {
            public void onComplete(int code, String oResult, SetLimitTask.Result result) {
                LoadingDialog.INSTANCE.hide();
                String toastMessage;
                // A non-zero code means the request itself failed, and oResult is shown as the
                // toast.
                if (0 != code) {
                    toastMessage = oResult;
                } else if ((null != result) && (result.isSuccess())) {
                    if (PayPwdLimitSetView.this.switchButton.isChecked()) {
                        // reportStat runs before setLimitSwitch(true), so isLimitSwitchOn still
                        // shows the old state and picks the modify or open event correctly.
                        PayPwdLimitSetView.this.reportStat(true);
                        PayPasswordSettings.setLimitSwitch(true);
                        // The cast applies to the amount before multiplying, so this is int
                        // arithmetic; for example, 200 gives 20000 cents.
                        PayPasswordSettings.setLimit((int) PayPwdLimitSetView.this.getCurrentLimitAmount() * 100);
                        PreferenceUtil.putBoolean(PayPwdLimitSetView.this.appContext,
                                "pay_pwd_limit_switch", true);
                        PreferenceUtil.putLong(PayPwdLimitSetView.this.appContext,
                                "pay_pwd_limit",
                                PayPwdLimitSetView.this.getCurrentLimitAmount() * 100L);
                    } else {
                        // Turning the limit off saves only the switch flag; the stored limit
                        // amount is left as it was.
                        PayPwdLimitSetView.this.reportStat(false);
                        PayPasswordSettings.setLimitSwitch(false);
                        PreferenceUtil.putBoolean(PayPwdLimitSetView.this.appContext, "pay_pwd_limit_switch", false);
                    }
                    // An empty success text, set when checkChanged saw no change, falls back to
                    // the server's message.
                    toastMessage = PayPwdLimitSetView.this.successMessage;
                    if(TextUtils.isEmpty(toastMessage)){
                        toastMessage = result.getMessage();
                    }
                } else {
                    toastMessage = "您的小额免密支付更改失败";
                    if(TextUtils.isEmpty(toastMessage)){
                        toastMessage = result.getMessage();
                    }
                }
                ToastUtil.show(appContext, toastMessage);

                // The task reference is dropped once its result is handled.
                verifyTask = null;

                // Every outcome of the request ends the flow here, after the toast.
                notifyFinish();
            }

            @Override
            public void onComplete(int code, String oResult, Object obj) {
                onComplete(code, oResult, (SetLimitTask.Result) obj);
            }
        });
        verifyTask.execute(new String[]{userId, token, limit + "", limitFlag, this.payPassword});
    }

    /**
     * Reports completion to the listener with a fixed action code and this view. It does nothing
     * when no listener is set.
     */
    private void notifyFinish() {
        // A pending retry dialog swallows one finish callback
        if (suppressCallback) {
            suppressCallback = false;
            return;
        }

        if (btnClickListener != null) {
            btnClickListener.onAction(65305, this, 0);
        }
    }

    /**
     * Skipped when stats are disabled. When opening, the event depends on whether the stored
     * switch was already on, which separates changing an amount from turning the limit on.
     */
    private void reportStat(boolean isOpen) {
        if (!DisplayUtil.isStatEnabled(this.appContext)) {
            return;
        }
        if (isOpen) {
            String eventId = PayPasswordSettings.isLimitSwitchOn() ?
                    "360sdk_account_manage_mobile_password_modify_limit" : "360sdk_account_manage_mobile_password_open_limit";
            QHStatDo.event(eventId, null);
        } else {
            QHStatDo.event("360sdk_account_manage_mobile_password_close_limit", null);
        }
    }
}
