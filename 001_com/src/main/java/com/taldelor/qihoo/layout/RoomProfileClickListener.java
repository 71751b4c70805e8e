package com.taldelor.qihoo.layout;

import android.view.View;

final class RoomProfileClickListener implements View.OnClickListener {
    private MyRoom room;

    RoomProfileClickListener(MyRoom room) {
        super();
        this.room = room;
    }

    /**
     * Switches the own room page between its chat and its management view (room id and
     * disband).
     */
    @Override
    public void onClick(View v) {
        // Any open search title is dismissed on either switch.
        this.room.chatRoomLayout.clearTitles();
        if (this.room.manageLayout.getVisibility() == View.VISIBLE) {
            this.room.manageLayout.setVisibility(View.GONE);
            this.room.chat.setVisibility(View.VISIBLE);
        } else {
            // The keyboard is hidden first, so it does not stay up over the management view.
            this.room.chat.hideKeyboard();
            this.room.chat.setVisibility(View.GONE);
            this.room.manageLayout.setVisibility(View.VISIBLE);
        }
    }
}
