/*
 * Posted by ChatRoomPopup.show: opens the popup at the given top-left offsets in its parent view,
 * or only moves it when it is already showing, keeping its size via -1; any exception while
 * showing is swallowed.
 */
package com.taldelor.qihoo.chatui;

import android.view.Gravity;

final class ShowPopupTask implements Runnable {

    private final int offsetX;

    private final int offsetY;

    private ChatRoomPopup popup;

    ShowPopupTask(ChatRoomPopup popup, final int offsetX, final int offsetY) {
        this.popup = popup;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void run() {
        if (popup.isShowing()) {
            popup.update(offsetX, offsetY, -1, -1);
        } else {
            try {
                popup.showAtLocation(popup.parentView, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
            } catch (Exception ex) {
            }
        }
    }

}
