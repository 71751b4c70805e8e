/*
 * Clears the room layout's titles on any touch and returns false, so the touched view still
 * handles the event.
 */
package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

final class RoomTouchListener implements View.OnTouchListener {
  RoomTouchListener(MyRoom myRoom) {
	this.room = myRoom;
}

private MyRoom room;

  public boolean onTouch(View view, MotionEvent event)
  {
	room.chatRoomLayout.clearTitles();
    return false;
  }
}
