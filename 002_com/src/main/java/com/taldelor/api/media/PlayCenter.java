/*
 * Plays incoming voice messages on one background thread, which pulls decoded frames from one
 * queue per VoiceSession and writes each to that session's pooled AudioTrack. Callers open a
 * session with startSession and feed raw bytes through onVoiceData, which splits them into frames,
 * decodes each to 160 samples and queues it. stopSession and stopByPrefix append an end marker, a
 * frame with null samples; when playLoop reaches it, it drops the queue, returns the track and
 * posts onVoiceMessageEnd. stopAll clears everything at once. Every call that changes the queues
 * notifies lock so a waiting loop wakes, and with streamType STREAM_SYSTEM the first active
 * session swaps the music and system volumes and the last one restores them.
 */
package com.taldelor.api.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.taldelor.api.Taldelor;
import com.taldelor.api.TaldelorChatListener;
import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息声音播放引擎
 * 
 */
public final class PlayCenter extends Thread {
	/** 当前正在播放的音频会话 **/
	private Map<String, VoiceSession> sessions = new HashMap<String, VoiceSession>();

	/** 每个当前正在播放的会话对应的语音数据缓存队列 **/
	private Map<VoiceSession, LinkedBlockingQueue<AudioFrame>> queues = new HashMap<VoiceSession, LinkedBlockingQueue<AudioFrame>>();

	/** 解码器 **/
	private AudioDecoder decoder;

	/** 当前的Android context **/
	private AbsContext context;

	/** 当前播放中是否有声音被静音了 **/
	private boolean muted;

	/**
	 * Set by setPaused; like muted and ducked, while true the play loop still dequeues frames but
	 * skips writing them, so that audio is dropped rather than delayed.
	 */
	private boolean paused;
	
	/** 当前播放中是否有声音被避让了 **/
	private boolean ducked;

	/** AMR各帧类型对应的帧长度 **/
	private int[] frameSizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5,
			0, 0, 0, 0 };

	/** 用户播放消息时的声音类型 **/
	private int streamType;

	/** 消息播放引擎单例 **/
	private static final PlayCenter instance;

	/** 当前设置项 **/
	private AbsBundle bundle;

	/** 播放线程等待与唤醒用的锁 **/
	private Object lock;

	/** 播放前保存的音量 **/
	public static int savedMusicVolume = -1;

	/**
	 * Saved together with savedMusicVolume; both stay -1 until the first STREAM_SYSTEM session
	 * starts, and are written back when activeCount falls back to zero or stopAll finds it above
	 * zero.
	 */
	public static int savedRingVolume = -1;

	/**
	 * Counts sessions started while streamType is STREAM_SYSTEM; the step from 0 to 1 saves and
	 * swaps volumes, the step back to 0 restores them, and each update runs inside synchronized
	 * (activeCount) so the check and the volume calls act as one step.
	 */
	public static AtomicInteger activeCount = new AtomicInteger();

	/**
	 * Set by stopAll and cleared by startSession; while set, onVoiceData discards incoming bytes.
	 */
	private boolean stopped;

	static {
		// Creating the singleton does not start the thread; nothing plays until start() runs
		// playLoop.
		instance = new PlayCenter();
	}

	/**
	 * 当前消息播放引擎的私有构造器
	 */
	private PlayCenter() {
		super("playcenter");

		// Used only for wait and notify between playLoop and the methods that feed or stop
		// sessions.
		lock = new Object();
		// One decoder serves every session's data in onVoiceData and is initialised once here.
		decoder = new AmrDecoder();
		decoder.init();
	}

	public static PlayCenter getInstance() {
		return instance;
	}

	/**
	 * Ends all sessions at once: each track goes back to the pool, its traffic is logged and
	 * onVoiceMessageEnd is posted, then the queues are cleared without end markers so playLoop
	 * finds nothing left. Volumes are restored if any STREAM_SYSTEM session was counted, and
	 * stopped makes onVoiceData drop data until the next startSession.
	 */
	public final void stopAll() {
		synchronized (sessions) {
			synchronized (queues) {
				for (final VoiceSession session : queues.keySet()) {
					Log.d("", "stop play " + session);
					AudioTrackPool.getInstance().returnTrack(session.track);
					session.track = null;
					Log.f("消息日志", "收到语音 , 发送者 = "
							+ new TaldelorUser(session.senderName) + " , 消息对象 = "
							+ session.target + " , 流量 = "
							+ session.bytesReceived + " bytes");
					session.handler.postAbs(new Runnable() {
						@Override
						public final void run() {
							for (TaldelorChatListener listener : session.listeners) {
								try {
									listener.onVoiceMessageEnd(session.chatId,
											session.senderName, session.sender,
											session.target);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				synchronized (activeCount) {
					if (activeCount.getAndSet(0) > 0) {
						AbsContext app = Taldelor.getInstance()
								.getApplicationContext();
						AudioManager audioManager = (AudioManager) (app
								.getContext()
								.getSystemService(Context.AUDIO_SERVICE));
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								savedMusicVolume,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
								savedRingVolume,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
				}

				stopped = true;
				sessions.clear();
				queues.clear();
			}
		}

		// Wakes playLoop so it sees the empty queues and goes back to waiting.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Read by playLoop before each write; while true, dequeued frames are discarded unplayed.
	 */
	public final void setDucked(boolean ducked) {
		this.ducked = ducked;
	}
	
	/**
	 * Registers the session under messageKey and gives it a queue, reusing the existing queue of
	 * any equal session. Only the queue head is checked: an end marker there, left by a stop that
	 * playLoop has not consumed yet, is removed so the same playback continues with no start
	 * callback or volume change; otherwise this counts as a new start. The session's handler and
	 * listeners are used here, so both must be set before the call.
	 */
	public final void startSession(String messageKey, VoiceSession session) {
		synchronized (sessions) {
			synchronized (queues) {
				// Cleared under queues, the lock onVoiceData reads it under.
				stopped = false;
			}

			sessions.put(messageKey, session);
		}

		synchronized (queues) {
			LinkedBlockingQueue<AudioFrame> queue = queues.get(session);
			if (queue == null) {
				queue = new LinkedBlockingQueue<AudioFrame>();
			}

			queues.put(session, queue);

			synchronized (queue) {
				if (queue.peek() == null || queue.peek().samples != null) {
					if (streamType == AudioManager.STREAM_SYSTEM) {
						synchronized (activeCount) {
							// Only the first concurrent STREAM_SYSTEM session saves the music and
							// system volumes, silences music and raises the system stream to its
							// maximum; later sessions only increment the count.
							if (activeCount.getAndIncrement() == 0) {
								AbsContext app = Taldelor.getInstance()
										.getApplicationContext();
								AudioManager audioManager = (AudioManager) (app
										.getContext()
										.getSystemService(Context.AUDIO_SERVICE));

								savedMusicVolume = audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC);
								savedRingVolume = audioManager
										.getStreamVolume(AudioManager.STREAM_SYSTEM);
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, 0,
										AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
								audioManager.setStreamVolume(
										AudioManager.STREAM_SYSTEM,
										audioManager
												.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
										AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}
					}

					Log.d("", "start play " + session + " "
							+ session.listeners.size());
					// Listeners run on the session's handler, not this thread, and an exception
					// from one does not stop the rest.
					session.handler.postAbs(new Runnable() {
						@Override
						public final void run() {
							for (TaldelorChatListener listener : session.listeners) {
								try {
									listener.onReceiveVoiceMessage(
											session.chatId, session.senderName,
											session.sender, session.target);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

				} else {
					queue.poll(); // drop the leftover end marker
				}
			}
		}

		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Removes the key, so later data for it is ignored, returns the track and queues an end marker
	 * behind any frames already queued. Those frames still play, since playLoop borrows a new
	 * track for them, and the session ends when the marker is reached. An unknown key returns with
	 * no effect.
	 */
	public final void stopSession(String messageKey) {
		VoiceSession session = null;
		synchronized (sessions) {
			synchronized (queues) {
				session = sessions.remove(messageKey);
				if (session == null)
					return;
			}
		}

		AudioTrackPool.getInstance().returnTrack(session.track);
		session.track = null;

		Log.f("消息日志", "收到语音 , 发送者 = " + new TaldelorUser(session.senderName)
				+ " , 消息对象 = " + session.target + " , 流量 = "
				+ session.bytesReceived + " bytes");

		synchronized (queues) {
			LinkedBlockingQueue<AudioFrame> queue = queues.get(session);
			if (queue != null) {
				try {
					// The queue is created without a capacity, so put does not block here.
					queue.put(new AudioFrame(null, 0, 0));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Stops every session whose key starts with prefix; an empty prefix matches all keys. Unlike
	 * stopSession, queued frames are cleared before the end marker goes in, so playback ends at
	 * the next loop pass without the leftovers, while the end callback and volume restore still
	 * come from playLoop.
	 */
	public final void stopByPrefix(String prefix) {
		ArrayList<VoiceSession> toBeStopped = new ArrayList<VoiceSession>();

		synchronized (sessions) {
			synchronized (queues) {
				Iterator<String> keys = sessions.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (key.startsWith(prefix)) {
						VoiceSession session = sessions.get(key);
						// Removing through the iterator keeps the walk over the key set valid.
						keys.remove();

						if (session != null)
							toBeStopped.add(session);
					}
				}

				for (VoiceSession session : toBeStopped) {
					LinkedBlockingQueue<AudioFrame> queue = queues.get(session);

					AudioTrackPool.getInstance().returnTrack(session.track);
					session.track = null;

					if (queue != null) {
						queue.clear();
						try {
							queue.put(new AudioFrame(null, 0, 0));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.d("", "found some voice, clear queue");
					}
				}
			}
		}

		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Turns one chunk of raw frames into decoded 160-sample frames on the session's queue. Data is
	 * dropped when stopAll has run, when the key has no session, or when the queue head is already
	 * an end marker.
	 */
	public final void onVoiceData(String messageKey, byte[] data, int offset,
			int len) {
		VoiceSession session = null;
		LinkedBlockingQueue<AudioFrame> queue = null;
		synchronized (sessions) {
			synchronized (queues) {
				if (stopped)
					return;
			}

			session = sessions.get(messageKey);
			if (session == null) {
				Log.d("", "no voice sessoin");
				return;
			}
		}

		// Traffic counts len plus a fixed 13 bytes per call, so a 32-byte chunk adds 45.
		session.bytesReceived += ((len + 4 + 2 + 7));

		synchronized (queues) {
			queue = queues.get(session);
			// startSession adds the session before its queue, so data arriving in between creates
			// the queue here.
			if (queue == null) {
				queue = new LinkedBlockingQueue<AudioFrame>();
				queues.put(session, queue);
			} else {
				AudioFrame end = queue.peek();
				if (end != null && end.samples == null) { // queue already ended, don't put more frames
					Log.d("", "voice queue end,dont receive more data");
					return;
				}
			}
		}

		try {
			int pos = offset;
			while (pos < offset + len) {
				short samples[] = new short[160];
				// Bits 3 to 6 of the header byte index frameSizes, and the frame is that byte plus
				// the body length found there: a header whose bits give 7 selects 31, so 32 bytes
				// go to the decoder and pos advances by 32, while types 12 to 15 select 0 and
				// advance by 1.
				int amplEnc = (data[pos] >> 3) & 0xf;
				int frame_size = frameSizes[amplEnc];

				Log.d("", "hehe len " + frame_size);
				byte buf[] = new byte[frame_size + 1];
				// A last frame that runs past the array makes arraycopy throw; the outer catch
				// returns, keeping the frames queued so far but skipping the notify below.
				System.arraycopy(data, pos, buf, 0, frame_size + 1);
				decoder.decode(buf, samples, 1);
				AudioFrame frame = new AudioFrame(samples, 0, samples.length);

				try {
					queue.put(frame);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pos += frame_size;
				++pos;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Wakes playLoop if it is waiting for data.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Streaming 8 kHz mono 16-bit track with four times the minimum buffer; streamType comes from
	 * setBundle and is 0 if that never ran.
	 */
	final AudioTrack createAudioTrack() {
		Log.d("", "stream type : " + streamType);

		int bufferSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack audioTrack = new AudioTrack(streamType, 8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize << 2,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(1.0f, 1.0f);

		return audioTrack;
	}

	/**
	 * Each pass takes at most one frame from every queue under the queues lock, so sessions
	 * advance together one frame per pass, and the frames are then written one after another to
	 * each session's own track rather than summed. Stream-mode writes block while the track buffer
	 * is full, which paces the loop.
	 */
	private void playLoop() {
		AudioTrackPool pool = AudioTrackPool.getInstance();

		for (;;) {
			try {
				Log.d("", "play run...");
				
				List<AudioFrame> toBeMixed = new ArrayList<AudioFrame>();
				boolean hasData = false;
				List<VoiceSession> actives = new ArrayList<VoiceSession>();
				synchronized (queues) {
					Iterator<VoiceSession> iterator = queues.keySet().iterator();
					while (iterator.hasNext()) {
						VoiceSession session = iterator.next();
						actives.add(session);

						LinkedBlockingQueue<AudioFrame> queue = queues
								.get(session);

						AudioFrame frame = queue.poll();
						if (frame != null && frame.samples != null) {
							// A track is borrowed on a session's first frame with samples and kept
							// until its end marker.
							if (session.track == null) {
								session.track = pool.borrowTrack();
							}

							frame.info = session;
							toBeMixed.add(frame);
							hasData = true;
						} else if (frame != null && frame.samples == null) { // 队列结束
							// Removing through the iterator keeps the walk over queues valid.
							iterator.remove();
							
							pool.returnTrack(session.track);
							session.track = null;

							Log.d("", "stop play " + session + " ");

							if (streamType == AudioManager.STREAM_SYSTEM) {
								synchronized (activeCount) {
									// Only the decrement from 1 to 0 restores the saved volumes.
									if (activeCount.getAndDecrement() == 1) {
										AbsContext app = Taldelor.getInstance()
												.getApplicationContext();
										AudioManager audioManager = (AudioManager) (app
												.getContext()
												.getSystemService(Context.AUDIO_SERVICE));
										audioManager
												.setStreamVolume(
														AudioManager.STREAM_MUSIC,
														savedMusicVolume,
														AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
										audioManager
												.setStreamVolume(
														AudioManager.STREAM_SYSTEM,
														savedRingVolume,
														AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
									}
								}
							}

							final VoiceSession doneSession = session;
							session.handler.postAbs(new Runnable() {
								@Override
								public void run() {
									for (TaldelorChatListener listener : doneSession.listeners) {
										try {
											listener.onVoiceMessageEnd(doneSession.chatId, doneSession.senderName, doneSession.sender, doneSession.target);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}
				}

				// With no frame this pass, the tracks of all sessions seen are paused before
				// waiting.
				if (!hasData) {
					for (VoiceSession session : actives) {
						if (session.track != null) {
							session.track.pause();
						}
					}

					Log.d("", "play stop...");
					synchronized (lock) {
						try {
							// Queues are rechecked while holding lock, since a producer may have
							// queued and notified after the poll above; producers notify under the
							// same lock, so no notify can fall between this check and wait.
							if (!hasQueuedFrames())
								lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.d("", "play resume...");
				} else {
					for (int i = 0, max = toBeMixed.size(); i < max; ++i) {
						AudioFrame mixedFrame = toBeMixed.get(i);
						VoiceSession vs = mixedFrame.info;
						AudioTrack currentTrack = vs.track;
						if (currentTrack != null) {
							currentTrack.play();

							int written = 0;
							int wholeSize = mixedFrame.samples.length;
							// While ducked, muted or paused, the track is still started but the
							// frame is not written.
							if (!ducked && !muted && !paused) {
								while (written < wholeSize) {
									int result = currentTrack.write(mixedFrame.samples, written,
											wholeSize - written);
									// A result of zero or an error code ends the write and drops
									// the rest of the frame.
									if (result <= 0)
										break;
									written += result;
								}

								// After a frame is written, any encoder AudioRecorder currently
								// holds is stopped.
								AudioEncoder2 encoder = AudioRecorder.encoder;
								if (encoder != null)
									encoder.stop();
							}
						}
					}
				}
			} catch (Exception e) {
				// Only logged; the for loop carries on, so one failed pass does not end the play
				// thread.
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void run() {
		// Raises this thread to urgent-audio priority and obtains the AudioTrackPool singleton
		// before the loop first borrows from it.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		AudioTrackPool.getInstance();
		playLoop();
	}

	private static boolean mixFrames(List<AudioFrame> frames, int offset) {
		short[] dest = new short[160];
		boolean repeat = false;
		for (int i = offset, maxi = frames.size(); i < maxi; ++i) {
			AudioFrame frame = frames.get(i);
			repeat = true;
			for (int j = 0, maxj = frame.size; j < maxj; ++j) {
				dest[j] += frame.samples[j];
			}
		}

		return repeat;
	}

	/** Whether any session queue holds a frame or an end marker. */
	private boolean hasQueuedFrames() {
		synchronized (queues) {
			for (LinkedBlockingQueue<AudioFrame> queue : queues.values()) {
				if (!queue.isEmpty())
					return true;
			}
		}
		return false;
	}

	private boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	private boolean isMuted() {
		return muted;
	}

	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	private AbsContext getContext() {
		return context;
	}

	public final void setContext(AbsContext context) {
		this.context = context;
	}

	private AbsBundle getBundle() {
		return bundle;
	}

	/**
	 * Reads the stream type as a decimal integer, so a missing or non-numeric value makes parseInt
	 * throw; it applies to tracks created later, and the volume swap runs only when it equals
	 * STREAM_SYSTEM.
	 */
	public final void setBundle(AbsBundle bundle) {
		this.bundle = bundle;
		this.streamType = Integer.parseInt(bundle.getString("taldelor.app.streamType"));
	}

	/**
	 * equals and hashCode use only chatId, sender, target and senderName, so two instances with
	 * the same four values find the same queue; bytesReceived, listeners, handler and track do not
	 * take part.
	 */
	public final static class VoiceSession {
		String senderName; // 发送人
		String chatId;
		TaldelorTargetable sender; // 发送人
		TaldelorTargetable target; // 消息目标
		public long bytesReceived;
		ArrayList<TaldelorChatListener> listeners;
		private AbsHandler handler;
		public AudioTrack track;

		public VoiceSession(String senderName, String chatId,
				TaldelorTargetable sender, TaldelorTargetable target) {
			this.senderName = senderName;
			this.chatId = chatId;
			this.sender = sender;
			this.target = target;
		}

		/**
		 * startSession, stopAll and playLoop use the listeners and handler without null checks, so
		 * both must be set before the session starts.
		 */
		public final void setListeners(ArrayList<TaldelorChatListener> listeners) {
			this.listeners = listeners;
		}

		public final void setHandler(AbsHandler handler) {
			this.handler = handler;
		}

		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((chatId == null) ? 0 : chatId.hashCode());
			result = prime * result + ((sender == null) ? 0 : sender.hashCode());
			result = prime * result + ((target == null) ? 0 : target.hashCode());
			result = prime * result
					+ ((senderName == null) ? 0 : senderName.hashCode());
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final VoiceSession other = (VoiceSession) obj;
			if (chatId == null) {
				if (other.chatId != null)
					return false;
			} else if (!chatId.equals(other.chatId))
				return false;
			if (sender == null) {
				if (other.sender != null)
					return false;
			} else if (!sender.equals(other.sender))
				return false;
			if (target == null) {
				if (other.target != null)
					return false;
			} else if (!target.equals(other.target))
				return false;
			if (senderName == null) {
				if (other.senderName != null)
					return false;
			} else if (!senderName.equals(other.senderName))
				return false;
			return true;
		}
	}
}
