/*
 * Stand-in for the push agent. No push server can be reached here: the agent keeps what the app
 * tells it (its context and the user's qid) and delivers no pushes.
 */
package com.qihoo.psdk;

import android.content.Context;

public class QPushAgent {

	private static Context appContext;
	private static String qid;

	public static void init(Context context) {
		appContext = context == null ? null : context.getApplicationContext();
	}

	public static void set360Qid(String userQid, String key) {
		qid = userQid;
	}
}
