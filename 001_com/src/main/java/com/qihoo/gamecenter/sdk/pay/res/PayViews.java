package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付界面中常用控件的创建和设置
 */
public class PayViews {

	/**
	 * 竖线，宽 width 像素，高度充满
	 */
	public static View createLine(Context context, int width, int color) {
		View line = new View(context);
		// Uses LinearLayout params, so the line is meant to be placed in a LinearLayout.
		line.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		line.setBackgroundColor(color);
		return line;
	}

	/**
	 * 横向分割线，高 height 像素，宽度充满
	 */
	public static View createDivider(Context context, int height) {
		View divider = new View(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		divider.setBackgroundColor(0xFFCCCCCC);
		return divider;
	}

	public static TextView createTextView(Context context, ViewGroup.LayoutParams params) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(params);
		textView.setTextColor(0xFF333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		return textView;
	}

	public static void setMaxLength(EditText editText, int maxLength) {
		// Replaces every filter already set on the field.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * 卡号输入：只能输入数字，每4位自动加一个空格；maxLength 为卡号的最大位数（不含空格）
	 */
	public static void setCardNumberFilter(final EditText editText, int maxLength) {
		// Spaces are allowed so that the inserted group separators pass the key listener.
		editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
		// The limit counts the spaces too: one after each full group of 4 except at the end. For
		// example, 19 gives 19 + 18/4 = 23 characters, and 16 gives 19.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength + (maxLength - 1) / 4) });
		editText.addTextChangedListener(new TextWatcher() {
			private boolean formatting = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Replacing the text calls afterTextChanged again. This flag stops the nested
				// call.
				if (formatting) {
					return;
				}
				String digits = s.toString().replace(" ", "");
				StringBuilder grouped = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					// A space goes before every fourth digit, so "12345678" becomes "1234 5678".
					if (i > 0 && i % 4 == 0) {
						grouped.append(' ');
					}
					grouped.append(digits.charAt(i));
				}
				// Text that is already grouped is left untouched, which avoids a needless rewrite
				// on every change.
				if (!grouped.toString().equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), grouped);
					formatting = false;
				}
			}
		});
	}
}
