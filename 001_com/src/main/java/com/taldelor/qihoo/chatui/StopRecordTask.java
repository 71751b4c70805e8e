package com.taldelor.qihoo.chatui;

import android.widget.Toast;

import com.taldelor.api.chat.ChatTarget;
import com.taldelor.api.chat.RoomId;
import com.taldelor.api.chat.TextContent;
import com.taldelor.api.chat.VoiceMessage;
import com.taldelor.qihoo.model.ChatChannel;
import com.taldelor.qihoo.net.RoomManager;

/**
 * 录音结束
 */
final class StopRecordTask implements Runnable {
    /**
     * The target kind decides where the finished voice message goes: a TextContent target is a
     * private chat, a RoomId target is a room.
     */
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
        // Cancel any earlier toast first so the new one shows at once instead of queueing behind
        // it.
        if (room.touchListener.popup.toast != null) {
            room.touchListener.popup.toast.cancel();
        }
        room.touchListener.popup.waveButton.stop();
        room.touchListener.popup.toast = Toast.makeText(room.touchListener.popup.activity, "结束录音", Toast.LENGTH_SHORT);
        room.touchListener.popup.toast.show();
        // The two instanceof checks are separate ifs; a target of any other type adds the message
        // nowhere.
        if (message instanceof TextContent) {
            roomManager.toChatMessage(chatMessage);
        }
        if (message instanceof RoomId) {
            // World-channel messages go to a different list than other rooms.
            if (room.touchListener.popup.target.getChannel() == ChatChannel.WORLD) {
                room.touchListener.popup.session.getCurrentRoomMessages().add(room.touchListener.popup.session.toChatMessage(chatMessage));
            } else {
                room.touchListener.popup.session.getCurrentRoomMessageList().add(
                        room.touchListener.popup.session.toChatMessage(chatMessage));

            }
        }
    }
}
