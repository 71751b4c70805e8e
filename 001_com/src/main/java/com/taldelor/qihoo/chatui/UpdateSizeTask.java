/*
 * Posted from the DanmuPopup constructor to size the popup to the full screen width and height
 * when the anchor's queue runs it.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.qihoo.ui.ViewHelper;

final class UpdateSizeTask implements Runnable {

    private DanmuPopup popup;

    UpdateSizeTask(final DanmuPopup popup) {
        this.popup = popup;
    }

    public final void run() {
        popup.setWidth(ViewHelper.getScreenWidth(popup.activity));
        popup.setHeight(ViewHelper.getScreenHeight(popup.activity));
    }
}
