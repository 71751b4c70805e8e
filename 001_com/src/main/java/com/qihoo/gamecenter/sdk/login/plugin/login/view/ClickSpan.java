package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * A link inside a login panel's text. Its two offsets move the start and the end of the range
 * it is placed on (see RequestParams.setClickableSpan), so that a link can leave out the marks
 * around its words.
 */
public abstract class ClickSpan extends ClickableSpan {
	/**
	 * Fixed at construction. They are only kept here; the code that places the span applies them
	 * to its range.
	 */
	private final int startOffset;
	private final int endOffset;

	public ClickSpan(int startOffset, int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}
}
