/*
 * Main-thread step posted by UploadCallback when the recording lasted one second or less: it stops
 * the wave animation, unlocks popup dragging and shows a "recording too short" toast in place of
 * any earlier one.
 */
package com.taldelor.qihoo.chatui;

import android.widget.Toast;

final class ShortRecordTask implements Runnable {
    private UploadCallback callback;
    ShortRecordTask(UploadCallback callback){
        this.callback=callback;
    }
    @Override
    public final void run() {
        callback.task.callback.task.popup.waveButton.stopWave();
        callback.task.callback.task.popup.dragLocked = false;
        if (callback.task.callback.task.popup.toast != null) {
            callback.task.callback.task.popup.toast.cancel();
        }
        callback.task.callback.task.popup.toast = Toast.makeText(callback.task.callback.task.popup.getContext(), "录音时间过短", Toast.LENGTH_SHORT);
        callback.task.callback.task.popup.toast.show();
    }
}
