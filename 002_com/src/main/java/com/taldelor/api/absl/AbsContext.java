/*
 * Minimal view of an Android Context: package name, content resolver, named shared preferences and
 * the underlying Context.
 */
package com.taldelor.api.absl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

public interface AbsContext {
	public String getPackageName();
	public ContentResolver getContentResolver();
	public SharedPreferences getSharedPreferences(String name, int mode); 
	public Context getContext();
}
