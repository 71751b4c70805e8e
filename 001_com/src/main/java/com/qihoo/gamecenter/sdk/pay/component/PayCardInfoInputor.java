/*
 * Two-row form that collects a card number and a password. buildRow creates both rows and
 * registers each CustEditText in inputViews under its view id, and the password field's Done
 * action is reported to editDoneListener. Callers read and set values by CARD_NUMBER_ID or
 * PASSWORD_ID and call validateInputs, which returns the first failing field with its message, or
 * null. buildRow must run before getText2, setValue, validateInputs or the delayed focus request,
 * because these fetch fields from inputViews and use them without null checks. Both fields are
 * emptied when the view is detached.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.PayViews;

/**
 * 支付卡信息输入器
 */
public class PayCardInfoInputor extends LinearLayout {
    /**
     * Enum ordinals serve both as view ids and as inputViews keys, and setNextFocusDownId uses
     * PASSWORD_ID to move focus from the number to the password.
     */
    public static final int CARD_NUMBER_ID = PayViewId.PAY_CARD_INFO_NUMBER.ordinal();
    public static final int PASSWORD_ID = PayViewId.PAY_CARD_INFO_PASSWORD.ordinal();

    /**
     * Maps a view id to its EditText; buildRow fills it with two entries.
     */
    private SparseArray inputViews;

    private PayResources resourceManager;
    private PayActionListener editDoneListener;
    /**
     * When true, and id is not 65282, the password row gets a 1px bottom margin so a gray line
     * shows beneath it.
     */
    private boolean showSeparator = false;
    
    public PayCardInfoInputor(Context context, boolean showSeperator) {
        super(context);
        resourceManager = PayResources.getInstance(context);
        inputViews = new SparseArray();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.showSeparator = showSeperator;
    }

    /**
     * Removes any earlier rows first. On a repeat call, SparseArray.append with an existing key
     * replaces the old entry, so inputViews still holds just two fields.
     */
    public void buildRow(int id) {
        removeAllViews();

        LinearLayout.LayoutParams layoutParams;
        // Both branches give a 45dp row; id 65282 changes only the margins and padding below.
        if (id == 65282) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.getContext(), 45));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.getContext(), 45));
        }

        // Margins are raw 1px values that let this gray background show through as lines. With
        // 65282 the two rows are framed on all sides with a line between them; otherwise there is
        // a line under the number row, plus one under the password row if showSeparator is set.
        setBackgroundColor(0xFFDDDDDD);
        int padding = DisplayUtil.dip2px(this.getContext(), 18);

        LinearLayout topRow = new LinearLayout(this.getContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setBackgroundColor(0xFFFFFFFF);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        if (id == 65282) {
            topRow.setPadding(DisplayUtil.dip2px(this.getContext(), 15), 0, 0, 0);
            layoutParams.leftMargin = 1;
            layoutParams.topMargin = 1;
            layoutParams.rightMargin = 1;
        } else {
            layoutParams.bottomMargin = 1;
        }

        addView(topRow, layoutParams);

        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        TextView tv0 = new TextView(getContext());
        tv0.setText(StringResolver.getString(StringKey.card_num));
        tv0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.getContext(), 16));
        tv0.setLayoutParams(layoutParams0);
        tv0.setGravity(Gravity.CENTER);
        tv0.setTextColor(0xFF333333);
        topRow.addView(tv0);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        CustEditText et = new CustEditText(getContext());
        et.setId(CARD_NUMBER_ID);
        
        et.setHint(StringResolver.getString(StringKey.reinput_card_num));
        et.setHintTextColor(0xFF999999);
        et.setTextColor(0xFF666666);

        et.setSingleLine();
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.setGravity(Gravity.CENTER_VERTICAL);
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.getContext(), 16));
        et.setNextFocusDownId(PASSWORD_ID);

        et.setPadding(padding, 0, 0, 0);
        et.setLayoutParams(layoutParams1);
        inputViews.append(CARD_NUMBER_ID, et);
        // Both fields accept at most 20 characters.
        PayViews.setMaxLength(et, 20);
        
        topRow.addView(et);
        
        LinearLayout.LayoutParams layoutParams2;
        if (id == 65282) {
            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.getContext(), 45));
        } else {
            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.getContext(), 45));
        }

        LinearLayout bottomRow = new LinearLayout(getContext());
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.CENTER_VERTICAL);
        bottomRow.setBackgroundColor(0xFFFFFFFF);

        if (id == 65282) {
            bottomRow.setPadding(DisplayUtil.dip2px(this.getContext(), 15), 0, 0, 0);
            layoutParams2.leftMargin = 1;
            layoutParams2.topMargin = 1;
            layoutParams2.rightMargin = 1;
            layoutParams2.bottomMargin = 1;
        } else if (this.showSeparator){
            layoutParams2.bottomMargin = 1;
        }

        addView(bottomRow, layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        TextView tv1 = new TextView(this.getContext());
        tv1.setText(StringResolver.getString(StringKey.password));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.getContext(), 16));
        tv1.setTextColor(0xFF333333);
        tv1.setGravity(Gravity.CENTER);
        tv1.setLayoutParams(layoutParams3);
        bottomRow.addView(tv1);

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        CustEditText et1 = new CustEditText(this.getContext());
        et1.setId(PASSWORD_ID);
        et1.setLayoutParams(layoutParams4);
        et1.setBackgroundColor(Color.TRANSPARENT);
        et1.setSingleLine();
        et1.setFocusable(true);
        et1.setFocusableInTouchMode(true);
        et1.setGravity(Gravity.CENTER_VERTICAL);
        et1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.getContext(), 16));
        et1.setHint(StringResolver.getString(StringKey.reinput_card_password));
        et1.setHintTextColor(0xFF999999);
        et1.setTextColor(0xFF666666);
        et1.setPadding(padding, 0, 0, 0);
        // The password field masks input, offers a clear button, and uses a Done key that triggers
        // the listener below.
        et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et1.enablePasswordMode();
        et1.enableClearButton();
        et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done or an unspecified action, a key event other than ACTION_UP is consumed
                // so one press reports once. The field then reports 65291 to editDoneListener and
                // consumes the action. Unlike the amount grid, empty text is still reported.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event != null) {
                        if (event.getAction() != KeyEvent.ACTION_UP)
                            return true;
                    }

                    if (editDoneListener != null)
                        editDoneListener.onAction(65291, v);

                    return true;
                }
                return false;
            }
        });
        inputViews.append(PASSWORD_ID, et1);
        PayViews.setMaxLength(et1, 20);
        
        bottomRow.addView(et1);
        
    }

    /**
     * Returns the raw text, spaces included; validateInputs strips them itself.
     */
    public String getText2(int id) {
        EditText edit = (EditText) inputViews.get(id);
        return edit.getText().toString();
    }

    public void setValue(int id, String value) {
        EditText edit = (EditText) inputViews.get(id);
        edit.setText(value);
    }

    /**
     * Empties each registered field and does nothing before buildRow has filled inputViews.
     */
    public void clearInputs() {
        if (inputViews != null) {
            for (int i = 0; i < inputViews.size(); i++) {
                EditText edit = (EditText) inputViews.valueAt(i);
                edit.setText("");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Empties both fields on detach, so a card number or password typed here is not left in
        // the views.
        clearInputs();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returns the immediate result from the superclass. The real focus change happens 200ms
        // later: when the context is an Activity, whatever holds focus loses it and the card
        // number field takes it.
        final boolean ret = super.requestFocus(direction, previouslyFocusedRect);
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Context ctx = getContext();
                if (ctx instanceof Activity) {
                    Activity act = (Activity) ctx;
                    View cache = act.getCurrentFocus();
                    if (cache != null) {
                        cache.clearFocus();
                    }
                    
                    EditText et = (EditText) inputViews.get(CARD_NUMBER_ID);
                    et.requestFocus();
                }
            }
        }, 200);

        return ret;
     }
    
    /**
     * Checks only the ASCII ranges 0-9, A-Z and a-z: "ab12CD34" passes, while "ab-12" and
     * non-ASCII letters fail. An empty array passes.
     */
    private boolean isAlphanumeric(char[] arr) {
        boolean ret = true;

        for (char val : arr) {
            if ((val < '0' || val > '9') && (val < 'A' || val > 'Z') && (val < 'a' || val > 'z')) {
                ret = false;
                break;
            }
        }

        return ret;
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure: card number empty, card number
     * under 8 characters, password empty, password under 8, password not alphanumeric. Spaces are
     * removed first, so "1234 5678" counts as 8 characters and passes. A failure returns the field
     * view with its message; null means every check passed.
     */
    public Pair validateInputs() {
        String cardNo = getText2(CARD_NUMBER_ID);
        cardNo = cardNo.replace(" ", "");
        if (TextUtils.isEmpty(cardNo)) {
            return new Pair(inputViews.get(CARD_NUMBER_ID), StringResolver.getString(StringKey.reinput_card_num));
        }
        if (cardNo.length() < 8) {
            return new Pair(inputViews.get(CARD_NUMBER_ID), StringResolver.getString(StringKey.error_card_num));
        }

        String cardPass = getText2(PASSWORD_ID);
        cardPass = cardPass.replace(" ", "");
        if (TextUtils.isEmpty(cardPass)) {
            return new Pair(inputViews.get(PASSWORD_ID), StringResolver.getString(StringKey.reinput_card_password));
        }
        if (cardPass.length() < 8) {
            return new Pair(inputViews.get(PASSWORD_ID), StringResolver.getString(StringKey.error_card_password));
        }
        
        // Only the password must be letters and digits; the card number is checked for length
        // alone.
        if (!isAlphanumeric(cardPass.toCharArray())) {
        	return new Pair(inputViews.get(PASSWORD_ID), "密码只能为数字和字母");
        }
        
        return null;
    }
    
    public void setEditDoneListener(PayActionListener editDoneListener) {
        this.editDoneListener = editDoneListener;
    }
}
