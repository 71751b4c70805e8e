/*
 * Shows a short toast with a fixed notice in the chat's context when VoiceUploadCallback reports a
 * recording that is too short.
 */
package com.taldelor.qihoo.layout;

import android.widget.Toast;

final class UploadShortToastRunnable implements Runnable {
    private VoiceUploadCallback callback;

    UploadShortToastRunnable(VoiceUploadCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.parent.chat.getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
    }
}
