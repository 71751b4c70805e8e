/*
 * Plays one byte stream of framed audio on a background thread: run reads a header byte and the
 * frame body it selects, decodes it to 160 PCM samples and writes them to an 8 kHz music-stream
 * AudioTrack, reporting progress in milliseconds to the listener. play starts the thread once, and
 * stop sets a flag, stops the track and joins. When run ends it releases the decoder and track,
 * calls onEnd, closes the stream and clears the static instance, so the next getInstance builds a
 * new player and thread.
 */
package com.taldelor.api.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.taldelor.api.utils.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamPlayer implements Runnable {
	private static String tag = StreamPlayer.class.getSimpleName();
	private static StreamPlayer instance;
	private InputStream inputStream;
	private AudioTrack audioTrack;
	private PlayListener listener;
	private boolean stopRequested = false;
	private Object attachment;
	private boolean started = false;
	private Thread thread;
	private boolean muted = false;

	private StreamPlayer() {
	}

	/**
	 * The thread is created with the instance but started only by play.
	 */
	public synchronized static StreamPlayer getInstance() {
		if (instance == null) {
			instance = new StreamPlayer();
			instance.thread = new Thread(instance);
		}

		return instance;
	}

	/**
	 * Null is ignored; once started, a later call only stores the new stream in the field.
	 */
	public synchronized final void play(InputStream is) {
		if (is == null) {
			return;
		}

		inputStream = is;

		if (started)
			return;

		started = true;
		audioTrack = createAudioTrack();
		setMuted(muted);
		thread.start();
	}

	private synchronized void setMuted(boolean muted) {
		this.muted = muted;
		if (audioTrack != null) {
			if (this.muted)
				audioTrack.setStereoVolume(0.0f, 0.0f);
			else
				audioTrack.setStereoVolume(1.0f, 1.0f);
		}
	}

	/**
	 * The join runs outside the monitor and waits until run's finally block has released the track
	 * and called onEnd.
	 */
	public final void stop() {
		synchronized (this) {
			if (!started)
				return;

			stopRequested = true;
			try {
				if (audioTrack != null)
					audioTrack.stop();
			} catch (Exception e) {
			}
		}
		
		try {
			if (thread != null)
				thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static AudioTrack createAudioTrack() {
		int bufferSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize << 2,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(1.0f, 1.0f);
		Log.d(tag, "buffer size : " + bufferSize);

		return audioTrack;
	}

	@Override
	public void run() {
		int[] FRAME_SIZE_38 = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0,
				0, 0, 0 };

		AudioDecoder decoder = new AmrDecoder();
		decoder.init();
		byte[] buffer = new byte[1024];
		DataInputStream stream = new DataInputStream(inputStream);
		int frames = 0;
		try {
			if (listener != null)
				listener.onStart();

			audioTrack.play();

			while (!stopRequested) {
				try {
					// The header byte is read first, then as many body bytes as its bits 3 to 6
					// select, such as 31 for type 7; end of stream at either read leaves the loop
					// for the drain below.
					stream.readFully(buffer, 0, 1);
					stream.readFully(buffer, 1,
							FRAME_SIZE_38[(buffer[0] >> 3) & 0xf]);
				} catch (EOFException e) {
					e.printStackTrace();
					break;
				}

				short[] samples = new short[160];
				decoder.decode(buffer, samples, 1);
				frames++;

				int written = 0;
				int size = samples.length - written;
				// Progress is the head position over the sample rate times 1000: 4000 played
				// samples at 8000 Hz report 500 ms.
				do {
					written += audioTrack.write(samples, written, size - written);
					
					if (stopRequested)
						break;

					AudioEncoder2 encoder = AudioRecorder.encoder;
					if (encoder != null)
						encoder.stop();

					float now = (float) audioTrack.getPlaybackHeadPosition()
								/ audioTrack.getPlaybackRate();
					
					if (listener != null) {
						listener.onProgress(now * 1000);
					}
				} while (written != size);
			}

			// wait until the written frames are played or the head stops moving
			audioTrack.flush();
			float last = -1;
			int last_not_move_count = 10;
			while (true) {
				if (stopRequested || last_not_move_count <= 0)
					break;

				float now = (float) audioTrack.getPlaybackHeadPosition()
						/ audioTrack.getPlaybackRate();

				// The counter is not reset when the head moves, so ten unchanged readings in all,
				// about a second at 100 ms each, end the wait.
				if (last == now)
					-- last_not_move_count;
				else
					last = now;

				if (listener != null)
					listener.onProgress(now * 1000);

				Thread.sleep(100);
					
				Log.d(tag, "total frames " + frames * 20 + ",  "
						+ now);
				// Each frame is 160 samples at 8 kHz, or 20 ms, so after 50 frames the wait ends
				// once 1000 ms have played.
				if (frames * 20 <= now * 1000)
					break;

			}
		} catch (Exception e) {
			// ignore
		} finally {
			decoder.release();
			
			try {
				if (audioTrack != null) {
					audioTrack.release();
					audioTrack = null;
				}
			} catch (Exception e1) {
				// ignore
			}

			// onEnd fires after every exit path, whether end of stream, stop or an exception
			// swallowed above.
			if (listener != null)
				listener.onEnd();

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			
			instance = null;
		}
	}

	public final void setListener(PlayListener listener) {
		this.listener = listener;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private Object getAttachment() {
		return attachment;
	}

	private void setAttachment(Object tag) {
		this.attachment = tag;
	}
}
