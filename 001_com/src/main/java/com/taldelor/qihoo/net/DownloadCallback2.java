/*
 * Listener that DownloadManager.download stores on a task, keyed by download uri.
 */
package com.taldelor.qihoo.net;

public interface DownloadCallback2 {
	public void onDownloaded(String file);
}
