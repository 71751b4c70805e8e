/*
 * Reads message records for the session's app key and user id, then posts them through postToMain
 * to ListUpdateRunnable, which replaces the page's list.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.QihooChatSdk;

import java.util.List;

final class PrivateLoadRunnable implements Runnable {
    final Private page;

    PrivateLoadRunnable(Private page) {
        super();
        this.page = page;
    }

    @Override
    public void run() {
        List users = this.page.messageStore.getRecords(this.page.session.getAppKey(), this.page.session.getUserId());
        
        QihooChatSdk.getInstance().postToMain(new ListUpdateRunnable(this, users));
    }
}
