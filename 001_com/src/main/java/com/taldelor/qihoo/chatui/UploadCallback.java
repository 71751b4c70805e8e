/*
 * RecordListener passed to Recorder.processRecording that keeps the SendVoiceTask and the target
 * so results can be posted to the main thread: a finished recording becomes a RecordFinishTask, a
 * too-short one a ShortRecordTask, and onFileSaved does nothing.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;

final class UploadCallback implements RecordListener {
    SendVoiceTask task;
    
    private final ChatTarget             message;
    
    UploadCallback(SendVoiceTask task,ChatTarget message){
        this.task=task;
        this.message=message;
    }
    
    @Override
    public final void onFileSaved() {
    }

    @Override
    public final void onRecordFinished(VoiceMessage chatMessage) {
        QihooChatSdk.getInstance().postToMain(new RecordFinishTask(UploadCallback.this,message,chatMessage));
    }

    @Override
    public final void onTooShort() {
        QihooChatSdk.getInstance().postToMain(new ShortRecordTask(UploadCallback.this));
    }
    
}
