package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.AdapterView;

import com.taldelor.qihoo.model.ChatRoom;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private History history;

    HistoryItemClickListener(History history) {
        super();
        this.history = history;
    }

    /**
     * Opens the chat of the recent room in that row.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Every adapter item must be a ChatRoom, or this cast throws ClassCastException.
        this.history.openChat((ChatRoom) this.history.adapter.getItem(position));
    }
}
