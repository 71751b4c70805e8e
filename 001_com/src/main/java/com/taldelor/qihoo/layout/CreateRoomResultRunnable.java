/*
 * Runs on the UI thread after CreateRoomTask and applies its result. A null room id counts as
 * failure; otherwise the room is stored in the session and the view is rebuilt.
 */
package com.taldelor.qihoo.layout;

import android.widget.Toast;

import com.taldelor.qihoo.model.RoomInfo;

final class CreateRoomResultRunnable implements Runnable
{
	private CreateRoomTask parent;
	private final RoomInfo result;

	CreateRoomResultRunnable(CreateRoomTask parent, RoomInfo result)
	{
		this.parent = parent;
		this.result = result;
	}

	@Override
	public final void run()
	{
		// On failure the layout shows a toast and initialize() runs, but the session is not
		// touched, so the user room stored earlier stays in place.
		if (this.result.getId() == null)
		{
			Toast.makeText(this.parent.parent.room.getContext(), "创建频道失败", 0).show();
			this.parent.parent.room.chatRoomLayout.initialize();
			return;
		}
		this.parent.parent.room.session.setUserRoom(this.result);
		this.parent.parent.room.chatRoomLayout.initialize();
		this.parent.parent.room.chatRoomLayout.selectTab(4);
		this.parent.parent.room.refreshView();
		if (this.parent.parent.room.nameEdit != null)
		{
			this.parent.parent.room.nameEdit.setText("");
		}
	}
}
