/*
 * Runs on the main thread when a recording was too short: it cancels any earlier toast so notices
 * do not queue up, stops the wave animation and shows a short notice.
 */
package com.taldelor.qihoo.chatui;

import android.widget.Toast;

final class ShortRecordToast implements Runnable {

    private RecordResultCallback callback;

    ShortRecordToast(RecordResultCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        if (callback.touchListener.recordPopup.toast != null) {
            callback.touchListener.recordPopup.toast.cancel();
        }
        callback.touchListener.recordPopup.waveButton.stopWave();
        callback.touchListener.recordPopup.toast = Toast.makeText(callback.touchListener.recordPopup.getContext(), "录音时间过短", Toast.LENGTH_SHORT);
        callback.touchListener.recordPopup.toast.show();
    }
}
