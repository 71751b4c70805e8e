/*
 * Once init runs, acts as the process-wide uncaught-exception handler. On a crash it gathers
 * package and device details into a Properties table and adds custom key/value data and the
 * throwable's full cause chain. It writes these to a report file, runs logcat against that same
 * path, then kills the process. The singleton keeps the Context from init and the previous default
 * handler, which restoreDefaultHandler puts back. The table and trace are instance fields reused
 * across reports, so earlier keys persist until overwritten.
 */
package com.taldelor.api.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.taldelor.api.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static String reportFileNameKey = "REPORT_FILE_NAME";
	private final static String tag = "ErrorReporter";

	private static String reportEmailKey = "REPORT_EMAIL";

	private final static String versionNameKey = "VersionName";
	private final static String versionCodeKey = "VersionCode";
	private final static String packageNameKey = "PackageName";
	private final static String phoneModelKey = "PhoneModel";
	private final static String androidVersionKey = "AndroidVersion";
	private final static String sdkVersionKey = "SDKVersion";
	private final static String boardKey = "Board";
	private final static String brandKey = "Brand";
	private final static String deviceKey = "Device";
	private final static String displayKey = "Display";
	private final static String fingerPrintKey = "FingerPrint";
	private final static String hostKey = "Host";
	private final static String idKey = "Id";
	private final static String modelKey = "Model";
	private final static String productKey = "Product";
	private final static String tagsKey = "Tags";
	private final static String timeKey = "Time";
	private final static String typeKey = "Type";
	private final static String userKey = "User";
	private final static String totalMemKey = "TotalMem";
	private final static String availableMemKey = "AvailableMem";
	private final static String customDataKey = "CustomData";
	private final static String stackTraceKey = "StackTrace";
	private final static String localKey = "Local";

	/**
	 * Written with Properties.store, so each key becomes an escaped key=value line after the
	 * comment and date lines.
	 */
	private final Properties properties = new Properties();

	private Map<String, String> customData = new HashMap<String, String>();

	private void putCustomData(String key, String value) {
		customData.put(key, value);
	}

	/**
	 * Joins entries as "key = value" lines in HashMap order, which is unspecified; an empty map
	 * yields an empty string.
	 */
	private String buildCustomData() {
		String rtn = "";
		for (String key : customData.keySet()) {
			String value = customData.get(key);
			rtn += key + " = " + value + "\n";
		}
		return rtn;
	}

	private static ErrorReporter instance;

	public static ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}
	
	private Context context;
	private String[] emailRecipients;

	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Saves the current default handler before replacing it so restoreDefaultHandler can reinstate
	 * it. The Context stored here is the one reportError passes on.
	 */
	public void init(Context context) {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context;
	}

	private String stackTrace;

	/**
	 * Free bytes on the data partition, computed as available blocks times block size in long
	 * arithmetic. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
	 */
	private static long getAvailableStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableSpace = availableBlocks * blockSize;
		return availableSpace;
	}

	/**
	 * Same product over all blocks, giving partition size; it fills TotalMem although it measures
	 * storage, not RAM.
	 */
	private static long getTotalStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long totalSpace = blockCount * blockSize;
		return totalSpace;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package. Any exception is logged
	 * and skips every key after the failing call, leaving values from an earlier report in place.
	 * When pi is null, the placeholder under PackageName is replaced by the real name right after.
	 */
	private void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				properties.put(versionNameKey, pi.versionName == null ? "not set"
						: pi.versionName);
				properties.put(versionCodeKey, Integer.toString(pi.versionCode));
			} else {
				properties.put(packageNameKey, "Package info unavailable");
			}

			properties.put(packageNameKey, context.getPackageName());
			properties.put(phoneModelKey, android.os.Build.MODEL);
			properties.put(androidVersionKey, android.os.Build.VERSION.RELEASE);
			properties.put(sdkVersionKey, android.os.Build.VERSION.SDK);
			properties.put(boardKey, android.os.Build.BOARD);
			properties.put(brandKey, android.os.Build.BRAND);
			properties.put(deviceKey, android.os.Build.DEVICE);
			properties.put(displayKey, android.os.Build.DISPLAY);
			properties.put(fingerPrintKey, android.os.Build.FINGERPRINT);
			properties.put(hostKey, android.os.Build.HOST);
			properties.put(idKey, android.os.Build.ID);
			properties.put(modelKey, android.os.Build.MODEL);
			properties.put(productKey, android.os.Build.PRODUCT);
			properties.put(tagsKey, android.os.Build.TAGS);
			// Build.TIME is milliseconds since the epoch, rendered here as a GMT date string.
			properties.put(timeKey, new Date(android.os.Build.TIME).toGMTString());
			properties.put(typeKey, android.os.Build.TYPE);
			properties.put(userKey, android.os.Build.USER);
			properties.put(localKey, Locale.getDefault().toString());
			properties.put(totalMemKey,
					Formatter.formatFileSize(context, getTotalStorage()));
			properties.put(availableMemKey,
					Formatter.formatFileSize(context, getAvailableStorage()));

		} catch (Exception e) {
			Log.e(tag, "Error while retrieving crash data", e);
		}
	}


	/**
	 * A null throwable becomes a synthetic exception, so a report is still produced when requested
	 * without one.
	 */
	private void reportError(Throwable exception) {
		Throwable e = (exception != null ? exception : new Exception(
				"Report requested by developer"));

		collectDeviceInfo(context);
		
		// Add custom info, they are all stored in a single field
		properties.put(customDataKey,
				buildCustomData());

		// Build stack trace
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		// printStackTrace already prints the Caused by sections, so this loop repeats each cause's
		// trace in full.
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		// Only an empty StackTrace entry goes into the table; writeReportFile appends the real
		// text raw after the stored properties.
		stackTrace = result.toString();
		properties.put(stackTraceKey, "");
		printWriter.close();
		Log.e("AndroidRuntime", stackTrace);

		// writeReportFile returns null on failure. exec then throws NullPointerException for the
		// null argument, and saveLogToFile catches and logs it.
		String report = this.writeReportFile();
		String logFile = report;
		saveLogToFile(logFile);
	}

	private static void clearState() {

	}
	
	/**
	 * Creates missing parent directories, stores the properties, then appends the stack trace and
	 * a blank line. FileOutputStream truncates an existing file of the same name. Returns the
	 * path, or null if any step throws.
	 */
	private String writeReportFile() {
		String rtn = null;
		try {
			Log.d(tag, "Writing crash report file.");
			
			File reportFile = CrashConfig.createReportFile();
			
			File parent = reportFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			
			FileOutputStream out = new FileOutputStream(reportFile);
			properties.store(out, "");

			out.write(stackTrace.getBytes());
			out.write("\n\n".getBytes());
			
			out.flush();
			out.close();

			rtn = reportFile.getPath();
		} catch (Exception e) {
			Log.e(tag, "An error occured while writing the report file...", e);
		}
		return rtn;
	}

	/**
	 * Does nothing if init never ran, since previousHandler is still null then.
	 */
	public void restoreDefaultHandler() {
		if (previousHandler != null)
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}
	
	public void setEmailRecipients(String[] recipients) {
		
	}

	private static void saveLogToFile(String logFile) {
		Process process = null;
		try {
			// -d dumps the buffer and exits, so this blocks until logcat exits, on whatever thread
			// crashed. Each argument is passed whole, so a path with spaces reaches -f intact.
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time", "-f", logFile });
			// The exit code is only logged, so a nonzero logcat result is not treated as a
			// failure.
			process.waitFor();
			int ec = process.exitValue();
			Log.i(tag, "saveLogToFile finished.exitCode = " + ec);
		} catch (Exception e) {
			Log.e(tag, "saveLogToFile failed", e);
		}
	}
	/**
	 * The finally block always ends the process, even when reporting throws, and the exception is
	 * never forwarded to previousHandler. Catching Throwable lets errors raised during reporting
	 * still reach the kill.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			
			CrashConfig config = CrashConfig.getNoArgInstance();
			config.release();
			
			reportError(e);

		} catch (Throwable ohNo) {
			ohNo.printStackTrace();
		} finally {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	
}
