/*
 * Hands a fetched message list and its result code to each MessageCallback through onMessageList,
 * on the thread that RoomListRequest posted it to.
 */
package com.taldelor.api.chat;

import com.taldelor.api.MessageCallback;

import java.util.ArrayList;

final class ListNotifyTask implements Runnable {
    private RoomListRequest listTask;
    private final ArrayList rooms;
    private final int code;

    ListNotifyTask(final RoomListRequest request, final ArrayList rooms, final int code) {
        listTask = request;
        this.rooms = rooms;
        this.code = code;
    }

    public final void run() {
        // If the caller cancelled the returned future, the result is dropped and no callback runs.
        if (listTask.getTask().isCancelled()) {
            return;
        }
        // This loop does not take the callback list's lock.
        for (final MessageCallback callback : (ArrayList<MessageCallback>) listTask.client.messageCallbacks) {
            try {
                callback.onMessageList(this.listTask.client.appKey, this.listTask.client.uid, rooms, code);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
