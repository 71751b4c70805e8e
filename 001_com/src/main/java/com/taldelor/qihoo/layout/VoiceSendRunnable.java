/*
 * Finishes a recording when the recorder reports its file saved, doing the same work as the touch
 * handler's release. It hides the meter, restores the button, stops recording and processes the
 * file into a new VoiceMessage for the chat target, with VoiceSendCallback handling the result.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.net.Recorder;
import com.taldelor.qihoo.ui.ViewHelper;

final class VoiceSendRunnable implements Runnable {
    final VoiceRecordCallback callback;

    VoiceSendRunnable(VoiceRecordCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null file means the touch handler already stopped and sent this recording, so nothing
        // is done.
        if (callback.parent.recordFile == null) {
            return;
        }
        Chat.hideVolumeMeter(this.callback.parent.chat);

        this.callback.parent.chat.holdToTalkView.setText("按下开始说话");
        ViewHelper.setBackgroundCompat(
                this.callback.parent.chat.getContext(),
                this.callback.parent.chat.holdToTalkView,
                this.callback.parent.chat.drawables.loadDrawable(this.callback.parent.chat.getContext(),"btn_rec_chat_normal.9.png"));

        Recorder.stopRecording();

        VoiceMessage voiceMessage = new VoiceMessage("",
                System.currentTimeMillis(), (this.callback.parent.chat.target),
                new TextContent(this.callback.parent.chat.messenger.getUserId()));

        Recorder.processRecording(this.callback.parent.chat.messenger, voiceMessage,
                this.callback.parent.recordFile,
                new VoiceSendCallback(this));
        // Clearing the shared field stops the touch handler's release branch from processing this
        // file again.
        this.callback.parent.recordFile = null;
    }
}
