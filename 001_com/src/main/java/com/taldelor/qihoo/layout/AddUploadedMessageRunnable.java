/*
 * Runs when a recording that VoiceUploadCallback processed has finished. It sends the message
 * through the chat's messenger, appends the returned entry to the chat's message list and scrolls
 * to the latest message.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.message.VoiceMessage;

final class AddUploadedMessageRunnable implements Runnable {
    private VoiceUploadCallback callback;
    private final VoiceMessage message;

    AddUploadedMessageRunnable(VoiceUploadCallback callback, VoiceMessage message) {
        super();
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.parent.chat.messages.add(this.callback.parent.chat.messenger.sendMessage(message));
        this.callback.parent.chat.scrollToLatest();
    }
}
