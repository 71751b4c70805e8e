package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The index is passed boxed and must match the tab order ChatRoomLayout builds.
 */
final class RoomTagClickListener implements View.OnClickListener {
    private ChatRoomLayout layout;

    RoomTagClickListener(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Shows the world page, tab 0.
     */
    @Override
    public void onClick(View v) {
        this.layout.selectTab(Integer.valueOf(0));
    }
}
