/*
 * Keeps process-wide mutable static settings: an initially empty raw set and map, plus brand and
 * package strings defaulting to qiku.
 */
package com.zalrelor.uac.android.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Config {
	
	public static Set BANAPPID = new HashSet();
	public static Map CURRENTAPP = new HashMap();
	public static String BRAND = "qiku";
	public static String HELP_BRAND = "qiku";
	public static String PKGNAME = "com.qiku.android.cloudsync";
}
