/*
 * Holds a handler and a response, but run does nothing, so executing it has no effect.
 */
package com.taldelor.api.chat;

import com.taldelor.api.net.packet.AccountInfoResponse;

final class RequestTask implements Runnable {
    private RoomMessageHandler client;
    private final AccountInfoResponse request;

    RequestTask(final RoomMessageHandler client, final AccountInfoResponse request) {
        this.client = client;
        this.request = request;
    }

    public final void run() {
    }
}
