package com.taldelor.api;

/**
 * Listener given to TaldelorAPI.startPlayStream along with the stream to play.
 */
public interface TaldelorStreamPlayListener {
	
	/**
	 * 开始播放
	 */
	public void onPlayStart();
	
	/**
	 * 停止播放
	 */
	public void onPlayStop();
	
	public void onPlaying(float progress);
}
