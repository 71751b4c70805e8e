/*
 * Handles the keyboard's action key in the chat text field. Titles are cleared first, then a
 * submit action sends the typed text.
 */
package com.taldelor.qihoo.layout;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ChatEditorActionListener implements TextView.OnEditorActionListener {
    private Chat chat;
    
    ChatEditorActionListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        this.chat.roomLayout.clearTitles();
        
            // Done, go, search and send all count as submit, so any of these action keys sends the
            // text. Returning true consumes it, and any other id returns false so the default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_SEND) {
                Chat.sendText(chat);
                return true;
            }
            return false;
    }
}
