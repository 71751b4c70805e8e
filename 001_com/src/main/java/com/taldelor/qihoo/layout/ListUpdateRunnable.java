/*
 * Replaces the contact list of the page with the records PrivateLoadRunnable loaded. It clears the
 * adapter, adds the items and notifies the list.
 */
package com.taldelor.qihoo.layout;

import java.util.List;

final class ListUpdateRunnable implements Runnable {
    private PrivateLoadRunnable loader;
    private final List items;

    ListUpdateRunnable(PrivateLoadRunnable loader, List items) {
        super();
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run() {
        // Clearing first makes each load replace the list instead of adding to it.
        this.loader.page.adapter.clear();
        this.loader.page.adapter.addContacts(this.items);
        this.loader.page.adapter.notifyDataSetChanged();
    }
}
