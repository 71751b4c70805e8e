package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.QihooChatSdk;

final class UnreadCountUpdater implements Runnable {
    private ChatRoomLayout layout;
    /**
     * -1 until counted on the worker; then the same task runs again on the main thread.
     */
    private int count = -1;

    UnreadCountUpdater(ChatRoomLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * First run, on the worker: counts the unread private messages of the current user. Second
     * run, on the main thread: shows the count on the private tab.
     */
    @Override
    public void run() {
        if (this.count < 0) {
            String userId = this.layout.roomController.getUserId();
            // With no user signed in, the task ends without posting, and the tab keeps its old
            // count.
            if (userId == null) {
                return;
            }
            this.count = this.layout.recordStore.countByKey(this.layout.roomController.getAppKey(), userId);
            // Posting this same object works because count is now non-negative, so the second run
            // takes the else branch.
            QihooChatSdk.getInstance().postToMain(this);
        } else {
            this.layout.privateTab.setCount(this.count);
        }
    }
}
