/*
 * Stand-in for the bank-card secure keyboard: a dialog with a digit pad that takes the card's
 * password and hands it to the callback when OK is pressed (as the digits themselves: this
 * stand-in has no bank key to encrypt them with). Back cancels.
 */
package com.yeepay.safekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SafekeyboardDialog extends Dialog {

	public interface OnPasswordCallback {
		void onPasswordEncryptFinish(String xmlPassword, int passwordLength);

		void onCancel();
	}

	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "<", "0", "OK" };

	private final StringBuilder digits = new StringBuilder();
	private final TextView mask;
	private OnPasswordCallback callback;

	public SafekeyboardDialog(Context context, boolean digitsOnly, boolean shuffleKeys) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mask = new TextView(context);
		mask.setGravity(Gravity.CENTER);
		mask.setTextColor(Color.BLACK);
		mask.setTextSize(22);
		root.addView(mask, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				root.addView(row);
			}
			final String key = KEYS[i];
			Button button = new Button(context);
			button.setText(key);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					press(key);
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setContentView(root);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	public void setPasswordCallback(OnPasswordCallback callback) {
		this.callback = callback;
	}

	/** A key of the pad: a digit, "<" deletes the last one, "OK" hands the password on. */
	void press(String key) {
		if ("OK".equals(key)) {
			dismiss();
			if (callback != null) {
				callback.onPasswordEncryptFinish(digits.toString(), digits.length());
			}
			return;
		}
		if ("<".equals(key)) {
			if (digits.length() > 0) {
				digits.deleteCharAt(digits.length() - 1);
			}
		} else {
			digits.append(key);
		}
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			dots.append('*');
		}
		mask.setText(dots);
	}
}
