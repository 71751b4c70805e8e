package com.taldelor.api.media;

/**
 * Voice change applied while recording. tempo selects the codec's SoundTouch effect, 0 being
 * none, and pitch is the effect's parameter in semitones.
 */
public enum WhineMode {
	/** 原声 */
	DEFAULT(0, 0f),
	/** 低沉 */
	LOW(1, -4f),
	/** 尖细 */
	HIGH(1, 6f);

	/**
	 * tempo 0 turns the effect off, so DEFAULT's pitch is ignored. LOW lowers by four semitones
	 * and HIGH raises by six.
	 */
	private final int tempo;
	private final float pitch;

	private WhineMode(int tempo, float pitch) {
		this.tempo = tempo;
		this.pitch = pitch;
	}

	public final int getTempo() {
		return tempo;
	}

	public final float getPitch() {
		return pitch;
	}
}
