package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the history list. It observes touches without consuming them.
 */
final class HistoryTouchListener implements View.OnTouchListener {
    private History history;

    HistoryTouchListener(History history) {
        super();
        this.history = history;
    }

    /**
     * Clears the search titles on every touch; returning false lets the list scroll and click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.history.chatRoomLayout.clearTitles();
        return false;
    }
}
