package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * Click handler for the back button. It only delegates to History.closeChat.
 */
final class HistoryClearClickListener implements View.OnClickListener {
    private History history;

    HistoryClearClickListener(History history) {
        super();
        this.history = history;
    }

    /**
     * The back button: leaves the room and goes back to the recent room list.
     */
    @Override
    public void onClick(View v) {
        this.history.closeChat();
    }
}
