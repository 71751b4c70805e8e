/*
 * The world-channel panel: a search-enabled banner above a Chat view. Showing the panel closes the
 * history chat, refreshes the office list and leaves the user's room. It then points the chat at
 * the world room's id and current messages, while refresh only points the chat again. Type 1
 * events scroll to the newest message, and reset reloads the messages.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.taldelor.api.message.RoomId;
import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.net.RoomManager;

public class World extends LinearLayout implements ChatStyle,PanelListener {

	private Chat chat;
	private RoomManager dataStore;
	private TempTitle tempTitle;
	private ChatRoomLayout chatRoom;
	
	public World(Context context,TempTitle tempTitle,RoomManager dataStore,ChatRoomLayout chatRoom) {
		super(context);
		this.chatRoom = chatRoom;
		this.dataStore = dataStore;
		this.tempTitle = tempTitle;
		Title banner = new Title(getContext(),this.tempTitle,this.dataStore,this.chatRoom);
		banner.setTitle("世界频道");
		banner.setSearchBtn(true);
		addView(banner,-1,-2);
		this.chat = new Chat(getContext(),this.dataStore,this.chatRoom,banner);
		addView(chat,-1,-1);
	}

	@Override
	public void onShow() {
		// Without a store nothing happens, not even leaving the other rooms.
		if(dataStore == null) return;
		if(chat != null){
			chat.setAds(dataStore.getAdvertisement());
		}
		chatRoom.getHistory().closeChat();
		chatRoom.getOffice().refreshList();
		chatRoom.getMyRoom().leaveRoom();
		// With no world room yet, the steps above still run, but the chat keeps its old target.
		if(dataStore.getWorldRoom() == null) return;
		chat.setTarget(new RoomId(dataStore.getWorldRoom().getId()));
		chat.setMsgList(dataStore.getCurrentRoomMessages());
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onRefresh() {
		//刷新，让chat刷出来数据
		if(dataStore == null || dataStore.getWorldRoom() == null) return;
		chat.setTarget(new RoomId(dataStore.getWorldRoom().getId()));
		chat.setMsgList(dataStore.getCurrentRoomMessages());
	}

	@Override
	public void onEvent(ChatMessage payload,int type) {
		// Other event types are ignored.
		if(type == 1){
			chat.scrollToLatest();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		chatRoom.clearTitles();
		return super.onTouchEvent(event);
	}

	@Override
	public void onReset() {
		if(chat != null){
			chat.refreshMessages();
		}
	}
}
