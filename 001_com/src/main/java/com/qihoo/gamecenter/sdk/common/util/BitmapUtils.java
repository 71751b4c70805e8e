package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** Longest side a bitmap is decoded to when asked to fit the screen. */
	private static final int MAX_SIDE = 1280;

	/**
	 * @param fitScreen
	 *            decode a large picture sampled down so its longer side is at most 1280 pixels
	 * @return the bitmap, null if the file can't be decoded
	 */
	public static Bitmap decodeFile(String path, boolean fitScreen) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (fitScreen) {
			// The bounds pass allocates no pixels and only fills outWidth and outHeight; an
			// unreadable file leaves them at -1, so the sample stays 1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * @param fitScreen
	 *            as for decodeFile; the stream is read twice, so it is buffered and marked
	 */
	public static Bitmap decodeStream(InputStream input, boolean fitScreen) {
		if (input == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (fitScreen) {
			// Mark and buffer are both 64 KB; the bounds pass must stay within them for reset to
			// work.
			InputStream in = input.markSupported() ? input : new BufferedInputStream(input, 64 * 1024);
			try {
				in.mark(64 * 1024);
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.reset();
				options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				// The bounds pass read past the mark; the picture is not decoded.
				CommonLogger.error("BitmapUtils", "decodeStream", e);
				return null;
			}
		}
		return BitmapFactory.decodeStream(input, null, options);
	}

	/**
	 * Halves by powers of two until the long side fits: 4000x3000 tries 4000, 2000, 1000, giving 4
	 * and a 1000x750 bitmap. 2560 gives 2, since 1280 is not above the limit.
	 */
	private static int sampleSize(int width, int height) {
		int sample = 1;
		int side = Math.max(width, height);
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * @return the largest centred circle of the bitmap, null for none
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		// Shifts the source so its centre lands in the square: 200x100 gives size 100 and a shift
		// of -50 in x.
		m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
