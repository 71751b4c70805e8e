/*
 * Records 8 kHz mono 16-bit microphone audio on a background thread and streams it, AMR-encoded,
 * to the registered AudioRecordListener. start spawns a thread running run(). run opens the
 * AudioRecord with up to three tries, fires onStart, then reads 160-sample frames and passes each
 * through AudioEncoder2 and AmrEncoder, reporting encoded bytes through onData. It ends on stop, a
 * read error or the duration threshold, then releases everything, calls onStop with any error and
 * clears its state. stop sets stopping, stops the AudioRecord and joins the thread.
 */
package com.taldelor.api.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.taldelor.api.Taldelor;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.utils.Log;

public class AudioRecorder implements Runnable {

	private static String logTag = AudioRecorder.class.getSimpleName();

	private static int channelConfig = 12;

	protected AudioRecorder() {
	}

	/**
	 * 160 samples at 8000 Hz is 20 ms, the same 20 ms that each encoded frame adds to elapsedMs.
	 */
	private static final int sampleRate = 8000;
	private static final int frameSize = 160;
	private int mode;

	// 存储用户附加数据
	private Object userData;

	// 存储用户附加数据
	private Object userTag;

	// 存储用户附加数据
	private Object userExtra;

	// 存储用户附加数据
	private Object userHandle;

	private int channelMode = 0;

	private float gain = 0;

	private boolean started = false;
	private boolean stopping = false;

	private long elapsedMs;

	/**
	 * Negative means no duration limit; otherwise the read loop ends once elapsedMs reaches it.
	 */
	private long thresholdMs = -1;

	private boolean paused = false;

	private long encodedBytes;

	private long lastTimestamp = -1;

	/**
	 * Shared by all recorders: run creates it when null and releases and nulls it when it ends, so
	 * each recording gets a fresh one.
	 */
	public static AudioEncoder2 encoder;

	private static AudioRecorder instance = new AudioRecorder();

	private AudioRecord audioRecord;

	private Thread recordThread;

	private boolean noiseSuppress = false;

	public static AudioRecorder getInstance() {
		return instance;
	}

	/**
	 * A non-null recordThread means a recording is running, so a repeat call does nothing; only
	 * run clears it, as it exits.
	 */
	public synchronized final void start() {
		// 如果线程不为空，则直接返回
		if (recordThread != null) {
			return;
		}
		// 初始化状态
		started = true;
		stopping = false;
		recordThread = new Thread(this);
		recordThread.start();
	}

	public synchronized final void stop() {
		stopInternal(true);
	}

	/**
	 * Does nothing unless started. Setting stopping makes the loop finish after its current frame,
	 * and stopping the AudioRecord lets a pending read return; exceptions from stop are ignored.
	 */
	private synchronized void stopInternal(boolean forceStop) {
		if (!started) {
			return;
		}
		stopping = true;
		try {
			if (audioRecord != null) {
				audioRecord.stop();
			}
		} catch (Exception e) {
		}
		Thread thread = recordThread;
		// Called from a listener on the recording thread: run resets the state as it exits.
		if (thread == Thread.currentThread()) {
			return;
		}
		// join waits until run has released everything and called onStop, so stop returns only
		// after the recording has fully ended.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		stopping = false;
		started = false;
	}

	@Override
	public void run() {
		// 设置线程优先级
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		// 新建一个Encoder2
		if (encoder == null) {
			AudioEncoder2 _encoder = new AudioEncoder2();
			_encoder.init();
			encoder = _encoder;
		}
		// 初始化
		encoder.start();

		Exception error = null;
		// 出错或需要停止录音时为true
		boolean finished = false;

		// 初始化AudioRecord
		int minBufferFactor = 8;
		// 最多尝试三次创建并启动AudioRecord
		for (int i = 3; i > 0; i--) {
			try {
				// Eight times the platform minimum for 8 kHz mono 16-bit; for example, a minimum
				// of 640 bytes gives 5120.
				int minBufferSize = minBufferFactor
						* AudioRecord.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						sampleRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
				Log.d(logTag, "recorder is " + audioRecord);
				audioRecord.startRecording();
				// 执行成功，清除错误状态并跳出循环
				error = null;
				finished = false;
				break;
			} catch (Exception e) {
				e.printStackTrace();
				// 释放资源
				try {
					if (audioRecord != null) {
						audioRecord.release();
					}
				} catch (Exception e1) {
				}
				// If all three attempts fail, error keeps the last exception and finished skips
				// the read loop, but onStart and the AmrEncoder setup below still run.
				error = e;
				finished = true;
			}
		}

		// 录音开始的回调
		if (listener != null) {
			listener.onStart(this);
		}

		// 开始转码
		AmrEncoder amrEncoder = new AmrEncoder();
		amrEncoder.start();
		// channelMode and gain are read only here, so setters called during a recording take
		// effect from the next one.
		amrEncoder.configure(channelMode, gain);
		Log.d(logTag, "开始录音");
		// 修改状态
		elapsedMs = 0;
		paused = false;
		flagState = false;

		// Only mode 1 adjusts device volumes. The first concurrent recorder (counter 0 to 1) saves
		// the music and system volumes, mutes music and raises the system stream to its maximum.
		// The block after the loop restores both when the counter drops from 1 to 0, and holding
		// activeCount's monitor keeps saving and restoring from interleaving.
		if (mode == 1) {
			synchronized (PlayCenter.activeCount) {
				int c = 0;
				// 如果第一个录音任务 --> 静音其他声音
				if ((c = PlayCenter.activeCount.getAndIncrement()) == 0) {
					AbsContext applicationContext = Taldelor
							.getInstance().getApplicationContext();
					AudioManager am = (AudioManager) applicationContext
							.getContext().getSystemService(
									Context.AUDIO_SERVICE);
					PlayCenter.savedMusicVolume = am
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					PlayCenter.savedRingVolume = am
							.getStreamVolume(AudioManager.STREAM_SYSTEM);

					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					am.setStreamVolume(
							AudioManager.STREAM_SYSTEM,
							am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		}

		// 开始录音
		boolean gotData = false;
		while (!finished) {
			byte[] buffer = new byte[1024];

			short[] shortBuffer = new short[frameSize];

			short[] ns = new short[frameSize];

			try {
				// 读取录音数据
				int readBytes = audioRecord.read(shortBuffer, 0,
						shortBuffer.length);

				// Before any data has arrived, these two error codes end the loop with a generic
				// exception; after data has arrived they leave finished unchanged and reading
				// continues.
				switch (readBytes) {
					case AudioRecord.ERROR_INVALID_OPERATION:
					case AudioRecord.ERROR_BAD_VALUE:
						if (!gotData) {
							finished = true;
							error = new Exception();
						}
						break;
					default:
						// 没有数据，或者手动停止录音，则循环终止
						if (readBytes <= 0 || stopping) {
							finished = true;
						}
						break;
				}

				if (readBytes > 0) {
					gotData = true;
				}
				// 对录音数据进行预处理
				encoder.encode(shortBuffer, ns, noiseSuppress);
				// 边录音边转码，result[0]为编码出的帧数，result[1]为编码后的字节数
				short[] result = amrEncoder.encode(shortBuffer, 0, buffer, 160,
						0, 0);
				// 还不够转码一帧时继续读取
				if (result[0] == 0) {
					continue;
				}
				// Each AMR frame is 20 ms, so a result of {2, 64} adds 64 bytes and 40 ms.
				encodedBytes = encodedBytes + result[1];
				elapsedMs = elapsedMs + 20 * result[0];
				// 转码回调
				if (listener != null) {
					// The last argument is this chunk's duration, not the running elapsedMs total.
					this.listener.onData(this, buffer, 0, result[1], 20
							* result[0]);
				}
				// Below thresholdMs, or with no threshold set (negative), another frame is read;
				// at or above it flagState is set and the loop ends.
				if (thresholdMs < 0 || elapsedMs < thresholdMs) {
					continue;
				}
				// 达到设定时长，改变录音状态
				flagState = true;
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			// Reached only when the threshold is met or an exception was caught and recorded in
			// error; every other pass continues or lets the while test end the loop.
			break;
		}

		if (mode == 1) {
			synchronized (PlayCenter.activeCount) {
				int c = 0;
				// 最后一个录音任务结束 --> 恢复其他声音
				if ((c = PlayCenter.activeCount.getAndDecrement()) == 1) {
					AbsContext applicationContext = Taldelor
							.getInstance().getApplicationContext();
					AudioManager am = (AudioManager) applicationContext
							.getContext().getSystemService(
									Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							PlayCenter.savedMusicVolume,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					am.setStreamVolume(AudioManager.STREAM_SYSTEM,
							PlayCenter.savedRingVolume,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		}

		// 释放资源
		synchronized (encoder) {
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
		}
		amrEncoder.release();

		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		Log.d(logTag, "停止录音");
		if (listener != null) {
			// error is null on a normal stop; otherwise it holds the open failure, the generic
			// read-error exception or a caught exception.
			listener.onStop(this, error);
		}
		// Clearing recordThread lets start launch a new recording and makes isStopped return true.
		stopping = false;
		started = false;
		recordThread = null;
	}

	private AudioRecordListener listener;

	/**
	 * 注册录音事件的回调
	 *
	 * @param recordListener
	 */
	public final void setListener(AudioRecordListener recordListener) {
		this.listener = recordListener;
	}

	public final boolean isStopped() {
		return (recordThread == null);
	}

	private long getThresholdMs() {
		return thresholdMs;
	}

	public final void setThresholdMs(long arg1) {
		this.thresholdMs = arg1;
	}

	public final Object getUserData() {
		return userData;
	}

	public final void setUserData(Object userData) {
		this.userData = userData;
	}

	public final Object getUserTag() {
		return userTag;
	}

	public final void setUserTag(Object arg1) {
		this.userTag = arg1;
	}

	public final Object getUserExtra() {
		return userExtra;
	}

	public final void setUserExtra(Object arg1) {
		this.userExtra = arg1;
	}

	private int getChannelMode() {
		return channelMode;
	}

	public final void setChannelMode(int mode) {

		this.channelMode = mode;
	}

	private float getGain() {
		return gain;
	}

	public final void setGain(float arg1) {

		this.gain = arg1;
	}

	public final Object getUserHandle() {
		return userHandle;
	}

	public final void setUserHandle(Object arg1) {
		this.userHandle = arg1;
	}

	public final long getElapsedMs() {
		return elapsedMs;
	}

	private void setElapsedMs(long elapsedMs) {

		this.elapsedMs = elapsedMs;
	}

	/**
	 * Reset to false when each recording starts and set to true when thresholdMs ends it.
	 */
	private Object flagState = false;

	public final Object getFlagState() {
		return flagState;
	}

	public final void setFlagState(Object arg1) {
		this.flagState = arg1;
	}

	private long getEncodedBytes() {
		return encodedBytes;
	}

	public final boolean isMuted() {
		return false;
	}

	public final void setNoiseSuppress(boolean isOpen) {

		this.noiseSuppress = isOpen;
	}

	private long getLastTimestamp() {
		return lastTimestamp;
	}

	private void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	private Object volumeState = 0;

	public final Object getVolumeState() {
		return volumeState;
	}

	public final void setVolumeState(Object volumeState) {
		this.volumeState = volumeState;
	}

	private Object payload;

	public final Object getPayload() {
		return payload;
	}

	public final void setPayload(Object arg1) {
		this.payload = arg1;
	}

	private Object enabledState = false;

	public final Object getEnabledState() {
		return enabledState;
	}

	public final void setEnabledState(Object arg1) {
		this.enabledState = arg1;
	}

	private int getMode() {
		return mode;
	}

	/**
	 * Only 1 enables the volume handling; run reads it once before and once after the read loop.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

}
