package com.taldelor.api;

/**
 * 消息中媒体的状态
 * 
 *
 */
public enum TaldelorMediaStatus {
	/** 默认状态 */
	MEDIA_STATUS_DEFAULT,
	/** 正在下载 */
	MEDIA_STATUS_DOWNLOADING,
	/**
	 * 该媒体已下载
	 */
	MEDIA_STATUS_DOWNLOADED,
	/** 该媒体下载失败 */
	MEDIA_STATUS_DOWNLOAD_FAILED
}
