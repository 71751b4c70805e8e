/*
 * Empty view that reacts to its own size changes. While the room container is showing, it compares
 * the message list height with one third of the container's content height. It posts
 * HideChatRunnable when the list is smaller and ChatShowRunnable otherwise.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.view.View;

import com.taldelor.api.utils.Logger;

final class ChatSizeView extends View {
    Chat chat;

    ChatSizeView(Chat chat, Context context) {
        super(context);
        this.chat = chat;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes that happen while the container is not showing are ignored.
        if (!chat.roomLayout.getContainer().isShowing()) {
            return;
        }
        
        Logger.writeLog("View", "old " + oldh + " new " + h + " focus " + chat.inputField.isFocused() + " title " + chat.titleBar.getMeasuredHeight() + "  chat height " + chat.getMeasuredHeight() +  " view " + this.getMeasuredHeight());
        
        // Example: a content height of 900px gives a 300px threshold. A 250px list posts
        // HideChatRunnable, and a 400px list posts ChatShowRunnable.
        if ((chat.messageList.getMeasuredHeight() < (chat.roomLayout.getContainer().getContentView().getMeasuredHeight() / 3))) {
            Logger.writeLog("View", "show");
            this.post(new HideChatRunnable(this));
        } else {
            Logger.writeLog("View", "hide");
            this.post(new ChatShowRunnable(this));
        }
    }
}
