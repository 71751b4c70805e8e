package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.ChatSdk;

final class PrivateCountRunnable implements Runnable {
    final Private page;

    PrivateCountRunnable(Private page) {
        super();
        this.page = page;
    }

    /**
     * Counts unread messages in the background without marking any read, then posts the count to
     * the main thread.
     */
    @Override
    public void run() {
        int count = this.page.messageStore.countUnread(this.page.session.getTarget(), this.page.session.getType());
        
        ChatSdk.getInstance().postToMain(new CountApplyRunnable(this, count));
    }
}
