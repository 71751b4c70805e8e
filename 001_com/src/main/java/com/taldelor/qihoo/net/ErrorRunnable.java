/*
 * Reports a failed room setup. If the owner's access token still matches the SDK's current one,
 * ignoring case, it calls the room listener's onFinished with false and three nulls.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.QihooChatSdk;

final class ErrorRunnable implements Runnable{

    private RoomManager owner;

    ErrorRunnable(final RoomManager owner) {
        this.owner = owner;
    }

    public final void run() {
        if(QihooChatSdk.getInstance().getAccessToken().equalsIgnoreCase(this.owner.accessToken)) {
            if (this.owner.roomListener != null) {
                this.owner.roomListener.onFinished(false, null, null, null);
            }
        }
    }

}
