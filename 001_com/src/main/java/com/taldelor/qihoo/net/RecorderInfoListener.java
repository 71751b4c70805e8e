/*
 * MediaRecorder info listener that logs every info event but calls onFileSaved on its
 * RecordListener only for MEDIA_RECORDER_INFO_MAX_DURATION_REACHED. A null owner just skips the
 * call.
 */
package com.taldelor.qihoo.net;

import android.media.MediaRecorder;

import com.taldelor.api.utils.Logger;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    private final RecordListener owner;

    RecorderInfoListener(final RecordListener owner) {
        this.owner = owner;
    }

    public final void onInfo(final MediaRecorder mr, final int what, final int extra) {
        Logger.writeLog("onInfo", "what " + what + " extra " + extra);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if(this.owner != null) {
                this.owner.onFileSaved();
            }
        }
    }
}
