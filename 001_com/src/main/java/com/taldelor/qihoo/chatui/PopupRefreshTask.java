/*
 * Runnable that dismisses the record popup through superDismiss, dropping any exception the
 * dismissal throws.
 */
package com.taldelor.qihoo.chatui;

final class PopupRefreshTask implements Runnable {
    private RecordPopup popup;

    PopupRefreshTask(RecordPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        try {
            popup.superDismiss();
        } catch (Exception e) {
            // 弹窗刷新失败时忽略
        }
    }
}
