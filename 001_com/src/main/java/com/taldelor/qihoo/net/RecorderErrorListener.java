/*
 * MediaRecorder error listener that logs the what and extra codes and then calls onFileSaved on
 * its RecordListener, if one was given. An error therefore reaches the owner through the same
 * callback RecorderInfoListener uses at maximum duration.
 */
package com.taldelor.qihoo.net;

import android.media.MediaRecorder;

import com.taldelor.api.utils.Logger;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    private final RecordListener owner;

    RecorderErrorListener(final RecordListener owner) {
        this.owner = owner;
    }

    public final void onError(final MediaRecorder mr, final int what, final int extra) {
        Logger.writeLog("onError", "what " + what + " extra " + extra);
        if (this.owner != null) {
            this.owner.onFileSaved();
        }
    }
}
