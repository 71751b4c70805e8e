/*
 * Body of the room-creation thread: it calls the session with the name and request, then posts the
 * result runnable so that the UI update runs on the main thread.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.model.RoomInfo;

final class CreateRoomTask implements Runnable {
	
	final CreateRoomClickListener parent;
	private final RoomInfo request;
	private final String name;
	
	CreateRoomTask(CreateRoomClickListener createRoomClickListener,String name,RoomInfo request){
		this.parent = createRoomClickListener;
        this.name = name;
        this.request = request;
	}

	@Override
	public final void run()
	{
		try
		{
			this.parent.room.session.createRoom(name, request);
		}
		catch (Exception e)
		{
			// The exception is only printed and the post below still runs, so the UI gets a result
			// on every path.
			e.printStackTrace();
		}
		this.parent.room.chatRoomLayout.post(new CreateRoomResultRunnable(this, request));
	}
}
