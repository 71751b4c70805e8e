/*
 * Stand-in for the secure pay keyboard's view: a digit pad that takes a six-digit pay password.
 * The digits stay inside the view; listeners only hear the length, then whether the password is
 * legal: all digits the same (200), an ascending run (300) or a descending run (400) is refused and
 * cleared. The secret handed on is the digits themselves (this stand-in has no pay server key to
 * encrypt them with), and its MD5.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.MessageDigest;

public class KeyboardView extends LinearLayout {

	public interface OnKeyboardLegalActionListener {
		void onCompleted();

		void onChanged(int length);

		void onError(int code);
	}

	static final int LENGTH = 6;

	private final StringBuilder digits = new StringBuilder();
	private Keyboard keyboard;
	private OnKeyboardLegalActionListener listener;

	public KeyboardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < Keyboard.KEYS.length; i++) {
			if (i % Keyboard.COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyboard.info.keyHeight));
			}
			final String key = Keyboard.KEYS[i];
			Button button = new Button(getContext());
			button.setText(key);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.BLACK);
			button.setBackgroundColor(Character.isDigit(key.charAt(0)) ? Color.WHITE : Color.rgb(0xdd, 0xdd, 0xdd));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					press(key);
				}
			});
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			params.setMargins(1, 1, 1, 1);
			row.addView(button, params);
		}
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
		this.listener = listener;
	}

	/** A key of the pad: a digit, "<" deletes the last one, "C" clears them all. */
	void press(String key) {
		if ("<".equals(key)) {
			if (digits.length() > 0) {
				digits.deleteCharAt(digits.length() - 1);
			}
		} else if ("C".equals(key)) {
			digits.setLength(0);
		} else if (digits.length() < LENGTH) {
			digits.append(key);
		} else {
			return;
		}
		if (listener != null) {
			listener.onChanged(digits.length());
		}
		if (digits.length() == LENGTH) {
			int error = check(digits.toString());
			if (error != 0) {
				reset();
				if (listener != null) {
					listener.onChanged(0);
					listener.onError(error);
				}
			} else if (listener != null) {
				listener.onCompleted();
			}
		}
	}

	private static int check(String pwd) {
		boolean same = true, up = true, down = true;
		for (int i = 1; i < pwd.length(); i++) {
			int step = pwd.charAt(i) - pwd.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		return same ? 200 : up ? 300 : down ? 400 : 0;
	}

	public void reset() {
		digits.setLength(0);
	}

	public String getSec() {
		return digits.length() == LENGTH ? digits.toString() : "";
	}

	public String getSecMd5() {
		String sec = getSec();
		if (sec.length() == 0) {
			return "";
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sec.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
