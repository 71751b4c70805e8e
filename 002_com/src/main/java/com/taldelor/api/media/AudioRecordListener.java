package com.taldelor.api.media;

/**
 * The elapsedMs passed to onData is the length of that chunk only, 20 ms per encoded frame, not
 * the running total.
 */
public interface AudioRecordListener {
	/**
	 * 开始录音时的回调
	 * 
	 * @param audioRecorder
	 */
	void onStart(AudioRecorder audioRecorder);

	/**
	 * 实时转码数据的回调
	 * 
	 * @param audioRecorder
	 * @param bytes
	 * @param offset
	 * @param size 
	 * @param elapsedMs
	 */
	void onData(AudioRecorder audioRecorder, byte[] bytes, int offset,
		      int size, long elapsedMs);

	/**
	 * 录音完毕的回调
	 * 
	 * @param audioRecorder
	 * @param exeption
	 */
	void onStop(AudioRecorder audioRecorder, Exception exeption);
}
