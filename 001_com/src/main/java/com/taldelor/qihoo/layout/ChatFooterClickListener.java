/*
 * On click, clears titles, hides the keyboard and then switches the chat to text input mode.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class ChatFooterClickListener implements View.OnClickListener {
    private Chat chat;

    ChatFooterClickListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        this.chat.roomLayout.clearTitles();
        this.chat.hideKeyboard();
        
        this.chat.showInputMode();
    }
}
