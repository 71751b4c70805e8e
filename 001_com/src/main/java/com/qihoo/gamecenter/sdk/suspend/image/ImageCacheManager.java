package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.image.file.BaseFileCache;

/**
 * File cache of the floating helper's downloaded images, one file per url.
 */
public class ImageCacheManager extends BaseFileCache {

	private static ImageCacheManager instance = null;

	/**
	 * Creates the cache once; creating it trims the cache directory, so call it off the UI thread.
	 */
	public static synchronized void init(Context context) {
		// Only the first call with a non-null context creates the cache; later calls change
		// nothing.
		if (null == instance && null != context) {
			// The application context keeps the singleton from holding an activity.
			instance = new ImageCacheManager(context.getApplicationContext());
		}
	}

	/**
	 * The cache made by init, or null before init.
	 */
	public static ImageCacheManager getInstance() {
		// Not synchronized.
		return instance;
	}

	private ImageCacheManager(Context context) {
		super(context);
	}

	@Override
	protected String getSubDir() {
		return "floatimages";
	}

	@Override
	protected int getMaxSizeMb() {
		// The limit, in MB, that the base class trims the directory to.
		return 10;
	}

	/**
	 * Decodes the cached file of the url, or returns null when there is none or it cannot be
	 * decoded.
	 */
	public Bitmap get(String url) {
		String path = getExistingFile(url);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			// Returns null for a file that cannot be decoded.
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
