package com.taldelor.qihoo.layout;

import android.os.AsyncTask;
import android.widget.Toast;

import com.taldelor.qihoo.model.ChatRoom;
import com.taldelor.qihoo.model.RoomInfo;

/**
 * Looks up a room by the id typed into a search field, off the main thread, and offers it in the
 * temporary title; a click there opens it (see TitleTagClickListener).
 */
final class LoadMessageTask extends AsyncTask<String, Void, RoomInfo> {
    private ChatRoomLayout layout;

    LoadMessageTask(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Any failure, a blank id included, counts as not found.
     */
    @Override
    protected RoomInfo doInBackground(String... roomIds) {
        if (roomIds == null || roomIds.length == 0 || roomIds[0] == null || roomIds[0].trim().length() == 0) {
            return null;
        }
        try {
            // The id is trimmed, so " 1001 " looks up room 1001.
            return this.layout.roomController.getRoomInfo(roomIds[0].trim());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RoomInfo room) {
        // A cancelled task shows neither the toast nor the title.
        if (isCancelled()) {
            return;
        }
        if (room == null) {
            Toast.makeText(this.layout.getContext(), "未找到该频道", Toast.LENGTH_SHORT).show();
            return;
        }
        // The temporary title shows rooms as ChatRoom, so the fields are copied over.
        ChatRoom chatRoom = new ChatRoom();
        // The fields do not line up by name. The avatar url goes into appKey, and the notice goes
        // into username.
        chatRoom.setAppKey(room.getAvatarUrl());
        chatRoom.setUsername(room.getNotice());
        chatRoom.setName(room.getName());
        chatRoom.setType(room.getType());
        chatRoom.setOwnerId(room.getOwnerId());
        chatRoom.setRoomId(room.getId());
        // The room rides on the title bar's tag, which the click on the title reads back.
        this.layout.titleBar.setTag(chatRoom);
        this.layout.titleBar.show();
    }
}
