/*
 * On click, clears titles, hides the keyboard and switches the chat input to voice mode, in that
 * order.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class ChatClickListener implements View.OnClickListener {
    private Chat chat;

    ChatClickListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        this.chat.roomLayout.clearTitles();

        this.chat.hideKeyboard();

        Chat.showVoiceMode(chat);
    }
}
