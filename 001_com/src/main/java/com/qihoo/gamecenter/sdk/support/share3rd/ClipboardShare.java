package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 复制到剪贴板
 */
public class ClipboardShare {

	/**
	 * @return true when the text is on the clipboard; false for empty text or a failure
	 */
	public static boolean copyText(Context context, String text) {
		if (null == context || TextUtils.isEmpty(text)) {
			return false;
		}
		try {
			// The full name picks the android.content clipboard class, not the older android.text
			// one.
			android.content.ClipboardManager clip = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null == clip) {
				return false;
			}
			// This replaces whatever was on the clipboard. The clip has no label.
			clip.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
			return true;
		} catch (Throwable e) {
			SupportLogger.error("ClipboardShare", "copy text error!", e);
		}
		return false;
	}
}
