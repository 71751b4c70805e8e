/*
 * Builds in code the result popup for a gold-store exchange, as a vertical card centred on a
 * dimmed, full-size FrameLayout. A constructor stores the view type, prize name and gift code.
 * init then builds the view tree once with buildLayout and wires the outside-tap handler. The view
 * type decides the message text, whether the gift-code row or the 360-coin notice appears, and
 * what the two bottom buttons say and do. Every close action finishes the hosting Activity only
 * when the view's context is an Activity.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardShare;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

//兑换结果显示界面
public class ExchangeBoxView extends FrameLayout {

    /**
     * The one-argument constructor leaves this default, so it always shows the insufficient-gold
     * message and buttons.
     */
    private ViewType viewType = ViewType.VIEW_TYPE_GOLD_ERROR;
    /**
     * Read only when the message is built, appended after the congratulation text.
     */
    private String prizeName; // 已兑换奖品名称
    /**
     * Shown in the gift-code row and copied to the clipboard by its copy button.
     */
    private String giftCode;  // 已兑换礼包码

    /**
     * VIEW_TYPE_REAL has no branch of its own, so its card holds only the congratulation message
     * and the record/close buttons.
     */
    public enum ViewType {
        VIEW_TYPE_GIFT, // 弹出礼包码
        VIEW_TYPE_360_GOLD, // 弹出360币类型  兑换结果为360币时显示，10分钟后将360币打入个人账户
        VIEW_TYPE_REAL, // 弹出真实世界类型
        VIEW_TYPE_GOLD_ERROR  // 弹出金币不足类型 当用户金币不足时显示
    }

    public ExchangeBoxView(Context context) {
        super(context);
        init();
    }

    /**
     * The fields must be set before init, because buildLayout reads them while building the tree.
     * Changing them afterwards would not rebuild anything.
     */
    public ExchangeBoxView(Context context, ViewType viewType, String prizeName, String giftCode) {
        super(context);
        this.viewType = viewType;
        this.prizeName = prizeName;
        this.giftCode = giftCode;

        init();
    }

    protected void init() {
        // 0x40000000 is black at alpha 0x40 (64 of 255, about 25%), which dims whatever lies
        // behind the card.
        setBackgroundColor(0x40000000);

        View view = buildLayout();
        if (view != null) {
            addView(view);
        }

        // When buildLayout returns null, setupClickListeners returns without wiring anything, so
        // the overlay then has no close-on-tap.
        setupClickListeners(view);
    }

    protected void setupClickListeners(View rootView) {
        final Context context = getContext();
        if (context == null || rootView == null) return;

        // 点击空白关闭窗口
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a context that is not an Activity, a tap outside the card does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        // Giving the card its own listener makes it clickable, so it consumes the touch. Without
        // this, a tap on the card would fall through to the outer listener and close the window.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 不响应   阻止事件冒泡 消耗该事件
            }
        });
    }

    // 构建弹出窗口界面显示
    protected View buildLayout() {
        Context context = getContext();
        if (context == null) return null;

        // The card spans the parent's width minus 10dp on each side, wraps its height, and is
        // centred vertically by the FrameLayout gravity.
        LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(DisplayUtil.dp2px(context, 10), 0, DisplayUtil.dp2px(context, 10), 0);
        rootParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(rootParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        SkinManager.getInstance(context).loadBackground(mainLayout, 12583078);

        // 兑换结果显示
        View messageView = createMessageView();
        if (messageView != null) {
            mainLayout.addView(messageView);
        }

        // At most one extra row goes between the message and the buttons: the gift-code row for
        // gifts, or the delivery notice for 360 coins.
        if (viewType == ViewType.VIEW_TYPE_GIFT) {
            View giftRow = createGiftCodeRow();
            if (giftRow != null) {
                mainLayout.addView(giftRow);
            }
        } else if (viewType == ViewType.VIEW_TYPE_360_GOLD) {
            View _360GoldNoticeView = create360GoldNotice();
            if (_360GoldNoticeView != null) {
                mainLayout.addView(_360GoldNoticeView);
            }
        }

        // The button row is added last, so it always sits at the bottom of the card.
        View buttonLayout = createActionButtons();
        if (buttonLayout != null) {
            mainLayout.addView(buttonLayout);
        }

        return mainLayout;
    }

    protected View createMessageView() {
        Context context = getContext();
        if (context == null) return null;

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = DisplayUtil.dp2px(context, 26);
        messageParams.leftMargin = DisplayUtil.dp2px(context, 15);
        messageParams.rightMargin = DisplayUtil.dp2px(context, 15);

        TextView messageView = new TextView(context);
        messageView.setLayoutParams(messageParams);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 18));
        messageView.setTextColor(0xff333333);
        // Only the insufficient-gold type gets the fixed warning; every other type gets the
        // congratulation with prizeName appended as is.
        if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
            messageView.setText("亲爱的玩家你好，你的金币余额\n不足，快去赢取金币吧！");
        } else {
            messageView.setText("玩家你好，\n恭喜你成功兑换：" + prizeName);
        }

        return messageView;
    }

    /**
     * Added by buildLayout only for VIEW_TYPE_360_GOLD, with a smaller, lighter font and a 24dp
     * gap above.
     */
    protected View create360GoldNotice() {
        Context context = getContext();
        if (context == null) return null;

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = DisplayUtil.dp2px(context, 24);
        messageParams.leftMargin = DisplayUtil.dp2px(context, 15);
        messageParams.rightMargin = DisplayUtil.dp2px(context, 15);

        TextView messageView = new TextView(context);
        messageView.setLayoutParams(messageParams);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        messageView.setTextColor(0xff666666);
        messageView.setText("360币将于10分钟内打入您的个人账户");

        return messageView;
    }

    protected View createGiftCodeRow() {
        final Context context = getContext();
        if (context == null) return null;

        // The row is a fixed 35dp high with 15dp side margins, holding a label, the code and a
        // copy button from left to right.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 35));
        rowParams.topMargin = DisplayUtil.dp2px(context, 13);
        rowParams.leftMargin = DisplayUtil.dp2px(context, 15);
        rowParams.rightMargin = DisplayUtil.dp2px(context, 15);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(rowParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textviewParams.gravity = Gravity.CENTER;
        TextView textviewInfoView = new TextView(context);
        textviewInfoView.setLayoutParams(textviewParams);
        textviewInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        textviewInfoView.setTextColor(0xff666666);
        textviewInfoView.setText("礼包码");
        mainLayout.addView(textviewInfoView);

        // Width 0 with weight 1 lets the code view take whatever the wrapped label and the 80dp
        // copy button leave over.
        LinearLayout.LayoutParams textviewCodeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        textviewCodeParams.weight = 1;
        textviewCodeParams.leftMargin = DisplayUtil.dp2px(context, 5);
        TextView textviewCodeView = new TextView(context);
        textviewCodeView.setLayoutParams(textviewCodeParams);
        textviewCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        textviewCodeView.setTextColor(0xff666666);
        textviewCodeView.setText(giftCode);
        textviewCodeView.setGravity(Gravity.CENTER_VERTICAL);
        SkinManager.getInstance(context).loadBackground(textviewCodeView, 12583079);
        textviewCodeView.setPadding(DisplayUtil.dp2px(context, 5), 0, 0, 0);
        mainLayout.addView(textviewCodeView);

        // The copy button has a fixed 80dp width with a 5dp gap before it, so only the code view
        // shrinks on narrow screens.
        LinearLayout.LayoutParams textviewCopyParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 80), LayoutParams.MATCH_PARENT);
        textviewCopyParams.leftMargin = DisplayUtil.dp2px(context, 5);
        TextView textviewCopyButton = new TextView(context);
        textviewCopyButton.setLayoutParams(textviewCopyParams);
        textviewCopyButton.setGravity(Gravity.CENTER);
        textviewCopyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        textviewCopyButton.setTextColor(Color.WHITE);
        textviewCopyButton.setText("复制");
        SkinManager.getInstance(context).setStateBackground(textviewCopyButton, 12583085, 12583086, 12583085);
        textviewCopyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View theview) {
                SupportLogger.info("ExchangeBoxView", "textviewCopyButton click");
                // Copying needs an Activity context; otherwise the click is only logged and no
                // toast appears.
                if (context instanceof Activity) {
                    ClipboardShare.copyText((Activity) context, giftCode);
                    ToastUtil.show(context, "已经将礼包码复制到剪切板");
                }
            }
        });
        mainLayout.addView(textviewCopyButton);
        return mainLayout;
    }

    protected View createActionButtons() {
        Context context = getContext();
        if (context == null) return null;

        // The button row is 40dp high. Its 25dp bottom margin is the card's bottom padding, since
        // it is always the last child.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 40));
        buttonLayoutParams.topMargin = DisplayUtil.dp2px(context, 24);
        buttonLayoutParams.leftMargin = DisplayUtil.dp2px(context, 15);
        buttonLayoutParams.rightMargin = DisplayUtil.dp2px(context, 15);
        buttonLayoutParams.bottomMargin = DisplayUtil.dp2px(context, 25);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both buttons use width 0 and weight 1, so they split the row equally apart from the 10dp
        // gap before the second one.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;

        TextView actionButton1 = new TextView(context);
        actionButton1.setLayoutParams(buttonParams);
        actionButton1.setText(viewType == ViewType.VIEW_TYPE_GOLD_ERROR ? "返回" : "兑换记录");
        actionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        actionButton1.setTextColor(0xff666666);
        SkinManager.getInstance(context).setStateBackground(actionButton1, 12583097, 12583098, 12583097);
        actionButton1.setGravity(Gravity.CENTER);
        buttonLayout.addView(actionButton1);


        // For insufficient gold the left button just closes. For every other type it first opens
        // the exchange record and then finishes this Activity.
        actionButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    // The record screen is opened before finish, so it is launched from this
                    // still-live context.
                    GoldStoreHelper.openExchangeRecord(context);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });


        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        buttonParams2.weight = 1;
        // This left margin gives the 10dp gap between the two equal-width buttons.
        buttonParams2.leftMargin = DisplayUtil.dp2px(context, 10);

        TextView actionButton2 = new TextView(context);
        actionButton2.setLayoutParams(buttonParams2);
        actionButton2.setText(viewType == ViewType.VIEW_TYPE_GOLD_ERROR ? "赢取金币" : "关闭");
        actionButton2.setGravity(Gravity.CENTER);
        actionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp2px(context, 16));
        actionButton2.setTextColor(Color.WHITE);
        SkinManager.getInstance(context).setStateBackground(actionButton2, 12583085, 12583086, 12583085);
        buttonLayout.addView(actionButton2);

        // For insufficient gold the right button opens the earn-gold page before closing. For
        // every other type it only closes.
        actionButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (viewType == ViewType.VIEW_TYPE_GOLD_ERROR) {
                    GoldStoreHelper.openEarnGold(context);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });

        return buttonLayout;
    }
}
