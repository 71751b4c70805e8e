/*
 * Main-thread step that begins a recording from the record popup: it clears the moved flag, locks
 * dragging, shows a "recording started" toast, starts the wave animation, stops audio playback and
 * records into a new file in the voice directory.
 */
package com.taldelor.qihoo.chatui;

import android.widget.Toast;

import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.Recorder;

import java.io.File;
import java.util.UUID;

final class StartRecordTask implements Runnable {
    final RecordPopup popup;

    /**
     * 开始录音
     */
    private StartRecordTask(RecordPopup popup) {
        super();
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.moved = false;
        popup.dragLocked = true;
        if (popup.toast != null) {
            popup.toast.cancel();
        }
        popup.toast = Toast.makeText(popup.activity, "开始录音", Toast.LENGTH_SHORT);
        popup.toast.show();
        popup.waveButton.start();
        // The queue is cleared before stopping so nothing queued is left to play during the
        // recording.
        AudioPlayer.getInstance().clearQueue();
        AudioPlayer.getInstance().stopPlaying();
        // A random UUID name gives each recording its own file; the file is kept on the popup for
        // SendVoiceTask.
        popup.file = new File(FileUtil.getUvDir() + "/" + UUID.randomUUID().toString());
        Recorder.startRecording(popup.file, new StartRecordCallback(StartRecordTask.this));
    }

    /**
     * The byte argument only selects this package-visible overload over the private constructor.
     */
    StartRecordTask(RecordPopup popup, byte unused) {
        this(popup);
    }
}
