package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomTabClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomTabClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the private-chat page, tab 1.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(1));
    }
}
