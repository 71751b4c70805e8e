/*
 * On click, hides the keyboard, clears titles and asks the room layout to show the face panel
 * attached to the input field.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class ChatSendClickListener implements View.OnClickListener {
    private Chat chat;

    ChatSendClickListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void onClick(View v) {
        this.chat.hideKeyboard();
        this.chat.roomLayout.clearTitles();
        this.chat.roomLayout.showFace(this.chat.inputField);
    }
}
