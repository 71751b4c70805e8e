/*
 * Callback for finished setup with its two rooms, per-message progress, a reported duration and a
 * stop.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.RoomInfo;

public interface ResultCallback {
	public void onFinished(boolean success, String message,RoomInfo userRoom,RoomInfo worldRoom);
	public void onProgress(ChatMessage msg,int progress);
	public void onDuration(Long duration);
	public void onStop();
}
