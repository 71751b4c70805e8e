/*
 * Adapts an Android Context to AbsContext by forwarding each call to the wrapped instance, which
 * getContext returns directly. The constructor makes no null check, so with a null Context each
 * forwarding method throws NullPointerException.
 */
package com.taldelor.api.wrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.taldelor.api.absl.AbsContext;

public final class ContextAdapter implements AbsContext {
	private Context context;
	
	public ContextAdapter(Context context) {
		this.context = context;
	}
	@Override
	public final String getPackageName() {
		return context.getPackageName();
	}
	@Override
	public final ContentResolver getContentResolver() {
		return context.getContentResolver();
	}
	@Override
	public final SharedPreferences getSharedPreferences(String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}
	@Override
	public final Context getContext() {
		return context;
	}
}
