package com.taldelor.api.media;

import android.media.AudioTrack;

import java.util.LinkedList;

/**
 * Reuses the play center's audio tracks: creating a track is slow, and each voice session playing
 * at the same time needs its own. At most MAX_IDLE returned tracks are kept; the rest are
 * released.
 */
final class AudioTrackPool {

	private static final int MAX_IDLE = 4;

	private static AudioTrackPool instance;

	private final LinkedList<AudioTrack> idle = new LinkedList<AudioTrack>();

	private AudioTrackPool() {
	}

	static synchronized AudioTrackPool getInstance() {
		if (instance == null) {
			instance = new AudioTrackPool();
		}
		return instance;
	}

	/**
	 * An idle track when there is one, otherwise a new track from the play center.
	 */
	final AudioTrack borrowTrack() {
		// The lock is held only to take from the list; a new track is created outside it.
		synchronized (idle) {
			if (!idle.isEmpty()) {
				return idle.removeFirst();
			}
		}
		return PlayCenter.getInstance().createAudioTrack();
	}

	/**
	 * Stops the track and keeps it for reuse. A null track is ignored.
	 */
	final void returnTrack(AudioTrack track) {
		if (track == null) {
			return;
		}
		// Pausing and flushing drop queued audio, so the next borrower does not play the previous
		// session's sound. A failure here is only logged.
		try {
			track.pause();
			track.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (idle) {
			// Once MAX_IDLE tracks, 4, are waiting, a returned track is released instead of kept.
			if (idle.size() < MAX_IDLE && !idle.contains(track)) {
				idle.addLast(track);
				return;
			}
		}
		track.release();
	}
}
