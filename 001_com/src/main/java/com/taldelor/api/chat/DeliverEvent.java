/*
 * Tells each registered MessageCallback through onMessageSent that a message was sent, holding the
 * callback list's lock for the whole loop.
 */
package com.taldelor.api.chat;

import com.taldelor.api.MessageCallback;
import com.taldelor.api.message.Message2;

import java.util.ArrayList;

final class DeliverEvent implements Runnable {
    private MessageDispatcher client;
    private final Message2 message;

    DeliverEvent(final MessageDispatcher client, final Message2 message) {
        this.client = client;
        this.message = message;
    }

    public final void run() {
        synchronized (client.messageCallbacks) {
            for (final MessageCallback listener : (ArrayList<MessageCallback>) this.client.messageCallbacks) {
                try {
                    listener.onMessageSent(this.client.account.getAppKey(),
                            this.client.account.getUsername(), message);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
