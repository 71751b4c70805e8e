/*
 * On touch, clears the chat room layout's titles and returns false so the touch is not consumed.
 */
package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

final class PrivateTouchListener implements View.OnTouchListener {
    private Private page;

    PrivateTouchListener(Private page) {
        super();
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.page.chatRoomLayout.clearTitles();
        return false;
    }
}
