/*
 * Builds and fills a payment-success panel. onStateChanged stores the result code and builds a
 * hidden scrolling layout with three parts: an image-and-amount row, an account line and an
 * order-number line. setChangeUi writes the amount, the user's display name and the order number
 * into those views, then saves the pay type and amount through PayRecordStore. setResult reports
 * result 0 to the host activity and then finishes it. onStateChanged must run before setChangeUi,
 * because the text views that setChangeUi writes are only created while the layout is built.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;

/**
 * 支付成功界面视图
 */
public class PaySuccessView extends APayWidget {

    /**
     * Context for every child view and the target of the PayRecordStore writes in setChangeUi.
     */
    private Activity activity;

    private Intent intent;

    private int resultCode;

    private LinearLayout contentLayout;

    private TextView amountView;
    private TextView accountView;
    private TextView orderNumView;

    private PaySuccessView(Context context) {
        super(context);
    }

    public PaySuccessView(Activity activity, Intent intent) {
        this(activity);
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Builds a new content tree on every call, and the amount, account and order fields then point
     * at the newest views.
     */
    @Override
    public void onStateChanged(int resultCode) {

        this.resultCode = resultCode;
        buildContent();
    }

    private void buildContent() {
        // The whole widget is set to GONE, so the panel takes no space until something makes it
        // visible.
        this.setVisibility(View.GONE);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(scrollView);
        int m20dp = 0;
        int m80dp = 0;
        // Result code 65282 gets 80dp left and right padding and any other code gets 20dp, while
        // top and bottom stay 20dp. Example: 65282 pads (80, 20, 80, 20) dp, and 0 pads (20, 20,
        // 20, 20) dp.
        if (resultCode == 65282) {
            m80dp = DisplayUtil.dipToPx(activity, 80F);
        } else {
            m80dp = DisplayUtil.dipToPx(activity, 20F);
        }
        m20dp = DisplayUtil.dipToPx(activity, 20F);

        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(m80dp, m20dp, m80dp, m20dp);
        scrollView.addView(contentLayout);

        addInfoRows();
    }

    /**
     * Lays out one centred column: a horizontal row with a 25dp image and the amount text, then
     * the account line and the order-number line beneath it. The column has weight 1, so it fills
     * the content height.
     */
    private void addInfoRows() {
        LinearLayout subLayout = new LinearLayout(activity);
        subLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        subLayout.setOrientation(LinearLayout.VERTICAL);

        subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(subLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtil.dipToPx(activity, 5F);
        LinearLayout imgLayout = new LinearLayout(activity);
        imgLayout.setLayoutParams(params);
        imgLayout.setGravity(Gravity.CENTER_VERTICAL);
        imgLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.addView(imgLayout);
        ImageView logo = new ImageView(activity);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(activity, 25F), DisplayUtil.dipToPx(activity, 25F));
        logo.setLayoutParams(logoParams);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable d = resources.getDrawable(1073741997);
        logo.setBackgroundDrawable(d);
        imgLayout.addView(logo);

        LinearLayout.LayoutParams moneyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moneyParams.leftMargin = DisplayUtil.dipToPx(activity, 8F);
        // One LayoutParams object with a 2dp top margin is shared by all three text views, so
        // changing it changes the spacing of every line.
        LinearLayout.LayoutParams maodParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        maodParams.topMargin = DisplayUtil.dipToPx(activity, 2F);
        amountView = new TextView(activity);
        amountView.setLayoutParams(maodParams);
        amountView.setTextColor(0xff39ad33);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 24F));
        // Adds 3.4px plus a 1.2 line-height multiplier between lines if the amount wraps.
        amountView.setLineSpacing(3.4F, 1.2F);
        amountView.setGravity(Gravity.CENTER_VERTICAL);
        imgLayout.addView(amountView);

        accountView = new TextView(activity);
        accountView.setLayoutParams(maodParams);
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.3F));
        accountView.setTextColor(0xff4b4b47);
        subLayout.addView(accountView);

        orderNumView = new TextView(activity);
        orderNumView.setLayoutParams(maodParams);
        orderNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.3F));
        orderNumView.setTextColor(0xff4b4b47);
        subLayout.addView(orderNumView);
    }

    /**
     * Precondition: onStateChanged has already built the views, and payType is non-null because
     * its bank code is saved at the end.
     */
    public void setChangeUi(Intent mIntent, String amountF, String orderId, boolean isPaySuccess, PayType payType) {
        this.payType = payType;
        // amountF is read as hundredths, and integer division drops the remainder. If toIntString
        // yields "1050", the line shows 10. A value parseInt cannot read throws
        // NumberFormatException before any text changes.
        int amount = Integer.parseInt(DisplayUtil.toIntString(amountF)) / 100;
        amountView.setText("成功付款：" + amount + "元");
        accountView.setText("360账号：" + UserSession.getDisplayName());

        // The order line is hidden for null, for an empty string and for the literal "none".
        // TextUtils.isEmpty covers null, so a null orderId never reaches setText.
        if (!"none".equals(orderId) && !TextUtils.isEmpty(orderId)) {
            orderNumView.setVisibility(View.VISIBLE);
            orderNumView.setText(StringResolver.getString(StringResolver.StringKey.order_num)
                    + orderId);
        } else {
            orderNumView.setVisibility(View.GONE);
            orderNumView.setText("");
        }
        // PayTypeView.setPayTypes reads this bank code back through getLastPayType to preselect
        // the same method next time. The raw amount string is stored unchanged.
        PayRecordStore.saveLastPayType(activity, payType.getBankCode());
        PayRecordStore.saveLastAmount(activity, amountF);
    }

    private PayType payType;

    /**
     * Uses the passed activity, not the field, and casts it to ActivityControlHost, so any other
     * activity type throws ClassCastException. The result-0 callback is sent before finish() is
     * called.
     */
    public void setResult(Activity activity) {
        ActivityControlHost ach = (ActivityControlHost) activity;
        ach.execCallback(PayActionLauncher.buildResult(0));
        activity.finish();
    }
}
