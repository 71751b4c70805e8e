/*
 * Renders one coupon row. The constructor builds a fixed 90dp view tree once. It holds a left
 * block with the amount and minimum spend, and a right block with the games line, the validity
 * line and a discount badge in its bottom-right corner. A check marker sits at the row's
 * bottom-right and a state icon is overlaid at the top-left. bindRecord overwrites the placeholder
 * texts and sets colors and backgrounds from the record's status and from whether checkboxes are
 * shown. Views a bind does not touch keep what an earlier bind or the constructor set.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class QiHooWalletRecordListItemView extends LinearLayout {

    private Context context;

    /**
     * Outermost child, fixed at 90dp. Its background is reset when checkboxes are hidden.
     */
    private LinearLayout rootLayout;

    /**
     * A FrameLayout, so the state-icon layer added after contentLayout is drawn over it.
     */
    private FrameLayout topFrame;

    /**
     * Holds the money block, the info frame and the check marker. Its background shows the checked
     * state.
     */
    private RelativeLayout contentLayout;

    private LinearLayout moneyLayout;
    private LinearLayout infoLayout;

    private TextView amountView;
    private TextView limitView;

    private FrameLayout statusFrame;

    private LinearLayout statusLayout;

    private RotateTextView statusText;

    private TextView applicableView;
    private TextView expiryView;

    /**
     * Status overlay at the top-left: hidden for "using", and shown with a status-specific image
     * for the other known statuses.
     */
    private ImageView stateIcon;

    private ImageView checkView;

    private PayResources resLoader;

    public QiHooWalletRecordListItemView(Context context) {
        super(context);
        this.context = context;
        resLoader = PayResources.getInstance(this.context);
        rootLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams paramsc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(this.context, 90F));
        rootLayout.setLayoutParams(paramsc);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.addView(rootLayout);

        topFrame = new FrameLayout(this.context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topFrame.setLayoutParams(frameParams);
        rootLayout.addView(topFrame);

        contentLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(this.context, 90F));
        contentLayout.setLayoutParams(layoutP);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        topFrame.addView(contentLayout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this.context, 85F), DisplayUtil.dipToPx(this.context, 90F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        moneyLayout = new LinearLayout(this.context);
        moneyLayout.setOrientation(LinearLayout.VERTICAL);
        moneyLayout.setLayoutParams(layoutParams);
        moneyLayout.setGravity(Gravity.CENTER);
        // statusFrame's RIGHT_OF rule refers to this id.
        moneyLayout.setId(PayViewId.PAY_360WALLET_MONEY.ordinal());
        resLoader.setBackground(moneyLayout, 1073741981);
        contentLayout.addView(moneyLayout);

        LayoutParams amountLayoutP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        amountView = new TextView(this.context);
        amountView.setLayoutParams(amountLayoutP);
        amountView.setTextColor(0xffff6c00);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 20F));
        amountView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Placeholder that every bind replaces.
        amountView.setText("2");
        moneyLayout.addView(amountView);

        LayoutParams LayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A negative 2dp top margin pulls the limit line up against the amount.
        LayoutParams2.topMargin = DisplayUtil.dipToPx(this.context, -2F);
        limitView = new TextView(this.context);
        limitView.setLayoutParams(LayoutParams2);
        limitView.setTextColor(0xff999999);
        limitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 12F));
        limitView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Placeholder that stays unless the record has a non-empty limit.
        limitView.setText("消费>100可用");
        moneyLayout.addView(limitView);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(this.context, 90F));
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_360WALLET_MONEY.ordinal());
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        statusFrame = new FrameLayout(this.context);
        statusFrame.setLayoutParams(layoutParams2);
        resLoader.setBackground(statusFrame, 1073741982);

        contentLayout.addView(statusFrame);

        infoLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParamsInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(this.context, 90F));
        infoLayout.setLayoutParams(layoutParamsInfo);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        statusFrame.addView(infoLayout);

        // Shared by both info lines. With weight 1 each, they split the 90dp height evenly, with
        // 10dp left and 5dp right margins.
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        layoutParams4.setMargins(DisplayUtil.dipToPx(this.context, 10F), 0, DisplayUtil.dipToPx(this.context, 5F), 0);
        applicableView = new TextView(this.context);
        applicableView.setLayoutParams(layoutParams4);
        applicableView.setGravity(Gravity.CENTER_VERTICAL);
        applicableView.setText("适用于：刀塔传奇剑魂之刃等七款游戏");
        applicableView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 14.7F));
        applicableView.setTextColor(0xff9a4c06);
        infoLayout.addView(applicableView);

        expiryView = new TextView(this.context);
        expiryView.setLayoutParams(layoutParams4);
        expiryView.setText("2014-12-31 过期");
        expiryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 12F));
        expiryView.setTextColor(0xffff6c00);
        infoLayout.addView(expiryView);

        statusLayout = new LinearLayout(this.context);
        // 47dp badge pinned to the bottom-right of statusFrame. It is added after infoLayout, so
        // it is drawn over the info lines.
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(this.context, 47F), DisplayUtil.dipToPx(this.context, 47F));
        layoutParams5.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        statusLayout.setLayoutParams(layoutParams5);
        statusLayout.setGravity(Gravity.CENTER);
        statusText = new RotateTextView(this.context);
        // At most two ems wide, so longer discount text wraps.
        statusText.setMaxEms(2);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 15F));
        statusLayout.addView(statusText);
        statusFrame.addView(statusLayout);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this.context, 40F), DisplayUtil.dipToPx(this.context, 42F));
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        checkView = new ImageView(this.context);
        // Neither focusable nor clickable, so it does not take taps from the row.
        checkView.setFocusable(false);
        checkView.setClickable(false);
        checkView.setLayoutParams(layoutParams6);
        checkView.setVisibility(GONE);
        resLoader.setBackground((View) checkView, 1073741975);
        contentLayout.addView(checkView);

        // Top-left overlay layer in topFrame with a 10dp right margin. The layer stays visible,
        // and only stateIcon is toggled.
        LinearLayout lastLayout = new LinearLayout(this.context);
        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams7.rightMargin = DisplayUtil.dipToPx(this.context, 10F);
        layoutParams7.gravity = Gravity.TOP | Gravity.LEFT;
        lastLayout.setLayoutParams(layoutParams7);

        stateIcon = new ImageView(this.context);
        LayoutParams layout8 = new LayoutParams(DisplayUtil.dipToPx(this.context, 43F), DisplayUtil.dipToPx(this.context, 43F));
        stateIcon.setLayoutParams(layout8);
        lastLayout.setVisibility(View.VISIBLE);
        stateIcon.setVisibility(View.GONE);
        lastLayout.addView(stateIcon);
        topFrame.addView(lastLayout);
    }

    /**
     * Badge text in about 70% opaque red (alpha 0xb2 = 178 of 255) over the active background.
     * Used for "using" and "soon".
     */
    private void applyActiveStyle() {
        statusText.setTextColor(0xb2ff2727);
        resLoader.setBackground(statusLayout, 1073741986);
    }

    /**
     * The same badge in about 70% opaque grey with the inactive background. Used for "used",
     * "invalid" and "future".
     */
    private void applyInactiveStyle() {
        resLoader.setBackground(statusLayout, 1073741985);
        statusText.setTextColor(0xb2999999);
    }

    /**
     * Preconditions: getAmount returns a decimal integer string and getStatus is non-null, or this
     * throws. A limit that is present must also parse.
     */
    public void bindRecord(CouponInfo record, boolean showCheckbox) {

        String amount = record.getAmount();//面值
        // Amounts are in hundredths, and integer division drops the rest: "500" gives "5元" and
        // "250" gives "2元".
        String d = String.valueOf(Integer.valueOf(amount) / 100) + "元";
        String limit = record.getLimit();//限额
        String discount = record.getDiscount();
        if (discount != null && !discount.isEmpty()) {
            // A one-character discount gets size 30 and anything longer gets 15. Setting 15
            // explicitly also undoes a 30 left by an earlier bind.
            if (discount.length() == 1) {
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 30F));
            } else {
                statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15F));
            }
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(discount);
        } else {
            statusLayout.setVisibility(View.GONE);
        }

        // With a null or empty limit, neither branch runs, and limitView keeps its current text
        // and visibility.
        if (limit != null && !limit.equals("")) {
            // Example: "10000" shows 100 as the minimum spend. Anything under "100" divides to 0
            // and hides the line.
            if (Integer.valueOf(limit) / 100 > 0) {
                limitView.setText("满" + String.valueOf(Integer.valueOf(limit) / 100) + "元可用");
                limitView.setVisibility(View.VISIBLE);
            } else {
                limitView.setVisibility(View.GONE);
            }
        }

        // The unit character comes right after the digits, so its index equals the digit count.
        // For "5元" the index is 1, and the 12dip span covers 1 to 2, shrinking only the unit.
        int numberLength = d.indexOf("元");

        String applicable = "";

        SpannableString ss = new SpannableString(d);

        AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(12, true);
        ss.setSpan(textSpan, numberLength, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountView.setText(ss);

        String[] applications = record.getGames();//适用游戏

        // Two or more games show the first two with a separator, and exactly one shows just that
        // name. A null or empty array leaves the text empty, which still clears the placeholder.
        if (applications != null) {
            if (applications.length >= 2) {
                applicable = "适用于：" + applications[0] + "、" + applications[1] + "等游戏";
            } else if (applications.length == 1) {
                applicable = "适用于：" + applications[0];
            }
        }

        applicableView.setText(applicable);

        String endDate = record.getEndDate();
        String startDate = record.getStartDate();
        // Dashes in each date become slashes, and the two dates are joined with "-", so the range
        // separator stays distinct from the date separators. startDate must be non-null whenever
        // endDate is. A null endDate leaves the line unchanged.
        if (endDate != null) {
            endDate = endDate.replaceAll("-", "/");
            startDate = startDate.replaceAll("-", "/");
            String validTime = startDate + "-" + endDate + " 有效";
            expiryView.setText(validTime);
        }

        // Each status sets the text colors, both block backgrounds, the state icon and the badge
        // style together. "using" and "soon" keep the orange active look, and "soon" also shows an
        // icon. "used", "invalid" and "future" turn grey, each with its own icon. Any other status
        // changes none of these.
        if (record.getStatus().equals("using")) {
            stateIcon.setVisibility(View.GONE);
            amountView.setTextColor(0xFFFF6C00);
            applicableView.setTextColor(0xFF9A4C06);
            expiryView.setTextColor(0xFFFF6C00);
            resLoader.setBackground(statusFrame, 1073741982);
            resLoader.setBackground(moneyLayout, 1073741981);
            applyActiveStyle();

        } else if (record.getStatus().equals("used")) {
            stateIcon.setVisibility(View.VISIBLE);
            resLoader.setBackground((View) stateIcon, 1073741989);
            amountView.setTextColor(0xFF999999);
            applicableView.setTextColor(0xFF999999);
            expiryView.setTextColor(0xFF999999);
            resLoader.setBackground(statusFrame, 1073741990);
            resLoader.setBackground(moneyLayout, 1073741988);
            applyInactiveStyle();

        } else if (record.getStatus().equals("invalid")) {
            stateIcon.setVisibility(View.VISIBLE);
            resLoader.setBackground((View) stateIcon, 1073741979);
            amountView.setTextColor(0xFF999999);
            applicableView.setTextColor(0xFF999999);
            expiryView.setTextColor(0xFF999999);
            resLoader.setBackground(statusFrame, 1073741990);
            resLoader.setBackground(moneyLayout, 1073741988);
            applyInactiveStyle();

        } else if (record.getStatus().equals("future")) {
            stateIcon.setVisibility(View.VISIBLE);
            resLoader.setBackground((View) stateIcon, 1073741977);
            amountView.setTextColor(0xFF999999);
            applicableView.setTextColor(0xFF999999);
            expiryView.setTextColor(0xFF999999);
            resLoader.setBackground(statusFrame, 1073741990);
            resLoader.setBackground(moneyLayout, 1073741988);
            applyInactiveStyle();

        } else if (record.getStatus().equals("soon")) {
            stateIcon.setVisibility(View.VISIBLE);
            resLoader.setBackground((View) stateIcon, 1073741984);
            amountView.setTextColor(0xFFFF6C00);
            applicableView.setTextColor(0xFF9A4C06);
            expiryView.setTextColor(0xFFFF6C00);
            resLoader.setBackground(statusFrame, 1073741982);
            resLoader.setBackground(moneyLayout, 1073741981);
            applyActiveStyle();
        }

        // The checked state is drawn on contentLayout. When checkboxes are hidden, both rootLayout
        // and contentLayout are reset.
        if (!showCheckbox) {
            checkView.setVisibility(View.GONE);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // The checked flag is read from the record on each bind, so the selection is held in
            // the CouponInfo rather than in this view.
            if (record.isChecked()) {
                checkView.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundDrawable(resLoader.getDrawable(-1073741672));
            } else {
                checkView.setVisibility(View.GONE);
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
