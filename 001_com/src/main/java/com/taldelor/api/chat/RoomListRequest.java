/*
 * History request whose results are handed on to the account's callbacks.
 */
package com.taldelor.api.chat;

import com.taldelor.api.net.request.GetOfflineMsgRequest;

import java.util.ArrayList;

final class RoomListRequest extends GetOfflineMsgRequest {
    AccountInfo client;

    RoomListRequest(final AccountInfo client) {
        this.client = client;
    }

    @Override
    public final void notifyResult(final ArrayList list, final int code) {
        // The superclass handles the result first; then ListNotifyTask is queued on the account's
        // executor, so callbacks run there.
        super.notifyResult(list, code);
        client.executor.execute(new ListNotifyTask(this, list, code));
    }
}
