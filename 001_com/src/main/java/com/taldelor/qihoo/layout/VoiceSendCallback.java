/*
 * Listener for recordings processed by VoiceSendRunnable. A too-short recording posts the
 * too-short toast. A finished one posts AddSentMessageRunnable, which sends and lists the message.
 * The file-saved event is ignored here.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;

final class VoiceSendCallback implements RecordListener {
    VoiceSendRunnable runner;

    VoiceSendCallback(VoiceSendRunnable runner) {
        super();
        this.runner = runner;
    }

    @Override
    public void onTooShort() {
        QihooChatSdk.getInstance().postToMain(new RecordTooShortToastRunnable(this));
    }

    @Override
    public void onFileSaved() {
    }

    @Override
    public void onRecordFinished(VoiceMessage message) {
        QihooChatSdk.getInstance().postToMain(new AddSentMessageRunnable(this, message));
    }
}
