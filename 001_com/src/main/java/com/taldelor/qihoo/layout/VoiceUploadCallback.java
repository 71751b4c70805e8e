/*
 * Listener for recordings processed on button release. A too-short recording posts
 * UploadShortToastRunnable. A finished one posts AddUploadedMessageRunnable, which sends the
 * message and adds it to the chat. The file-saved event is ignored here.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;

final class VoiceUploadCallback implements RecordListener {
    VoiceRecordTouchListener parent;

    VoiceUploadCallback(VoiceRecordTouchListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onTooShort() {
        QihooChatSdk.getInstance().postToMain(new UploadShortToastRunnable(this));
    }

    @Override
    public void onFileSaved() {
    }

    @Override
    public void onRecordFinished(VoiceMessage message) {
        QihooChatSdk.getInstance().postToMain(new AddUploadedMessageRunnable(this, message));
    }
}
