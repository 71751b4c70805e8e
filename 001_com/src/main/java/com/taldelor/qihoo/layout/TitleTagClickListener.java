/*
 * On tap of a title tag, hides the title and opens the room stored as its tag.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

import com.taldelor.qihoo.model.ChatRoom;

final class TitleTagClickListener implements View.OnClickListener {
    private TempTitle title;

    TitleTagClickListener(TempTitle title) {
        super();
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        final ChatRoom room = (ChatRoom) this.title.getTag();
        this.title.hide();

        // 跳转到相应聊天室
        if (room == null) {
            // With no room in the tag, the title is still hidden.
            return;
        }
        
        // If the room id equals the current user's id, tab 4 is selected and myRoom is updated.
        // Otherwise tab 3 is selected and history opens the chat.
        if(room.getRoomId().equals(this.title.dataStore2.getUser().getUserId())){
        	this.title.chatRoom2.selectTab(Integer.valueOf(4));
        	this.title.myRoom.onRoomUpdate(room);
        }else{
        	this.title.chatRoom2.selectTab(Integer.valueOf(3));
        	this.title.history.openChat(room);
        }       
    }
}
