/*
 * Routes each received packet by its class, after the dispatcher's own handling, and hands the
 * resulting work to the event queue as a Runnable instead of calling listeners directly.
 * BalanceResponse results also update the shared pendingMessages table under that table's lock.
 * AccountInfoResponse labels are parsed as JSON to choose among several notifiers. Packets of any
 * other class fall through with nothing posted.
 */
package com.taldelor.api.chat;

import android.text.TextUtils;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.app.EventQueue;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.packet.AccountInfoResponse;
import com.taldelor.api.net.packet.BalanceResponse;
import com.taldelor.api.net.packet.LongRequest;
import com.taldelor.api.net.packet.NameResponse;
import com.taldelor.api.net.packet.RecordResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public final class RoomMessageHandler extends MessageDispatcher {
	public RoomMessageHandler(AppConfig appConfig, AccountInfo accountInfo, Callback callback, Hashtable pendingMessageQueue, ArrayList statusListeners, ArrayList roomListeners, ArrayList messageCallbacks, ArrayList receiveListeners, RequestExecutor requestExecutor, EventQueue eventQueue, boolean releaseMode) {
		super(appConfig, accountInfo, callback, pendingMessageQueue, statusListeners, roomListeners, messageCallbacks, receiveListeners, requestExecutor, eventQueue, releaseMode);
	}

	@Override
	public final void onReceive(Packet packet) {
		// The parent's handling runs first for every packet, including those this class then
		// ignores.
		super.onReceive(packet);
		if ((packet instanceof NameResponse)) {
			NameResponse response = (NameResponse)packet;
			// channel info needs no further handling here
			if (TextUtils.isEmpty(response.getName3()))
			{
				return;
			}
		}
		else {
			if ((packet instanceof LongRequest)) {
				this.eventQueue.post(new LoginResultNotifier(this, packet));
				return;
			}
			if ((packet instanceof BalanceResponse)) {
				BalanceResponse response = (BalanceResponse)packet;
				RoomEntry wrapper = (RoomEntry)response.getParent().getAttachment();
				int code;
				if (packet.getState() == 0) {
					// A mapped code of 0 records the wrapper under the response's balance; any
					// other code drops that key.
					code = mapErrorCode(response.getRank());
					if (code == 0)
					{
						synchronized (this.pendingMessages) {
							// Put only when absent, so a repeated success keeps the first wrapper
							// stored for that key.
							if (this.pendingMessages.get(Long.valueOf(response.getBalance())) == null)
							{
								this.pendingMessages.put(Long.valueOf(response.getBalance()), wrapper);
							}
						}
					}
					else
					{
						synchronized (this.pendingMessages) {
							this.pendingMessages.remove(Long.valueOf(response.getBalance()));
						}
					}
				} else {
					synchronized (this.pendingMessages)
					{
						// On a non-zero state the key removed is the room's id, not the balance,
						// and the code is forced to 304.
						this.pendingMessages.remove(Long.valueOf(wrapper.room.getRoomId()));
					}
					code = 304;
				}
				// Posted on every BalanceResponse path, so listeners hear of failures too.
				this.eventQueue.post(new RecvMsgNotifier(this, wrapper, response, code));
				return;
			}

			if ((packet instanceof RecordResponse))
			{
				RecordResponse response = (RecordResponse)packet;

				// Responses of any other kind are dropped.
				if (response.getKind() == 0) {
					this.eventQueue.post(new HeartbeatNotifier(this, response));
				}
				return;
			}
			if ((packet instanceof AccountInfoResponse))
				try {
					AccountInfoResponse response = (AccountInfoResponse)packet;
					// Only rank 1 is handled; the balance then selects the sub-type: 0 state
					// change, 1 custom data, 3 custom message, 2 heart count, anything else
					// ignored.
					if (response.getRank() == 1) {
						long code = response.getBalance();
						if (code == 0L)
						{
							JSONObject jsonObject = new JSONObject(response.getLabel());
							int state = jsonObject.getInt("state");
							// State 1 posts room info, state 0 posts a leave notice, and other
							// states post nothing; e.g.
							// {"state":1,"hostId":7,"appId":9,"hostNickname":"a"} yields
							// RoomInfoNotifier(this, 9, "a", 7).
							switch (state)
							{
							case 1:
								long hostId = jsonObject.getLong("hostId");
								long appId = jsonObject.getLong("appId");
								String hostNickname = jsonObject.getString("hostNickname");
								this.eventQueue.post(new RoomInfoNotifier(this, appId, hostNickname, hostId));
								break;
							case 0:
								this.eventQueue.post(new LeaveNotifier(this));
							}
						}
						else if (code == 1L)
						{
							JSONObject jsonObject = new JSONObject(response.getLabel());
							this.eventQueue.post(new CustomDataNotifier(this, response, jsonObject));
						}
						else if (code == 3L)
						{
							this.eventQueue.post(new CustomMessageNotifier(this, response));
						}
						else if (code == 2L)
						{
							JSONObject jsonObject = new JSONObject(response.getLabel());
							long hostId = jsonObject.getLong("hostId");
							long appId = jsonObject.getLong("appId");
							long heartCount = jsonObject.getLong("heartCount");
							this.eventQueue.post(new HeartCountNotifier(this, appId, hostId, heartCount));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
}
