package com.qihoo.gamecenter.sdk.common.drawable;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by key, up to a total size in bytes; the least recently used go first.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	/**
	 * @param maxBytes
	 *            total size of the bitmaps kept
	 */
	public BitmapCache(int maxBytes) {
		// LruCache rejects a maximum of 0 or less, so at least 1 is passed.
		super(Math.max(1, maxBytes));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Example: 400-byte rows times 50 rows count 20000 bytes.
		return value.getRowBytes() * value.getHeight();
	}
}
