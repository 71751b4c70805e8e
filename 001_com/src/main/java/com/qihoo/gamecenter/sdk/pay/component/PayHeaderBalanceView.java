/*
 * Shows the header row for paying with the coin balance: a check box label, a spinning loading
 * icon, the balance text, a refresh button and an optional divider. queryBalance drives the flow.
 * It cancels the previous task and shows the spinner when the pay type is "360bi". It then tells
 * the listener a query started and runs a BalanceQueryTask with the user id and access token from
 * the pay intent. The task's callback updates the shared balance field, the text and the toasts,
 * hides the spinner and reports to the listener. showPayType can fire one silent query
 * automatically, and the refresh button fires a non-silent one.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask.BalanceQueryResult;

public class PayHeaderBalanceView extends LinearLayout {
    private PayHeaderCheckBox checkBox;
    private Button refreshButton;
    private PayResources resLoader;
    private Activity activity;
    private Intent payIntent;
    private String payType;
    // -999999999 表示尚未查到余额
    private long balance = -999999999;
    /**
     * Set by every showPayType call whatever its arguments, so the automatic query can run only on
     * the first call.
     */
    private boolean autoQueried = false;
    private TextView balanceText;
    private ImageView loadingIcon;
    private FrameLayout loadingLayout;
    /**
     * Enabled text draws darker than disabled, so setAllEnabled and setCheckBoxEnabled visibly
     * grey the label; the check box passes its enabled flag on to its inner text view, which
     * applies this list.
     */
    private final ColorStateList labelColors = new ColorStateList(
            new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
            new int[]{0xFF333333, 0xFF666666});
    /**
     * Both states use the same color, so toggling the balance text's enabled state does not change
     * how it looks.
     */
    private final ColorStateList balanceColors = new ColorStateList(
            new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
            new int[]{0xFF666666, 0xFF666666});
    private String inputPhoneNum;
    private OnBalanceQueryListener queryListener;
    /**
     * Kept so the next queryBalance call can cancel the task it replaces.
     */
    private AsyncTask queryTask;

    /**
     * onQueryStart fires before the request is sent. onQueryResult fires on every completion,
     * success or failure, with the balance field as it stands then, so after a failure it carries
     * the previous value or the unset marker.
     */
    public interface OnBalanceQueryListener {
        void onQueryStart();

        void onQueryResult(String payType, long balance, boolean silent, String... args);
    }

    private PayHeaderBalanceView(Context context) {
        super(context);
    }

    /**
     * The activity and intent are stored before the views are built because initViews reads the
     * activity for sizes and resources, and queryBalance later reads the user id and access token
     * extras from the intent.
     */
    public PayHeaderBalanceView(Activity activity, Intent payIntent, boolean isNoDivider) {
        this(activity);
        this.payIntent = payIntent;
        this.activity = activity;
        resLoader = PayResources.getInstance(this.activity);
        initViews(isNoDivider);
    }

    /**
     * Builds a RelativeLayout row added to this view, then an optional 1dp divider added after it.
     * In the row the label sits at the left edge. The loading frame and the balance text are both
     * placed right of the label, so the spinner takes the balance's spot, and the refresh button
     * is placed right of the balance text.
     */
    private void initViews(boolean isNoDivider) {
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams feeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(feeParams);
        addView(layout);
        //标签区
        RelativeLayout.LayoutParams labelparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        labelparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        checkBox = new PayHeaderCheckBox(getContext());
        checkBox.setLayoutParams(labelparams);
        checkBox.setText("使用360币：");
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 16));
        checkBox.setTextColor(labelColors);
        // The enum ordinal serves as the view id so the loading frame and balance text can anchor
        // RIGHT_OF the label.
        checkBox.setId(PayViewId.QIB_LABEL_ID.ordinal());
        layout.addView(checkBox);

        FrameLayout loadingLayout = new FrameLayout(activity);
        RelativeLayout.LayoutParams loading = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, 25), DisplayUtil.dpToPx(activity, 25));
        loading.rightMargin = DisplayUtil.dpToPx(activity, 8);
        loading.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        loading.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        loadingLayout.setLayoutParams(loading);
        // Hidden until showLoading; the balance text shows in this spot instead.
        loadingLayout.setVisibility(View.GONE);
        layout.addView(loadingLayout);

        ImageView loadingBg = new ImageView(activity);
        loadingBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingBg.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        resLoader.applyDrawable(loadingBg, 1073741996);
        loadingLayout.addView(loadingBg);

        FrameLayout.LayoutParams loadinglayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingIcon = new ImageView(activity);
        loadingIcon.setLayoutParams(loadinglayoutParams);
        loadingLayout.addView(loadingIcon);
        // Stored in the field because showLoading and hideLoading toggle it; the local of the same
        // name shadows the field up to here.
        this.loadingLayout = loadingLayout;

        // 余额
        RelativeLayout.LayoutParams balemcetextparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        balemcetextparams.setMargins(0, 0, DisplayUtil.dpToPx(activity, 5), 0);
        balemcetextparams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        balemcetextparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        balanceText = new TextView(activity);
        balanceText.setLayoutParams(balemcetextparams);
        balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        // Placeholder until a query succeeds; a failed query replaces it with a failure message.
        balanceText.setText("0元");
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 16));
        balanceText.setTextColor(balanceColors);
        layout.addView(balanceText);

        //刷新按钮
        RelativeLayout.LayoutParams fresParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, 43),
                DisplayUtil.dpToPx(activity, 28));
        fresParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_BALANCE_ID.ordinal());
        fresParams.setMargins(DisplayUtil.dpToPx(activity, 10), 0, 0, 0);
        fresParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        refreshButton = new Button(activity);
        refreshButton.setLayoutParams(fresParams);

        // A tap runs a non-silent query, so a success also shows a toast.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBalance(false);
            }
        });
        resLoader.applyDrawable(refreshButton,
                1073741873,
                1073741874,
                1073741874);
        layout.addView(refreshButton);


        // 分隔符
        if (!isNoDivider) {
            LinearLayout.LayoutParams dividerparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 1));
            dividerparams.topMargin = DisplayUtil.dpToPx(activity, 10);
            View dividerView = new View(activity);
            dividerView.setLayoutParams(dividerparams);
            resLoader.applyDrawable(dividerView, 1073741971, new int[0]);
            addView(dividerView);
        }
    }

    /**
     * Changes the label, refresh button and balance text together; the null checks make each part
     * a no-op if its view is missing.
     */
    public void setAllEnabled(boolean isEnable) {
        if (checkBox != null) {
            checkBox.setEnabled(isEnable);
        }
        if (refreshButton != null) {
            refreshButton.setEnabled(isEnable);
        }
        if (balanceText != null) {
            balanceText.setEnabled(isEnable);
        }
    }

    public void setCheckBoxEnabled(boolean isEnable) {
        if (checkBox != null) {
            checkBox.setEnabled(isEnable);
        }
    }

    public void enableRefreshButton(boolean isEnable) {
        if (refreshButton != null) {
            refreshButton.setEnabled(isEnable);
        }
    }

    public void setBalanceTextEnabled(boolean isEnable) {
        if (balanceText != null) {
            balanceText.setEnabled(isEnable);
        }
    }

    public void setChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    public void setRefreshButtonEnabled(boolean isEnable) {
        refreshButton.setEnabled(isEnable);
    }

    /**
     * Swaps the balance text for a spinning icon that turns once every 1000 ms about its centre,
     * linearly and without end. The refresh button is disabled so a second tap cannot start
     * another query meanwhile. The balance text is made INVISIBLE rather than GONE, so it keeps
     * its space and the refresh button anchored to its right does not move.
     */
    private void showLoading() {
        resLoader.applyDrawable((View) loadingIcon, 1073741995);

        RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(rotateAnimation);

        balanceText.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(VISIBLE);
        refreshButton.setEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showLoading; clearing the animation stops the endless rotation.
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);

        balanceText.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(true);
        loadingIcon.clearAnimation();
    }

    public void setBalanceLable(CharSequence text) {
    }

    /**
     * Adds the 元 suffix, so "12" displays as "12元".
     */
    public void setBalance(String text) {
        balanceText.setText(text + "元");
    }

    /**
     * Stores the value as given with no scaling, so hasBalance and getBalance see it unchanged.
     */
    public void setAmount(long amount) {
        this.balance = amount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * silent only suppresses the success toast; failure toasts always show. The spinner and the
     * later text update happen only for the "360bi" pay type, but the listener hears about start
     * and result for any pay type. The request takes the user id and access token extras of the
     * pay intent, in that order.
     */
    public void queryBalance(boolean silent) {
        // Cancels the previous query, if any, before the new one replaces it in queryTask.
        if (queryTask != null) {
            queryTask.cancel(true);
        }
        if (!TextUtils.isEmpty(payType) && "360bi".equalsIgnoreCase(payType)) {
            showLoading();
        }
        if (queryListener != null) {
            queryListener.onQueryStart();
        }
        queryTask = new BalanceQueryTask(activity, new HttpAsyncTask.ResultCallback() {
            @Override
            public void onComplete(int code, String msg, Object result) {

                BalanceQueryResult rb = (BalanceQueryResult) result;
                boolean flag = false;
                // A non-zero code is treated as a network failure and the result object is not
                // read.
                if (code != 0) {// 网络错误
                    ToastUtil.showToast(mContext, StringResolver.resolve(StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                } else {
                    if (rb == null) {
                        PayLogger.log("RefreshBalance", "360币余额查询失败, HttpResp is null!");
                        ToastUtil.showToast(activity, StringResolver.resolve(StringKey.qib_query_fail));
                    } else if (rb.isSuccess()) {
                        flag = true;
                        balance = rb.getAmount();
                        PayLogger.log("RefreshBalance", "Amount:" + balance);

                        // Example: an amount of 12 shows as "12元" and leaves balance at 1200; an
                        // amount equal to the unset marker leaves the text unchanged and the field
                        // unscaled.
                        if (hasBalance()) {
                            setBalance(balance + "");
                            // 内部方法转换为分
                            balance = balance * 100;
                        }

                        if (!silent) {
                            ToastUtil.showToast(activity, StringResolver.resolve(StringKey.qib_query_success));
                        }
                    } else {
                        PayLogger.log("RefreshBalance", "360币余额查询失败, ErrCode: " + rb.getErrorCode());
                        ToastUtil.showToast(activity, StringResolver.resolve(StringKey.qib_query_fail));
                    }
                }

                // The spinner was shown only for this pay type, so only here is it hidden and the
                // text fixed up; a successful query keeps the text set above.
                if ("360bi".equalsIgnoreCase(payType)) {
                    if (!flag) {
                        balanceText.setText("余额查询失败");
                    }
                    hideLoading();
                    refreshButton.setVisibility(VISIBLE);
                }

                // The pay type reported is always "360bi", whatever the payType field holds.
                if (queryListener != null) {
                    queryListener.onQueryResult("360bi", balance, silent);
                }
            }

        }).execute(payIntent.getStringExtra("qihoo_user_id"), payIntent.getStringExtra("access_token"));

    }

    /**
     * Same as queryBalance; isUpdate is passed as its silent flag, so true suppresses the success
     * toast.
     */
    @Deprecated
    public void refreshBalance(boolean isUpdate) {
        queryBalance(isUpdate);
    }

    /**
     * Always makes this view visible. Because autoQueried is set on every call, the silent
     * automatic query runs only if the very first call passes "360bi" with refresh true; a first
     * call with another pay type rules out any later automatic query.
     */
    public void showPayType(String payType, boolean refresh) {
        setPayType(payType);
        setVisibility(VISIBLE);
        if (!autoQueried && "360bi".equalsIgnoreCase(payType) && refresh) {
            refreshBalance(true);
        }
        autoQueried = true;
    }

    public void setOnQueryListener(OnBalanceQueryListener listener) {
        this.queryListener = listener;
    }

    /**
     * After a successful query this is the amount times 100; otherwise it is whatever setAmount
     * stored, or the unset marker.
     */
    public long getBalance() {
        return balance;
    }

    public void setMo9InputPhoneNum(String inputPhoneNum) {
        this.inputPhoneNum = inputPhoneNum;
    }

    /**
     * False until a query returns an amount other than the marker or setAmount stores another
     * value.
     */
    public boolean hasBalance() {
        return balance != -999999999;
    }

    /**
     * Returns false when the check box was never created.
     */
    public boolean isChecked() {
        if (checkBox == null) {
            return false;
        }
        return checkBox.isChecked();
    }
    /**
     * A null listener is ignored, so this method cannot clear an existing listener. The listener
     * runs after the check box has flipped its own state.
     */
    public void setCheckclickListener(OnClickListener listener) {
        if(checkBox==null||listener==null){
            return;
        }
        checkBox.setOnCheckListener(listener);
    }
}
