package com.qihoo.gamecenter.sdk.suspend.util.net.download;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.suspend.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import java.io.File;

/**
 * Downloads one image into the ImageCacheManager cache and reports the cached file to the
 * callback: check(path, url, 0) on success, check(null, url, -1) on failure.
 */
public class ImageDownloadTask implements Runnable {
	private final Context context;
	private final String url;
	private final CacheCheckCallback callback;

	public ImageDownloadTask(Context context, String url, CacheCheckCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		String saved = null;
		// Null before ImageCacheManager.init, which reports the download as failed.
		ImageCacheManager cache = ImageCacheManager.getInstance();
		if (null != cache && !TextUtils.isEmpty(url)) {
			// The download goes to a temporary file first, which saveFileFromUrl then moves to
			// its final name.
			String tmpPath = cache.getFreshFilePath(url);
			if (!TextUtils.isEmpty(tmpPath)) {
				// Blocks until the download ends, so run this off the UI thread.
				String res = HttpExecutor.newInstance(context).downloadToFile(url, tmpPath);
				SuspendLogger.log("ImageDownloadTask", "download " + url + " res: " + res);
				// A failed download deletes the temporary file, so a non-empty file means success.
				File tmp = new File(tmpPath);
				// An empty or missing file means the download failed, and the file is not moved
				// into the cache.
				if (tmp.exists() && tmp.length() > 0) {
					saved = cache.saveFileFromUrl(url);
				}
			}
		}
		if (null != callback) {
			// An empty path from saveFileFromUrl also counts as failure (-1).
			callback.check(saved, url, TextUtils.isEmpty(saved) ? -1 : 0);
		}
	}
}
