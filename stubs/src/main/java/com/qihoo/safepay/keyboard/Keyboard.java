/*
 * Stand-in for the secure pay keyboard's key set: a digit pad of four rows (1-9, then clear, 0 and
 * delete).
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
	static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "<" };
	static final int COLUMNS = 3;

	final KeyboardInfo info;

	public Keyboard(Context context, KeyboardInfo info) {
		this.info = info;
	}

	/** The pad's height in pixels. */
	public int getHeight() {
		return KEYS.length / COLUMNS * info.keyHeight;
	}
}
