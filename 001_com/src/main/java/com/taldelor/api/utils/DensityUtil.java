/*
 * Converts dp to pixels using the system display density, and memoises each result per dp value.
 */
package com.taldelor.api.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

public final class DensityUtil
{
	private static HashMap dpCache;
	private static float density = Resources.getSystem().getDisplayMetrics().density;
	static
	{
		dpCache = new HashMap();
	}
	
	public static int dp2px(float dpValue)
	{
		Integer value = (Integer)dpCache.get(dpValue);
		if(value == null)
		{
			// Adding 0.5 rounds to the nearest pixel: density 2.0 and 10.3 dp give 21.1, which
			// casts to 21.
			value = Integer.valueOf((int)((density * dpValue) + 0.5F));
			dpCache.put(dpValue, value);
		}
		return value.intValue();
	}
	
	public static int getDefaultTextPx(Context context, float scaledDensity)
	{
		// Uses the context's scaledDensity for 12 sp; a scaledDensity of 1.5 gives 18.
		return (int)((context.getResources().getDisplayMetrics().scaledDensity * 12F) + 0.5F);
	}
}
