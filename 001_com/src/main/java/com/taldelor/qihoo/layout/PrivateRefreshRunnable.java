package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.QihooChatSdk;

final class PrivateRefreshRunnable implements Runnable {
    final Private page;

    PrivateRefreshRunnable(Private page) {
        super();
        this.page = page;
    }

    /**
     * Runs off the main thread: marks the current contact's messages read, then recounts unread
     * ones. The count is posted to the main thread because the tab is a view.
     */
    @Override
    public void run() {
        this.page.messageStore.updateRecord(this.page.session.getAppKey(), this.page.session.getUserId(), this.page.currentContact.getQid());
        int count = this.page.messageStore.countByKey(this.page.session.getAppKey(), this.page.session.getUserId());
        
        QihooChatSdk.getInstance().postToMain(new CountUpdateRunnable(this, count));
    }
}
