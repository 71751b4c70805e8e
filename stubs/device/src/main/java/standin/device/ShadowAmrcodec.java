/*
 * Stand-in for 002_com's native codec library amr (com.zenlatix.codec.Amrcodec), whose load in the class's static
 * block is skipped. A frame is an AMR-NB 12.2 kbit/s frame in form: a header byte (mode 7 in bits 3-6, as the
 * players' frame size tables read it) and 31 bytes, and it keeps the 160 samples (20 ms at 8000 Hz) it is made of
 * at a coarser grain: the mean of each 8 samples, its upper 12 bits, packed two in three bytes (30 bytes, then a
 * 0). Decoding gives each mean back for its 8 samples; a frame of another mode decodes to silence. The voice change
 * (SoundTouch) hands the samples on unchanged.
 */
package standin.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zenlatix.codec.Amrcodec", isInAndroidSdk = false)
public class ShadowAmrcodec {

	private static final int SAMPLES = 160;
	private static final int GRAIN = 8;
	/**
	 * 0x3C is the header a real AMR-NB 12.2 kbit/s frame carries (frame type 7, quality bit set);
	 * only the 31 bytes after it differ from a real encoder's output.
	 */
	private static final int HEADER = 7 << 3 | 0x04;
	private static final int FRAME_BYTES = 32;

	private static final AtomicLong handles = new AtomicLong();
	/** Per encoder: the samples given that don't yet make a frame. */
	private static final Map<Long, short[]> held = new ConcurrentHashMap<Long, short[]>();

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected long encodeInit(int sampleRateInHz, int bitRate) {
		long handle = handles.incrementAndGet();
		held.put(handle, new short[0]);
		return handle;
	}

	@Implementation
	protected long decodeInit() {
		return handles.incrementAndGet();
	}

	/** Encodes the samples from freeLen on, after those held; returns {frames, bytes written to tempArr}. */
	@Implementation
	protected short[] amrEncode(short[] recBufArr, int freeLen, byte[] tempArr, int samplePerFrame, int sizePerFrame,
			int dtx, long handle) {
		short[] before = held.containsKey(handle) ? held.get(handle) : new short[0];
		short[] pcm = new short[before.length + recBufArr.length - freeLen];
		System.arraycopy(before, 0, pcm, 0, before.length);
		System.arraycopy(recBufArr, freeLen, pcm, before.length, recBufArr.length - freeLen);
		int frames = 0;
		int at = 0;
		for (; pcm.length - frames * SAMPLES >= SAMPLES && at + FRAME_BYTES <= tempArr.length; frames++) {
			tempArr[at++] = (byte) HEADER;
			for (int i = 0; i < SAMPLES / GRAIN; i += 2) {
				int a = mean(pcm, frames * SAMPLES + i * GRAIN);
				int b = mean(pcm, frames * SAMPLES + (i + 1) * GRAIN);
				tempArr[at++] = (byte) (a >> 4);
				tempArr[at++] = (byte) ((a & 0xf) << 4 | (b >> 8 & 0xf));
				tempArr[at++] = (byte) b;
			}
			tempArr[at++] = 0;
		}
		if (held.containsKey(handle)) {
			short[] rest = new short[pcm.length - frames * SAMPLES];
			System.arraycopy(pcm, frames * SAMPLES, rest, 0, rest.length);
			held.put(handle, rest);
		}
		return new short[] { (short) frames, (short) at };
	}

	/** The upper 12 bits of the mean of GRAIN samples, as an unsigned 12-bit field. */
	private static int mean(short[] pcm, int from) {
		int sum = 0;
		for (int i = from; i < from + GRAIN; i++) {
			sum += pcm[i];
		}
		return (sum / GRAIN) >> 4 & 0xfff;
	}

	/** Decodes the frame in tempArr into playBufArr from index on; returns the samples written. */
	@Implementation
	protected int amrDecode(byte[] tempArr, short[] playBufArr, int index, int playBufArrSize, int decMode, long handle) {
		boolean ours = tempArr.length >= FRAME_BYTES && (tempArr[0] & 0xff) == HEADER;
		int written = 0;
		for (int i = 0; i < SAMPLES && index + i < Math.min(playBufArrSize, playBufArr.length); i++, written++) {
			int value = 0;
			if (ours) {
				int group = 1 + i / GRAIN / 2 * 3;
				int field = i / GRAIN % 2 == 0 ? (tempArr[group] & 0xff) << 4 | (tempArr[group + 1] & 0xff) >> 4
						: (tempArr[group + 1] & 0xf) << 8 | (tempArr[group + 2] & 0xff);
				value = field << 20 >> 16; // sign-extended, back to 16 bits
			}
			playBufArr[index + i] = (short) value;
		}
		return written;
	}

	@Implementation
	protected int encodeExit(long handle) {
		held.remove(handle);
		return 0;
	}

	@Implementation
	protected int decodeExit(long handle) {
		return 0;
	}

	@Implementation
	protected void disableSoundTouch(long handle) {
	}

	@Implementation
	protected void enableSoundTouch(int type, float params, long handle) {
	}
}
