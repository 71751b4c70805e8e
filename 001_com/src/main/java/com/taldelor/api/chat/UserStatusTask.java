/*
 * Stores two ids and the limit, which it keeps as timestamp; run does nothing.
 */
package com.taldelor.api.chat;

final class UserStatusTask implements Runnable {
    private RoomMessageHandler client;
    private final long roomId;
    private final long userId;
    private final long timestamp;

    UserStatusTask(final RoomMessageHandler client, final long roomId, final long userId, final long limit) {
        this.client = client;
        this.roomId = roomId;
        this.userId = userId;
        this.timestamp = limit;
    }

    public final void run() {
    }
}
