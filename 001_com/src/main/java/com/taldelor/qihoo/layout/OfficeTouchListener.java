/*
 * On touch, clears the chat room layout's titles without consuming the event, so normal touch
 * handling continues.
 */
package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

final class OfficeTouchListener implements View.OnTouchListener {
    private Office office;

    OfficeTouchListener(Office office) {
        super();
        this.office = office;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.office.chatRoomLayout.clearTitles();
        return false;
    }
}
