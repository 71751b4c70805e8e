/*
 * Appends timestamped lines to a log file under /sdcard/taldelor/filelog when logging is enabled.
 * initLogFile must run first, because it sets the switch and fixes the file name from the current
 * time. Later writes rely on that File. The writer is opened lazily under a lock on the first
 * enabled write and reused after that, and each line is flushed at once.
 */
package com.taldelor.api.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {

	private static PrintWriter logWriter;
	private static boolean logEnabled = false;
	private static Object lock = new Object();
	private static File logFile;

	static void initLogFile(boolean ifs_log) {
		logEnabled = ifs_log;
		logFile = new File(buildLogFileName());

	}

	static void log(String prefix, String message) {
		writeLog(prefix, message);
	}

	private static void logFormatted(String prefix, String format,
			Object... args) {
		writeLog(prefix, String.format(format, args));
	}

	private static void writeLog(String prefix, String msg) {
		if (!logEnabled) {
			return;
		}

		synchronized (lock) {
			// If opening fails, the error is printed and the message dropped. logWriter stays
			// null, so the next call tries again.
			if (logWriter == null) {
				try {
					new File("/sdcard/taldelor/filelog").mkdirs();
					logFile.createNewFile();
					logWriter = new PrintWriter(logFile, "utf-8");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		logWriter.println(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
				.format(new Date()) + " [" + prefix + "] " + msg);
		logWriter.flush();
	}

	private static String buildLogFileName() {
		StringBuilder builder = new StringBuilder();
		builder.append("/sdcard/taldelor/filelog/");
		builder.append("taldelor_api_file_log_");
		builder.append(new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss")
				.format(new Date())).append(".txt");
		return builder.toString();
	}

}
