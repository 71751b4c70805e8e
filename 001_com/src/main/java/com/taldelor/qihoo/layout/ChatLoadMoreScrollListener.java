/*
 * Loads older chat history page by page whenever the message list shows its first row. A load runs
 * only when the chat has a TextContent target and at least one message is already listed. It asks
 * the messenger for the next page before the first message's id, prepends the result to the shared
 * list and refreshes the chat. An empty page marks the history as exhausted and stops any further
 * loads.
 */
package com.taldelor.qihoo.layout;

import android.widget.AbsListView;

import com.taldelor.api.message.TextContent;
import com.taldelor.qihoo.model.ChatMessage;

import java.util.List;

final class ChatLoadMoreScrollListener implements AbsListView.OnScrollListener {
    private Chat chat;
    /**
     * Next history page to request. It starts at 1 and is incremented after each request.
     */
    private int nextPage;
    /**
     * Set once a page comes back empty and never reset, so this listener makes no further
     * requests.
     */
    private boolean exhausted;
    private final List messages;

    ChatLoadMoreScrollListener(Chat chat, List messages) {
        super();
        this.chat = chat;
        this.messages = messages;
        this.exhausted = false;
        this.nextPage = 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            if (this.exhausted) {
                return;
            }

            if (this.chat.target == null) {
                return;
            }

            if (!(this.chat.target instanceof TextContent)) {
                return;
            }

            if (this.messages.isEmpty()) {
                return;
            }

            // Example: the first load asks for page 1 with the id of the oldest shown message. The
            // next load asks for page 2 with the id of whatever is now first, because the older
            // messages were prepended.
            List current = this.chat.messenger.loadHistory(((TextContent) this.chat.target).getUsername(),
                    this.nextPage++, ((ChatMessage) (this.messages.get(0))).getMsgId().longValue());

            if (current.size() == 0) {
                this.exhausted = true;
            }
            
            // Inserting at index 0 keeps older messages above newer ones. onScroll can fire
            // repeatedly while row 0 stays visible, and each call fetches the next page.
            this.messages.addAll(0, current);
            
            this.chat.refreshMessages();
        }
    }
}
