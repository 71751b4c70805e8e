/*
 * Reports a status-cleared code to each StatusListener through onStatusCleared, holding the list's
 * lock during the loop.
 */
package com.taldelor.api.chat;

import com.taldelor.api.StatusListener;

import java.util.ArrayList;

final class PingEvent implements Runnable {
    private MessageDispatcher client;
    private final int code;

    PingEvent(final MessageDispatcher client, final int code) {
        this.client = client;
        this.code = code;
    }

    public final void run() {
        synchronized (client.statusListeners) {
            for (final StatusListener listener : (ArrayList<StatusListener>) this.client.statusListeners) {
                try {
                    listener.onStatusCleared(this.client.account.getAppKey(),
                            this.client.account.getUsername(), this.code);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
