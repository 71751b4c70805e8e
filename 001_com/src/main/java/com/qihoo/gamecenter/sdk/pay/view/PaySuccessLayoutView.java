/*
 * Builds and drives a full-screen overlay shown after a payment or recharge finishes: a dimmed
 * backdrop holding a card with the paid amount, the account and balance, a coupon or gift-code
 * reward block and a set of action buttons. The host constructs it, calls setMode to pick pixel
 * sizes and build every child view, then calls setContentInfo or setOrderCommitContent to fill
 * texts and switch visibility from the order result and the launching Intent's extras.
 * refreshState then settles which buttons remain and, when no content piece is left visible, hides
 * the overlay and shows a compact PayDialog instead. Closing handlers call setResult, which hands
 * resultCode to the host activity's callback, and then finish the activity; several skip setResult
 * when the Intent marks a recharge.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose child views are created once by buildView and kept in fields, so that the
 * later content calls and click handlers can change their text and visibility. These fields are
 * null until setMode has run, so setContentInfo, setOrderCommitContent, refreshState and the
 * handlers may only be used after it.
 */
public class PaySuccessLayoutView extends FrameLayout {

    protected PayResources payResources;
    /**
     * HTML template for the headline: %s receives the amount already converted from the order's
     * hundredths, e.g. "15" or "15.5", and the result is rendered through Html.fromHtml.
     */
    private final String titleFormat = "<big>成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元</big>";

    /**
     * Two-part HTML template for the lottery row: %1$s is the bold highlighted message and %2$s
     * the grey link text; setContentInfo reuses it to swap in the accumulated-spending message.
     */
    private String messageFormat = "<b><font color='#fb6a00'>%1$s</font></b><font color='#999999'>%2$s</font>";

    private Activity activity;
    private PayType payType;
    private PayActionListener payListener;
    private Intent intent;
    /**
     * Value handed to PayActionLauncher.buildResult by setResult: 0 after a successful fill, -2
     * after a failure or a submitted order, -1 when setContentInfo gets a result that carries a
     * balance; it stays 0 if setResult runs before any content call.
     */
    private int resultCode;

    /**
     * Must be set before buildView, because initSizes and every builder branch on it when the
     * views are created; it is also passed on to PayDialog.initialize2 in showPayDialog.
     */
    private int mode;//布局模式,65281为竖向布局
    /**
     * Screen width minus basePadding on both sides; it is the card width in both modes and, in the
     * mode other than 65281, the outer container is this plus the close-button size.
     */
    private int contentWidth;
    /**
     * Derived from contentWidth through a 990 to 640 ratio whose direction depends on the mode;
     * see createRootView.
     */
    private int contentHeight;

    /**
     * The padding fields below hold pixel values filled by initSizes; until it runs they are 0,
     * which is why setMode calls it before building.
     */
    private int basePadding = 0;//基础边距
    private int sidePadding = 0;//左右边距
    private int smallPadding = 0;//小边距
    private int rowHeight = 0;//行高
    private int gapPadding = 0;//垂直间距
    private int topPadding = 0;//中间布局的边距
    private int scrollPadding = 0;//滚动区域的左右边距
    private int codeTopPadding = 0;//奖励区域的上边距
    private int marginSmall = 0;//小边距
    private int textPadding = 0;//文字之间的边距

    /**
     * Set together by setContentInfo: codeVisible allows the gift-code row to be filled, and
     * mainHidden, passed to refreshState as allHidden, marks that the coupon card is not in use,
     * which is one condition for offering the payment-password prompt. Both are reset to false at
     * the start of each successful-payment fill.
     */
    private boolean codeVisible = false;
    private boolean mainHidden = false;

    private TextView accountView;
    private TextView rechargeView;
    private Button continueButton;

    private TextView tipView;
    private TextView orderView;
    private TextView subtitleView;

    private String shareEnabled;//是否需要分享才能领取优惠券
    private String couponCount;//分享优惠券的数量
    private String slot;//分享的位置,充值:3,消费:4
    private String shareExtra;//用户点击分享后传入的参数
    private String cardCode;//兑换码

    private TextView couponLeftView;
    private TextView couponValueView;
    private TextView couponDesc;
    private TextView claimTipView;
    private ImageView iconView;
    private Button shareButton;
    private Button setPwdButton;
    private Button backButton;
    private TextView balanceView;
    private TextView activityView;
    private TextView titleView;
    private TextView codeView;
    private TextView rewardTitleView;

    private ImageView closeButton;
    private RelativeLayout couponLayout;
    private LinearLayout codeLayout;
    private LinearLayout buttonContainer;
    private LinearLayout rewardLayout;
    private RelativeLayout couponCard;


    /**
     * Only reachable through the public constructor, which then sets the Activity, Intent, pay
     * type and resources the builders depend on.
     */
    private PaySuccessLayoutView(Context context) {
        super(context);
    }

    /**
     * context must be an Activity: it is cast here and later used for the window manager,
     * startActivity, finish and the ActivityControlHost callback. No views are built yet; setMode
     * does that.
     */
    public PaySuccessLayoutView(Context context, Intent intent, PayType payType) {
        this(context);
        this.payType = payType;
        activity = (Activity) context;
        this.payResources = PayResources.getInstance(context);
        this.intent = intent;
        PayLogger.debug("TAG", "in PaySuccessLayoutView");
    }

    /**
     * Call once before any content call: sizes are computed first because the builders read them.
     * Calling it again appends a second view tree, since buildView only adds and never removes.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.initSizes(activity);
        this.buildView();
    }

    /**
     * Converts the design sizes from dp to pixels for the current display. In the 65281 mode
     * sidePadding, topPadding, scrollPadding and textPadding all alias basePadding, so changing
     * basePadding moves them together.
     */
    private void initSizes(Context context) {
        if (this.mode == 65281) {
            this.basePadding = DisplayUtil.dipToPx(context, 15.0F);
            this.sidePadding = this.basePadding;
            this.smallPadding = DisplayUtil.dipToPx(context, 13.0F);
            this.rowHeight = DisplayUtil.dipToPx(context, 65.0F);
            this.gapPadding = DisplayUtil.dipToPx(context, 20.0F);
            this.topPadding = this.sidePadding;
            this.scrollPadding = this.basePadding;
            this.codeTopPadding = this.gapPadding;
            this.marginSmall = DisplayUtil.dipToPx(context, 10.0F);
            this.textPadding = this.basePadding;
        } else {
            // Any mode value other than 65281 lands here, so only that exact value selects the
            // first size set.
            basePadding = DisplayUtil.dipToPx(context, 20.0F);
            sidePadding = basePadding;
            smallPadding = DisplayUtil.dipToPx(context, 11.0F);
            rowHeight = DisplayUtil.dipToPx(context, 60.0F);
            gapPadding = DisplayUtil.dipToPx(context, 10.0F);
            topPadding = gapPadding;
            scrollPadding = DisplayUtil.dipToPx(context, 15.0F);
            codeTopPadding = gapPadding;
            marginSmall = scrollPadding;
            textPadding = smallPadding;

        }
    }

    /**
     * Paints the translucent dim backdrop behind the card and appends the root tree. Public, but
     * it must follow initSizes as in setMode, because the builders read the padding fields.
     */
    public void buildView() {
        this.setBackgroundColor(-1090519040);//0xBF000000
        this.addView(this.createRootView(this.activity));
    }

    private View createRootView(Context context) {
        // Half of this size becomes a spacer above and below the card, so the close button, pinned
        // to the container's top right, straddles the card's top edge by half its height. The
        // other mode replaces the value with 24 dp below.
        int closeButtonSize = DisplayUtil.dipToPx(context, 41.0F);//关闭按钮尺寸
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        PayLogger.debug("PaySuccessLayoutView", "new width = ", Integer.valueOf(width), " height = ", Integer.valueOf(height));
        DisplayUtil.dipToPx(context, 10.0F);
        // Example: a 1080 px wide display with a basePadding of 45 px gives contentWidth 1080 - 45
        // - 45 = 990.
        contentWidth = width - basePadding - basePadding;
        if (mode == 65281) {
            // Integer arithmetic: with contentWidth 990 this gives 990 * 990 / 640 = 1531 (the
            // fraction is dropped), while the other branch gives 990 * 640 / 990 = 640.
            contentHeight = contentWidth * 990 / 640;
        } else {
            contentHeight = contentWidth * 640 / 990;
        }

        FrameLayout containerLayout = new FrameLayout(context);//最外侧布局
        FrameLayout.LayoutParams frameLayoutParams;
        // In the 65281 mode the outer container spans the full width; otherwise it is exactly
        // contentWidth plus the close-button size, so the centered card leaves half of that size
        // free on each side for the button to overhang.
        if (mode == 65281) {
            frameLayoutParams = new FrameLayout.LayoutParams(-1, -2);//-1 = MATCH_PARENT
            frameLayoutParams.gravity = 17;//水平和垂直都居中
            containerLayout.setLayoutParams(frameLayoutParams);
        } else {
            closeButtonSize = DisplayUtil.dipToPx(context, 24.0F);//调节关闭按钮位置
            frameLayoutParams = new FrameLayout.LayoutParams(contentWidth + closeButtonSize, -2);
            frameLayoutParams.gravity = 17;
            containerLayout.setLayoutParams(frameLayoutParams);
        }

        //整体内容布局
        LinearLayout contentLayout = new LinearLayout(context);
        // Gravity 17 is Gravity.CENTER, so the card sits centered in the container in both modes
        // and wraps its height.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(contentWidth, -2);
        contentLayoutParams.gravity = 17;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(17);
        contentLayout.setLayoutParams(contentLayoutParams);

        //内容布局到关闭按钮的上边距占位
        LinearLayout.LayoutParams topMarginParams = new LinearLayout.LayoutParams(-1, closeButtonSize / 2);
        contentLayout.addView(new View(context), topMarginParams);

        //内容布局
        contentLayout.addView(this.createInfoContainer(context));

        //内容布局到关闭按钮的下边距占位
        contentLayout.addView(new View(context), new LinearLayout.LayoutParams(-1, closeButtonSize / 2));

        // The card column is added before the close button, so the button is drawn on top of the
        // card where they overlap.
        containerLayout.addView(contentLayout);

        //关闭按钮
        containerLayout.addView(this.createCloseButton(this.activity));

        return containerLayout;
    }


    /**
     * Stacks the headline block over the account, reward and button block on one PayResources
     * background; both children fill the width and wrap their height.
     */
    private View createInfoContainer(Context context) {
        // 主内容布局
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(17);
        this.payResources.applyBackground(infoLayout, -1073741648);
        infoLayout.addView(this.createPaymentHintView(context));
        infoLayout.addView(this.createAccountInfoView(context));
        return infoLayout;
    }


    /**
     * Builds the 41 dp close icon pinned to the right (gravity 5 is Gravity.RIGHT) with
     * backgrounds from PayResources. Its click goes through handleClick, which reports the result
     * unless the Intent marks a recharge and then finishes the activity.
     */
    private View createCloseButton(Context context) {
        //关闭按钮
        this.closeButton = new ImageView(context);
        int closeButtonSize = DisplayUtil.dipToPx(context, 41.0F);
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonParams.gravity = 5;
        this.closeButton.setLayoutParams(closeButtonParams);
        this.payResources.applyBackground(this.closeButton, 1073741941, 1073741942, 1073741942);
        this.closeButton.setOnClickListener(this.clickListener);
        return this.closeButton;
    }


    /**
     * Builds the headline block. Title and subtitle both start with placeholder text that
     * setContentInfo or setOrderCommitContent replaces; setContentInfo shows the subtitle only
     * when a coupon discount is present.
     */
    private View createPaymentHintView(Context context) {
        LinearLayout hintLayout = new LinearLayout(context);
        hintLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        hintLayout.setOrientation(LinearLayout.VERTICAL);
        hintLayout.setGravity(17);
        this.payResources.applyBackground(hintLayout, -1073741629);

        //支付提示标题
        this.titleView = new TextView(context);
        this.titleView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        titleView.setPadding(0, DisplayUtil.dipToPx(this.activity, 10.0F), 0, DisplayUtil.dipToPx(this.activity, 10.0F));
        this.titleView.setText("支付提示");
        this.titleView.setGravity(17);
        this.titleView.setTextColor(android.graphics.Color.BLACK);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the scaled size is in density-independent
        // pixels; every text size in this view uses the same unit.
        this.titleView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 16.0F));

        //支付提示子标题
        subtitleView = new TextView(context);
        subtitleView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        subtitleView.setText("支付提示");
        subtitleView.setGravity(17);
        subtitleView.setTextColor(android.graphics.Color.BLACK);
        subtitleView.setTextSize(1, DisplayUtil.scaleTextSize(activity, 14.0F));

        hintLayout.addView(titleView);
        hintLayout.addView(subtitleView);
        return hintLayout;
    }


    /**
     * Builds everything below the headline: a shadow line, the account and balance row, further
     * divider lines, and the coupon block whose scroll area holds the reward content and the
     * action buttons. The balance, recharge and lottery fields set here are replaced by new views
     * if showPayDialog runs later.
     */
    private View createAccountInfoView(Context context) {
        DisplayUtil.dipToPx(this.activity, 10.0F);
        //账号信息布局
        LinearLayout accountLayout = new LinearLayout(context);

        // In the mode other than 65281 the block takes the remaining height by weight 1 instead of
        // wrapping its content.
        if (mode == 65281) {
            accountLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        } else {
            accountLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
        }
        accountLayout.setOrientation(LinearLayout.VERTICAL);


        //账号信息，充值布局
        LinearLayout accountInfoLayout = new LinearLayout(context);
        accountInfoLayout.setGravity(16);
        accountInfoLayout.setBackgroundColor(android.graphics.Color.WHITE);

        // The 65281 mode stacks account, balance and lottery lines in a 70 dp column; the other
        // mode lays them side by side in one 45 dp row.
        if (mode == 65281) {
            accountInfoLayout.setOrientation(LinearLayout.VERTICAL);
            accountInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 70.0F)));
        } else {
            accountInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            accountInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 45.0F)));
        }

        //账号信息的阴影分割线+白色分割线
        View dividerLine1 = new View(this.activity);
        this.payResources.applyBackground(dividerLine1, 1073741946, new int[0]);
        LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 1.0F));
        shadowParams.topMargin = DisplayUtil.dipToPx(this.activity, 5.0F);
        accountLayout.addView(dividerLine1, shadowParams);

        //账号信息
        accountView = new TextView(context);
        accountView.setGravity(16);
        accountView.setTextColor(android.graphics.Color.BLACK);//-16777216 = ff000000;
        accountView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        // Placeholder; setContentInfo, setOrderCommitContent and showPayDialog write the real
        // account name.
        accountView.setText("360帐号:");
        LinearLayout.LayoutParams targetParams = new LinearLayout.LayoutParams(-2, -2);
        targetParams.leftMargin = this.sidePadding;
        targetParams.rightMargin = this.sidePadding;
        accountInfoLayout.addView(accountView, targetParams);

        //可用余额横向布局
        LinearLayout balanceLayout = new LinearLayout(context);
        balanceLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams middleBalanceParams = new LinearLayout.LayoutParams(-1, -2);
        balanceLayout.setLayoutParams(middleBalanceParams);
        balanceLayout.setPadding(this.sidePadding, 0, this.sidePadding, 0);
        balanceLayout.setGravity(16);

        // 可用余额布局内部：余额
        this.balanceView = new TextView(context);
        this.balanceView.setTextColor(android.graphics.Color.BLACK);
        this.balanceView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        this.balanceView.setText("360币余额");

        //可用余额中的充值按钮
        rechargeView = new TextView(context);
        rechargeView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        rechargeView.setText("充值 >");
        // Routed through handleClick, whose identity check against the rechargeView field is what
        // starts the recharge screen.
        rechargeView.setOnClickListener(clickListener);
        // Weight 1 lets the balance text take the free width and pushes the recharge link to the
        // end of the row.
        balanceLayout.addView(this.balanceView, new LinearLayout.LayoutParams(-1, -2, 1.0F));
        balanceLayout.addView(rechargeView);
        accountInfoLayout.addView(balanceLayout);


        //抽奖提示文字
        this.activityView = new TextView(context);
        this.activityView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 12.0f));
        activityView.setOnClickListener(this.clickListener);
        // Hidden until setContentInfo finds an ad or accumulated-spending raffle link; until that
        // replaces the listener, a click closes the page through handleClick.
        this.activityView.setText(Html.fromHtml(String.format(this.messageFormat,
                "目前有抽奖活动正在进行哦~",
                "活动详情 >>"
        )));
        this.activityView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lotteryTipParams = new LinearLayout.LayoutParams(-2, -2);
        lotteryTipParams.leftMargin = this.sidePadding;
        lotteryTipParams.rightMargin = this.sidePadding;
        accountInfoLayout.addView(this.activityView, lotteryTipParams);


        accountLayout.addView(accountInfoLayout);


        //账号信息的阴影分割线+白色分割线
        View dividerLine2 = new View(this.activity);
        this.payResources.applyBackground(dividerLine2, 1073741946, new int[0]);
        LinearLayout.LayoutParams shadowParams2 = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 1.0F));
        shadowParams2.bottomMargin = DisplayUtil.dipToPx(this.activity, 5.0F);
        accountLayout.addView(dividerLine2, shadowParams2);


        //下方分割线
        View dividerLine3 = new View(this.activity);
        dividerLine3.setBackgroundColor(-2236963); //0xffdddddd
        this.payResources.applyBackground(dividerLine3, 1073741946, new int[0]);
        LinearLayout.LayoutParams dividerLine3Params = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 1.0F));
        accountLayout.addView(dividerLine3, dividerLine3Params);


        // 优惠券
        couponLayout = new RelativeLayout(context);
        // Layered reward block: its RelativeLayout rules place a decorative image and the coupon
        // content below the view that carries id 16908308.
        couponLayout.setPadding(0, this.topPadding, 0, this.topPadding);
        couponLayout.setGravity(1);

        //优惠券上面的图片
        ImageView topImage = new ImageView(context);
        topImage.setId(16908309); //0x01020015
        this.payResources.applyBackground(topImage, -1073741710);
        RelativeLayout.LayoutParams topImageParams = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 3 is RelativeLayout.BELOW; the anchor is bottomImage, added further down with id
        // 16908308. RelativeLayout resolves rules by id when it measures, so the anchor may be
        // added after the views that refer to it.
        topImageParams.addRule(3, 16908308); //0x01020014, addRule(3):位于该view的下方
        topImageParams.leftMargin = this.marginSmall;
        topImageParams.rightMargin = this.marginSmall;
        couponLayout.addView(topImage, topImageParams);

        //优惠券内部布局
        LinearLayout couponInnerLayout = new LinearLayout(context);
        couponInnerLayout.setOrientation(LinearLayout.VERTICAL);

        //可领取礼品（礼品码）的布局
        LinearLayout giftLayout = new LinearLayout(context);
        giftLayout.setOrientation(LinearLayout.VERTICAL);
        giftLayout.setGravity(17);
        this.payResources.applyBackground(giftLayout, -1073741699);


        // The scroll view takes the remaining height of giftLayout by weight, so long reward
        // content and the buttons scroll inside the card instead of stretching it.
        ScrollView giftScroll = new ScrollView(context);
        giftScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
        giftScroll.setPadding(this.scrollPadding, 0, this.scrollPadding, this.topPadding);
        giftScroll.addView(this.createScrollContent());
        giftLayout.addView(giftScroll);

        RelativeLayout.LayoutParams couponInnerParams = new RelativeLayout.LayoutParams(-1, -2);
        // Same anchor as topImage, so the coupon content and that image start at the same vertical
        // position and overlap, the content being drawn over the image because it is added later.
        couponInnerParams.addRule(3, 16908308);
        couponInnerParams.leftMargin = this.sidePadding;
        couponInnerParams.rightMargin = this.sidePadding;

        //优惠券内部的图片
        ImageView couponInnerImage = new ImageView(context);
        this.payResources.applyBackground(couponInnerImage, 1073741948);
        LinearLayout.LayoutParams couponInnerImageParams = new LinearLayout.LayoutParams(-1, -2);
        couponInnerLayout.addView(giftLayout, new LinearLayout.LayoutParams(-1, -1, 1.0F));
        couponInnerLayout.addView(couponInnerImage, couponInnerImageParams);
        couponLayout.addView(couponInnerLayout, couponInnerParams);

        //优惠券下方的图片
        ImageView bottomImage = new ImageView(context);
        // This view has no rule and therefore sits at the top of the block; because it is added
        // last, it is drawn above the other two children.
        bottomImage.setId(16908308);
        this.payResources.applyBackground(bottomImage, -1073741709);
        RelativeLayout.LayoutParams bottomImageParams = new RelativeLayout.LayoutParams(-1, -2);
        bottomImageParams.leftMargin = this.marginSmall;
        bottomImageParams.rightMargin = this.marginSmall;
        couponLayout.addView(bottomImage, bottomImageParams);

        accountLayout.addView(couponLayout, new LinearLayout.LayoutParams(-1, -2));
        // 动画（优惠券）
        Animation anim1 = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, -1.0F, 1, 0.0F);
        anim1.setDuration(1000L);
        Animation anim2 = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F);
        anim2.setDuration(1000L);
        couponInnerLayout.setVisibility(View.VISIBLE);
        // Type 1 is Animation.RELATIVE_TO_SELF, so anim1 slides the coupon content from one own
        // height above its place down into it over one second, each time the tree is built.
        couponInnerLayout.startAnimation(anim1);
        return accountLayout;
    }

    /**
     * 可领取礼品（礼品码）的布局
     *
     * @return
     */
    private View createScrollContent() {
        // Column inside the scroll view: reward area, claim tip, a divider and the action buttons,
        // in that order.
        LinearLayout contentLayout = new LinearLayout(this.activity);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2);
        scrollParams.gravity = 1;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(1);
        contentLayout.setLayoutParams(scrollParams);

        //可领取礼品（礼品码）的内容
        contentLayout.addView(this.createRechargeRewardView(this.activity));

        // Shown by the share button's claim branch when sharing is not enabled; setContentInfo
        // hides it in every branch where info is non-null.
        this.claimTipView = new TextView(this.activity);
        this.claimTipView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.claimTipView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 12.0F));

        this.claimTipView.setText("领取成功！\n可到浮窗->福利->360钱包中查看~");
        this.claimTipView.setVisibility(View.GONE);
        contentLayout.addView(this.claimTipView);

        View dividerLine = new View(this.activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 1.0F));
        dividerLine.setLayoutParams(dividerParams);
        this.payResources.applyBackground(dividerLine, 1073741946, new int[0]);
        contentLayout.addView(dividerLine);


        //控制布局（分享、继续购买、设置密码、返回游戏）
        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(-1, -2);
        buttonContainerParams.addRule(12);
        buttonContainerParams.addRule(14);
        contentLayout.addView(this.createActionButtons(this.activity), buttonContainerParams);

        return contentLayout;
    }

    /**
     * 创建充值奖励布局,即可领取礼品（礼品码）的内容
     */
    private View createRechargeRewardView(Context context) {
        // Builds the reward area: title, divider, coupon card, order message, an icon, the
        // gift-code row with its copy link, and a tip line. Most pieces start hidden or with
        // placeholder text that setContentInfo and refreshState change.
        LinearLayout.LayoutParams rechargeRewardParams = new LinearLayout.LayoutParams(-1, -2);
        rechargeRewardParams.gravity = 1;
        this.rewardLayout = new LinearLayout(context);
        this.rewardLayout.setPadding(0, this.codeTopPadding, 0, this.gapPadding);
        this.rewardLayout.setOrientation(LinearLayout.VERTICAL);
        this.rewardLayout.setGravity(1);
        this.rewardLayout.setLayoutParams(rechargeRewardParams);

        //可领取礼品（礼品码）的标题(充值奖励)
        rewardTitleView = new TextView(context);
        rewardTitleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        rewardTitleView.setGravity(1);
        rewardTitleView.setTextColor(-39424);
        rewardTitleView.setTextSize(1, DisplayUtil.scaleTextSize(activity, 18.0F));
        // Placeholder title; setContentInfo picks recharge, purchase or order-status wording, and
        // refreshState may switch it to the security wording.
        rewardTitleView.setText("充值奖励");

        this.rewardLayout.addView(rewardTitleView);

        //分割线
        View dividerLine = new View(this.activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 1.0F));
        dividerParams.leftMargin = DisplayUtil.dipToPx(this.activity, 50.0F);
        dividerParams.rightMargin = DisplayUtil.dipToPx(this.activity, 50.0F);
        // Half of gapPadding separates the divider from the coupon card; integer division drops an
        // odd pixel, e.g. 25 gives 12.
        dividerParams.bottomMargin = this.gapPadding / 2;
        dividerLine.setLayoutParams(dividerParams);
        this.payResources.applyBackground(dividerLine, 1073741946, new int[0]);
        this.rewardLayout.addView(dividerLine);

        //优惠券
        View couponRow = this.createCouponRow();
        this.rewardLayout.addView(couponRow);

        //分割线下方的提示信息
        this.orderView = new TextView(context);
        this.orderView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.orderView.setPadding(0, DisplayUtil.dipToPx(this.activity, 10.0F), 0, 0);
        this.orderView.setGravity(1);
        this.orderView.setTextColor(android.graphics.Color.BLACK);
        this.orderView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 16.0F));
        if (this.mode == 65281) {
            this.orderView.setLineSpacing(1.3F, 1.3F);
        }
        // Placeholder shown until setContentInfo writes the order text or hides the view;
        // setOrderCommitContent rewrites the text but leaves its visibility as it is.
        this.orderView.setText("提示信息获取失败");
        this.rewardLayout.addView(this.orderView);


        //设置手机支付密码图标
        this.iconView = new ImageView(this.activity);
        // Square 90 dp icon, hidden until refreshState shows it for the password prompt or
        // setContentInfo shows it with a gift code, each applying its own image.
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(this.activity, 90.0F), DisplayUtil.dipToPx(this.activity, 90.0F));
        iconParam.topMargin = DisplayUtil.dipToPx(this.activity, 15.0F);
        iconParam.bottomMargin = DisplayUtil.dipToPx(this.activity, 14.0F);
        iconParam.gravity = 1;
        this.iconView.setLayoutParams(iconParam);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.iconView.setVisibility(View.GONE);
        this.rewardLayout.addView(this.iconView);

        //礼品码布局
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(-2, -2);
        codeParams.gravity = 17;
        codeParams.topMargin = DisplayUtil.dipToPx(this.activity, 10.0F);
        // Its visibility drives refreshState: a visible code row can bring up the back button, a
        // hidden one lets the password prompt rename the title, and it counts toward the switch to
        // the compact dialog.
        this.codeLayout = new LinearLayout(context);
        this.codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.codeLayout.setLayoutParams(codeParams);
        this.codeLayout.setVisibility(View.GONE);

        //礼品码标题（礼包兑换码）
        TextView codeTitle = new TextView(context);
        codeTitle.setTextColor(-7829368);
        codeTitle.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        codeTitle.setText("礼包兑换码：");
        this.codeLayout.addView(codeTitle);

        //兑换码
        this.codeView = new TextView(context);
        this.codeView.setMinWidth(DisplayUtil.dipToPx(this.activity, 34.0F));
        this.codeView.setLayoutParams(new LinearLayout.LayoutParams(-2, DisplayUtil.dipToPx(this.activity, 36.0F)));
        this.codeView.setTextColor(-7829368);
        this.codeView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        // Placeholder replaced by the gift code, or a shortened form of it, in setContentInfo.
        this.codeView.setText("123456");
        this.codeLayout.addView(codeView, new LinearLayout.LayoutParams(-2, DisplayUtil.dipToPx(this.activity, 36.0F)));

        //复制按钮
        TextView copyButton = new TextView(context);
        copyButton.setText("点击复制");
        copyButton.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 13.3F));
        copyButton.setTextColor(-12947751);  //0xff3A9BD9
        // Copies the whole trimmed cardCode, not the possibly shortened text in codeView, and does
        // nothing while cardCode is null or empty. Uses the android.text ClipboardManager
        // interface, which the CLIPBOARD_SERVICE object implements.
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(PaySuccessLayoutView.this.cardCode)) {
                    ClipboardManager clipboard = (ClipboardManager) PaySuccessLayoutView.this.activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(PaySuccessLayoutView.this.cardCode.trim());
                    ToastUtil.showToast(PaySuccessLayoutView.this.activity, "复制成功");
                }
            }
        });
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(this.activity, 55.0F),
                DisplayUtil.dipToPx(this.activity, 36.0F));
        copyParams.leftMargin = DisplayUtil.dipToPx(this.activity, 6.0F);
        this.codeLayout.addView(copyButton, copyParams);
        this.rewardLayout.addView(this.codeLayout);
        // Shared by two messages: the password prompt shown by refreshState and the enough-balance
        // note from setContentInfo; setContentInfo hides it at the start of each call.
        this.tipView = new TextView(this.activity);
        this.tipView.setGravity(17);
        this.tipView.setPadding(0, 0, DisplayUtil.dipToPx(this.activity, 6.0F), 0);
        this.tipView.setTextColor(-7829368);
        this.tipView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.tipView.setText("为提升支付安全性，请设置手机支付密码");
        this.tipView.setVisibility(View.GONE);
        this.rewardLayout.addView(this.tipView);
        return this.rewardLayout;
    }

    /**
     * 可领取礼品（礼品码）布局里的优惠券布局
     */
    private View createCouponRow() {
        // Three pieces sized from a 90 dp base so they keep their artwork ratios: with a 180 px
        // base the left piece is 180 * 140 / 178 = 141 px wide, the value piece 180 * 400 / 178 =
        // 404 px, and the description strip below spans 180 * 540 / 178 = 546 px by 180 * 42 / 178
        // = 42 px, about the two widths above it combined.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-2, -2);
        rowParams.bottomMargin = DisplayUtil.dipToPx(activity, 10.0F);
        this.couponCard = new RelativeLayout(activity);
        this.couponCard.setLayoutParams(rowParams);

        int leftIconSize = DisplayUtil.dipToPx(this.activity, 90.0F);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
        leftParams.addRule(9);
        leftParams.width = leftIconSize * 140 / 178;
        leftParams.height = leftIconSize;
        this.couponLeftView = new TextView(this.activity);
        // Local id for the rules of the other two pieces: rule 1 is RelativeLayout.RIGHT_OF and
        // rule 3 is BELOW.
        this.couponLeftView.setId(1000);
        this.couponLeftView.setLayoutParams(leftParams);
        this.payResources.applyBackground(this.couponLeftView, 1073741944);
        this.couponCard.addView(this.couponLeftView);

        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(-2, -2);
        valueParams.width = leftIconSize * 400 / 178;
        valueParams.height = leftIconSize;
        valueParams.addRule(1, 1000);
        this.couponValueView = new TextView(this.activity);
        this.couponValueView.setGravity(17);
        this.couponValueView.setPadding(0, DisplayUtil.dipToPx(this.activity, 3.0F), DisplayUtil.dipToPx(this.activity, 5.0F), 0);
        this.couponValueView.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 22.0F));
        this.couponValueView.setTextColor(-39424);
        this.couponValueView.setText("text123456789");
        this.payResources.applyBackground(this.couponValueView, 1073741943);
        this.couponCard.addView(this.couponValueView, valueParams);

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(-2, -2);
        descParams.width = leftIconSize * 540 / 178;
        descParams.height = leftIconSize * 42 / 178;
        descParams.addRule(3, 1000);
        this.couponDesc = new TextView(this.activity);
        this.couponDesc.setGravity(17);
        this.couponDesc.setTextColor(-1);
        this.couponDesc.setText("快和小伙伴一起瓜分吧");
        this.payResources.applyBackground(this.couponDesc, 1073741945);
        this.couponCard.addView(this.couponDesc, descParams);
        return this.couponCard;
    }


    /**
     * 可领取礼品（礼品码）布局里的控制布局（分享、继续购买、设置密码、返回游戏）
     *
     * @param context
     * @return
     */
    private View createActionButtons(Context context) {
        // Builds the button group and keeps it in buttonContainer, which refreshState may append
        // to. In the 65281 mode the buttons stack vertically; otherwise share, continue and
        // password buttons sit in one row with equal weight. Every button starts hidden, and
        // setContentInfo and refreshState reveal them.
        this.buttonContainer = new LinearLayout(this.activity);
        this.buttonContainer.setGravity(16);
        this.buttonContainer.setPadding(0, this.topPadding, 0, 0);

        // The preference is only logged here; refreshState reads it again when it decides whether
        // to show the password button.
        int isSetPwd = PreferenceUtils.getInt(this.activity, "pay_pwd_switch");
        PayLogger.debug("PaySuccessLayoutView", "PreferenceUtils.isSetPwd:" + isSetPwd);
        if (mode == 65281) {
            this.buttonContainer.setOrientation(LinearLayout.VERTICAL);

            this.buttonContainer.addView(this.createShareButton());
            this.buttonContainer.addView(this.createContinueButton());
            this.buttonContainer.addView(this.createSetPwdButton());
        } else {
            // The three row buttons are added with one shared LayoutParams instance, so a change
            // to innerButtonParams affects all three.
            this.buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

            //分享区域
            LinearLayout.LayoutParams innerButtonParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
            innerButtonParams.weight = 1.0F;
            innerButtonParams.rightMargin = DisplayUtil.dipToPx(this.activity, 3.0F);
            this.buttonContainer.addView(this.createShareButton(), innerButtonParams);

            //继续购买区域
            this.buttonContainer.addView(this.createContinueButton(), innerButtonParams);

            //设置密码区域
            LinearLayout.LayoutParams setPwdButtonParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
            setPwdButtonParams.weight = 1.0F;
            setPwdButtonParams.leftMargin = DisplayUtil.dipToPx(this.activity, 10.0F);
            setPwdButtonParams.gravity = 1;

            this.buttonContainer.addView(this.createSetPwdButton(), innerButtonParams);
        }

        //返回游戏按钮
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
        backParams.bottomMargin = this.topPadding;
        this.backButton = new Button(context);
        this.backButton = new Button(this.activity);
        this.backButton.setLayoutParams(backParams);
        this.backButton.setTextColor(android.graphics.Color.WHITE);
        this.backButton.setText("返回游戏");
        this.backButton.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.payResources.applyBackground(this.backButton, -1073741695, -1073741693, -1073741694);
        // Returning to the game reports the result even for recharge flows, unlike handleClick and
        // the dialog, and then finishes the activity.
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                PaySuccessLayoutView.this.activity.finish();
            }
        });
        this.backButton.setVisibility(View.GONE);

        buttonContainer.addView(this.backButton);

        return this.buttonContainer;
    }

    /**
     * 可领取礼品（礼品码）布局里的控制布局（继续购买）
     *
     * @return
     */
    private View createContinueButton() {
        // Builds the continue-buying button, shown only when setContentInfo finds the balance
        // covers the purchase.
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
        this.continueButton = new Button(this.activity);
        this.continueButton.setLayoutParams(continueParams);
        this.continueButton.setTextColor(android.graphics.Color.WHITE);
        // Appends the Intent's product_name extra; when that extra is absent, getStringExtra
        // returns null and Java string concatenation appends the text "null".
        this.continueButton.setText("继续购买" + this.intent.getStringExtra("product_name"));
        this.continueButton.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.continueButton.setVisibility(View.GONE);
        this.payResources.applyBackground(this.continueButton, -1073741695, -1073741693, -1073741694);
        this.continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending order state before continuePay rewrites the Intent and
                // restarts payment.
                PayOrderTemporary.PayOrderTemporaryBuilder.clear();
                PaySuccessLayoutView.this.continuePay();
            }
        });
        this.continueButton.setVisibility(View.GONE);
        return this.continueButton;

    }

    /**
     * 可领取礼品（礼品码）布局里的控制布局（设置手机支付密码）
     *
     * @return
     */
    private View createSetPwdButton() {
        // Builds the password button; refreshState shows or hides it according to the stored
        // switch, and it can be recreated there if missing.
        LinearLayout.LayoutParams setPwdParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
        this.setPwdButton = new Button(this.activity);
        this.setPwdButton.setLayoutParams(setPwdParams);
        this.setPwdButton.setTextColor(android.graphics.Color.WHITE);
        this.setPwdButton.setText("设置手机支付密码");
        this.setPwdButton.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.payResources.applyBackground(this.setPwdButton, -1073741695, -1073741693, -1073741694);
        this.setPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click, then opens the password dialog; whatever action the dialog
                // reports, the page sends its result and closes.
                QHStatDo.event("360sdk_pay_suc_page_set_pwd_onclick", null);

                PasswordForgetDialog passwordForgetDialog =
                        new PasswordForgetDialog(PaySuccessLayoutView.this.activity);
                passwordForgetDialog.setActionListener(new PayActionListener() {
                    @Override
                    public void onAction(int resultCode, View view, Object... args) {
                        PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                        PaySuccessLayoutView.this.activity.finish();
                    }
                });
                passwordForgetDialog.show(false);
            }
        });
        this.setPwdButton.setVisibility(View.GONE);
        return this.setPwdButton;
    }

    /**
     * 可领取礼品（礼品码）布局里的控制布局（分享给好友）
     *
     * @return
     */
    private View createShareButton() {
        // One button with two roles selected by its current label: the claim label set by
        // setContentInfo, and the share label.
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(this.activity, 36.0F));
        shareParams.bottomMargin = this.topPadding;
        this.shareButton = new Button(this.activity);
        this.shareButton.setLayoutParams(shareParams);
        this.shareButton.setTextColor(android.graphics.Color.WHITE);
        this.shareButton.setText("分享给好友");
        this.shareButton.setTextSize(1, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.payResources.applyBackground(this.shareButton, -1073741695, -1073741693, -1073741694);
        this.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the exact label strings written here and in
                // setContentInfo; changing one text means changing the other.
                if (PaySuccessLayoutView.this.shareButton.getText().equals("立即领取")) { //点立即领取

                    //若分享的开关打开的话
                    if (!TextUtils.isEmpty(PaySuccessLayoutView.this.shareEnabled) && PaySuccessLayoutView.this.shareEnabled.equals("1")) {
                        // Reached only when shareEnabled is "1"; since setContentInfo fills
                        // shareEnabled only when both claim and share flags were non-empty, a
                        // claim flag alone leads to the else branch, which shows the claim tip and
                        // hides the button.
                        PaySuccessLayoutView.this.couponDesc.setText("快和小伙伴一起瓜分吧");
                        PaySuccessLayoutView.this.couponValueView
                                .setText("代金券" + PaySuccessLayoutView.this.couponCount + "张");
                        PaySuccessLayoutView.this.shareButton.setVisibility(View.VISIBLE);
                        PaySuccessLayoutView.this.shareButton.setText("分享给好友");
                        PaySuccessLayoutView.this.claimTipView.setVisibility(View.GONE);
                    } else {
                        PaySuccessLayoutView.this.claimTipView.setVisibility(View.VISIBLE);
                        PaySuccessLayoutView.this.shareButton.setVisibility(View.GONE);
                    }
                    PaySuccessLayoutView.this.invalidate();
                } else { //点我要分享
                    // Without a slot nothing happens; setContentInfo sets slot to "3" for recharge
                    // results and "4" for purchases. The share callback's result is ignored.
                    if (!TextUtils.isEmpty(PaySuccessLayoutView.this.slot)) {
                        PayLogger.debug("PaySuccessLayoutView", "slot:" + PaySuccessLayoutView.this.slot);
                        SupportUtils.startShare(PaySuccessLayoutView.this.activity, "", "", "", "", "",
                                PaySuccessLayoutView.this.slot, PaySuccessLayoutView.this.shareExtra,
                                new IDispatcherCallback() {
                                    @Override
                                    public void onFinished(String data) {
                                    }
                                }

                        );
                        // Slot "3" logs the recharge-page event; any other slot logs the
                        // purchase-page event.
                        if (PaySuccessLayoutView.this.slot.equals("3")) { //充值

                            QHStatDo.event("360sdk_recharge_success_page_coupon_share_click", null);
                        } else {

                            QHStatDo.event("360sdk_pay_success_page_coupon_share_click", null);
                        }
                    }
                }
            }
        });

        this.shareButton.setVisibility(View.GONE);

        return this.shareButton;
    }


    /**
     * 刷新状态
     */
    private void refreshState(PayOrderInfo.PayOrderExtra info, boolean allHidden) {
        //手机支付密码
        if (!UserSession.shouldHideBalance()
                && PayPasswordSettings.isPwdSet() && allHidden) {
            // Reached when the balance is not hidden, a password is set according to
            // PayPasswordSettings, and the coupon card is not in use; a stored switch value of 1
            // drops the prompt, any other value shows it.
            int isSetPwd = PreferenceUtils.getInt(activity, "pay_pwd_switch");
            PayLogger.debug("PaySuccessLayoutView", "PreferenceUtils.isSetPwd:" + isSetPwd);
            if (isSetPwd == 1) { //已经设置手机支付密码,隐藏创建手机支付密码按钮

                if (setPwdButton != null) {
                    setPwdButton.setVisibility(View.GONE);
                }
            } else {

                if (iconView.getVisibility() == View.GONE) {
                    iconView.setVisibility(View.VISIBLE);
                    payResources.applyBackground(iconView, 1073741934);
                }
                // Switches to the security title only when no gift code is showing, so a visible
                // code keeps its reward title.
                if (codeLayout.getVisibility() == View.GONE) {
                    rewardTitleView.setText("安全提示");
                }
                tipView.setVisibility(View.VISIBLE);
                if (setPwdButton != null) {
                    setPwdButton.setVisibility(View.VISIBLE);
                } else {
                    // Rebuilds the button when it was never created; the new one is appended at
                    // the end of buttonContainer, after the back button.
                    buttonContainer.addView(createSetPwdButton());
                    setPwdButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // With a gift code showing and neither the password nor the continue button visible, the
        // back-to-game button is shown.
        if (codeLayout.getVisibility() == View.VISIBLE
                && setPwdButton.getVisibility() == View.GONE
                && continueButton.getVisibility() == View.GONE) {
            backButton.setVisibility(View.VISIBLE);
        }
        // When no content piece is visible the overlay has nothing to show: it removes every child
        // of its parent, which detaches this view too, hides itself and falls back to the compact
        // dialog.
        if (couponCard.getVisibility() == View.GONE
                && codeLayout.getVisibility() == View.GONE
                && setPwdButton.getVisibility() == View.GONE
                && continueButton.getVisibility() == View.GONE
                && orderView.getVisibility() == View.GONE) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            setVisibility(View.GONE);
            showPayDialog(info);
        }
    }

    /**
     * 显示提示成功的状态dialog
     *
     * @param info
     */
    private void showPayDialog(PayOrderInfo.PayOrderExtra info) {
        // Builds a smaller summary with new account, balance, recharge and lottery views and
        // assigns them to the same fields, so the raffle handling that setContentInfo runs
        // afterwards and handleClick's recharge check act on the dialog's views.
        final String titleFormat = "成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元";

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(16);
        contentLayout.setBackgroundColor(android.graphics.Color.WHITE);

        accountView = new TextView(getContext());
        accountView.setGravity(16);
        accountView.setTextColor(android.graphics.Color.BLACK);
        accountView.setTextSize(1,
                DisplayUtil.scaleTextSize(activity, 17.0f));
        // Local titleFormat above differs from the field only by the missing size tag, giving the
        // dialog a plain-size headline.
        accountView.setText("360帐号: " + UserSession.getAccountName());

        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        accountParams.topMargin = DisplayUtil.dipToPx(activity, 10.0f);
        accountParams.bottomMargin = DisplayUtil.dipToPx(activity, 5.0f);
        contentLayout.addView(accountView, accountParams);

        LinearLayout mainContainer = new LinearLayout(getContext());
        mainContainer.setOrientation(LinearLayout.HORIZONTAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        mainContainer.setPadding(0, 0, 0, DisplayUtil.dipToPx(activity, 10.0f));
        mainContainer.setGravity(16);

        // 余额
        balanceView = new TextView(getContext());
        balanceView.setTextColor(android.graphics.Color.BLACK);
        balanceView.setTextSize(1,
                DisplayUtil.scaleTextSize(activity, 17.0f));
        balanceView.setText("360币余额:未知");
        // The balance line keeps the unknown-balance text when info has no balance.
        if (!TextUtils.isEmpty(info.getBalance())) {
            balanceView.setText("360币余额: " + info.getBalance() + "个");
        }
        // 充值
        rechargeView = new TextView(getContext());
        rechargeView.setTextSize(1,
                DisplayUtil.scaleTextSize(activity, 17.0f));
        rechargeView.setText("充值 >");
        rechargeView.setOnClickListener(clickListener);

        mainContainer.addView(balanceView, new LinearLayout.LayoutParams(-1, -2, 1f));
        mainContainer.addView(rechargeView);

        // Hides the new balance and recharge views when the session says the balance should be
        // hidden.
        updateBalanceVisibility();

        contentLayout.addView(mainContainer);

        final String messageFormat = "<b><font color='#fb6a00'>%1$s</font></b><font color='#999999'>%2$s</font>";
        activityView = new TextView(activity);
        activityView.setTextSize(1, DisplayUtil.scaleTextSize(activity, 12.0f));
        activityView.setOnClickListener(clickListener);
        activityView.setText(Html.fromHtml(String.format(messageFormat,
                "目前有抽奖活动正在进行哦~",
                "活动详情 >>")
        ));
        activityView.setVisibility(View.GONE);
        LinearLayout.LayoutParams activityRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(activityView, activityRowParams);

        // Without info the title shows the fixed success text; otherwise the amount in hundredths
        // becomes 1500 -> "15" via integer division or 1550 -> "15.5" via the double branch.
        String pay = "支付成功";
        if (info != null) {
            if (info.getAmount() % 100 == 0) {
                pay = String.valueOf(info.getAmount() / 100);
            } else {
                pay = String.valueOf(info.getAmount() / 100.0d);
            }
        }
        PayDialog dialog = new PayDialog(getContext());
        // 初始化配置
        dialog.initialize2(this.mode);
        dialog.setDefaultSize(false);
        dialog.setTitle(Html.fromHtml(String.format(titleFormat, pay)));
        dialog.setBackgroundStyle(-1073741729);
        dialog.setContentViewSize(contentLayout,
                DisplayUtil.dipToPx(activity, 310.0f), -2);
        // Back key and the right button share the same exit: report the result unless the Intent
        // marks a recharge, then finish.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!intent.getBooleanExtra("isRecharge", false)) {
                    setResult(activity);
                }
                activity.finish();
            }
        });
        // The dialog can be cancelled with the back key but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // 返回游戏按钮
        dialog.setRightButton(
                "返回游戏",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!intent.getBooleanExtra("isRecharge", false)) {
                            setResult(activity);
                        }
                        activity.finish();
                    }
                }
                , -1073741695,
                -1073741693);
        dialog.show();
    }

    /**
     * Replaces the Intent and pay type used by later fills and handlers; views are not rebuilt, so
     * setContentInfo has to follow to show the new data.
     */
    public void setChangeUi(Intent intent, PayType payType) {
        this.intent = intent;
        this.payType = payType;
    }

    /**
     * 按用户状态隐藏余额和充值入口
     */
    private void updateBalanceVisibility() {
        // Only hides; it never shows these views again, so a later call while the balance is
        // allowed leaves them as they were.
        if (UserSession.shouldHideBalance()) {
            balanceView.setVisibility(View.GONE);
            rechargeView.setVisibility(GONE);
        }
    }


    /**
     * Shared listener for the close icon, the recharge links and the lottery row's default click.
     * Field initializers run before the constructor body, so it exists when setMode's builders
     * attach it.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    /**
     * 设置支付内容信息
     */
    public void setContentInfo(PayOrderInfo.PayOrderExtra info,
                               boolean isResult, boolean isPayFailure) {
        // Fills the overlay from an order result; info may be null, isResult marks a result that
        // may enable continue buying, isPayFailure switches to submitted-order texts. The bank
        // code is remembered unless it equals the channel code checked here, compared
        // case-insensitively; payType must not be null.
        if (!"360bi".equalsIgnoreCase(payType.getBankCode())) {
            PayRecordStore.saveLastPayType(activity, this.payType.getBankCode());
        }

        // Resets the two views that branches below may reveal, so repeated calls start from
        // hidden.
        backButton.setVisibility(View.GONE);

        tipView.setVisibility(View.GONE);
        if (isPayFailure) {
            resultCode = -2;
        } else {
            resultCode = 0;
        }
        accountView.setText("360帐号: " + UserSession.getAccountName());
        if (info != null) {
            PayLogger.debug("PaySuccessLayoutView",
                    "info.getAmount:" + info.getAmount());
            PayRecordStore.saveLastAmount(activity, info.getAmount() + "");
            String pay = "";
            // Amount is in hundredths: 1500 becomes "15" and 1550 becomes "15.5".
            if (info.getAmount() % 100 == 0) {
                pay = String.valueOf(info.getAmount() / 100);
            } else {
                pay = String.valueOf(info.getAmount() / 100.0d);
            }
            if (isPayFailure) {
                titleView.setText("订单已提交");
                subtitleView.setVisibility(View.GONE);
                orderView.setVisibility(View.VISIBLE);
                // commitorderid comes from the Intent; when absent, concatenation shows the text
                // "null" in the order number.
                orderView.setText("您的订单号:" + intent.getStringExtra("commitorderid") + ","
                        + StringResolver.getString(StringResolver.StringKey.order_submitted_tip));
                rewardTitleView.setText("订单状态提醒");
            } else {
                titleView.setText(Html.fromHtml(String.format(titleFormat, pay)));
                // Recharges never show the coupon subtitle; purchases show it only when a coupon
                // was applied.
                if (intent.getBooleanExtra("isRecharge", false)) {
                    subtitleView.setVisibility(View.GONE);

                } else {
                    // Coupon amount is divided with integer division, so 250 hundredths shows as
                    // 2.
                    if (info.getCouponAmount() == 0) {
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                        String tipText = "其中代金券抵" + info.getCouponAmount() / 100 + "元";
                        subtitleView.setText(tipText);
                    }
                }
                orderView.setVisibility(View.GONE);
                ToastUtil.showTip(activity,
                        info.getTip());
                // slot records the page kind for the share button and its statistics: "3" for
                // recharge, "4" for purchase.
                if (intent.getBooleanExtra("isRecharge", false)) { //充值

                    PayLogger.debug("PaySuccessLayoutView", "充值"
                            + ("isRecharge:"
                            + intent.getBooleanExtra("isRecharge", false)));
                    slot = "3";
                    rewardTitleView.setText("充值成功");
                    // A reward of "0" counts as no reward and keeps the plain recharge title.
                    if (!TextUtils.isEmpty(info.getRechargeReward())
                            && !info.getRechargeReward().equals("0")) {
                        rewardTitleView.setText("充值奖励");
                    }
                } else { //消费

                    PayLogger.debug("PaySuccessLayoutView", "消费" + ("isRecharge:" + intent.getBooleanExtra("isRecharge", false)));
                    slot = "4";
                    rewardTitleView.setText("消费奖励");


                }
            }
            // The balance line keeps its placeholder when info carries no balance.
            if (!TextUtils.isEmpty(info.getBalance())) {
                balanceView.setText("360币余额: " + info.getBalance() + "个");
            }
            if (!isPayFailure) {
                // Both flags start false for each fill; only the branches that hide the coupon
                // card set them.
                codeVisible = false;
                mainHidden = false;
                // A non-empty claim flag shows the card and share button; "1" offers a claim, else
                // a share flag of "1" offers sharing, and anything else hides the card and opens
                // the way to the gift code.
                if (!TextUtils.isEmpty(info.getClaimFlag())) {

                    couponCard.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    if (info.getClaimFlag().equals("1")) {
                        claimTipView.setVisibility(View.GONE);
                        couponDesc.setText("送您" + info.getCouponCount()
                                + "张代金券，请笑纳~");
                        shareButton.setText("立即领取");
                        couponValueView.setText("代金券" + info.getCouponValue()
                                + "元");
                        reportCouponShow();
                    } else if (!TextUtils.isEmpty(info.getShareFlag())
                            && info.getShareFlag().equals("1")) {
                        claimTipView.setVisibility(View.GONE);
                        couponDesc.setText("快和小伙伴一起瓜分吧");
                        shareButton.setText("分享给好友");
                        couponValueView
                                .setText("代金券"
                                        + info.getCouponCount() + "张");
                        reportCouponShow();
                    } else {
                        codeVisible = true;
                        mainHidden = true;
                        claimTipView.setVisibility(View.GONE);
                        couponCard.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(info.getShareFlag())) {
                    // Share flag without claim flag: "1" fills the share texts; any other value
                    // hides the card and opens the way to the gift code.
                    claimTipView.setVisibility(View.GONE);
                    if (info.getShareFlag().equals("1")) {
                        couponDesc.setText("快和小伙伴一起瓜分吧");
                        shareButton.setText("分享给好友");
                        couponValueView
                                .setText("代金券"
                                        + info.getCouponCount()
                                        + "张");
                        reportCouponShow();
                    } else {
                        codeVisible = true;
                        mainHidden = true;
                        couponCard.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                    }

                } else {
                    claimTipView.setVisibility(View.GONE);
                    couponCard.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }
                // Share state for the button handler is kept only when both flags are present;
                // otherwise the earlier values, null at first, remain.
                if (!TextUtils.isEmpty(info.getClaimFlag())
                        && !TextUtils.isEmpty(info.getShareFlag())) {
                    shareExtra = info.getShareExtra();
                    couponCount = info.getCouponCount();
                    shareEnabled = info.getShareFlag();
                }

                if (codeVisible) {
                    // A gift code equal to the text "false" is treated the same as no code.
                    if (!TextUtils.isEmpty(info.getGiftCode())
                            && !info.getGiftCode().equals("false")) {
                        this.iconView.setVisibility(View.VISIBLE);
                        payResources
                                .applyBackground(this.iconView, 1073741904);
                        this.codeLayout.setVisibility(View.VISIBLE);
                        cardCode = info.getGiftCode();
                        // Only the first eight characters are displayed, e.g. ABCDEFGHIJ shows as
                        // ABCDEFGH..., while cardCode keeps the whole code for copying.
                        if (cardCode.length() > 8) {
                            codeView.setText(cardCode.substring(0, 8)
                                    + "...");
                        } else {
                            codeView.setText(cardCode);
                        }
                    } else {
                        this.codeLayout.setVisibility(View.GONE);

                    }
                }
            } else {
                // After a failure none of the reward pieces are shown and mainHidden lets
                // refreshState consider the password prompt.
                claimTipView.setVisibility(View.GONE);
                couponCard.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                this.codeLayout.setVisibility(View.GONE);
                mainHidden = true;
            }
            // A result carrying a balance is treated as a recharge result: slot, title and
            // resultCode -1 are set whatever the branches above chose, and continue buying is
            // offered when the balance covers the pending purchase.
            if (isResult && !TextUtils.isEmpty(info.getBalance())) {

                slot = "3";
                rewardTitleView.setText("充值成功");
                if (!TextUtils.isEmpty(info.getRechargeReward()) && !info.getRechargeReward().equals("0")) {
                    rewardTitleView.setText("充值奖励");
                }
                resultCode = -1;
                PayLogger.debug("PaySuccessLayoutView", "mPayResultCode:" + resultCode);

                // pay_amount and info's balance are parsed with DisplayUtil.parseLong;
                // coupon_amount uses Long.valueOf, which throws NumberFormatException for
                // non-numeric text.
                long mPayMoney = DisplayUtil.parseLong((intent.getStringExtra("pay_amount")));
                long qBalance = DisplayUtil.parseLong(info.getBalance());
                String tempString = intent.getStringExtra("coupon_amount");
                long mCouponAmount = TextUtils.isEmpty(tempString) ? 0 : (Long.valueOf(tempString)) / 100;
                PayLogger.debug("PaySuccessLayoutView",
                        "qBalance:mCouponAmount:mPayMoney" + qBalance + "_" + mCouponAmount + "_" + mPayMoney);
                // Balance and coupon are in whole units while pay_amount is in hundredths: balance
                // 20, coupon "500" and pay_amount "3000" give 20 + 5 - 30 = -5, so continue buying
                // stays hidden; balance 30 gives 5 and shows it.
                long temp = (qBalance + mCouponAmount) - mPayMoney / 100;
                boolean isBalanceEnough = temp >= 0;
                if (isBalanceEnough) {
                    continueButton.setVisibility(View.VISIBLE);
                    // The balance note uses tipView only when the password button is not visible
                    // at this point.
                    if (setPwdButton.getVisibility() == View.GONE) {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText("您的余额充足，可以继续购买");
                    }
                }

            } else {
                continueButton.setVisibility(View.GONE);
            }
            isResult = info.getAmount() == info.getCouponAmount();
        } else {
            // Without info only the failure texts, the failed balance line and the hidden reward
            // pieces are set.
            if (isPayFailure) {
                titleView.setText("订单已提交");
                subtitleView.setVisibility(View.GONE);
                orderView.setVisibility(View.VISIBLE);
                orderView
                        .setText("您的订单号:" + intent.getStringExtra("commitorderid") + ","
                                + StringResolver
                                .getString(StringResolver.StringKey.order_submitted_tip));
                rewardTitleView
                        .setText("订单状态提醒");
            }

            balanceView.setText(
                    "360币余额:查询失败"
            );
            this.codeLayout.setVisibility(View.GONE);
            couponCard.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        // refreshState must run after every visibility change above, because it reads the final
        // states to pick the buttons or switch to the dialog.
        updateBalanceVisibility();
        // refreshState settles the final button set and may detach the overlay and open the
        // compact dialog, replacing the view fields used by the raffle code below.
        refreshState(info, this.mainHidden);
        invalidate();

        if (info != null) {
            int raffleFlag = info.getRaffleFlag();
            String raffleId = info.getRaffleId();
            String adRaffleUrl = info.getRaffleAdUrl();
            String addupRaffleFlag = info.getAddUpRaffleFlag();
            String addupRaffleUrl = info.getAddUpUrl();

            // The raffle options are tried in order and at most one applies: a raffle id opens the
            // chance page at once, otherwise an ad link or an accumulated-spending link is put
            // behind the lottery row. The text "null" counts as missing.
            if (raffleFlag != 0 && !TextUtils.isEmpty(raffleId)
                    && !raffleId.equals("null")) {
                this.activityView.setVisibility(View.GONE);
                BBSHelper.openBbs(this.getContext(), new Intent(),
                        raffleId, "raffleChance");
            } else if (!TextUtils.isEmpty(adRaffleUrl)
                    && !adRaffleUrl.equals("null")) {

                // The new listener replaces the default close behaviour of the row, so clicking
                // now opens the linked page instead of finishing the activity.
                this.activityView.setVisibility(View.VISIBLE);
                activityView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BBSHelper.openBbs(getContext(),
                                new Intent(), adRaffleUrl,
                                "raffleAd");
                    }
                });
            } else if (!TextUtils.isEmpty(addupRaffleFlag)
                    && !addupRaffleFlag.equals("null")
                    && !TextUtils.isEmpty(addupRaffleUrl)
                    && !addupRaffleUrl.equals("null")) {
                // Swaps the row text to the accumulated-spending message using the same two-part
                // template.
                this.activityView.setText(Html.fromHtml(String.format(
                        this.messageFormat,
                        "累积消费，可获得更多的代金券哦~",
                        "活动详情 >>"
                )));
                this.activityView.setVisibility(View.VISIBLE);
                activityView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BBSHelper.openBbs(getContext(),
                                new Intent(), addupRaffleUrl,
                                "addUpUrl");
                    }
                });
            }
        }
    }

    /**
     * Logs a coupon-shown statistics event, split by the Intent's recharge flag.
     */
    private void reportCouponShow() {

        if (intent.getBooleanExtra("isRecharge", false)) {
            QHStatDo.event(
                    "360sdk_recharge_success_page_coupon_share_show", null);
        } else {
            QHStatDo.event("360sdk_pay_success_page_coupon_share_show", null);

        }

    }


    /**
     * 设置订单结果信息
     */
    public void setOrderCommitContent(String process, String amount, String cmitOrderID) {
        // Alternative to setContentInfo for an order that was only submitted: resultCode -2,
        // reward pieces and balance hidden, order id shown unless it is the text "none". It does
        // not call refreshState, so the buttons keep their current visibility.
        resultCode = -2;

        this.codeLayout.setVisibility(View.GONE);
        this.couponCard.setVisibility(View.GONE);
        accountView.setText("360帐号: " + UserSession.getAccountName());
        titleView.setText("订单已提交");
        this.balanceView.setVisibility(View.GONE);
        updateBalanceVisibility();
        try {
            // "none" is compared first, so a null order id takes the else branch and prints
            // "null".
            if ("none".equals(cmitOrderID)) {
                orderView.setText(StringResolver
                        .getString(StringResolver.StringKey.order_submitted_tip));
            } else {
                orderView.setText("订单号:" + cmitOrderID + ","
                        + StringResolver
                        .getString(StringResolver.StringKey.order_submitted_tip));

            }
            // Failures from the record store or the string lookup are caught and logged, so the
            // order texts set before them stay.
            PayRecordStore.saveLastPayType(activity, process);
            if (!TextUtils.isEmpty(amount))
                PayRecordStore.saveLastAmount(activity, amount);
        } catch (Exception e) {
            PayLogger.error("PaySuccessLayoutView", e.toString());
            PayLogger.debug("PaySuccessLayoutView", "setChangeUi exception");
        }
    }

    /**
     * 处理关闭和充值的点击
     */
    public void handleClick(View v) {
        // Exit for the close icon, the recharge links and the lottery row's default click: reports
        // the result unless the Intent marks a recharge, then always finishes the activity.
        if (!intent.getBooleanExtra("isRecharge", false)) {
            setResult(activity);
        }

        if (v != null) {
            if (v == rechargeView) {
                QHStatDo.event("360sdk_pay_suc_page_recharge_onclick", null);
                // Reuses the incoming Intent, with its target class and extras, adding the in-SDK
                // flag and function code 1029 before starting it.
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("function_code", 1029);
                activity.startActivity(intent);
            }
        }
        activity.finish();
    }

    public void setOnPayListener(PayActionListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Without network only a toast appears and the page stays open. Otherwise the incoming Intent
     * is rewritten to restart payment and the page closes without calling setResult.
     */
    @SuppressWarnings("unchecked")
    private void continuePay() {
        if (!ConnectionTools.isNetworkAvailable(this.activity)) {
            ToastUtil.showToast(this.activity, StringResolver.getString(StringResolver.StringKey
                    .network_not_connected) + "," + StringResolver.getString(StringResolver.StringKey.pls_check_net_then_retry));
        } else {
            Bundle data = new Bundle();
            String localChannel = "360bi";
            final List payTypeDefinition = new ArrayList();
            payTypeDefinition.add(localChannel);
            // The list holds the one channel code, so the array always has one element.
            final int typeCount = payTypeDefinition.size();
            if (typeCount > 0) {
                data.putStringArray("pay_type_definition",
                        (String[]) payTypeDefinition
                                .toArray(new String[typeCount]));
            }
            // Marks the new run as a purchase so the next page is not treated as a recharge.
            data.putBoolean("isRecharge", false);
            this.intent.putExtras(data);
            this.intent.putExtra("is_in_sdk_call", true);
            this.intent.putExtra("function_code",
                    1025);
            this.intent.putExtra("insdk_version",
                    String.valueOf(424));
            // Targets the container activity named here and then starts it; the extras already on
            // the Intent are kept alongside the new ones.
            this.intent.setClassName(this.activity,
                    "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            this.activity.startActivity(this.intent);
            this.activity.finish();
        }
    }

    /**
     * Clears the pending order state and passes resultCode to the host's callback; activity must
     * implement ActivityControlHost or the cast throws ClassCastException.
     */
    public void setResult(Activity activity) {
        PayLogger.debug("PaySuccessLayoutView", "setResult:" + this.resultCode);
        PayOrderTemporary.PayOrderTemporaryBuilder.clear();
        ((ActivityControlHost) activity).execCallback(
                PayActionLauncher.buildResult(this.resultCode));
    }
}
