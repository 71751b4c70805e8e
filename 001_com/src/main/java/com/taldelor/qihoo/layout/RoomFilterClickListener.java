package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomFilterClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomFilterClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the history page, tab 3.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(3));
    }
}
