package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomSwitchClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomSwitchClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the office page, tab 2.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(2));
    }
}
