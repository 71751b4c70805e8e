package com.taldelor.qihoo.layout;

import android.view.ViewGroup;

final class GroupRefreshRunnable implements Runnable {
    private ChatRoomLayout layout;

    GroupRefreshRunnable(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Runs on the main thread after a send result: every page redraws its messages, so the new
     * send state shows.
     */
    @Override
    public void run() {
        // Every page must implement PanelListener, or this cast throws. This runs on the main
        // thread because it touches views.
        for (ViewGroup page : this.layout.pages) {
            ((PanelListener) page).onReset();
        }
    }
}
