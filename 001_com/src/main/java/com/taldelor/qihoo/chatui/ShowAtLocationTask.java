/*
 * Shows the DanmuPopup at top-left offset (x, y) over its anchor, or moves it there if it is
 * already visible; -1 keeps the size, and failures to show are ignored.
 */
package com.taldelor.qihoo.chatui;

import android.view.Gravity;

final class ShowAtLocationTask implements Runnable {

    private final int x;

    private final int y;

    private DanmuPopup popup;

    ShowAtLocationTask(final DanmuPopup popup, final int x, final int y) {
        this.popup = popup;
        this.x = x;
        this.y = y;
    }

    public final void run() {
        if (popup.isShowing()) {
            popup.update(x, y, -1, -1);
        } else {
            try {
                popup.showAtLocation(popup.anchorView, Gravity.TOP | Gravity.LEFT, x, y);
            } catch (Exception ex) {
            }
        }
    }
}
