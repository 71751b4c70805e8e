/*
 * Posted to the UI thread with DisbandTask's boolean outcome. Success clears the name field,
 * leaves the room, stores an empty RoomInfo and refreshes the view; failure shows a toast and
 * resets the layout.
 */
package com.taldelor.qihoo.layout;

import android.widget.Toast;

import com.taldelor.qihoo.model.RoomInfo;

final class DisbandResultRunnable
implements Runnable
{
private final boolean success;
private DisbandTask parent;

DisbandResultRunnable(DisbandTask parent, boolean success)
{
	this.parent = parent;
	this.success = success;
}

@Override
public final void run()
{
	if (this.success)
	{
		if (this.parent.parent.parent.room.nameEdit != null)
		{
			this.parent.parent.parent.room.nameEdit.setText("");
		}
		// Steps run in this order: leave the room, blank the session's room, then rebuild the
		// layout and switch to tab 4.
		this.parent.parent.parent.room.leaveRoom();
		this.parent.parent.parent.room.session.setUserRoom(new RoomInfo());
		this.parent.parent.parent.room.chatRoomLayout.initialize();
		this.parent.parent.parent.room.chatRoomLayout.selectTab(4);
		this.parent.parent.parent.room.refreshView();
		return;
	}
	Toast.makeText(this.parent.parent.parent.room.getContext(), "解散频道失败", 0).show();
	this.parent.parent.parent.room.chatRoomLayout.initialize();
}
}
