/*
 * Lists the official rooms from session.getOfficeRoomList(), and when one is tapped it replaces
 * the list with a Chat view bound to that room. enterRoom first closes the History chat and leaves
 * the MyRoom room, then enters through RoomManager. leaveRoom reverses this only while the
 * session's current room matches the one entered here. onShow reloads the list and reopens the
 * chat when the session's current room is of type OFFICE.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldelor.api.message.RoomId;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.model.ChatChannel;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.net.RoomManager;

import java.util.ArrayList;
import java.util.List;

public class Office extends LinearLayout
        implements ChatStyle, PanelListener {
    private Title title;
    private Chat chat;
    private ListView listView;
    ChatRoomLayout chatRoomLayout;
    private ArrayAdapter adapter;
    private ResourceLoader resources = new ResourceLoader();
    private RoomManager session;
    /**
     * Room entered by the last enterRoom; leaveRoom clears it after leaving.
     */
    private RoomInfo currentRoom;
    public Office(Context context, ChatRoomLayout chatRoomLayout, RoomManager session) {
        super(context);
        this.chatRoomLayout = chatRoomLayout;


        this.session = session;
        title = new Title(getContext(), this.chatRoomLayout.getTitleBar(), this.session, chatRoomLayout);
        title.setTitle("官方聊天室");
        title.setSearchBtn(true);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chat = new Chat(getContext(), this.session, this.chatRoomLayout, title);
        addView(chat, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chat.setVisibility(View.GONE);


        listView = new ListView(getContext());
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
       listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0x00000000);
        Drawable drawable = resources.loadDrawable(getContext(), "line.png");
        listView.setDivider(drawable);
        listView.setOnTouchListener(new OfficeTouchListener(this));
        List<RoomInfo> list = new ArrayList<RoomInfo>();
        // TextItemAdapter is handed this panel and starts empty; refreshList fills it.
        adapter = new TextItemAdapter(this, getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OfficeItemClickListener(this));

    }

    /**
     * Clearing before adding means repeat calls replace the list instead of appending to it.
     */
    public void refreshList() {
        adapter.clear();
        List<RoomInfo> officeList = session.getOfficeRoomList();
        // null until the session's data is loaded, which showWindow starts after the window is up
        for (RoomInfo room : officeList == null ? new ArrayList<RoomInfo>() : officeList)
            adapter.add(room);
        adapter.notifyDataSetChanged();
    }


    /**
     * The other panels give up their rooms first. Each guard checks that the session still holds
     * that panel's room, so the order matters: after this room is entered, those guards no longer
     * match. Member count 2 is set on the passed RoomInfo.
     */
    public void enterRoom(RoomInfo room) {
        chatRoomLayout.getHistory().closeChat();
        chatRoomLayout.getMyRoom().leaveRoom();
        if (chat != null)
            chat.setAds(session.getAdvertisement());
        ChatRoomLayout.sharedInstance = room;
        title.setBackBtn(true, new OfficeClickListener(this));
        title.setTitle(room.getName());
        listView.setVisibility(View.GONE);
        chat.setVisibility(View.VISIBLE);
        room.setMemberCount(2);
        session.enterRoom(room);
        chat.setTarget(new RoomId(room.getId()));
        chat.setMsgList(session.getCurrentRoomMessageList());
        currentRoom = room;
    }

    /**
     * Returns unless the session's current room has the id entered here; clearing currentRoom
     * below makes a repeated call stop at this guard.
     */
    public void leaveRoom() {
        if (currentRoom == null ||
            session.getCurrentRoom() == null ||
            !currentRoom.getId().equals(session.getCurrentRoom().getId()))
            return;
        Logger.writeLog("","offic leave");
        session.leaveRoom();
        title.setBackBtn(false, null);
        listView.setVisibility(View.VISIBLE);
        chat.setVisibility(View.GONE);
        title.setTitle("官方聊天室");
        ChatRoomLayout.sharedInstance = null;
        currentRoom = null;
        chatRoomLayout.updateTabCounts();
    }



    @Override
    public void onShow() {
        refreshList();
        // Passes the session's own RoomInfo back to enterRoom, so showing the panel re-enters the
        // room and resets its member count to 2.
        if (session.getCurrentRoom() != null && session.getCurrentRoom().getType() == ChatChannel.OFFICE)
            enterRoom(session.getCurrentRoom());
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onEvent(ChatMessage msg, int event) {
        // Event code 1 scrolls to the newest message; other codes are ignored.
        if (event == 1) {
            chat.scrollToLatest();
        }
    }

    @Override
    public void onReset() {
        if (chat != null)
            chat.refreshMessages();
    }
}
