package com.taldelor.qihoo.layout;

import android.view.View;

import com.taldelor.qihoo.model.ChatMessage;

/**
 * One listener is made for each message row.
 */
final class MessageClickListener implements View.OnClickListener {
    private ChatLayout layout;
    private final ChatMessage message;
    private final String userName;
    private final String avatar;
    private final int level;

    MessageClickListener(ChatLayout layout, ChatMessage message, String userName, String avatar, int level) {
        super();
        this.layout = layout;
        this.message = message;
        this.userName = userName;
        this.avatar = avatar;
        this.level = level;
    }

    /**
     * A click on the sender's avatar opens a private chat with the sender. The level goes in as
     * Chat.addMessage's count, so a level 0 sender, whose name shows red, is not opened.
     */
    @Override
    public void onClick(View v) {
        // The sender id comes from the message, while the name, avatar and level were captured
        // when the row was bound.
        this.layout.chat.addMessage(this.message.getSender(), this.userName, this.avatar, this.level);
    }
}
