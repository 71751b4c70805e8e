package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * Answer of an asynchronous account call: exactly one of the three methods is called once.
 * @see ResultFuture
 */
public interface OnResultListener {

	/**
	 * Called at most once per call, and never together with onCancel or onError.
	 */
	public void onResult(Bundle result);

	public void onCancel();

	public void onError(ErrInfo error);
}
