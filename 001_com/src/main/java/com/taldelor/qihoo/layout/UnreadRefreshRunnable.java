package com.taldelor.qihoo.layout;

import android.view.ViewGroup;

import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.model.ChatMessage;

final class UnreadRefreshRunnable implements Runnable {
    private ChatRoomLayout layout;
    private final int type;
    private final ChatMessage message;
    private boolean onMain = false;

    UnreadRefreshRunnable(ChatRoomLayout layout, int type, ChatMessage message) {
        super();
        this.layout = layout;
        this.type = type;
        this.message = message;
    }

    /**
     * First run, on the worker, so that the message store writes queued before it are done. Second
     * run, on the main thread: every page gets the event (0 a private message, 1 a room message)
     * and the tab markers are refreshed.
     */
    @Override
    public void run() {
        if (!this.onMain) {
            // The flag is set before posting, so the main-thread run delivers the event instead of
            // posting again.
            this.onMain = true;
            QihooChatSdk.getInstance().postToMain(this);
            return;
        }
        for (ViewGroup page : this.layout.pages) {
            ((PanelListener) page).onEvent(this.message, this.type);
        }
        // Tab counts are refreshed only after every page has seen the event.
        this.layout.updateTabCounts();
    }
}
