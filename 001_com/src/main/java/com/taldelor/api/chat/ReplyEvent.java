/*
 * Delivers a message with a caller-chosen status to each MessageCallback through onMessage while
 * holding the callback list's lock.
 */
package com.taldelor.api.chat;

import com.taldelor.api.MessageCallback;
import com.taldelor.api.message.Message2;

import java.util.ArrayList;

final class ReplyEvent implements Runnable {
    private MessageDispatcher client;
    private final Message2 message;
    private final int status;

    ReplyEvent(final MessageDispatcher client, final Message2 message, final int status) {
        this.client = client;
        this.message = message;
        this.status = status;
    }

    public final void run() {
        synchronized (client.messageCallbacks) {
            for (final MessageCallback listener : (ArrayList<MessageCallback>) this.client.messageCallbacks) {
                try {
                    listener.onMessage(this.client.account.getAppKey(),
                            this.client.account.getUsername(), this.message, this.status);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
