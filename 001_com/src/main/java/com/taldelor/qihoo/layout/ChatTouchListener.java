/*
 * On any touch, clears titles and hides the keyboard.
 */
package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener {
    private Chat chat;

    ChatTouchListener(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.chat.roomLayout.clearTitles();
        this.chat.hideKeyboard();
        // Returning false lets the touch go on to the view's normal handling.
        return false;
    }
}
