/*
 * Panel for one-to-one chats: a contact list driven by ContactListAdapter, and a Chat view aimed
 * at one contact's qid. enterChat loads that contact's history from the session into the chat and
 * queues a refresh runnable on the SDK worker. leaveChat restores the list and clears the loaded
 * messages. subscribeEvents queues load and count runnables on the worker, and runs on show,
 * refresh, leave and every event 0. The visible flag, set by onShow and cleared by onHide, limits
 * when incoming messages update the record store.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldelor.api.message.TextContent;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.adapter.ContactListAdapter;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.UserProfile;
import com.taldelor.qihoo.net.InfoStore;
import com.taldelor.qihoo.net.RecordStore;
import com.taldelor.qihoo.net.RoomManager;

import java.util.ArrayList;
import java.util.List;

public class Private extends LinearLayout
        implements ChatStyle, PanelListener {
    private Title title;
    private Chat chat;
    private ListView listView;
    ChatRoomLayout chatRoomLayout;
    ContactListAdapter adapter;
    InfoStore contactStore = new InfoStore();
    RoomManager session;
    /**
     * True between onShow and onHide; gates messageStore.updateRecord in onEvent.
     */
    private boolean visible = false;
    RecordStore messageStore = new RecordStore();
    private ResourceLoader resources = new ResourceLoader();
    /**
     * Contact whose chat is open; null while the list is shown.
     */
    UserProfile currentContact;
    /**
     * History list handed to the chat; onEvent appends incoming messages and leaveChat empties it.
     */
    private List messages;
    Tab tab;

    public Private(Context context, ChatRoomLayout chatRoomLayout, RoomManager session) {
        super(context);
        this.chatRoomLayout = chatRoomLayout;


        this.session = session;

        title = new Title(getContext(), this.chatRoomLayout.getTitleBar(), this.session, chatRoomLayout);
        title.setTitle("私聊频道");
        title.setSearchBtn(true);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        chat = new Chat(getContext(), this.session, chatRoomLayout, title);
        addView(chat, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chat.setVisibility(View.GONE);

        listView = new ListView(getContext());
        listView.setOnTouchListener(new PrivateTouchListener(this));
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0x00000000);
        Drawable drawable = resources.loadDrawable(getContext(), "line.png");
        listView.setDivider(drawable);
        List<UserProfile> list = new ArrayList<UserProfile>();
        adapter = new ContactListAdapter(getContext(), list, session);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PrivateItemClickListener(this));
    }

    /**
     * The title shows the nickname, falling back to the qid when the nickname is blank. isClick is
     * passed straight through to chat.setMsgList.
     */
    public void enterChat(UserProfile profile, boolean isClick) {
        title.setBackBtn(true, new PrivateClickListener(this));
        if (chat != null)
            chat.setAds(session.getAdvertisement());
        currentContact = profile;
        ChatRoomLayout.sharedInstance = profile;
        if (StringUtil.isBlank(profile.getNickname()))
            title.setTitle(profile.getQid());
        else
            title.setTitle(profile.getNickname());
        listView.setVisibility(View.GONE);
        chat.setVisibility(View.VISIBLE);
        chat.setTarget(new TextContent(profile.getQid()));

        messages = session.loadHistory(profile.getQid(),0,0);
        chat.setMsgList(messages,isClick);
        // Queued on the SDK worker only after the views and message list are in place.
        QihooChatSdk.getInstance().postToWorker(new PrivateRefreshRunnable(this));
    }

    public void leaveChat() {
        title.setBackBtn(false, null);
        listView.setVisibility(View.VISIBLE);
        chat.setVisibility(View.GONE);
        title.setTitle("私聊频道");
        // Null until a chat has been opened, so the guard covers leaving before any entry.
        if (messages != null)
            messages.clear();
        currentContact = null;
        ChatRoomLayout.sharedInstance = null;

        // Resubscribing after leaving lets the contact list and counts reload for list mode.
        chat.scrollToLatest();
        subscribeEvents();

    }

    /**
     * Delegates to chat.onClose.
     */
    public void clearChat() {
        chat.onClose();
    }

    @Override
    public void onShow() {
        Logger.writeLog("","私聊选中");
        visible = true;
        
        subscribeEvents();
        
        // Picks up a contact set as the shared instance elsewhere; a room there is ignored and any
        // existing currentContact stays.
        if (ChatRoomLayout.sharedInstance != null && ChatRoomLayout.sharedInstance instanceof UserProfile)
            currentContact = (UserProfile) ChatRoomLayout.sharedInstance;
        if (currentContact != null) {
            enterChat(currentContact, true);
        }
    }

    @Override
    public void onHide() {
        visible = false;
    }

    @Override
    public void onRefresh() {
        if (chat != null)
            chat.setAds(session.getAdvertisement());
        
        subscribeEvents();
        
    }

    private void subscribeEvents() {
        QihooChatSdk.getInstance().postToWorker(new PrivateLoadRunnable(this));
        QihooChatSdk.getInstance().postToWorker(new PrivateCountRunnable(this));
    }

    @Override
    public void onEvent(ChatMessage chatMessage, int event) {
        // Only event 0 is handled, in three cases. With no chat open, lists reload. With a message
        // from the open contact, it is appended, recorded if visible, scrolled to, and lists
        // reload. With a message from anyone else, lists reload. Every case ends in
        // subscribeEvents.
        if (event == 0) {
            if (currentContact == null) {
                
                subscribeEvents();
            }
            else if (messages != null && chatMessage.getSender().equals(currentContact.getQid())) {
                messages.add(chatMessage);
                if (visible) {
                    
                    // Record updated for the open contact only while the panel is shown.
                    messageStore.updateRecord(session.getAppKey(), session.getUserId(), currentContact.getQid());
                }
                if (chat != null)
                    chat.scrollToLatest();
                
                subscribeEvents();
            }
            else {
                
                subscribeEvents();
            }

        }
    }

    public void setPrivateTab(Tab tab) {
        this.tab = tab;
    }

    /**
     * Reloads the chat's messages, guarded against a missing chat.
     */
    @Override
    public void onReset() {
        if (chat != null)
            chat.refreshMessages();
    }
}
