package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomSortClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomSortClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the my-room page, tab 4.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(4));
    }
}
