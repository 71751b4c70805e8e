/*
 * Stand-in for the statistics agent. No statistics server can be reached here: each event, with its
 * attributes and the user's qid, goes to the device log under the tag "QHStat".
 */
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class QHStatDo {

	private static final String TAG = "QHStat";
	private static boolean debug;
	private static String sdkVersion;
	private static String channel;
	private static String qid;

	public static void init(Context context) {
		log("init", null);
	}

	public static void set360SdkVersion(String version, String channelName, String secret) {
		sdkVersion = version;
		channel = channelName;
	}

	public static void set360Qid(String userQid, String key) {
		qid = userQid;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void event(String name, Map<String, ?> attributes) {
		log(name, attributes);
	}

	public static void event(Context context, String name, Map<String, ?> attributes) {
		log(name, attributes);
	}

	public static void OnExit() {
		log("exit", null);
	}

	private static void log(String name, Map<String, ?> attributes) {
		String line = name + " sdk=" + sdkVersion + " channel=" + channel + " qid=" + qid
				+ (attributes == null ? "" : " " + attributes);
		if (debug) {
			Log.d(TAG, line);
		} else {
			Log.i(TAG, line);
		}
	}
}
