/*
 * Shows a list of recently opened chat rooms and, when one is picked, replaces the list with a
 * Chat view bound to that room. openChat first makes the Office and MyRoom panels give up their
 * rooms. It then records the room in the ItemStore, copies it into a RoomInfo and enters it
 * through RoomManager. closeChat undoes the swap only while the session's current room is still
 * the one this panel opened. refreshList rebuilds the adapter from the ItemStore for the session's
 * app key and user id, and ChatRoomLayout.sharedInstance follows whichever room is open.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.taldelor.api.message.RoomId;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.ChatChannel;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.ChatRoom;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.net.ItemStore;
import com.taldelor.qihoo.net.RoomManager;

import java.util.ArrayList;
import java.util.List;

public class History extends LinearLayout
        implements ChatStyle, PanelListener {
    private Title title;
    private Chat chat;
    private ListView listView;
    private TempTitle tempTitle;
    private ResourceLoader resources = new ResourceLoader();
    private RoomManager session;
    ArrayAdapter adapter;
    ChatRoomLayout chatRoomLayout;
    private ItemStore roomCache = new ItemStore();
    /**
     * Room entered by the last openChat; closeChat and onChatRemoved compare against it so they
     * act only on this panel's own room.
     */
    private RoomInfo currentRoom;

    public History(Context context, RoomManager session, ChatRoomLayout chatRoomLayout) {
        super(context);
        this.session = session;
        this.chatRoomLayout = chatRoomLayout;
        this.tempTitle = chatRoomLayout.getTitleBar();


        title = new Title(getContext(), tempTitle, this.session, chatRoomLayout);
        title.setTitle("历史聊天室");
        title.setSearchBtn(true);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The chat and the list share the space under the title and only one is visible at a time,
        // starting with the list.
        chat = new Chat(getContext(), this.session, chatRoomLayout, title);
        addView(chat, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chat.setVisibility(View.GONE);

        listView = new ListView(getContext());
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0x00000000);
        Drawable drawable = resources.loadDrawable(getContext(), "line.png");
        listView.setDivider(drawable);
        listView.setOnTouchListener(new HistoryTouchListener(this));
        List<ChatRoom> list = new ArrayList<ChatRoom>();
        // The adapter starts empty; refreshList fills it from the recent-room store.
        adapter = new HistoryAdapter(this, getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    /**
     * Office.leaveRoom and MyRoom.leaveRoom each return early unless the session's current room is
     * theirs, so these calls only clear a room one of them still holds.
     */
    public void openChat(ChatRoom room) {
        if (chat != null)
            chat.setAds(session.getAdvertisement());
        chatRoomLayout.getOffice().leaveRoom();
        chatRoomLayout.getMyRoom().leaveRoom();
        ChatRoomLayout.sharedInstance = room;

        title.setBackBtn(true, new HistoryClearClickListener(this));
        title.setTitle(room.getName());

        listView.setVisibility(View.GONE);
        chat.setVisibility(View.VISIBLE);

        // Saving before refreshList lets the rebuilt list already include this room.
        roomCache.saveItem(session.getAppKey(), session.getUserId(), room);
       refreshList();
        // onShow maps a RoomInfo back to a ChatRoom with the same field pairs (appKey/avatarUrl,
        // username/notice), so both mappings must change together.
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.setAvatarUrl(room.getAppKey());
        roomInfo.setNotice(room.getUsername());
        roomInfo.setId(room.getRoomId());
        roomInfo.setName(room.getName());
        roomInfo.setType(room.getType());
        roomInfo.setOwnerId(room.getOwnerId());
        // Each panel passes its own member count before enterRoom: 3 here, 2 in Office, 4 in
        // MyRoom.
        roomInfo.setMemberCount(3);
        session.enterRoom(roomInfo);
        chat.setTarget(new RoomId(roomInfo.getId()));
        chat.setMsgList(session.getCurrentRoomMessageList());
        currentRoom = roomInfo;
        refreshList();
    }

    /**
     * Returns without touching the views or the session when no room is open or another panel has
     * since entered a different room; Office.enterRoom and MyRoom.refreshView call this before
     * entering their own rooms.
     */
    public void closeChat() {
        if (currentRoom == null ||
            session.getCurrentRoom() == null ||
            !currentRoom.getId().equals(session.getCurrentRoom().getId()))
            return;

        title.setBackBtn(false, null);

        listView.setVisibility(View.VISIBLE);
        chat.setVisibility(View.GONE);

        title.setTitle("历史聊天室");
        refreshList();
        // The session is left only after the views are restored, then the shared instance is
        // cleared and tab counts are recomputed.
        session.leaveRoom();
        ChatRoomLayout.sharedInstance = null;
        chatRoomLayout.updateTabCounts();
    }

    public void refreshList() {
        List<ChatRoom> list = roomCache.getRecentItems(session.getAppKey(), session.getUserId());
        adapter.clear();
        for (ChatRoom room : list) {
            adapter.add(room);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShow() {
        // No current room puts the panel in list mode. A COMMON room owned by someone else is
        // reopened through openChat, which saves it to the store again. Any other room, such as an
        // office room or the user's own room, leaves the views as they are.
        RoomInfo room = session.getCurrentRoom();
        if (room == null) {
            title.setBackBtn(false, null);
            listView.setVisibility(View.VISIBLE);
            chat.setVisibility(View.GONE);
            title.setTitle("历史聊天室");
            currentRoom = null;
        }
        else if (room.getType() == ChatChannel.COMMON && !room.getOwnerId().equals(session.getUserId())) {
            //chat has opened
            ChatRoom chatRoom = new ChatRoom();
            chatRoom.setAppKey(room.getAvatarUrl());
            chatRoom.setUsername(room.getNotice());
            chatRoom.setName(room.getName());
            chatRoom.setType(room.getType());
            chatRoom.setOwnerId(room.getOwnerId());
            chatRoom.setRoomId(room.getId());
            openChat(chatRoom);
        }
        refreshList();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onEvent(ChatMessage msg, int event) {
        // Event code 1 scrolls to the newest message; other codes are ignored here.
        if (event == 1) {
            chat.scrollToLatest();
        }
    }

    /**
     * Acts only when the removed id matches the open room; a null roomId throws
     * NullPointerException at equals.
     */
    public void onChatRemoved(Long roomId) {
        if (currentRoom != null && roomId.equals(currentRoom.getId())) {
            Toast.makeText(getContext(), "聊天室不存在", Toast.LENGTH_SHORT).
                    show();
            roomCache.saveTime(session.getAppKey(), session.getUserId(), roomId);
            closeChat();
            refreshList();
        }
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
