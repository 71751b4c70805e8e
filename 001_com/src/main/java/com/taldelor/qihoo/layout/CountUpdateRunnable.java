/*
 * Sets the page tab's count to the value captured when this runnable was created by
 * PrivateRefreshRunnable.
 */
package com.taldelor.qihoo.layout;

final class CountUpdateRunnable implements Runnable {
    private PrivateRefreshRunnable refresher;
    private final int count;

    CountUpdateRunnable(PrivateRefreshRunnable refresher, int count) {
        super();
        this.refresher = refresher;
        this.count = count;
    }

    @Override
    public void run() {
        this.refresher.page.tab.setCount(this.count);
    }
}
