package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.text.TextUtils;

/**
 * A TextView for list rows, which are bound again and again: setting the text it already shows
 * does nothing, so the row is not laid out again.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	public void setTextOptimized(CharSequence text) {
		// TextUtils.equals compares contents, so an equal but different String is skipped. Null
		// equals only null.
		if (!TextUtils.equals(getText(), text)) {
			setText(text);
		}
	}
}
