package com.taldelor.api.media;

/**
 * One frame of decoded audio on its way to a track: size samples from offset. A frame with null
 * samples marks the end of a voice session's queue. info is the session the frame is played for.
 */
final class AudioFrame {

	/**
	 * Only samples from offset to offset + size belong to this frame.
	 */
	final short[] samples;
	final int offset;
	final int size;
	/**
	 * Not final, because the session is attached after the frame is built.
	 */
	PlayCenter.VoiceSession info;

	AudioFrame(short[] samples, int offset, int size) {
		this.samples = samples;
		this.offset = offset;
		this.size = size;
	}
}
