/*
 * Runnable that calls loadData on its RoomManager on whichever thread runs it.
 */
package com.taldelor.qihoo.net;

final class CompletionRunnable implements Runnable {

    private RoomManager owner;

    CompletionRunnable(final RoomManager owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.loadData();
    }
}
