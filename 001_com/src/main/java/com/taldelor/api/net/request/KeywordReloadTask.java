/*
 * Runnable posted to the keyword event queue that rebuilds the shared filter from stored keywords.
 */
package com.taldelor.api.net.request;

import android.content.Context;

final class KeywordReloadTask implements Runnable {
    private final Context context;

    KeywordReloadTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        KeywordRequest.loadKeywords(context);
    }
}
