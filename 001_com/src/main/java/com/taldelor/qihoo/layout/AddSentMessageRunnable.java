/*
 * Runs when a recording that VoiceSendCallback processed has finished. It walks the callback chain
 * back to the chat, sends the message through the messenger, appends the value sendMessage returns
 * to the chat's message list and scrolls to the newest entry.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.api.message.VoiceMessage;

final class AddSentMessageRunnable implements Runnable {
    private VoiceSendCallback callback;
    private final VoiceMessage message;

    AddSentMessageRunnable(VoiceSendCallback callback, VoiceMessage message) {
        super();
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.runner.callback.parent.chat.messages.add(this.callback.runner.callback.parent.chat.messenger
                .sendMessage(message));
        this.callback.runner.callback.parent.chat.scrollToLatest();
    }
}
