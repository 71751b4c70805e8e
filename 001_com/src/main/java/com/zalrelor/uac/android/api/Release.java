/*
 * Holds the library version as a compile-time string constant.
 */
package com.zalrelor.uac.android.api;

public class Release {

	public static final String VERSION = "2.1.2";

}
