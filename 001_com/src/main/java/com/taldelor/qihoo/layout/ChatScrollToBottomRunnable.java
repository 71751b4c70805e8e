/*
 * Jumps the message list to its last item, then posts ChatFocusClearRunnable to drop focus and
 * select that item again.
 */
package com.taldelor.qihoo.layout;

final class ChatScrollToBottomRunnable implements Runnable {
    final Chat chat;

    ChatScrollToBottomRunnable(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void run() {
        this.chat.messageList.setSelection(this.chat.messageList.getAdapter().getCount() - 1);

        // The second step is posted rather than called directly, so it runs after this selection
        // has been handled.
        this.chat.messageList.post(new ChatFocusClearRunnable(this));
    }
}
