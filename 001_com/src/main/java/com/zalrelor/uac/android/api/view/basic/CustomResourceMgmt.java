package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.content.res.Resources;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Lets the host application customise the account screens through its own resources: a string
 * resource of the application's package, looked up by name, overrides the SDK's built-in value.
 */
public class CustomResourceMgmt {
	private static final String TAG = "CustomResourceMgmt";

	private static CustomResourceMgmt instance = null;

	private final Context context;

	private CustomResourceMgmt(Context context) {
		this.context = context;
	}

	/**
	 * A null context gives a manager that finds nothing.
	 */
	public static synchronized CustomResourceMgmt get(Context context) {
		Context appContext = (null == context) ? null : context.getApplicationContext();
		// Rebuilt whenever the application context differs. A null context also replaces the kept
		// instance with one that finds nothing.
		if (null == instance || instance.context != appContext) {
			instance = new CustomResourceMgmt(appContext);
		}
		return instance;
	}

	/**
	 * The application's string resource of that name; null when there is none.
	 */
	public String getString(String name) {
		if (null == context || null == name) {
			return null;
		}
		try {
			Resources res = context.getResources();
			// An id of 0 means the application has no string of that name.
			int id = res.getIdentifier(name, "string", context.getPackageName());
			return (0 == id) ? null : res.getString(id);
		} catch (Throwable t) {
			LOG.w(TAG, "[name:" + name + "] get custom string failed(Throwable): " + t);
			return null;
		}
	}
}
