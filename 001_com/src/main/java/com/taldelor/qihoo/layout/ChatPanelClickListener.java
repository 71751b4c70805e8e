/*
 * On click, clears titles and sends the typed text through Chat.sendText.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class ChatPanelClickListener implements View.OnClickListener {
    private Chat chat;

    ChatPanelClickListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        this.chat.roomLayout.clearTitles();
        
        Chat.sendText(chat);
    }
}
