/*
 * Touch handler for the floating record button that turns one gesture into a drag, a tap or a
 * finished recording. A press schedules the popup's longPressTask after 300 ms, and moving more
 * than 20 px cancels it and drags the popup. Releasing while dragLocked is set stops the Recorder
 * and sends the audio to the chosen chat target, while a release without movement reopens the chat
 * window. State recorded at the press is read by later events through the popup's fields.
 */
package com.taldelor.qihoo.chatui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.net.Recorder;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.model.UserProfile;

final class RecordTouchListener implements OnTouchListener {

    RecordPopup recordPopup;

    private final RoomManager session;

    RecordTouchListener(RecordPopup recordPopup, final RoomManager session) {
        this.recordPopup = recordPopup;
        this.session = session;
    }

    public final boolean onTouch(final View view, final MotionEvent ev) {
        // After a tap has reopened the chat window, the button consumes and ignores all touches.
        if (recordPopup.recordFinished) {
            return true;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            recordPopup.handler.postDelayed(recordPopup.longPressTask, 300);
            recordPopup.moved = false;
            recordPopup.dragLocked = false;
            recordPopup.downX = RecordPopup.lastX;
            recordPopup.downY = RecordPopup.lastY;
            // Offset from the finger to the popup origin, e.g. a popup at (100, 200) pressed at
            // raw (130, 240) gives (-30, -40).
            recordPopup.touchOffsetX = RecordPopup.lastX - ev.getRawX();
            recordPopup.touchOffsetY = RecordPopup.lastY - ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            view.getLocationInWindow(new int[2]);
            // While dragLocked is set, the popup stays put and the event is reported as unhandled.
            if (recordPopup.dragLocked) {
                return false;
            }
            // Continuing the example, a finger at (160, 300) puts the popup at (130, 260); the -1
            // sizes keep its current size.
            RecordPopup.lastX = (int) (ev.getRawX() + recordPopup.touchOffsetX);
            RecordPopup.lastY = (int) (ev.getRawY() + recordPopup.touchOffsetY);
            recordPopup.curX = RecordPopup.lastX;
            recordPopup.curY = RecordPopup.lastY;
            recordPopup.update(RecordPopup.lastX, RecordPopup.lastY, -1, -1);
            // More than 20 px on either axis from the press position counts as a drag; the
            // example's 30 px shift qualifies and cancels the pending long press.
            recordPopup.moved = Math.abs(recordPopup.curX - recordPopup.downX) > 20 || Math.abs(recordPopup.curY - recordPopup.downY) > 20;
            if (recordPopup.moved) {
                recordPopup.handler.removeCallbacks(recordPopup.longPressTask);
                recordPopup.dragLocked = false;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 结束录音，并且上传..
            recordPopup.waveButton.stopWave();

            if (recordPopup.dragLocked) {
                ChatTarget target = null;

                // Private chat applies when tab 1 is selected and the shared object is a user
                // profile; otherwise the target is the current room, or the world room if there is
                // no current room.
                if (ChatRoomLayout.selectedTab == 1 && ChatRoomLayout.sharedInstance != null
                        && ChatRoomLayout.sharedInstance instanceof UserProfile) {
                    UserProfile ui = (UserProfile) ChatRoomLayout.sharedInstance;
                    target = new TextContent(ui.getQid());
                } else {
                    recordPopup.target = recordPopup.session.getCurrentRoom();
                    if (recordPopup.target == null) {
                        recordPopup.target = recordPopup.session.getWorldRoom();
                    }
                    target = new RoomId(recordPopup.target.getId());
                }
                Recorder.stopRecording();
                final ChatTarget callbackTarget = target;
                // The sender is the session's user id; Recorder processes the popup's file for
                // this message and reports the outcome through RecordResultCallback.
                VoiceMessage voice = new VoiceMessage("", System.currentTimeMillis(), target,
                        new TextContent(recordPopup.session.getUserId()));
                Recorder.processRecording(recordPopup.session, voice, recordPopup.file, new RecordResultCallback(this, callbackTarget,
                        session));
                recordPopup.handler.removeCallbacks(recordPopup.longPressTask);
                recordPopup.dragLocked = false;
                recordPopup.moved = false;

                return true;
            }

            if (!recordPopup.moved) {
                // 点击录音回窗体
                QihooChatSdk.getInstance().showWindow();
                recordPopup.recordFinished = true;
            }

            // Every release clears the pending long press and the gesture flags, so the next press
            // starts fresh.
            recordPopup.handler.removeCallbacks(recordPopup.longPressTask);
            recordPopup.dragLocked = false;
            recordPopup.moved = false;
            return true;
        }
        return true;
    }
}
