/*
 * Callbacks for media transfers: one reports a received media item with a result code, the other
 * delivers each data chunk with its byte range and its position out of the total.
 */
package com.taldelor.api;

public interface DownloadListener
{
    public void onMediaReceived(String peer, String mediaId, String mediaName, String imageFile, int result);

    public void onMediaChunk(String peer, String mediaId, String mediaName, String imageFile, long start, long end, byte[] data, int chunkId, int total);
}
