/*
 * Main-thread step that ends a voice send reached through a RecordResultCallback: it replaces any
 * toast with a "recording ended" one, stops the wave animation and sends the voice message. Unlike
 * RecordFinishTask it leaves dragging locked, and a TextContent target is sent through the given
 * RoomManager instead of the popup's session.
 */
package com.taldelor.qihoo.chatui;

import android.widget.Toast;

import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.qihoo.model.ChatChannel;
import com.taldelor.qihoo.net.RoomManager;

/**
 * 录音结束
 */
final class StopRecordTask implements Runnable {
    private final ChatTarget             message;

    private final RoomManager   roomManager;
    private final VoiceMessage  chatMessage;
    private RecordResultCallback room;

    StopRecordTask(RecordResultCallback room, ChatTarget message, RoomManager roomManager, VoiceMessage chatMessage) {
        super();
        this.room = room;
        this.message = message;
        this.roomManager = roomManager;
        this.chatMessage = chatMessage;
    }

    @Override
    public final void run() {
        if (room.touchListener.recordPopup.toast != null) {
            room.touchListener.recordPopup.toast.cancel();
        }
        room.touchListener.recordPopup.waveButton.stopWave();
        room.touchListener.recordPopup.toast = Toast.makeText(room.touchListener.recordPopup.activity, "结束录音", Toast.LENGTH_SHORT);
        room.touchListener.recordPopup.toast.show();
        // A TextContent target is sent without keeping the returned value.
        if (message instanceof TextContent) {
            roomManager.sendMessage(chatMessage);
        }
        if (message instanceof RoomId) {
            // A room target is sent through the popup's session, and the result is appended to the
            // world list or to the other room list according to the popup target's channel type.
            if (room.touchListener.recordPopup.target.getType() == ChatChannel.WORLD) {
                room.touchListener.recordPopup.session.getCurrentRoomMessages().add(room.touchListener.recordPopup.session.sendMessage(chatMessage));
            } else {
                room.touchListener.recordPopup.session.getCurrentRoomMessageList().add(
                        room.touchListener.recordPopup.session.sendMessage(chatMessage));

            }
        }
    }
}
