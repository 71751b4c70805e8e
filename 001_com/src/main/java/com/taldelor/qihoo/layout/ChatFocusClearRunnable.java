/*
 * Second half of the scroll to the bottom, posted by ChatScrollToBottomRunnable. It removes focus
 * from the message list and selects the last adapter position again.
 */
package com.taldelor.qihoo.layout;

final class ChatFocusClearRunnable implements Runnable {
    private ChatScrollToBottomRunnable parent;

    ChatFocusClearRunnable(ChatScrollToBottomRunnable parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.chat.messageList.clearFocus();

        this.parent.chat.messageList.setSelection(this.parent.chat.messageList.getAdapter().getCount() - 1);
    }
}
