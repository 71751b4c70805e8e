/*
 * Stand-in for the secure pay keyboard's layout description: a standard digit pad whose key height
 * follows its type (1 for portrait pages, 2 for landscape ones).
 */
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {
	public final int type;
	/** Height of one key row, in pixels. */
	public final int keyHeight;

	private KeyboardInfo(int type, int keyHeight) {
		this.type = type;
		this.keyHeight = keyHeight;
	}

	public static KeyboardInfo newStandardInstance(Context context, int type) {
		float density = context.getResources().getDisplayMetrics().density;
		return new KeyboardInfo(type, (int) ((type == 2 ? 40 : 52) * density + 0.5f));
	}
}
