package com.taldelor.api;

/**
 * Listener for TaldelorAPI.downloadRes. Both callbacks repeat its resurl and resID.
 */
public interface TaldelorProgressListener {
	public void onProgressUpdate(String appKey, String userName, String resurl, String resID, long progress, long size, byte[] arrbyte, int initPos, int length);

	public void onDownloadRes(String appKey, String userName, String resurl, String resID, int code);
}
