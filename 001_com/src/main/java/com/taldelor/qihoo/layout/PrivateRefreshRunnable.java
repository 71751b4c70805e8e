package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.ChatSdk;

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
        this.page.messageStore.markRead(this.page.session.getTarget(), this.page.session.getType(), this.page.currentContact.getQid());
        int count = this.page.messageStore.countUnread(this.page.session.getTarget(), this.page.session.getType());
        
        ChatSdk.getInstance().postToMain(new CountUpdateRunnable(this, count));
    }
}
