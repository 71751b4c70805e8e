/*
 * Holds private static settings: a file-log switch, a 6000 timeout, a config file name and two
 * keys.
 */
package com.taldelor.api.utils;

public final class ApiConfig {
	private static boolean IFS_FILELOG = false;
	private static int timeout = 6000;
	private static String CONFIG_FILE_NAME = "taldelor_api_config";
	private static String KEY1 = "n";
	private static String KEY2 = "o";
}
