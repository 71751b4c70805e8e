/*
 * Turns the ErrorReporter on or off from a boolean in the default shared preferences. Both
 * singletons share one static Context, which getPrefs and the log lines read. When enabled,
 * initReporter hands recipients to the reporter and then installs it as the default
 * uncaught-exception handler. A later change to the preference either reinstalls it or restores
 * the previous handler. createReportFile supplies the timestamped file the reporter writes into.
 */
package com.taldelor.api.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.taldelor.api.utils.Log;

import java.io.File;

public final class CrashConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String crashFilePrefix = "crash";
	
	private static String tag = "ACRA";

	private static String resDialogTitleKey = "RES_DIALOG_TITLE";
	private static String resDialogTextKey = "RES_DIALOG_TEXT";
	private static String resDialogIconKey = "RES_DIALOG_ICON";

	private static String resButtonReportKey = "RES_BUTTON_REPORT";
	private static String resButtonRestartKey = "RES_BUTTON_RESTART";
	private static String resButtonCancelKey = "RES_BUTTON_CANCEL";

	private static String resEmailSubjectKey = "RES_EMAIL_SUBJECT";
	private static String resEmailTextKey = "RES_EMAIL_TEXT";

	private static String enableKey = "acra.enable";
	private static CrashConfig instance = null;
	private static Context context;

	/**
	 * Only the first call constructs the instance, but every call replaces the shared static
	 * context, so the latest caller's Context wins.
	 */
	public static CrashConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new CrashConfig(ctx);
		}
		context = ctx;
		return instance;
	}

	private static CrashConfig noArgInstance = null;

	public static CrashConfig getNoArgInstance() {
		if (noArgInstance == null)
			noArgInstance = new CrashConfig();
		return noArgInstance;
	}
	
	private CrashConfig(Context ctx) {
		context = ctx;
	}

	private CrashConfig() {

	}

	private static final String[] getDevEmails() {
		return new String[] { "developer1@mail.example", "developer2@mail.example" };
	}
	
	public static Bundle newBundle() {
		return new Bundle();
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static boolean isAcraEnabled() {
		return true;
	}

	/**
	 * Registers for preference changes before reading the flag. A missing value, or a getBoolean
	 * that throws on a non-boolean, leaves the default true.
	 */
	private void checkEnabled() {
		SharedPreferences prefs = getPrefs();
		prefs.registerOnSharedPreferenceChangeListener(this);
		boolean isEnabledNow = true;
		try {
			isEnabledNow = prefs.getBoolean(enableKey, true);
		} catch (Exception e) {
		}
		if (isEnabledNow) {
			initReporter();
		} else {
			Log.d(tag, "ACRA is disabled for " + context.getPackageName() + ".");
		}
	}

	/**
	 * Recipients are set before init, because init is what installs the uncaught-exception
	 * handler.
	 */
	private void initReporter() {
		Log.d(tag, "ACRA is enabled for " + context.getPackageName()
				+ ",intializing...");
		ErrorReporter reporter = ErrorReporter.getInstance();

		String[] recipients = getDevEmails();
		reporter.setEmailRecipients(recipients);

		reporter.init(context);
	}
	
	/**
	 * Name is the prefix, the current time formatted to the second and a .txt suffix. Two reports
	 * in the same second therefore map to one file.
	 */
	public static File createReportFile() {
		File rtn = new File("/sdcard/taldelor/crash", crashFilePrefix + DateFormat.format("yyyy-MM-dd hh-mm-ss", System.currentTimeMillis())+".txt");
		return rtn;
	}
	
	public static void clearState() {

	}

	public static void release() {

	}

	/**
	 * Reacts only to the enable key: true reinstalls the reporter, and false restores the
	 * previously saved handler.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (enableKey.equals(key)) {
			SharedPreferences prefs = sharedPreferences;
			boolean enabled = true;
			try {
				enabled = prefs.getBoolean(key, true);
			} catch (Exception e) {
			}
			if (enabled) {
				initReporter();
			} else {
				ErrorReporter.getInstance().restoreDefaultHandler();
			}
		}
	}

	/**
	 * commit writes synchronously; once checkEnabled has registered the listener,
	 * onSharedPreferenceChanged receives this change.
	 */
	private void setEnabled(boolean isEnabled) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(enableKey, isEnabled);
		editor.commit();
	}

}
