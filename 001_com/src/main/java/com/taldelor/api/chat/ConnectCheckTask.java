/*
 * Background job started by AccountInfo.onStatusChanged that runs the device registration off the
 * calling thread.
 */
package com.taldelor.api.chat;

import android.content.SharedPreferences;

final class ConnectCheckTask implements Runnable {
    final AccountInfo client;
    private final SharedPreferences preferences;

    ConnectCheckTask(final AccountInfo accountInfo, final SharedPreferences preferences) {
        this.client = accountInfo;
        this.preferences = preferences;
    }

    public final void run() {
        // The registration result is posted to the account's executor, so the preference write and
        // the reset of connecting happen there.
        final boolean registered = client.registerMachine();
        client.executor.execute(new SaveStatusTask(this, registered, preferences));
    }
}
