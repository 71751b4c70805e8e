/*
 * Handles the create-channel button: checks the typed channel name, shows loading, and starts a
 * thread that runs CreateRoomTask with an empty RoomInfo.
 */
package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.Toast;

import com.taldelor.api.utils.StringUtil;
import com.taldelor.qihoo.model.RoomInfo;

final class CreateRoomClickListener implements View.OnClickListener {
    MyRoom room;
	
	CreateRoomClickListener(MyRoom room){
		this.room = room;
	}

	@Override
	public final void onClick(View view)
	{
		room.chatRoomLayout.clearTitles();

		String name = room.nameEdit.getEditableText().toString();
		// A blank name stops here with a short toast, so loading is never shown and no thread is
		// started.
		if (StringUtil.isBlank(name))
		{
			Toast.makeText(room.getContext(), "频道名不能为空", 0).show();
			return;
		}
		room.chatRoomLayout.showLoading();
		RoomInfo request = new RoomInfo();
		new Thread(new CreateRoomTask(this, name, request)).start();
	}
}
