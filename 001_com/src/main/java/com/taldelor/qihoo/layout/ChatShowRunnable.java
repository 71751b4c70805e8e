/*
 * Restores the chat view. It makes the title bar visible, reloads the advertisement from the
 * messenger and scrolls to the latest message.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class ChatShowRunnable implements Runnable {
    private ChatSizeView view;

    ChatShowRunnable(ChatSizeView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        this.view.chat.titleBar.setVisibility(View.VISIBLE);
        
        this.view.chat.setAds(this.view.chat.messenger.getAdvertisement());
        
        this.view.chat.scrollToLatest();
    }
}
