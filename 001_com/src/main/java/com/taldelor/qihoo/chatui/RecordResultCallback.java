/*
 * Receives Recorder results and forwards each outcome to the main thread through
 * QihooChatSdk.postToMain. A finished voice message goes to StopRecordTask with the target and
 * session fixed at release time, a too-short recording goes to ShortRecordToast, and a saved file
 * is ignored.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.net.RecordListener;
import com.taldelor.qihoo.net.RoomManager;

final class RecordResultCallback implements RecordListener {

    /**
     * Lets ShortRecordToast reach the popup.
     */
    RecordTouchListener touchListener;

    private final ChatTarget target;

    private final RoomManager session;

    RecordResultCallback(RecordTouchListener touchListener, final ChatTarget target, final RoomManager session) {
        this.touchListener = touchListener;
        this.target = target;
        this.session = session;
    }

    public final void onFileSaved() {

    }

    public final void onRecordFinished(final VoiceMessage message) {
        QihooChatSdk.getInstance().postToMain(new StopRecordTask(this, target, session, message));
    }

    @Override
    public final void onTooShort() {
        QihooChatSdk.getInstance().postToMain(new ShortRecordToast(this));
    }
}
