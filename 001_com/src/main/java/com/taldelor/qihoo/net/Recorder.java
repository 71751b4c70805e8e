package com.taldelor.qihoo.net;

import android.media.MediaRecorder;
import android.os.Build;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;

import java.io.File;
import java.io.IOException;

/**
 * 录制音频的工具类
 */
public class Recorder {
	
	/**
	 * One recorder is shared and reused; every start resets it.
	 */
	private static MediaRecorder recorder;
	
	/**
	 * <pre>
	 * mode    Actual mode    Audio type      3GPP    size 
	 * &lt;br&gt;-----------------------------------------
	 * &lt;br&gt;0              4.75k          AMR             12
	 * &lt;br&gt;1              5.3k           AMR             13
	 * &lt;br&gt;2              5.9k           AMR             15
	 * &lt;br&gt;3              6.7k           AMR             17
	 * &lt;br&gt;4              7.4k           AMR             19
	 * &lt;br&gt;5              7.95k          AMR             20
	 * &lt;br&gt;6              10.2k          AMR             26
	 * &lt;br&gt;7              12.2k          AMR             31
	 * &lt;br&gt;8              Comfort noise  AMR             5
	 * &lt;br&gt;9              SIDS           AMR             6
	 * &lt;br&gt;10             reserved       AMR             5
	 * &lt;br&gt;11             reserved       AMR             5
	 * &lt;br&gt;12             reserved       AMR             0
	 * &lt;br&gt;13             reserved       AMR             0
	 * &lt;br&gt;14             reserved       AMR             0
	 * &lt;br&gt;15             No data        --- 
	 * &lt;/pre&gt;
	 */
	 private static int[] framemode2Size=new int[]{12,13,15,17,19,20,26,31,5,6,5,5,0,0,0,0};
	 
	
	public static MediaRecorder startRecording(File recordFile,RecordListener callbkack) {
		// Stop any running recording first so a second start cannot overlap the first.
		stopRecording();
		
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.getMaxAmplitude();
		}
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		int sdkVersion = Build.VERSION.SDK_INT;
		// AMR-NB, mono, 8000 Hz: AmrFrameReader's 20 ms-per-frame timing relies on this format.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioChannels(1);
		recorder.setAudioSamplingRate(8000);
		recorder.setOnInfoListener(new RecorderInfoListener(callbkack));
		recorder.setOnErrorListener(new RecorderErrorListener(callbkack));
		// The recorder stops by itself after 60000 ms (60 s).
		recorder.setMaxDuration(60000);
		recorder.setOutputFile(recordFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			new RecorderErrorListener(callbkack).onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			new RecorderErrorListener(callbkack).onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		}
		
		return recorder;
	}
	
	public static void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws if the recorder never started or was already stopped; that is
				// ignored so calling this twice is harmless.
				recorder.stop();
			} catch (Exception e) {
				// 停止失败时忽略
			}
		}
	}
	
	
	public static void processRecording(RoomManager manager, VoiceMessage message,
			File file, RecordListener callback) {
		AmrFrameReader processor = new AmrFrameReader(file, manager, message,
				callback);
		QihooChatSdk.getInstance().executeTask(processor);
	}

    /**
     * 定义frame mode 换算成大小的公式
     * frame mode编号(2进制)从0到15.共16个size的frame.
     * size=(mode>>3) & 0x0F
     */
    public static int getFrameSize(int mode) {
        // Bits 3 to 6 of the frame header hold the frame type; for example 0x3C >> 3 = 7 gives 31
        // bytes. The result is 0 to 15, so it always fits the 16-entry table.
        int sizeMode=(mode>>3)&0x0F;
        return framemode2Size[sizeMode];
    }
}
