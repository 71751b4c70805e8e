/*
 * RecordListener given when recording starts; only onFileSaved acts, posting a SendVoiceTask to
 * the main thread, while finished and too-short results are handled by UploadCallback. It keeps
 * its StartRecordTask so later steps can reach the popup.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;

final class StartRecordCallback implements RecordListener {
    StartRecordTask task;
    StartRecordCallback(StartRecordTask task){
        this.task=task;
    }
    
    @Override
    public final void onFileSaved() {
        QihooChatSdk.getInstance().postToMain(new SendVoiceTask(StartRecordCallback.this));
    }

    @Override
    public final void onRecordFinished(VoiceMessage chatMessage) {
    }

    @Override
    public final void onTooShort() {
    }
}
