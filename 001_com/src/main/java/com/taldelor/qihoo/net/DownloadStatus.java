/*
 * States DownloadManager keeps per uri; a file found on disk counts as COMPLETED.
 */
package com.taldelor.qihoo.net;

public enum DownloadStatus {
	WAIT,
	DOWNLOADING,
	FAILED,
	COMPLETED
}
