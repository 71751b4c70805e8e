/*
 * Shows a short toast with a fixed notice in the chat's context when VoiceSendCallback reports a
 * recording that is too short.
 */
package com.taldelor.qihoo.layout;

import android.widget.Toast;

final class RecordTooShortToastRunnable implements Runnable {
    private VoiceSendCallback callback;

    RecordTooShortToastRunnable(VoiceSendCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.runner.callback.parent.chat.getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
    }
}
