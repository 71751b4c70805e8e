/*
 * Overlay view for the chat room popup that handles touches. A touch first activates a focused
 * title or chat item in the chat room and goes unconsumed; only when neither is focused does it
 * close the popup and stop the recorder.
 */
package com.taldelor.qihoo.chatui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.taldelor.qihoo.net.Recorder;

/**
 * 录音浮动框
 */
@SuppressLint("ViewConstructor")
final class RecordOverlayLayout extends RelativeLayout {
    private ChatRoomPopup dialog;

    RecordOverlayLayout(ChatRoomPopup dialog, Context activity) {
        super(activity);
        this.dialog = dialog;

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so this view gets no more events of that
        // gesture.
        if (dialog.chatRoom.hasFocusedTitle()) {
            dialog.chatRoom.activateFocusedTitle();
            return false;
        }

        if (dialog.chatRoom.hasFocusedChat()) {
            dialog.chatRoom.activateFocusedChat();
            return false;
        }

        // Returning true consumes the touch after the popup is closed and recording stopped.
        dialog.dismiss();
        Recorder.stopRecording();
        return true;
    }

}
