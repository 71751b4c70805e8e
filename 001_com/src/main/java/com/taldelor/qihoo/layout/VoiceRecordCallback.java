/*
 * Listener passed to Recorder.startRecording when the talk button is pressed. Only onFileSaved
 * acts: it posts a VoiceSendRunnable that stops and sends the recording. Too-short and finished
 * events are ignored here.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;

final class VoiceRecordCallback implements RecordListener {
    VoiceRecordTouchListener parent;

    VoiceRecordCallback(VoiceRecordTouchListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onTooShort() {
    }

    @Override
    public void onFileSaved() {
        QihooChatSdk.getInstance().postToMain(new VoiceSendRunnable(this));
    }

    @Override
    public void onRecordFinished(VoiceMessage message) {
    }
}
