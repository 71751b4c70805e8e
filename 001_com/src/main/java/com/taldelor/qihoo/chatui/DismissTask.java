/*
 * Posted by DanmuPopup.hide to close the popup through superDismiss; any exception is ignored.
 */
package com.taldelor.qihoo.chatui;

final class DismissTask implements Runnable {

    private DanmuPopup popup;

    DismissTask(final DanmuPopup popup) {
        this.popup = popup;
    }

    public final void run() {
        try {
            popup.superDismiss();
        } catch (Exception ex) {
        }
    }

}
