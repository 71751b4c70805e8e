/*
 * Plain mutable holder of two int arguments, a what code and an object, defaulting to zero or
 * null.
 */
package com.taldelor.api.absl;

public class AbsMessage {
	public int arg1 = 0;
	public int arg2 = 0;
	public int what = 0;
	public Object obj = null;
}
