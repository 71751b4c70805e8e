/*
 * Opens the report dialog for a chat message on long press, after hiding the keyboard.
 */
package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.AdapterView;

import com.taldelor.qihoo.model.ChatMessage;

final class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private Chat chat;

    ChatItemLongClickListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        this.chat.hideKeyboard();

        ChatMessage message = this.chat.adapter.getMessage(position);

        Chat.showReportDialog(chat, message);
        // Returning true consumes the long press, so no regular item click follows it.
        return true;
    }   
}
