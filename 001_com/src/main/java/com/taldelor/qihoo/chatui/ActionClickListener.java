/*
 * Click handler whose every click suspends the shared chat SDK singleton; the popup given to the
 * constructor is not stored.
 */
package com.taldelor.qihoo.chatui;

import android.view.View;

import com.taldelor.qihoo.QihooChatSdk;

final class ActionClickListener implements View.OnClickListener {

    ActionClickListener(ChatRoomPopup dialog) {
    }

    @Override
    public final void onClick(View v) {
        QihooChatSdk.getInstance().suspend();
    }
}
