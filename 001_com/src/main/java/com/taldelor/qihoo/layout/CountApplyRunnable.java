/*
 * Applies a private-message count to the page's tab. PrivateCountRunnable computes the count and
 * hands it here through postToMain.
 */
package com.taldelor.qihoo.layout;

final class CountApplyRunnable implements Runnable {
    private PrivateCountRunnable refresher;
    private final int count;

    CountApplyRunnable(PrivateCountRunnable refresher, int count) {
        super();
        this.refresher = refresher;
        this.count = count;
        
    }

    @Override
    public void run() {
        this.refresher.page.tab.setCount(this.count);
    }
}
