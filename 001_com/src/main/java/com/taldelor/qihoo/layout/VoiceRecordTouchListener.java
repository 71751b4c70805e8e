/*
 * Push-to-talk handler for the hold-to-talk button. On press it stops playback, starts recording
 * into a new file in the voice directory and shows a volume meter fed by the recorder. On release
 * or cancel it restores the button, stops recording and passes the file to
 * Recorder.processRecording with a new VoiceMessage for the chat target. The recordFile field is
 * shared with VoiceSendRunnable, which can also finish the recording. Whichever path runs first
 * sets it to null, and the other then returns early.
 */
package com.taldelor.qihoo.layout;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.utils.FileUtil;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.Recorder;
import com.taldelor.qihoo.ui.ViewHelper;

import java.io.File;
import java.util.UUID;

final class VoiceRecordTouchListener implements View.OnTouchListener {
    Chat chat;
    /**
     * File of the recording in progress, or null when nothing is waiting to be sent.
     */
    File recordFile;

    VoiceRecordTouchListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.chat.roomLayout.clearTitles();
            this.chat.hideKeyboard();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Both queued and current playback are stopped before recording starts.
                    AudioPlayer.getInstance().clearQueue();
                    AudioPlayer.getInstance().stopPlaying();
                    // A random UUID name gives each recording its own file.
                    this.recordFile = new File(FileUtil.getUvDir() + "/" + UUID.randomUUID().toString());
                    MediaRecorder recorder = Recorder.startRecording(this.recordFile,
                            new VoiceRecordCallback(this));
                    Chat.showVolumeMeter(this.chat).setSource(recorder);
                    // The press state swaps the button's text and background. Both are restored on
                    // release and in VoiceSendRunnable.
                    this.chat.holdToTalkView.setText("松开开始说话");
                    ViewHelper.setBackgroundCompat(
                            this.chat.getContext(),
                            this.chat.holdToTalkView,
                            this.chat.drawables.loadDrawable(this.chat.getContext(),"btn_rec_chat_selected.9.png"));
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    Chat.hideVolumeMeter(this.chat);
                    
                    this.chat.holdToTalkView.setText("按下开始说话");
                    ViewHelper.setBackgroundCompat(
                            this.chat.getContext(),
                            this.chat.holdToTalkView,
                            this.chat.drawables.loadDrawable(this.chat.getContext(),"btn_rec_chat_normal.9.png"));

                    Recorder.stopRecording();

                    // Null means the recording was already handed off by VoiceSendRunnable.
                    // Returning here avoids processing the same file twice.
                    if (this.recordFile == null) {
                        return true;
                    }

                    // The message starts with an empty first argument and the current time, and
                    // the sender is the messenger's user id wrapped in TextContent.
                    VoiceMessage voiceMessage = new VoiceMessage("",
                            System.currentTimeMillis(), this.chat.target,
                            new TextContent(this.chat.messenger.getUserId()));

                    Recorder.processRecording(this.chat.messenger, voiceMessage,
                            this.recordFile,
                            new VoiceUploadCallback(this));
                    // Clearing the field marks the file as handed off, so a later onFileSaved from
                    // the recorder does nothing.
                    this.recordFile = null;
                    break;
                }
            }
            return false;
    }
}
