/*
 * Delivers one status-change code to each registered StatusListener. It holds the list's lock so
 * that adding or clearing listeners waits until delivery ends.
 */
package com.taldelor.api.chat;

import com.taldelor.api.StatusListener;

import java.util.ArrayList;

final class ConnectedEvent implements Runnable {
    private MessageDispatcher client;
    private final int code;

    ConnectedEvent(final MessageDispatcher client, final int code) {
        this.client = client;
        this.code = code;
    }

    public final void run() {
        synchronized (client.statusListeners) {
            for (final StatusListener listener : (ArrayList<StatusListener>) this.client.statusListeners) {
                try {
                    listener.onStatusChanged(client.account.getAppKey(), client.account.getUsername(),
                            this.code);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
