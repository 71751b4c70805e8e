/*
 * Handler that runs RoomManager work on the Looper it is given. Message 0 makes the owner
 * reconnect, and message 1 clears the username on its IM client when a client exists. Any other
 * message code does nothing.
 */
package com.taldelor.qihoo.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldelor.qihoo.QihooChatSdk;

final class CallbackHandler extends Handler {

    private RoomManager owner;

    CallbackHandler(final RoomManager owner, final Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Messages queued under an earlier access token are dropped. The comparison ignores case
        // and happens before any action.
        if(!QihooChatSdk.getInstance().getAccessToken().equalsIgnoreCase(this.owner.accessToken)) {
            return;
        }
        switch (msg.what) {
            case 0:
                this.owner.connect();
                break;
            case 1:
                if(this.owner.imClient != null) {
                    this.owner.imClient.setUsername(null);
                }
                break;
            default:
                break;
        }
    }
}
