package com.taldelor.api.media;

/**
 * Decodes compressed voice frames to 16-bit PCM. init must come before decode, and release frees
 * the decoder when done.
 */
interface AudioDecoder {

	void init();

	/**
	 * Decodes the frame in data into samples, which must hold a whole frame (160 samples for
	 * AMR-NB). mode is handed to the codec as its decoding mode. Returns the codec's result.
	 */
	int decode(byte[] data, short[] samples, int mode);

	/**
	 * After release, init must run again before the next decode.
	 */
	void release();
}
