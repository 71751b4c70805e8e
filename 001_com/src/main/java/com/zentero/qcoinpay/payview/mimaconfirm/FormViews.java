package com.zentero.qcoinpay.payview.mimaconfirm;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.ShapeDrawables;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 各表单页面共用的控件样式：输入框、橙色按钮、说明文字，按行加入纵向布局
 */
final class FormViews {

    private FormViews() {
    }

    static LinearLayout column(Activity activity) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = PayUtils.dpToPx(activity, 15);
        // Padding is 15dp on every side. Each row adds a 10dp top margin, so the first row starts
        // 25dp below the top.
        column.setPadding(pad, pad, pad, pad);
        return column;
    }

    static EditText input(Activity activity, String hint, int inputType) {
        EditText edit = new EditText(activity);
        int pad = PayUtils.dpToPx(activity, 12);
        edit.setPadding(pad, 0, pad, 0);
        edit.setSingleLine();
        edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        edit.setTextColor(0xFF333333);
        edit.setHintTextColor(0xFF999999);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setBackgroundDrawable(ShapeDrawables.createSolidDrawable(Color.WHITE, 0, 0xFFDDDDDD, 1));
        return edit;
    }

    static EditText passwordInput(Activity activity, String hint) {
        // The password variation only takes effect combined with TYPE_CLASS_TEXT. Without the
        // class it is not treated as a text password.
        return input(activity, hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    static TextView button(Activity activity, String text) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setText(text);
        button.setBackgroundDrawable(ShapeDrawables.createStateDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00,
                PayUtils.dpToPx(activity, 3)));
        return button;
    }

    static TextView label(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTextColor(0xFF666666);
        label.setText(text);
        return label;
    }

    /**
     * 加一行：高度为 heightDp（0 表示自适应），上边距 10dp
     */
    static void addRow(LinearLayout column, View view, int heightDp) {
        // The column must have an Activity context, as column() gives it. Any other context makes
        // this cast throw ClassCastException.
        Activity activity = (Activity) column.getContext();
        // Negative heights are also treated as WRAP_CONTENT. For example, 45 becomes 45dp
        // converted to pixels by dpToPx.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? PayUtils.dpToPx(activity, heightDp) : LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = PayUtils.dpToPx(activity, 10);
        column.addView(view, lp);
    }
}
