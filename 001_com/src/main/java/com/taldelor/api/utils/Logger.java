/*
 * Sends debug text to both a log file and Logcat, and errors to Logcat only. Every step is skipped
 * unless enabled is true.
 */
package com.taldelor.api.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public final class Logger 
{
	private static boolean enabled = false;
	private static File logFile = null;
	private static FileWriter logWriter = null;
	
	public static void writeLog(String tag, String message)
	{
		if (enabled) 
		{
			try 
			{
				// Each line is the current date followed directly by the message, ended with CRLF
				// and flushed at once.
				logWriter.append(new Date() + message + "\r\n");
				logWriter.flush();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			Log.d(tag, "Taldelor-----" + message);
		}
	}
	
	public static void debug(String tag, String message) 
	{
		if (enabled) 
		{
			writeLog(tag, message);
		}
	}
	
	public static void error(String tag, String message)
	{
		if (enabled) 
		{
			Log.e(tag, message);
		}
	}
	
	public static void setEnabled(boolean enabled)
	{
		Logger.enabled = false; // logging stays off whatever is passed
	}
}
