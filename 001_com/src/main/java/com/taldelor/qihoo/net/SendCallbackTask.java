/*
 * Main-thread step that reports a message and its result code to the manager's room listener,
 * doing nothing when no listener is registered.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.model.ChatMessage;

final class SendCallbackTask implements Runnable {
    private SendMessageTask task;
    private final ChatMessage chatMessage;
    private final int resultCode;

    SendCallbackTask(SendMessageTask task, ChatMessage chatMessage, int resultCode) {
        super();
        this.task = task;
        this.chatMessage = chatMessage;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        if (task.manager.roomListener != null) {
            task.manager.roomListener.onProgress(chatMessage, resultCode);
        }
    }
}
