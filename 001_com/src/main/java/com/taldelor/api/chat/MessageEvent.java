/*
 * Delivers one received message to each MessageCallback through onMessage, always with status 304,
 * while holding the callback list's lock.
 */
package com.taldelor.api.chat;

import com.taldelor.api.MessageCallback;
import com.taldelor.api.message.Message2;

import java.util.ArrayList;

final class MessageEvent implements Runnable {
    private MessageDispatcher client;
    private final Message2 message;

    MessageEvent(final MessageDispatcher client, final Message2 message) {
        this.client = client;
        this.message = message;
    }

    public final void run() {
        synchronized (client.messageCallbacks) {
            for (final MessageCallback listener : (ArrayList<MessageCallback>) this.client.messageCallbacks) {
                try {
                    listener.onMessage(this.client.account.getAppKey(), this.client.account.getUsername(),
                            this.message, 304);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
