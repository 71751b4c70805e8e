/*
 * Refreshes a ChatListAdapter when run, which lets onStop defer the refresh by posting it.
 */
package com.taldelor.qihoo.adapter;

final class NotifyRunnable implements Runnable {
    private ChatListAdapter adapter;

    NotifyRunnable(ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void run() {
        this.adapter.notifyDataSetChanged();
    }
}
