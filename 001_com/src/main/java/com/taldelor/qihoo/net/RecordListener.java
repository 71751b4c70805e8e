/*
 * Callbacks through which recording and AMR processing report their outcome.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.message.VoiceMessage;

/**
 * 录音结果的回调接口
 * 
 */
public interface RecordListener {

	void onRecordFinished(VoiceMessage chatMessage);

	void onTooShort();

	void onFileSaved();
	
}
