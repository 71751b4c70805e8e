/*
 * When the search key is pressed in the title's search field, hides the keyboard and starts a chat
 * room load with the typed text. Other actions return false so default handling continues.
 */
package com.taldelor.qihoo.layout;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TitleEditorActionListener implements
		TextView.OnEditorActionListener {
	private Title title;

	TitleEditorActionListener(Title title) {
		super();
		this.title = title;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			this.title.hideKeyboard();
			String searchStr = this.title.searchInput.getEditableText()
					.toString();
			this.title.chatRoom.startLoad(searchStr);
			return true;
		} else {
			return false;
		}
	}
}
