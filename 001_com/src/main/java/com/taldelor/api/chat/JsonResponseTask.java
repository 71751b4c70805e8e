/*
 * Holds a handler, a response and a JSON object, but run does nothing, so executing it has no
 * effect.
 */
package com.taldelor.api.chat;

import com.taldelor.api.net.packet.AccountInfoResponse;

import org.json.JSONObject;

final class JsonResponseTask implements Runnable {
    private RoomMessageHandler client;
    private final JSONObject json;
    private final AccountInfoResponse request;

    JsonResponseTask(final RoomMessageHandler client, final AccountInfoResponse request, final JSONObject json) {
        this.client = client;
        this.request = request;
        this.json = json;
    }

    public final void run() {
    }
}
