/*
 * Runs on the account's executor after a registration attempt; it records success in the
 * preferences and then clears the account's connecting flag.
 */
package com.taldelor.api.chat;

import android.content.SharedPreferences;

final class SaveStatusTask implements Runnable {
    private ConnectCheckTask owner;
    private final boolean connected;
    private final SharedPreferences preferences;

    SaveStatusTask(final ConnectCheckTask owner, final boolean connected,
            final SharedPreferences preferences) {
        this.owner = owner;
        this.connected = connected;
        this.preferences = preferences;
    }

    public final void run() {
        // Only success is stored, so a failed attempt leaves the key unset and a later status
        // change tries again.
        if (connected) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(this.owner.client.appKey + "-" + this.owner.client.uid, true);
            editor.commit();
        }
        synchronized (this) {
            // With connecting false, the next onStatusChanged may start a check again.
            owner.client.connecting = false;
        }
    }
}
