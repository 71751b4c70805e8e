package com.taldelor.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails travel inside a message, so they are kept at most MAX_THUMBNAIL_BYTES long.
 */
public final class ImageUtils {

	private static final int MAX_THUMBNAIL_BYTES = 6000;

	private ImageUtils() {
	}

	/**
	 * Returns the thumbnail as it is when it fits, an empty array for a missing one, and otherwise
	 * recompresses it as JPEG, lowering the quality and then halving the size until it fits.
	 * Bytes that do not decode as an image give an empty array.
	 */
	public static byte[] makeThumbnail(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		// Data that already fits is returned itself, not a copy, and is never decoded.
		if (data.length <= MAX_THUMBNAIL_BYTES) {
			return data;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return new byte[0];
		}
		byte[] result = compress(bitmap, 80);
		// The qualities tried are 80, then 60, 40 and 20; the loop stops at the first result that
		// fits.
		for (int quality = 60; result.length > MAX_THUMBNAIL_BYTES && quality >= 20; quality -= 20) {
			result = compress(bitmap, quality);
		}
		// Each pass halves both sides at quality 20, e.g. 800x600 becomes 400x300; once a side is
		// 1 pixel the last result is returned even if it is still too long.
		while (result.length > MAX_THUMBNAIL_BYTES && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
			// createScaledBitmap can hand back the same bitmap, which must not be recycled while
			// it is still in use.
			if (smaller != bitmap) {
				bitmap.recycle();
			}
			bitmap = smaller;
			result = compress(bitmap, 20);
		}
		bitmap.recycle();
		return result;
	}

	private static byte[] compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
