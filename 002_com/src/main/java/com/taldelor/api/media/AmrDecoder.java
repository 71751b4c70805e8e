package com.taldelor.api.media;

import com.zenlatix.codec.Amrcodec;

/**
 * AMR-NB decoder on the native amr codec.
 */
final class AmrDecoder implements AudioDecoder {

	private long handle;

	@Override
	public final synchronized void init() {
		// A repeated init keeps the first handle instead of opening a second.
		if (handle == 0) {
			handle = Amrcodec.getInstance().decodeInit();
		}
	}

	@Override
	public final synchronized int decode(byte[] data, short[] samples, int mode) {
		// Decodes into the whole samples array from index 0.
		return Amrcodec.getInstance().amrDecode(data, samples, 0, samples.length, mode, handle);
	}

	@Override
	public final synchronized void release() {
		if (handle != 0) {
			Amrcodec.getInstance().decodeExit(handle);
			// Zeroing the handle makes a second release do nothing and lets init open a new one.
			handle = 0;
		}
	}
}
