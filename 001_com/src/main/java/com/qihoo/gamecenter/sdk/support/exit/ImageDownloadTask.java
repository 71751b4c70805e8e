/*
 * Downloads a file on a background thread and logs the outcome. doInBackground copies its
 * arguments into a String array for download, which reads the URL and the save path as the first
 * two arguments and returns the downloader's result. onPostExecute then passes that string to the
 * logger on the UI thread.
 */
package com.qihoo.gamecenter.sdk.support.exit;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public final class ImageDownloadTask extends AsyncTask {

    private HttpExecutor downloader;

	public ImageDownloadTask(Context ctx) {
		downloader = HttpExecutor.newInstance(ctx);
	}

	protected String download(String... params) {

		String url = DisplayUtil.getArg(0, params);
		String savePath = DisplayUtil.getArg(1, params);
		// If either argument is empty, no request is made and this message is returned and logged
		// in place of a file name.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			return "Url or savePath is null";
		}

		String filename = downloader.downloadToFile(url, savePath);

		return filename;
	}

	protected void logResult(String result) {
		SupportLogger.info("GCDownLoadImageTask", result);
	}

    @Override
    protected void onPostExecute(Object o) {
        logResult((String) o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return download(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }
}
