/*
 * Stand-in for the partner-alliance SDK's settings: its debug switch.
 */
package com.qihoo.alliance;

public class b {
	/** Debug logging of the alliance SDK. */
	public static boolean a = false;
}
