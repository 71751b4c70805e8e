package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomSelectClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomSelectClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the setting page, tab 5.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(5));
    }
}
