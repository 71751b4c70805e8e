/*
 * Shows the payment methods passed in and records one as selected. The constructor reads intent
 * extras for a default method, a layout mode and an optional whitelist of bank codes. setPayTypes
 * then builds a row for each allowed PayType and picks the selection in this order: the last-used
 * code from PayRecordStore, the intent default, BANK_QUICKPAY, then the first row. In vertical
 * mode the rows sit in a scrollable list and taps go through selectView, which restyles rows and
 * notifies the PayTypeChangeListener; in the other mode rows are only collected in itemViews.
 * setPayTypes does not style or announce its pick, so reselect shows it afterwards.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayTypeChangeListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.PayViews;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 支付类型选择界面
 */
public class PayTypeView extends LinearLayout {

    private Context context;

    /**
     * Created only by initLayout, so it stays null unless verticalLayout is true. Every use of it
     * is guarded by that flag.
     */
    private LinearLayout listLayout;

    /**
     * Current selection. setPayTypes sets it without restyling, while selectView restyles both the
     * old and the new value.
     */
    protected View selectedView;

    /**
     * Position of the selection, or -1. In vertical mode only the BANK_QUICKPAY branch writes a
     * position.
     */
    private int selectedIndex;

    /**
     * Whitelist of bank codes from the intent; an empty list admits every code.
     */
    private List definedPayTypes = new ArrayList();

    private boolean verticalLayout = true;

    /**
     * Holds rows in non-vertical mode only. Vertical rows go straight into listLayout, so this
     * list stays empty there and getItemCount returns 0.
     */
    private ArrayList itemViews = new ArrayList();

    private PayResources resLoader;

    private PayTypeChangeListener changeListener;

    private String defaultPayType;

    private ItemClickHandler clickHandler = new ItemClickHandler();

    private PayTypeView(Context context) {
        super(context);
    }

    public PayTypeView(Intent intent, Context context) {
        this(context);
        this.context = context;
        resLoader = PayResources.getInstance(context);

        defaultPayType = intent.getStringExtra("pay_type_default");//传入默认的支付类型
        verticalLayout = intent.getBooleanExtra("screen_orientation", true);//传入屏幕样式
        String[] definition = intent.getStringArrayExtra("pay_type_definition");

        if (definition != null) {
            definedPayTypes.clear();
            for (int i = 0; i < definition.length; ++i) {
                definedPayTypes.add(definition[i]);
            }
            // MOBILE_CARD in the whitelist also admits the "360bi" code, whose row setPayTypes
            // builds but never lists.
            if (definedPayTypes.contains("MOBILE_CARD")) {

                definedPayTypes.add("360bi");
            }

            PayLogger.log("PayTypeView", "User defined pay type -- > ", Arrays.toString(definition));
        }

        // Only vertical mode builds child views. In the other mode this view stays empty and
        // listLayout stays null.
        if (verticalLayout) {
            initLayout();
        }
    }

    /**
     * Lays out a horizontal strip: an orange line, the scroll view holding listLayout, then a grey
     * line. The same lp object is used by both this view and listLayout.
     */
    private void initLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.HORIZONTAL);

        View v = PayViews.createLine(context, 2, 0xfffb6a00);
        this.addView(v);

        listLayout = new LinearLayout(context);
        listLayout.setLayoutParams(lp);
        listLayout.setGravity(Gravity.CENTER);

        // Width 0 with weight 1 gives the scroll view all the width the two lines leave over.
        LinearLayout.LayoutParams factorParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        factorParams.weight = 1.0F;

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(factorParams);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setVerticalFadingEdgeEnabled(false);
        this.addView(scrollView);

        this.addView(PayViews.createLine(context, LinearLayout.VERTICAL, 0xffcccccc));
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);

    }

    /**
     * Re-applies the current selection: it un-highlights and re-highlights the same row and
     * notifies the listener again. Nothing happens while selectedView is null.
     */
    public void reselect() {
        selectView(selectedView);
    }

    /**
     * Returns null for indices outside 0..size-1 instead of throwing. It reads itemViews, so in
     * vertical mode it always returns null.
     */
    public View getItemView(int paramInt) {
        if ((this.itemViews.size() > paramInt) && (paramInt > -1)) {
            return (View) this.itemViews.get(paramInt);
        }
        return null;
    }

    public int getItemCount() {
        return this.itemViews.size();
    }

    /**
     * A selection with no recorded position (-1) reads as 0.
     */
    public int getSelectedIndex() {
        return -1 == this.selectedIndex ? 0 : this.selectedIndex;
    }

    public void setPayTypeItemChangesCallBack(PayTypeChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * A null or empty list still clears the old rows, but it skips the block that resets
     * selectedView and selectedIndex, so their old values stay.
     */
    public void setPayTypes(List payTypes) {

        if (verticalLayout) {
            listLayout.removeAllViews();
        } else {
            itemViews.clear();
        }

        // Every row is full width and 72dp high, and all rows share this one params object.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 72F));

        if ((payTypes != null) && (!payTypes.isEmpty())) {

            View lastPay = null;
            String lastPayworkType = PayRecordStore.getLastPayType(context);
            PayType defaultPay = null;
            int index = -1;
            this.selectedView = null;
            this.selectedIndex = -1;

            Iterator iterator = payTypes.iterator();

            while (iterator.hasNext()) {

                PayType payType = (PayType) iterator.next();
                if (payType == null)
                    continue;
                PayLogger.log("PayTypeView", "Pay Type => ", payType.getBankCode());
                String s = payType.getBankCode();
                // Rows are made only for codes in the whitelist, or for all codes when the
                // whitelist is empty. This check is case-sensitive, but the matches below ignore
                // case.
                if (((definedPayTypes.isEmpty()) || (definedPayTypes.contains(s)))) {
                    View itemView = createItemView(payType, itemParams);
                    // The "360bi" row is still built, which can set walletIcon, but it is never
                    // added to listLayout or itemViews.
                    if (!"360bi".equalsIgnoreCase(s)) {
                        if (verticalLayout) {
                            listLayout.addView(itemView);
                        } else {
                            itemViews.add(itemView);
                        }
                    }
                    // A last-used match wins even over a default matched earlier, because this
                    // test does not check lastPay. For rows [A, B] with default A and last-used B,
                    // A is picked first and B then replaces it.
                    if ((!("360bi".equalsIgnoreCase(s))) && (s.equalsIgnoreCase(lastPayworkType))) {
                        lastPay = itemView;
                        if (!verticalLayout) {
                            index = (itemViews.size() - 1);
                        }
                    } else {
                        if ((null == lastPay) && (s.equalsIgnoreCase(defaultPayType))) {
                            lastPay = itemView;
                            if (!verticalLayout) {
                                index = (itemViews.size() - 1);
                            }
                        } else {
                            // BANK_QUICKPAY only records its position as a fallback. Its row was
                            // just added, so childCount-1 or size-1 is its index.
                            if ("BANK_QUICKPAY".equalsIgnoreCase(s)) {
                                if (verticalLayout) {
                                    index = (listLayout.getChildCount() - 1);
                                } else {
                                    index = (itemViews.size() - 1);
                                }
                            }
                        }
                    }
                }

            }

            // With neither a last-used match nor a default match, the BANK_QUICKPAY position
            // becomes the selection.
            if ((null == lastPay) && (-1 != index)) {
                if (verticalLayout) {
                    lastPay = listLayout.getChildAt(index);
                } else {
                    lastPay = ((View) itemViews.get(index));
                }
            }

            // The final fallback is the first row. Only the non-vertical branch also sets index to
            // 0, so vertical mode keeps -1 here.
            if (verticalLayout) {

                if ((null == lastPay) && (listLayout.getChildCount() > 0)) {
                    lastPay = listLayout.getChildAt(0);
                }

            } else if ((null == lastPay) && (itemViews.size() > 0)) {

                lastPay = (View) itemViews.get(0);
                index = 0;
            }

            // The selection is only recorded here: no row is highlighted and no listener runs
            // until selectView or reselect.
            this.selectedView = lastPay;
            this.selectedIndex = index;
        }
    }

    /**
     * Builds one row as a RelativeLayout tagged with its PayType, which selectView reads back. In
     * vertical mode the row gets the shared click handler, and every row except the first in
     * listLayout gets a 1px grey divider along its top edge.
     */
    private View createItemView(PayType payType, LinearLayout.LayoutParams lp) {
        Context context = this.context;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(lp);
        if (verticalLayout) {
            relativeLayout.setOnClickListener(clickHandler);
            if (listLayout.getChildCount() > 0) {
                View v = new View(context);
                RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 1);
                vParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                v.setLayoutParams(vParams);
                v.setBackgroundColor(0xffcccccc);
                relativeLayout.addView(v);

            }

        }

        relativeLayout.setTag(payType);

        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        TextView textView = new TextView(context);
        // Every row's label uses this same id. Lookups still find the right label because
        // updateItemState searches within one row, and each badge aligns to the label in its own
        // row.
        textView.setId(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
        textView.setText(payType.getPayTypeName());
        textView.setLayoutParams(tlp);
        textView.setSingleLine(true);
        textView.setTextColor(0xff666666);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16F));
        int rpad = DisplayUtil.dipToPx(context, 8F);
        int bpad = DisplayUtil.dipToPx(context, 5F);
        textView.setPadding(rpad, bpad, rpad, bpad);
        relativeLayout.addView(textView);

        // BANK_QUICKPAY rows get a 15dp badge pinned to the label's top-right corner.
        if ("BANK_QUICKPAY".equalsIgnoreCase(payType.getBankCode())) {

            RelativeLayout.LayoutParams ltlp = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(context, 15F),
                    DisplayUtil.dipToPx(context, 15F));
            ltlp.addRule(RelativeLayout.ALIGN_TOP, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
            ltlp.addRule(RelativeLayout.ALIGN_RIGHT, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
            ImageView lightningImage = new ImageView(context);
            lightningImage.setLayoutParams(ltlp);
            lightningImage.setScaleType(ImageView.ScaleType.FIT_XY);
            lightningImage.setImageDrawable(resLoader.getDrawable(1073741935));
            relativeLayout.addView(lightningImage);
        }

        // With the "act_config_is_show" preference on, a "360bi" row gets a 16dp badge at the
        // label's top-right, and walletIcon points at the most recently built one. With the
        // preference off, any badge already held is hidden.
        if (PreferenceUtil.get(this.context, "act_config_is_show", false)) {
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {

                RelativeLayout.LayoutParams ltlp = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(context, 16F),
                        DisplayUtil.dipToPx(context, 16F));
                ltlp.addRule(RelativeLayout.ALIGN_TOP, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
                ltlp.addRule(RelativeLayout.ALIGN_RIGHT, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
                walletIcon = new ImageView(context);
                walletIcon.setLayoutParams(ltlp);
                walletIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                walletIcon.setImageDrawable(resLoader.getDrawable(1073741896));
                relativeLayout.addView(walletIcon);
            }
        } else {
            if (walletIcon != null) {
                walletIcon.setVisibility(View.GONE);
            }
        }

        return relativeLayout;

    }

    /**
     * Null is ignored. Otherwise the old row is set back to unselected before the new one is
     * stored and highlighted. The wallet badge is hidden when the "360bi" row is chosen, and the
     * listener is called every time, even for a repeat of the same row.
     */
    public void selectView(View view) {
        if (view == null) {
            return;
        }
        updateItemState(this.selectedView, false);
        this.selectedView = view;
        updateItemState(this.selectedView, true);
        PayType payType = (PayType) this.selectedView.getTag();
        PayLogger.log("PayTypeView", "Selected Pay Type --->", payType.getPayTypeName());
        if (null != walletIcon && "360bi".equalsIgnoreCase(payType.getBankCode())) {
            walletIcon.setVisibility(View.GONE);
        }
        if (changeListener != null) {
            changeListener.onPayTypeSelected(payType);
        }
    }

    /**
     * Precondition: the row carries the label id from createItemView, or textView is null.
     * Backgrounds change only in vertical mode, while the text turns orange when selected and grey
     * when not.
     */
    private void updateItemState(View view, boolean selected) {
        if (view == null)
            return;

        TextView textView = (TextView) view.findViewById(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
        if (selected) {
            if (verticalLayout) {
                resLoader.setBackground(view, -1073741736);
            }
            textView.setTextColor(0xfffb6a00);

        } else {
            if (verticalLayout) {
                view.setBackgroundColor(0x00ffffff);
            }
            textView.setTextColor(0xff666666);
        }
    }

    /**
     * Ignores taps on the row that is already selected, so the listener is not told twice.
     */
    private class ItemClickHandler implements View.OnClickListener {
        ItemClickHandler() {
        }

        @Override
        public void onClick(View view) {
            if (view != selectedView) {
                selectView(view);
            }
        }
    }

    /**
     * Badge of the most recent "360bi" row built while the preference is on. selectView hides it
     * once that type is selected.
     */
    private ImageView walletIcon;

}
