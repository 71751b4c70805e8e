/*
 * Keeps one process-wide IPayResultCallback in a static field; setCallback replaces it, and
 * getCallback returns the latest value or null if none was set.
 */
package com.fentenix.interfaces.callback;

public class CallbackUtil
{
	private static IPayResultCallback callback;

	public static IPayResultCallback getCallback()
	{
		return callback;
	}

	public static void setCallback(IPayResultCallback callback)
	{
		CallbackUtil.callback = callback;
	}

}
