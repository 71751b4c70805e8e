/*
 * Runnable that sizes the record popup to a 70 by 70 dp square, converted to pixels for the screen
 * density.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.api.utils.DensityUtil;

final class ResizePopupTask implements Runnable {
    private RecordPopup popup;

    ResizePopupTask(RecordPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.setWidth(DensityUtil.dp2px(70.0F));
        popup.setHeight(DensityUtil.dp2px(70.0F));
    }
}
