package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.dispatch.ChatDispatcher.RoomState;

/**
 * Mic events of room talk, raised by the dispatcher. micSessionId is the session granted by a
 * successful mic request; results use the codes of TaldelorStatusCode.
 */
interface MicListener {

	/**
	 * The reply to a mic request for room; state is null when the request never left the device.
	 */
	void onRequestMic(String appKey, String username, TaldelorRoom room, RoomState state, long micSessionId, int result);

	/**
	 * The mic was released or taken away; 504 means our own mic session was ended by the server.
	 */
	void onMicAuthResult(int result);

	/**
	 * The voice state of an entered room changed.
	 */
	void onRoomStateChanged(RoomState state);
}
