package com.taldelor.qihoo.net;

import com.taldelor.api.net.http.NameValuePair2;

/**
 * Callbacks for the start and stop of each clip; the item carries id and path.
 */
public interface PlaybackListener {
	
	/**
	 * 开始播放位于指定路径的音频文件
	 * @param item
	 */
	void onStart(NameValuePair2 item);
	
	
	/**
	 * 停止播放位于指定路径的音频文件
	 * @param item
	 */
	void onStop(NameValuePair2 item);
}
