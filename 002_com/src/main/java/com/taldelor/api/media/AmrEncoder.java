package com.taldelor.api.media;

import com.zenlatix.codec.Amrcodec;

/**
 * AMR-NB encoder on the native amr codec, 8000 Hz at 12.2 kbit/s, with the codec's SoundTouch
 * voice change applied when configured.
 */
final class AmrEncoder {

	/**
	 * 12.2 kbit/s is AMR-NB's highest mode. At 8000 Hz, one 20 ms frame is 160 samples.
	 */
	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 12200;

	private long handle;

	final synchronized void start() {
		// A repeated start keeps the first handle instead of opening a second.
		if (handle == 0) {
			handle = Amrcodec.getInstance().encodeInit(SAMPLE_RATE, BIT_RATE);
		}
	}

	/**
	 * type 0 turns the voice change off; any other type is the SoundTouch effect, with value as
	 * its parameter.
	 */
	final synchronized void configure(int type, float value) {
		if (type == 0) {
			Amrcodec.getInstance().disableSoundTouch(handle);
		} else {
			Amrcodec.getInstance().enableSoundTouch(type, value, handle);
		}
	}

	/**
	 * Encodes pcm into out. The result holds the number of frames encoded at [0] and the number
	 * of bytes written to out at [1]; [0] is 0 while too few samples are buffered for a frame.
	 */
	final synchronized short[] encode(short[] pcm, int freeLen, byte[] out, int samplesPerFrame, int sizePerFrame,
			int dtx) {
		return Amrcodec.getInstance().amrEncode(pcm, freeLen, out, samplesPerFrame, sizePerFrame, dtx, handle);
	}

	final synchronized void release() {
		if (handle != 0) {
			Amrcodec.getInstance().encodeExit(handle);
			// Zeroing the handle makes a second release do nothing and lets start open a new one.
			handle = 0;
		}
	}
}
