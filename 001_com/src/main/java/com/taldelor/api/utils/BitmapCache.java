/*
 * Maps string keys to bitmaps through soft references, so the garbage collector can reclaim cached
 * bitmaps under memory pressure.
 */
package com.taldelor.api.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class BitmapCache 
{
	private HashMap cache = new HashMap();

	public final synchronized void put(String key, Bitmap bitmap) 
	{
		cache.put(key, new SoftReference(bitmap));
	}
	
	/**
	 * Returns null both for unknown keys and for entries whose bitmap has been cleared.
	 */
	public final Bitmap get(String key) 
	{
		Object object = cache.get(key);
		Bitmap bitmap = null;
		if(object != null)
		{
			SoftReference softRef = (SoftReference)object;
			if(softRef != null && softRef.get() != null)
			{
				bitmap = (Bitmap)softRef.get();
			}
		}
		return bitmap;
	}
}
