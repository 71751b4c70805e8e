/*
 * Main-thread step posted by UploadCallback once the recording's AMR frames have been read and the
 * recording lasts over a second. It stops the record button's wave animation, unlocks popup
 * dragging, shows a "recording ended" toast in place of any earlier one, and sends the voice
 * message through the popup's session. It reaches the popup through the chain UploadCallback,
 * SendVoiceTask, StartRecordCallback, StartRecordTask.
 */
package com.taldelor.qihoo.chatui;

import android.widget.Toast;

import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.model.ChatChannel;

final class RecordFinishTask implements Runnable {
    private final ChatTarget             message;
    private final VoiceMessage  chatMessage;

    private UploadCallback callback;

    RecordFinishTask(UploadCallback callback, ChatTarget message, VoiceMessage chatMessage) {
        super();
        this.callback = callback;
        this.message = message;
        this.chatMessage = chatMessage;
    }

    @Override
    public final void run() {
        callback.task.callback.task.popup.waveButton.stopWave();
        callback.task.callback.task.popup.dragLocked = false;
        // The earlier toast is cancelled first so the new one shows at once instead of waiting in
        // the toast queue.
        if (callback.task.callback.task.popup.toast != null) {
            callback.task.callback.task.popup.toast.cancel();
        }
        callback.task.callback.task.popup.toast = Toast.makeText(callback.task.callback.task.popup.activity, "结束录音", Toast.LENGTH_SHORT);
        callback.task.callback.task.popup.toast.show();
        // A TextContent target, which SendVoiceTask builds from a user's qid, is sent without
        // keeping the returned value.
        if (message instanceof TextContent) {
            callback.task.callback.task.popup.session.sendMessage(chatMessage);
        }
        if (message instanceof RoomId) {
            // The popup target was set by SendVoiceTask; world-channel sends are appended to
            // getCurrentRoomMessages and other rooms' sends to getCurrentRoomMessageList.
            if (callback.task.callback.task.popup.target.getType() == ChatChannel.WORLD) {
                callback.task.callback.task.popup.session.getCurrentRoomMessages().add(callback.task.callback.task.popup.session.sendMessage(chatMessage));
            } else {
                callback.task.callback.task.popup.session.getCurrentRoomMessageList().add(
                        callback.task.callback.task.popup.session.sendMessage(chatMessage));
            }
        }
    }
}
