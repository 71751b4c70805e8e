/*
 * Callbacks for the start, progress in milliseconds and end of a playback.
 */
package com.taldelor.api.media;

public interface PlayListener {
	void onStart();
	void onProgress(float millisecond);
	void onEnd();
}
