/*
 * Runnable that places the record popup at an offset from the top left: a showing popup is moved
 * in place, while a hidden one is shown against its anchor view.
 */
package com.taldelor.qihoo.chatui;

import android.view.Gravity;

final class ShowPopupTask2 implements Runnable {
    private RecordPopup popup;

    private final int   xOffset;
    private final int   yOffset;

    ShowPopupTask2(RecordPopup popup, int xOffset, int yOffset) {
        super();
        this.popup = popup;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public final void run() {
        if (popup.isShowing()) {
            // Width and height of -1 keep the popup's current size.
            popup.update(xOffset, yOffset, -1, -1);
        } else {
            try {
                popup.showAtLocation(popup.anchorView, Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
            } catch (Exception e) {
                // 弹窗无法显示时忽略
            }
        }
    }
}
