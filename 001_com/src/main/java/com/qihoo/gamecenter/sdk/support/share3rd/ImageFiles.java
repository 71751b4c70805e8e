package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享用图片文件的校验与压缩，以及默认的分享文字
 */
public class ImageFiles {

	/** 分享图片文件的最大长度，5M */
	private static final long MAX_FILE_LENGTH = 5L * 1024 * 1024;

	/** 分享图片的最大尺寸，1280x720 (either orientation) */
	private static final int MAX_LONG_SIDE = 1280;
	/**
	 * The sides are compared after sorting, so 1280x720 and 720x1280 both pass, while 1280x800
	 * fails on its short side.
	 */
	private static final int MAX_SHORT_SIDE = 720;

	/** 文件不超过此长度时可以直接解码 */
	private static final long DIRECT_LOAD_LENGTH = 100L * 1024;

	/**
	 * 文件名是否为jpg、png、gif格式
	 */
	public static boolean isSupportedFormat(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// Only the file name is checked, not the content. Lowercasing lets ".JPG" pass.
		String name = path.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif");
	}

	public static boolean exists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * 文件非空且不超过5M
	 */
	public static boolean isValidLength(String path) {
		if (!exists(path)) {
			return false;
		}
		long length = new File(path).length();
		// An empty file fails, as does one over 5,242,880 bytes.
		return length > 0 && length <= MAX_FILE_LENGTH;
	}

	/**
	 * 图片可以解码，且不超过1280x720（横竖均可）
	 */
	public static boolean isValidDimension(String path) {
		BitmapFactory.Options opt = readBounds(path);
		// A file BitmapFactory cannot decode reports no positive size, so it fails here.
		if (null == opt || opt.outWidth <= 0 || opt.outHeight <= 0) {
			return false;
		}
		int longSide = Math.max(opt.outWidth, opt.outHeight);
		int shortSide = Math.min(opt.outWidth, opt.outHeight);
		return longSide <= MAX_LONG_SIDE && shortSide <= MAX_SHORT_SIDE;
	}

	/**
	 * 文件存在且名称合法
	 */
	public static boolean isValidImageFile(String path) {
		// This checks neither file length nor image size.
		return isSupportedFormat(path) && exists(path);
	}

	/**
	 * 文件足够小，不必压缩即可解码
	 */
	public static boolean canLoadDirectly(String path) {
		// The limit is 102,400 bytes. A missing file returns false.
		return exists(path) && new File(path).length() <= DIRECT_LOAD_LENGTH;
	}

	/**
	 * 按采样率解码，使解码后的位图约不大于maxBytes，再按需压缩
	 *
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap loadCompressedBitmap(String path, long maxBytes) {
		BitmapFactory.Options opt = readBounds(path);
		if (null == opt || opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		// The sample size halves both sides until the decoded ARGB size (4 bytes a pixel) is at
		// most 4 times the target; compressBitmap brings the encoded size the rest of the way.
		int sample = 1;
		long pixels = (long) opt.outWidth * opt.outHeight;
		// Example: 4000x3000 is 12,000,000 pixels; with maxBytes 1,000,000 the sample goes 1, 2, 4
		// and stops at 750,000, so the image decodes at 1000x750. The sample never exceeds 64.
		while (pixels / ((long) sample * sample) > maxBytes && sample < 64) {
			sample *= 2;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, decode);
		if (null == bmp) {
			return null;
		}
		Bitmap ret = compressBitmap(bmp, maxBytes);
		// compressBitmap returns the same bitmap when it is already small enough. The decoded
		// bitmap is recycled only when a smaller copy replaced it.
		if (ret != bmp) {
			bmp.recycle();
		}
		return ret;
	}

	/**
	 * 缩小位图，直到PNG编码后不超过maxBytes
	 *
	 * @return the given bitmap when it is small enough, otherwise a new smaller one; the given
	 *         bitmap is not recycled
	 */
	public static Bitmap compressBitmap(Bitmap bmp, long maxBytes) {
		if (null == bmp) {
			return null;
		}
		Bitmap current = bmp;
		// Each pass encodes the whole bitmap as PNG once. The loop also stops when a side reaches
		// 1 pixel, so the result can still exceed maxBytes. Example: 1000x750, then 700x525, then
		// 490x367.
		while (encodedLength(current) > maxBytes && current.getWidth() > 1 && current.getHeight() > 1) {
			// Each step scales both sides by 0.7, roughly halving the pixel count.
			int w = Math.max(1, (int) (current.getWidth() * 0.7f));
			int h = Math.max(1, (int) (current.getHeight() * 0.7f));
			Bitmap smaller = Bitmap.createScaledBitmap(current, w, h, true);
			// Intermediate copies are recycled, but the caller's bitmap never is.
			if (current != bmp) {
				current.recycle();
			}
			current = smaller;
		}
		return current;
	}

	/**
	 * 默认分享描述：应用名称
	 */
	public static String getDefaultDesc(Context context) {
		String label = getAppLabel(context);
		// Returns "" instead of null when the label cannot be read, so callers always get a
		// string.
		return TextUtils.isEmpty(label) ? "" : label;
	}

	/**
	 * 默认分享标题：应用名称
	 */
	public static String getDefaultTitle(Context context) {
		String label = getAppLabel(context);
		return TextUtils.isEmpty(label) ? "" : label;
	}

	private static String getAppLabel(Context context) {
		if (null == context) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			CharSequence label = pm.getApplicationLabel(info);
			return null == label ? null : label.toString();
		} catch (Throwable e) {
			SupportLogger.error("ImageFiles", "get app label error!", e);
		}
		return null;
	}

	private static BitmapFactory.Options readBounds(String path) {
		if (!exists(path)) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		return opt;
	}

	private static long encodedLength(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the length.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.size();
	}
}
