package com.qihoo.gamecenter.sdk.pay.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，子类只需覆盖关心的回调
 */
public class TextWatcherAdapter implements TextWatcher {

	/**
	 * All three callbacks are empty, so registering this class unchanged has no effect.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
