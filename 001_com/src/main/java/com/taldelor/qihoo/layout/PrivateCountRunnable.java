/*
 * Counts stored private messages for the session's app key and user id, then hands the count to
 * CountApplyRunnable through postToMain.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.QihooChatSdk;

final class PrivateCountRunnable implements Runnable {
    final Private page;

    PrivateCountRunnable(Private page) {
        super();
        this.page = page;
    }

    @Override
    public void run() {
        int count = this.page.messageStore.countByKey(this.page.session.getAppKey(), this.page.session.getUserId());
        
        QihooChatSdk.getInstance().postToMain(new CountApplyRunnable(this, count));
    }
}
