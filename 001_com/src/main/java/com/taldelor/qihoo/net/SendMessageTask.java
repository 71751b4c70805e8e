/*
 * Job that stores a message locally: it saves the sender's profile, sets the read state, records
 * the message as SUCCESS and posts a SendCallbackTask so the room listener hears of it on the main
 * thread.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.message.Message2;
import com.taldelor.api.message.TextMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;
import com.taldelor.qihoo.model.UserProfile;

final class SendMessageTask implements Runnable {
    final RoomManager   manager;
    private final ChatMessage    chatMessage;
    private final String  receiverId;
    private final UserProfile lastMessage;
    private final String resource;
    private final String            text;
    private final  Message2 message;
    private final int resultCode;

    SendMessageTask(RoomManager manager, ChatMessage chatMessage, String resource, String text, UserProfile lastMessage, Message2 message, String senderId,
            int resultCode) {
        super();
        this.manager=manager;
        this.chatMessage = chatMessage;
        this.resource = resource;
        this.text = text;
        this.lastMessage = lastMessage;
        this.message = message;
        // The senderId argument becomes the first key passed to addRecord.
        this.receiverId = senderId;
        // Every SendCallbackTask posted from here reports 0.
        this.resultCode = 0;
    }

    @Override
    public final void run() {
        // The sender profile takes the message's sender as qid, resource as nickname and text as
        // avatar, and is saved before the record is stored.
        UserProfile user = new UserProfile();
        user.setQid(chatMessage.getSender());
        user.setNickname(resource);
        user.setAvatar(text);
        manager.userStore.saveInfo(user);
        chatMessage.setRead(true);
        // Messages default to read; one whose sender's username equals lastMessage's qid stays
        // unread and, if it is a TextMessage, goes to showNickname.
        if (lastMessage != null && message.getSender().getUsername().equals(lastMessage.getQid())) {
            chatMessage.setRead(false);
            if (message instanceof TextMessage) {
            	manager.showNickname(message);
            }
        }
        // The stored read flag is the one just decided, so the order of these steps matters.
        manager.messageStore.addRecord(receiverId, manager.user.getUserId(), message, chatMessage.isRead(), MessageState.SUCCESS);
        QihooChatSdk.getInstance().postToMain(new SendCallbackTask(SendMessageTask.this,chatMessage,resultCode));
    }
}
