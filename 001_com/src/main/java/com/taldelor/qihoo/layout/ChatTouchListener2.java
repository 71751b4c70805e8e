package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener2 implements View.OnTouchListener {
    private Chat chat;

    ChatTouchListener2(Chat chat) {
        super();
        this.chat = chat;
    }

    /**
     * A touch on the input field clears the search titles; unlike ChatTouchListener it leaves the
     * keyboard up, and returning false lets the field take focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.chat.roomLayout.clearTitles();
        // Returning true would consume the touch, and the field would neither focus nor place its
        // cursor.
        return false;
    }
}
