/*
 * Turns a notice response into one onReceive call per ReceiveListener while holding that list's
 * lock.
 */
package com.taldelor.api.chat;

import com.taldelor.api.ReceiveListener;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.net.packet.NotifyListResponse;

import java.util.ArrayList;

final class NoticeEvent implements Runnable {
    private MessageDispatcher client;
    private final NotifyListResponse response;

    NoticeEvent(final MessageDispatcher client, final NotifyListResponse response) {
        this.client = client;
        this.response = response;
    }

    public final void run() {
        synchronized (client.receiveListeners) {
            for (final ReceiveListener notifyListener : (ArrayList<ReceiveListener>) this.client.receiveListeners) {
                try {
                    final String appKey = this.client.account.getAppKey();
                    final String username = this.client.account.getUsername();
                    // The first name becomes the TextContent argument.
                    final TextContent name = new TextContent(this.response.getNames()[0]);
                    // values[0] equal to 0 gives true. values[1] equal to 0 means no room, so null
                    // is passed, and any other value becomes a RoomId. values[2] is passed as is.
                    // For example, {0, 0, 5} gives true, null and 5.
                    final boolean bool = this.response.getValues()[0] == 0;
                    final RoomId room = this.response.getValues()[1] == 0L ? null : new RoomId(
                            this.response.getValues()[1]);
                    notifyListener.onReceive(appKey, username, name, bool, room,
                            this.response.getValues()[2]);
                } catch (final Exception e) {
                    // An array too short for these reads throws inside the try block and is
                    // printed per listener.
                    e.printStackTrace();
                }
            }
            return;
        }
    }
}
