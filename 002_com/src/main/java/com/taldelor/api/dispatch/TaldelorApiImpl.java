/*
 * Turns calls on the public chat API into socket packets sent through a ChatDispatcher engine, or
 * into HTTP commands posted to a queue that hands back a future. Listener lists for login, room,
 * chat, user, group and mic events, plus the entered-rooms table, are passed to the dispatcher
 * when it is built, so events it decodes reach whoever registered here. The object also listens to
 * itself, the AudioRecorder singleton and the StreamPlayer to run voice talk. startTalkTo prepares
 * the recorder; room talk waits for onRequestMic before recording; onData either streams each
 * chunk to the room or adds it to a voice message; onStop reports a result code through
 * onStopTalkTo on the main handler. Each login callback fetches keywords on success and starts the
 * once-per-instance registration check.
 */
package com.taldelor.api.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorCSListener;
import com.taldelor.api.TaldelorChatListener;
import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.TaldelorLoginListener;
import com.taldelor.api.TaldelorProgressListener;
import com.taldelor.api.TaldelorRoomListener;
import com.taldelor.api.TaldelorStreamPlayListener;
import com.taldelor.api.TaldelorUserListener;
import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.absl.AbsContext;
import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorImageMessage;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRichTextMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.dispatch.ChatDispatcher.RoomState;
import com.taldelor.api.media.AudioRecordListener;
import com.taldelor.api.media.AudioRecorder;
import com.taldelor.api.media.PlayCenter;
import com.taldelor.api.media.PlayListener;
import com.taldelor.api.media.StreamPlayer;
import com.taldelor.api.media.WhineMode;
import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.net.PacketFactory;
import com.taldelor.api.net.PacketWriter;
import com.taldelor.api.net.command.ChangeGroupOwnerCommand;
import com.taldelor.api.net.command.ChatMsgHistoryCommand;
import com.taldelor.api.net.command.CreateGroupCommand;
import com.taldelor.api.net.command.DismissGroupCommand;
import com.taldelor.api.net.command.EnterGroupCommand;
import com.taldelor.api.net.command.FileDownloadCommand;
import com.taldelor.api.net.command.GetGroupDetailCommand;
import com.taldelor.api.net.command.GetGroupListCommand;
import com.taldelor.api.net.command.GetOfflineMsgCommand;
import com.taldelor.api.net.command.GetRoomListCommand;
import com.taldelor.api.net.command.GetUserCommand;
import com.taldelor.api.net.command.GroupSearchCommand;
import com.taldelor.api.net.command.GroupUserListCommand;
import com.taldelor.api.net.command.KeywordCommand;
import com.taldelor.api.net.command.KickOutCommand;
import com.taldelor.api.net.command.LeaveGroupCommand;
import com.taldelor.api.net.command.ModifyGroupCommand;
import com.taldelor.api.net.command.ModifyUserCommand;
import com.taldelor.api.net.command.ReportCommand;
import com.taldelor.api.net.command.RequestCsCommand;
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.net.message.NotifyType;
import com.taldelor.api.net.message.RawMessage;
import com.taldelor.api.net.packet.C2uShortMsgRequest;
import com.taldelor.api.net.packet.C2uUserListRequest;
import com.taldelor.api.net.packet.C2vRoomSendVoiceRequest;
import com.taldelor.api.net.packet.DurationRequest;
import com.taldelor.api.net.packet.MixedMediaRequest;
import com.taldelor.api.net.packet.MixedMessageRequest;
import com.taldelor.api.net.packet.PairRequest;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.StringUtil;
import com.taldelor.api.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the API entry point and also as a listener for its own dispatcher, recorder and stream
 * player, so the removeAll methods put this object back into the lists it needs.
 */
public final class TaldelorApiImpl implements TaldelorAPI, TaldelorGroupListener, TaldelorLoginListener, TaldelorRoomListener, MicListener, PlayListener, AudioRecordListener  {
	/**
	 * These list instances are handed to the dispatcher in the constructor, so adding or removing
	 * here changes who it notifies. Every change locks on the list itself.
	 */
	ArrayList<TaldelorUserListener> userListeners;
	private ArrayList<TaldelorLoginListener> loginListeners;
	ArrayList<TaldelorGroupListener> groupListeners;
	ArrayList<TaldelorRoomListener> roomListeners;
	ArrayList<TaldelorChatListener> chatListeners;
	/**
	 * Holds only this object; nothing in this class adds or removes entries later.
	 */
	private ArrayList<MicListener> talkListeners;

	/**
	 * The socket side, built as a ChatDispatcher. connect, send, disconnect and the sequence
	 * lookup all go through it.
	 */
	private PacketWriter engine;
	private AbsHttpQueue httpQueue;

	/**
	 * Shared with the dispatcher. getUserState locks on the table while it copies the rooms out.
	 */
	private Hashtable<Long,RoomState> enteredRooms;
	
	/**
	 * Lets checkRegistration do its work at most once per instance. It is read and set while
	 * holding the lock on this.
	 */
	boolean configChecked = false;
	String username;
	String appKey;
	/**
	 * Running byte count for the current room talk, used only in log lines. startTalkTo and the
	 * recorder's onStart reset it, and each sent chunk adds 13 plus its payload length.
	 */
	private long streamBytes = 0;
	private TaldelorStreamPlayListener streamPlayListener;
	/**
	 * talking stays true from a successful startTalkTo until the talk stops or is refused.
	 * roomTalk picks the path in the recorder callbacks: streaming to a room, or building a
	 * private voice message.
	 */
	private boolean talking = false;
	private boolean roomTalk = false;
	private AbsContext context;
	AbsHandler mainHandler;
	private AbsHandler callbackHandler;
	ArrayList<TaldelorCSListener> serverListeners;
	/**
	 * Joins the two strings with no separator, so app key "k1" and user "bob" give "k1bob".
	 */
	private String getAppUserKey() {
		return appKey + username;
	}
	
	private AbsBundle bundle;
	/**
	 * Every list is created before the dispatcher, because the dispatcher constructor takes the
	 * same instances.
	 */
	public TaldelorApiImpl(AbsContext context,String appKey,String username,AbsBundle bundle,
			AbsHandler mainHandler,AbsHttpQueue queue,AbsHandler callbackHandler) {
		loginListeners = new ArrayList<TaldelorLoginListener>();
		roomListeners = new ArrayList<TaldelorRoomListener>();
		chatListeners = new ArrayList<TaldelorChatListener>();
		groupListeners = new ArrayList<TaldelorGroupListener>();
		userListeners = new ArrayList<TaldelorUserListener>();
		talkListeners = new ArrayList<MicListener>();
		serverListeners = new ArrayList<TaldelorCSListener>();
		enteredRooms = new Hashtable<Long, RoomState>();
		
		// Mic events reach this object through talkListeners. The room and login
		// self-registrations go through the add methods, which skip nulls and duplicates.
		talkListeners.add(this);
		addRoomListener(this);
		addLoginListener(this);
		
		this.context = context;
		this.bundle = bundle;
		this.httpQueue = queue;
		engine = new ChatDispatcher(context,this,bundle,enteredRooms,loginListeners,roomListeners,chatListeners,userListeners,talkListeners,groupListeners,queue,mainHandler);
		this.appKey = appKey;
		this.username = username;
		this.mainHandler = mainHandler;
		this.callbackHandler = callbackHandler;
		
		// If the bundle value is not a decimal integer, parseInt throws NumberFormatException and
		// construction fails. The mode is set on the recorder singleton, so it affects every user
		// of that recorder.
		int streamType = Integer.parseInt(bundle.getString("taldelor.app.streamType"));
		AudioRecorder.getInstance().setMode(streamType);
	}

	@Override
	public final String getUsername() {
		return username;
	}

	@Override
	public final String getAppKey() {
		return appKey;
	}

	@Override
	public final void logout() {
		engine.disconnect();
	}
	
	@Override
	public final boolean isOnline() {
		return engine.isConnected();
	}
	
	@Override
	public final Object getUserState(final String name) {
		// "taldelor_entered_rooms" returns a new list of the rooms, copied under the table lock,
		// so later entries or exits do not change it. "taldelor_self_userid" returns the engine's
		// sequence. Any other name returns null.
		if ("taldelor_entered_rooms".equals(name)) {
			final List<TaldelorRoom> ids;
			synchronized (enteredRooms) {
				Enumeration<?> es = enteredRooms.elements();
				ids = new ArrayList<TaldelorRoom>();
				while (es.hasMoreElements()) {
					RoomState rs = (RoomState) es.nextElement();
					ids.add(rs.room);
				}
			}
			return ids;
		} else if ("taldelor_self_userid".equals(name)) {
			return engine.getSequence();
		}
		return null;
	}

	/**
	 * A null listener, or one already in the list by equals, is ignored. The lock matters because
	 * the dispatcher reads the same list.
	 */
	@Override
	public final void addLoginListener(TaldelorLoginListener loginListener) {
		if (loginListener == null) return;
		synchronized (loginListeners) {
			if (loginListeners.contains(loginListener)) return;
			loginListeners.add(loginListener);
		}
	}

	@Override
	public final void removeLoginListener(TaldelorLoginListener loginListener) {
		if (loginListener == null) return;
		synchronized (loginListeners) {
			loginListeners.remove(loginListener);
		}
	}

	/**
	 * A null room, or one whose id is zero or less, is rejected before anything is sent. The
	 * method returns nothing; the answer arrives through the dispatcher.
	 */
	@Override
	public final void enterRoom(TaldelorRoom room) {
		if (room == null || room.getRoomID() <= 0) 
			throw new InvalidParameterException("invalid room." + room);
		// Works on a copy of the shared template packet, so setting the room id does not change
		// the template. The id goes into the request's timestamp field.
		TimestampRequest req = (TimestampRequest) PacketFactory.C2U_REQ_ENTER_ROOM_API.copyPacket();
		req.setTimestamp(room.getRoomID());
		RoomState next = new RoomState();
		next.room = room;
		// A fresh RoomState holding the room travels with the request as its attachment.
		req.setAttachment(next);
		engine.send(req);
	}

	
	@Override
	public final void leaveRoom(TaldelorRoom room) {
		if (room == null || room.getRoomID() <= 0) 
			throw new InvalidParameterException("invalid room." + room);
		ValueRequest req = (ValueRequest) PacketFactory.C2U_REQ_LEAVE_ROOM_API.copyPacket();
		req.setValue(room.getRoomID());
		RoomState next = new RoomState();
		next.room = room;
		req.setAttachment(next);
		engine.send(req);
	}

	/**
	 * The target type decides the packet: group messages use a MixedMessageRequest, room messages
	 * a MixedMediaRequest, and user messages a short-message request. In every case the message
	 * goes into the attachment map under "message", and the engine builds the payload. Any other
	 * type sends nothing.
	 */
	@Override
	public final void sendMessageToTarget(TaldelorMessage message) {
		TaldelorTargetType type = TaldelorTargetType.getTargetType(message.getTarget());
		HashMap<String, Object> params;
		switch (type) {
			case TALDELOR_GROUP: {
				MixedMessageRequest req = (MixedMessageRequest) PacketFactory.C2U_REQ_GROUP_SENDMSG_API.copyPacket();
				params = new HashMap<String, Object>();
				params.put("message", message);
				req.setAttachment(params);
				engine.send(req);
			}
				break;
			case TALDELOR_ROOM: {
				MixedMediaRequest req = (MixedMediaRequest) PacketFactory.C2U_REQ_ROOM_SENDMSG_API.copyPacket();
				params = new HashMap<String, Object>();
				params.put("message", message);
				req.setAttachment(params);
				engine.send(req);
			}
			break;
			case TALDELOR_USER: {
				C2uShortMsgRequest req = (C2uShortMsgRequest) PacketFactory.C2U_REQ_SHORT_MSG_API.copyPacket();
				params = new HashMap<String, Object>();
				params.put("message", message);
				req.setAttachment(params);
				engine.send(req);
			}
			break;
		}
	}

	@Override
	public final void addChatListener(TaldelorChatListener chatListener) {
		if (chatListener == null) return;
		synchronized (chatListeners) {
			if (chatListeners.contains(chatListener)) return;
			chatListeners.add(chatListener);
		}
	}

	@Override
	public final void removeChatListener(TaldelorChatListener chatListener) {
		if (chatListener == null) return;
		synchronized (chatListeners) {
			chatListeners.remove(chatListener);
		}
	}

	@Override
	public final void addRoomListener(TaldelorRoomListener roomListener) {
		if (roomListener == null) return;
		synchronized (roomListeners) {
			if (roomListeners.contains(roomListener)) return;
			roomListeners.add(roomListener);
		}
	}

	@Override
	public final void removeRoomListener(TaldelorRoomListener roomListener) {
		if (roomListener == null) return;
		synchronized (roomListeners) {
			roomListeners.remove(roomListener);
		}
	}

	@Override
	public final void addGroupListener(TaldelorGroupListener groupListener) {
		if (groupListener == null) return;
		synchronized (groupListeners) {
			if (groupListeners.contains(groupListener)) return;
			groupListeners.add(groupListener);
		}
	}

	@Override
	public final void removeGroupListener(TaldelorGroupListener groupListener) {
		if (groupListener == null) return;
		synchronized (groupListeners) {
			groupListeners.remove(groupListener);
		}
	}

	@Override
	public final void addServerListener(TaldelorCSListener listener) {
		if (listener == null) return;
		synchronized (serverListeners) {
			if (serverListeners.contains(listener)) return;
			serverListeners.add(listener);
		}
	}

	@Override
	public final void removeServerListener(TaldelorCSListener listener) {
		if (listener == null) return;
		synchronized (serverListeners) {
			serverListeners.remove(listener);
		}
	}

	@Override
	public final void removeAllServerListener() {
		synchronized (serverListeners) {
			serverListeners.clear();
		}
	}

	/**
	 * A null or empty URL throws IOException before anything is queued. Posting and setFuture both
	 * run inside the command's monitor, the same pattern every HTTP call in this class follows.
	 */
	@Override
	public final TaldelorRequestFuture downloadRes(String downloadUrl,String dstName, TaldelorProgressListener listener)
			throws IOException {
		if (TextUtils.isEmpty(downloadUrl)) throw new IOException("downloadUrl is null");
		FileDownloadCommand req = new FileDownloadCommand(appKey,username,downloadUrl,dstName,listener){
		};
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	/**
	 * Negative pages are rejected. The number sent is pageBegin shifted left by four: page 2 goes
	 * out as 32.
	 */
	@Override
	public final TaldelorRequestFuture getRoomList(int pageBegin) {
		if (pageBegin < 0) 
			throw new IllegalArgumentException("invalid pageNum." + pageBegin);
		GetRoomListCommand req = new RoomListNotifier(this, username, pageBegin);
		req.setPageNumber(pageBegin << 4);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.post(req);
			req.setFuture(future);
		}
		return future;
	}

	/**
	 * The owner name is not checked. The request carries the app key, the current user, an empty
	 * string and the owner name, in that order.
	 */
	@Override
	public final TaldelorRequestFuture getCustomerService(String ownerUserName) {
		RequestCsCommand req = new CustomerServiceNotifier(this, ownerUserName);
		req.setRequestParams(appKey, username, "", ownerUserName);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture getUserInfo(TaldelorUser user) {
		if (user == null) 
			throw new IllegalArgumentException("invalid user." + user);
		GetUserCommand req = new UserGetNotifier(this,httpQueue);
		req.setUser(user);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	/**
	 * A room id of 0 is accepted here, unlike enterRoom. The page goes on the wire as a byte, so
	 * 300 becomes 44, while the attachment keeps the int page and the room for the reply.
	 */
	@Override
	public final void getRoomUserList(TaldelorRoom room, int pageBegin) {
		if (room == null || room.getRoomID() < 0) 
			throw new IllegalArgumentException("invalid room." + room);
		if (pageBegin < 0) 
			throw new IllegalArgumentException("invalid pageNum." + pageBegin);
		C2uUserListRequest req = (C2uUserListRequest) PacketFactory.C2U_REQ_USER_LIST_API.copyPacket();
		req.setRoomAndPage(room.getRoomID(),(byte)pageBegin);
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("room", room);
		params.put("page", pageBegin);
		req.setAttachment(params);
		engine.send(req);
	}

	/**
	 * The target's username must be non-empty and the message non-null, or NullPointerException is
	 * thrown. A null msg becomes the empty string. The message sender must exist and have the same
	 * username as the target.
	 */
	@Override
	public final TaldelorRequestFuture report(TaldelorUser target, int type, String msg,
			TaldelorMessage message) {
		if (TextUtils.isEmpty(target.getUsername()) || message == null) 
			throw new NullPointerException("reportTarget's username is null");
		msg = Objects.toString(msg, "");
		ReportCommand req = new ReportNotifier(this, target);
		if (message.getSender() == null) {
			throw new IllegalArgumentException("message dont include sender");
		} else if (!message.getSender().getUsername().equals(target.getUsername())) {
			throw new IllegalArgumentException("message sender's username dont match reportTarget's username");
		} else if (message instanceof TaldelorTextMessage) {
			// The report content depends on the message class: the text, the download URL of a
			// voice or image message, or the rich-text bytes turned into a String with the
			// platform's default charset. Each report also carries the message type ordinal and
			// the record id.
			req.buildReport(type, msg, MessageType.EMT_TEXT.ordinal(), ((TaldelorTextMessage)message).getText(), target.getUsername(), message.getRecordID());
		} else if (message instanceof TaldelorVoiceMessage) {
			req.buildReport(type, msg, MessageType.EMT_VOICEFILE_EX.ordinal(), ((TaldelorVoiceMessage)message).getDownloadUrl(), target.getUsername(), message.getRecordID());
		} else if (message instanceof TaldelorImageMessage) {
			req.buildReport(type, msg, MessageType.EMT_PICEX.ordinal(), ((TaldelorImageMessage)message).getDownloadUrl(), target.getUsername(), message.getRecordID());
		} else if (message instanceof TaldelorRichTextMessage) {
			req.buildReport(type, msg, MessageType.EMT_RICH_TEXT.ordinal(), new String(((TaldelorRichTextMessage)message).getRichText()), target.getUsername(), message.getRecordID());
		}
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	@Override
	public final void addUserListener(TaldelorUserListener userListener) {
		if (userListener == null) return;
		synchronized (userListeners) {
			if (userListeners.contains(userListener)) return;
			userListeners.add(userListener);
		}
	}

	@Override
	public final void removeUserListener(TaldelorUserListener userListener) {
		if (userListener == null) return;
		synchronized (userListeners) {
			userListeners.remove(userListener);
		}
	}

	/**
	 * The room id goes into the duration field of a DurationRequest. The room is attached so the
	 * reply can be tied back to it.
	 */
	private void requestRoomVoiceBegin(TaldelorRoom room) {
		if (room == null) {
			throw new InvalidParameterException("invalid room." + room);
		}
		DurationRequest req = (DurationRequest) PacketFactory.C2U_REQ_ROOM_VOICEBEGIN_API.copyPacket();
		req.setDuration(room.getRoomID());
		req.setAttachment(room);
		engine.send(req);
	}
	
	/**
	 * A null volume state is sent as 0.
	 */
	private void requestRoomVoiceEnd(TaldelorRoom room,Long volumeState) {
		if (room == null) {
			throw new InvalidParameterException("invalid room." + room);
		}
		PairRequest req = (PairRequest) PacketFactory.C2U_REQ_ROOM_VOICEEND_API.copyPacket();
		req.setValues(room.getRoomID(), volumeState == null ? 0 : volumeState);
		req.setAttachment(room);
		engine.send(req);
	}
	
	/**
	 * With no RoomState, nothing is sent and 0 is returned. duration is divided by 20 using
	 * integer division, so 60 ms gives 3 and 25 ms gives 1. The return value is the counted size:
	 * a 320-byte chunk counts as 333.
	 */
	private int sendRoomVoice(long volumeState,RoomState rs,TaldelorRoom room, byte[] data,int offset, int length, long duration) {
		if (room == null) {
			throw new InvalidParameterException("invalid room." + room);
		}
		if (rs == null) {
			return 0;
		}
		C2vRoomSendVoiceRequest req = (C2vRoomSendVoiceRequest) PacketFactory.C2V_REQ_ROOM_SENDVOICE.copyPacket();
		req.setRoomId(room.getRoomID());
		req.setVoiceData(rs.voiceRoomId, volumeState, (int) (duration/20),data,offset, length);
		req.setHost(rs.host);
		req.setPort(rs.port);
		engine.send(req);
		return 6 + 7 + length;
	}

	/**
	 * After clearing, this object is added back so onLogin still runs the registration check and
	 * the keyword fetch. The nested add takes the same monitor again, which Java's reentrant locks
	 * allow.
	 */
	@Override
	public final void removeAllLoginListener() {
		synchronized (loginListeners) {
			loginListeners.clear();
			addLoginListener(this);
		}
	}

	@Override
	public final void removeAllChatListener() {
		synchronized (chatListeners) {
			chatListeners.clear();
		}
	}

	/**
	 * This object is added back so onRequestMic still reaches it, because room talk cannot start
	 * recording without that callback.
	 */
	@Override
	public final void removeAllRoomListener() {
		synchronized (roomListeners) {
			roomListeners.clear();
			addRoomListener(this);
		}
	}

	@Override
	public final void removeAllUserListener() {
		synchronized (userListeners) {
			userListeners.clear();
		}
	}

	/**
	 * Only a null target is rejected. count and greater are passed through unchecked, and the
	 * request also gets the context and the bundle.
	 */
	@Override
	public final TaldelorRequestFuture getHistoryMessage(TaldelorTargetable target,
			String startMessage, int count, boolean greater) {
		if (target == null) {
			throw new NullPointerException("TaldelorTargetable is null");
		}
		ChatMsgHistoryCommand req = new HistoryMessagesNotifier(this, target,startMessage, greater);
		req.setQuery(context,
				target, startMessage, count, greater, bundle);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	/**
	 * Stops any stream already playing, swaps in the new listener, and mutes PlayCenter. onEnd
	 * removes the mute. This object stays the player's listener so it can forward the callbacks.
	 */
	@Override
	public final void startPlayStream(InputStream inputStream, TaldelorStreamPlayListener listener) {
		StreamPlayer.getInstance().stop();
		streamPlayListener = listener;
		PlayCenter.getInstance().setMuted(true);
		StreamPlayer.getInstance().setListener(this);
		StreamPlayer.getInstance().play(inputStream);
	}

	@Override
	public final void stopPlayStream() {
		StreamPlayer.getInstance().stop();
	}

	/**
	 * Playback in PlayCenter is paused while recording, and onStop resumes it. In private talk a
	 * new voice message is built from a random UUID, the current time, the target in user data and
	 * the sender in the user tag. It is stored as user extra so onData can add to it.
	 */
	@Override
	public final void onStart(final AudioRecorder recorder) {
		PlayCenter.getInstance().setPaused(true);
		if (roomTalk) {
			streamBytes = 0;
		} else {
			TaldelorVoiceMessage vm = new TaldelorVoiceMessage(UUID.randomUUID().toString(),TimeUtil.getCurrentTime(),
					(TaldelorTargetable) recorder.getUserData(),
					(TaldelorUser) recorder.getUserTag());
			recorder.setUserExtra(vm);
			vm.setDuration(0);
			vm.setVoiceData(new ByteArrayOutputStream());
		}
		// The values are copied into finals before posting, so the runnable sees them as they were
		// now, even if startTalkTo changes the recorder later. Each listener's exception is caught
		// so the others still get called.
		final TaldelorTargetable targetable = (TaldelorTargetable) recorder.getUserData();
		final WhineMode playMode = (WhineMode) recorder.getUserHandle();
		final boolean room = roomTalk;
		mainHandler.postAbs(new Runnable() {
			
			@Override
			public void run() {
				for (TaldelorChatListener cl : chatListeners) {
					try {
						cl.onStartTalkTo(appKey, username, targetable, playMode, room);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	/**
	 * In room mode, each chunk goes out with the RoomState that onRequestMic stored as payload,
	 * and the bytes are counted. In private mode, the bytes are added to the voice message and
	 * milliTime is added to its duration.
	 */
	@Override
	public final void onData(final AudioRecorder recorder, final byte[] data, final int offset,final int length, long milliTime) {
		if (roomTalk) {
			RoomState rs = (RoomState) AudioRecorder.getInstance().getPayload();
			streamBytes += sendRoomVoice((Long) recorder.getVolumeState(),rs, (TaldelorRoom) recorder.getUserData(), data,0, length, milliTime);
		} else {
			TaldelorVoiceMessage vm = (TaldelorVoiceMessage) recorder.getUserExtra();
			vm.getVoiceData().write(data,0,length);
			vm.setDuration(vm.getDuration() + milliTime);
		}
		
	}

	/**
	 * Playback is resumed first. In room mode the voice-end request goes out with the final volume
	 * state. The message is null in room mode, because startTalkTo clears user extra and onStart
	 * only creates one for private talk.
	 */
	@Override
	public final void onStop(final AudioRecorder recorder, final Exception error) {
		PlayCenter.getInstance().setPaused(false);
		if (roomTalk) {
			Log.f("消息日志", "发送语音数据 , 结果 = 抢麦成功 , 发送者 = " + new TaldelorUser(username) + " , 消息对象 = " + recorder.getUserData() + " , 流量 = " + streamBytes + " bytes");
			requestRoomVoiceEnd((TaldelorRoom) recorder.getUserData(),(Long)AudioRecorder.getInstance().getVolumeState());
		}
		final TaldelorVoiceMessage message = (TaldelorVoiceMessage) recorder.getUserExtra();
		final TaldelorTargetable target = (TaldelorTargetable) recorder.getUserData();
		final WhineMode mode = (WhineMode) recorder.getUserHandle();
		final boolean room = roomTalk;

		// The flag state starts false in startTalkTo. stopTalkInternal(true) and onMicAuthResult
		// set it to true to mark a cancel.
		final boolean cancelFlag = (Boolean) recorder.getFlagState();
		final long duration = recorder.getElapsedMs();
		final boolean flagled = recorder.isMuted();
		final boolean flagip = (Boolean) recorder.getEnabledState();
		mainHandler.postAbs(new Runnable() {
			
			@Override
			public void run() {
				// An error gives 600. Otherwise a muted recorder gives 505, a cancel gives 504,
				// and a normal stop gives 0. An enabled state of true, set by onRoomStateChanged,
				// replaces any of these with 304. Example: no error, not muted, cancelled, not
				// enabled gives 504.
				int result = error == null ? flagled ? 505 : cancelFlag ? 504 : 0 : 600;
				if (flagip) {
					result = 304;
				}
				for (TaldelorChatListener cl : chatListeners) {
					try {
						cl.onStopTalkTo(appKey, username, target, mode, room,message,duration,result);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// talking is cleared at once, before the posted runnable runs, so a new startTalkTo can
		// begin while listeners are still being told about this stop.
		talking = false;
	}

	/**
	 * The StreamPlayer callbacks are forwarded to the current stream listener. The field is read
	 * into a local so it cannot turn null between the check and the call.
	 */
	@Override
	public final void onStart() {
		TaldelorStreamPlayListener listener = streamPlayListener;
		if (listener != null) listener.onPlayStart();
	}

	@Override
	public final void onProgress(float progress) {
		TaldelorStreamPlayListener listener = streamPlayListener;
		if (listener != null) listener.onPlaying(progress);
	}

	@Override
	public final void onEnd() {
		PlayCenter.getInstance().setMuted(false);
		TaldelorStreamPlayListener listener = streamPlayListener;
		if (listener != null) listener.onPlayStop();
	}

	/**
	 * Returns false and changes nothing if a talk is active or the recorder has not stopped.
	 * Otherwise it stops stream playback and resets the recorder fields that onStop reads: enabled
	 * false, volume 0, flag false, extra null. The mode's pitch and tempo set the gain and channel
	 * mode, and autoStop sets the threshold.
	 */
	@Override
	public final boolean startTalkTo(TaldelorTargetable target, WhineMode mode, boolean room,long autoStop) {
		if (talking || !AudioRecorder.getInstance().isStopped()) return false;
		streamBytes = 0;
		StreamPlayer.getInstance().stop();
		talking = true;
		roomTalk = room;
		
		AudioRecorder.getInstance().setUserData(target);
		AudioRecorder.getInstance().setUserTag(new TaldelorUser(username));
		AudioRecorder.getInstance().setEnabledState(false);
		AudioRecorder.getInstance().setVolumeState(0L);
		AudioRecorder.getInstance().setFlagState(false);
		AudioRecorder.getInstance().setUserExtra(null);
		AudioRecorder.getInstance().setUserHandle(mode);
		AudioRecorder.getInstance().setGain(mode.getPitch());
		AudioRecorder.getInstance().setChannelMode(mode.getTempo());
		AudioRecorder.getInstance().setThresholdMs(autoStop);
		// In room mode, recording waits for onRequestMic to grant the mic. The target must then be
		// a TaldelorRoom, or the cast throws ClassCastException. Private talk starts recording at
		// once, with noise suppression off.
		if (room) {
			requestRoomVoiceBegin((TaldelorRoom) target);
		} else {
			AudioRecorder.getInstance().setNoiseSuppress(false);
			AudioRecorder.getInstance().setListener(this);
			AudioRecorder.getInstance().start();
		}
		return true;
	}
	
	@Override
	public final void stopTalk() {
		stopTalkInternal(false);
	}
	
	/**
	 * The flag is set first so onStop reports a cancel as 504. In room mode a stopped recorder
	 * means recording is not running, for example before onRequestMic granted the mic. So the
	 * voice-end request is sent here instead of from onStop, and a cancel sends none.
	 */
	private void stopTalkInternal(boolean cancel) {
		AudioRecorder.getInstance().setFlagState(cancel);
		if (talking && roomTalk && AudioRecorder.getInstance().isStopped()) {
			if (!cancel) {
				requestRoomVoiceEnd((TaldelorRoom) AudioRecorder.getInstance().getUserData(),(Long)AudioRecorder.getInstance().getVolumeState());
			}
		}
		AudioRecorder.getInstance().stop();
		talking = false;
	}

	/**
	 * Left empty, like the other room and group result callbacks below. Only the talk-related
	 * callbacks do work in this class.
	 */
	@Override
	public final void onEnterRoom(String appKey, String username, TaldelorRoom room,String desc,int result) {
	}

	/**
	 * The appKey and username that the runnable passes to listeners are this method's parameters,
	 * not the fields. A result that arrives after the talk has stopped is ignored.
	 */
	@Override
	public final void onRequestMic(String appKey, String username,TaldelorRoom room, final RoomState rs, long volumeState, int result) {
		Log.d("", "request mic : " + result);
		// A grant starts room recording with noise suppression on. It stores the RoomState as
		// payload, because onData needs its voice room id, host and port.
		if (result == 0) {
			if (roomTalk && talking) {
				AudioRecorder.getInstance().setPayload(rs);
				AudioRecorder.getInstance().setVolumeState(volumeState);
				AudioRecorder.getInstance().setNoiseSuppress(true);
				AudioRecorder.getInstance().setListener(this);
				AudioRecorder.getInstance().start();
			}
		} else {
			// A refusal stops the recorder and reports the server's code through onStopTalkTo,
			// with a null message and zero duration, then clears talking.
			if (roomTalk && talking) {
				Log.f("消息日志", "发送语音数据 , 结果 = " + Log.codeToString(result) + " , 发送者 = " + new TaldelorUser(username) + " , 消息对象 = " + room + " , 流量 = " + streamBytes + " bytes");
				AudioRecorder.getInstance().stop();
				final TaldelorTargetable target = (TaldelorTargetable) AudioRecorder.getInstance().getUserData();
				final WhineMode mode = (WhineMode) AudioRecorder.getInstance().getUserHandle();
				final int res = result;
				mainHandler.postAbs(new Runnable() {
					
					@Override
					public void run() {
						for (TaldelorChatListener cl : chatListeners) {
							try {
								cl.onStopTalkTo(appKey, username, target, mode, true,null,0,res);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				talking = false;
			}
		}
	}

	@Override
	public final void onLeaveRoom(String appKey, String username, TaldelorRoom room,
			int result) {
	}

	@Override
	public final void onGetRoomList(String appKey, String username, int pageNum,
			List<TaldelorRoom> roomList, int totalNum) {
	}

	@Override
	public final void onGetRoomUserList(String appKey, String username,
			TaldelorRoom room, int pageNum, List<TaldelorUser> userList,
			int totalNum) {
	}

	/**
	 * Only code 504 during an active room talk acts here. It cancels the talk, so onStop reports
	 * 504 unless there was an error or the recorder was muted.
	 */
	@Override
	public final void onMicAuthResult(int result) {
		if (result == 504 && roomTalk && talking) {
			AudioRecorder.getInstance().setFlagState(true);
			stopTalkInternal(true);
		}
	}

	/**
	 * The parameter named talking hides the field. It only sets ducking on PlayCenter and leaves
	 * the talk state alone.
	 */
	@Override
	public final void setMute(boolean talking) {
		PlayCenter.getInstance().setDucked(talking);
	}

	/**
	 * The registration check runs after any login result, even a failed one. Keywords are fetched
	 * only when result is 0.
	 */
	@Override
	public final void onLogin(String appKey, String username, int result) {
		checkRegistration();
		if (result != 0) return;
		KeywordCommand.fetchKeywords(context.getContext(),httpQueue,callbackHandler);
	}

	// Runs only once; starts the background check unless the preferences already hold the flag for this app key and user.
	private void checkRegistration() {
		synchronized (this) {
			if (configChecked) return;
			configChecked = true;
		}
		// The flag key joins the app key and user with a dash, so "k1" and "bob" give "k1-bob".
		SharedPreferences sp = context.getSharedPreferences("taldelor_api_config",Context.MODE_PRIVATE);
		if (!sp.getBoolean(appKey + "-" + username, false)) {
			new Thread(new FlagSaver(this,sp)).start();
		}
	}

	@Override
	public final void onLogout(String appKey, String username, int code) {

	}

	/**
	 * Ends an active room talk as a cancel when the changed RoomState equals the talk target, so
	 * the match depends on RoomState.equals. The enabled state is set so onStop reports 304.
	 */
	@Override
	public final void onRoomStateChanged(RoomState rs) {
		TaldelorTargetable target = (TaldelorTargetable) AudioRecorder.getInstance().getUserData();
		if (rs != null && target != null && roomTalk && talking && rs.equals(target)) {
			AudioRecorder.getInstance().setEnabledState(true);
			stopTalkInternal(true);
		}
	}

	/**
	 * Appending "" turns a null id into the text "null" instead of null.
	 */
	private String getAndroidId() {
		final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id + "";
	}
	
	/**
	 * Sends a GET request with the app key, device model, platform, OS release, Android id and
	 * username, each URL-encoded as UTF-8. It returns true only when the JSON reply has status
	 * 200. Any failure while building or opening the URL, setting the method, reading, or parsing
	 * returns false.
	 */
	final boolean registerMachine() {
		URLConnection urlConnection;
		try {
			StringBuilder url = new StringBuilder();
			url.append("http://portal.example:8080/AppPortlet_V2/RegMachine");
			url.append("?AppKey=").append(URLEncoder.encode(appKey, "utf-8"));
			url.append("&PhoneType=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
			url.append("&Platform=android");
			url.append("&SysVer=").append(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
			url.append("&IMEI=").append(URLEncoder.encode(getAndroidId(), "utf-8"));
			url.append("&UID=").append(URLEncoder.encode(username, "utf-8"));
			urlConnection = SdkServer.open(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The cast requires that the open call returned an HTTP connection; otherwise
		// ClassCastException is thrown.
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		
		  try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return false;
		}
		  InputStream in = null;
	      try{
	        in = connection.getInputStream();
	      } catch (IOException e) {
	    	  Log.e("", "" + e.getMessage());
	    	  if(connection!=null){
	    		  connection.disconnect();
	    	 }
	    	  return false;
	     }
	     // The body is read in 1024-byte chunks into a growing buffer until read returns -1.
	     final byte[] data = new byte[1024];
	     ByteArrayOutputStream bs = new ByteArrayOutputStream();
	      int len;
	      try {
			while ((len = in.read(data)) != -1) {  
			     bs.write(data, 0, len);  
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			if(connection!=null){
	    		  connection.disconnect();
	    	 }
			return false;
		}
	      final byte[] byteArray = bs.toByteArray();
	      final String json = StringUtil.decode(byteArray);
	      try {
	    	  final JSONObject jb = new JSONObject(json);
	    	  // A reply without "status", or with a non-integer value, throws JSONException, which
	    	  // is caught below and returns false.
	    	  final int status = jb.getInt("status");
	    	  if (status == 200) return true;
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} finally {
			 connection.disconnect();
		}
	}

	/**
	 * The outcome comes back through onLogin, which this object also receives.
	 */
	@Override
	public final void login(String password) {
		engine.connect(password);
	}

	/**
	 * This object is added back after clearing, the same as for the login and room lists.
	 */
	@Override
	public final void removeAllGroupListener() {
		synchronized (groupListeners) {
			groupListeners.clear();
			addGroupListener(this);
		}
	}

	@Override
	public final void onCreateGroup(String appKey, String username, TaldelorGroup group,int result) {
		
	}

	@Override
	public final void onSearchGroup(String appKey, String username,
			List<TaldelorGroup> groupList, int result) {
		
	}

	@Override
	public final void onJoinGroup(String appKey, String username, TaldelorGroup group,int result) {
		
	}

	@Override
	public final void onLeaveGroup(String appKey, String username, TaldelorGroup group,int result) {
		
	}

	@Override
	public final void onDismissGroup(String appKey, String username, TaldelorGroup group,int result) {
		
	}

	@Override
	public final void onKickUser(String appKey, String username, TaldelorGroup group,
			TaldelorUser target, int result) {
		
	}

	@Override
	public final void onReceiveGroupInvite(String appKey, String username, TaldelorGroup group,
			TaldelorUser inviter, String desc) {
		
	}

	/**
	 * The keyword and page are not checked. The notifier gets this object, and the result comes
	 * through the returned future.
	 */
	@Override
	public final TaldelorRequestFuture searchGroup(String keyword, int pageNo) {
		GroupSearchCommand cmd = new GroupSearchNotifier(this);
		cmd.setQuery(keyword, pageNo);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture createGroup(TaldelorGroup group,
			Bitmap avatar) {
		CreateGroupCommand cmd = new GroupCreateNotifier(this);
		cmd.requestCreateGroup(group, avatar);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture changeGroupOwner(TaldelorGroup group, TaldelorUser newOwner) {
		ChangeGroupOwnerCommand cmd = new GroupOwnerNotifier(this);
		cmd.setParams(group, newOwner);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture modifyGroupInfo(TaldelorGroup group,
			Bitmap avatar) {
		ModifyGroupCommand cmd = new GroupModifyNotifier(this);
		cmd.buildRequest(group, avatar);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.postInqueue(cmd);
			cmd.setFuture(future);
		}
		return future;
	}
	
	@Override
	public final TaldelorRequestFuture dismissGroup(TaldelorGroup group) {
		DismissGroupCommand cmd = new GroupDismissNotifier(this);
		cmd.requestDismissGroup(group);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture kickUser(TaldelorGroup group, TaldelorUser target) {
		KickOutCommand cmd = new GroupKickNotifier(this);
		cmd.setGroupAndUser(group, target);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	/**
	 * Sends one raw notify message per user, from the current user, with this little-endian
	 * layout: 1 byte type, 8 byte group id, 1 byte name length, name bytes, 2 byte reason length,
	 * reason bytes. A 4-byte name and a 10-byte reason give 1+8+1+4+2+10 = 26 bytes.
	 */
	@Override
	public final void inviteUserToGroup(TaldelorGroup group, List<TaldelorUser> userList,
			String reason) {
		for (TaldelorUser u : userList) {
			RawMessage rm = new RawMessage("", TimeUtil.getCurrentTime(), u,new TaldelorUser(username));
			ByteBuffer buf = ByteBuffer.allocate(4096);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			buf.put((byte) NotifyType.ENT_GROUP_INVITE.ordinal());
			try {
				// Any exception while converting or writing the group id becomes
				// IllegalArgumentException.
				buf.putLong(Long.valueOf(group.getGroupId()).longValue());
			} catch (Exception e1) {
				throw new IllegalArgumentException("invalidate groupID");
			}
			byte[] b = StringUtil.encode(group.getGroupName());
			// The name's length must fit in one byte and the reason's in a short. All content must
			// fit in the 4096-byte buffer, or put throws BufferOverflowException.
			buf.put((byte)b.length);
			buf.put(b);
			b = StringUtil.encode(reason);
			buf.putShort((short)b.length);
			buf.put(b);
			// The flip sets the limit to the bytes written, so only those 26 bytes in the example
			// are copied, not the whole 4096.
			buf.flip();
			b = new byte[buf.limit()];
			buf.get(b);
			rm.setData(b);
			sendMessageToTarget(rm);
		}
	}

	/**
	 * A group with no owner sends nothing. Otherwise the request goes to the owner, with the same
	 * layout as an invite.
	 */
	@Override
	public final void applyJoinGroup(TaldelorGroup group, String reason) {
		TaldelorUser owner = group.getOwner();
		if (owner == null) return;
		RawMessage rm = new RawMessage("", TimeUtil.getCurrentTime(), owner,new TaldelorUser(username));
		ByteBuffer buf = ByteBuffer.allocate(4096);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) NotifyType.APPLY_JOIN_GROUP.ordinal());
		try {
			buf.putLong(Long.valueOf(group.getGroupId()).longValue());
		} catch (Exception e1) {
			throw new IllegalArgumentException("invalidate groupID");
		}
		byte[] b = StringUtil.encode(group.getGroupName());
		buf.put((byte)b.length);
		buf.put(b);
		b = StringUtil.encode(reason);
		buf.putShort((short)b.length);
		buf.put(b);
		buf.flip();
		b = new byte[buf.limit()];
		buf.get(b);
		rm.setData(b);
		sendMessageToTarget(rm);
	}

	/**
	 * The agree byte, 1 or 0, comes right after the type byte, so the group id starts at offset 2
	 * instead of 1.
	 */
	@Override
	public final void respApplyJoinGroup(TaldelorGroup group, TaldelorUser user,
			boolean agree, String reason) {
		RawMessage rm = new RawMessage("", TimeUtil.getCurrentTime(), user,new TaldelorUser(username));
		ByteBuffer buf = ByteBuffer.allocate(4096);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) NotifyType.RESP_APPLY_JOIN_GROUP.ordinal());
		buf.put((byte)(agree ? 1 : 0));
		try {
			buf.putLong(Long.valueOf(group.getGroupId()).longValue());
		} catch (Exception e1) {
			throw new IllegalArgumentException("invalidate groupID");
		}
		byte[] b = StringUtil.encode(group.getGroupName());
		buf.put((byte)b.length);
		buf.put(b);
		b = StringUtil.encode(reason);
		buf.putShort((short)b.length);
		buf.put(b);
		buf.flip();
		b = new byte[buf.limit()];
		buf.get(b);
		rm.setData(b);
		sendMessageToTarget(rm);
	}

	@Override
	public final TaldelorRequestFuture joinGroup(TaldelorGroup group) {
		EnterGroupCommand cmd = new GroupJoinNotifier(this);
		cmd.requestEnterGroup(group);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture leaveGroup(TaldelorGroup group) {
		LeaveGroupCommand cmd = new GroupLeaveNotifier(this);
		cmd.setGroup(group);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture getGroupList() {
		GetGroupListCommand cmd = new GroupListNotifier(this);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final TaldelorRequestFuture getGroupDetail(TaldelorGroup group) {
		GetGroupDetailCommand cmd = new GroupDetailNotifier(this);
		cmd.requestGroupDetail(group);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	/**
	 * Negative pages are rejected. Unlike getRoomList, the page is passed as given, not shifted.
	 */
	@Override
	public final TaldelorRequestFuture getGroupUserList(TaldelorGroup group,
			int pageBegin) {
		if (pageBegin < 0) 
			throw new IllegalArgumentException("invalid pageNum." + pageBegin);
		GroupUserListCommand cmd = new GroupUserListNotifier(this,pageBegin);
		cmd.setQuery(pageBegin, group);
		TaldelorRequestFuture future;
		synchronized (cmd) {
			future = httpQueue.post(cmd);
			cmd.setFuture(future);
		}
		return future;
	}

	@Override
	public final void onGetGroupList(String appKey, String username,
			List<TaldelorGroup> groupList, int result) {
		
	}

	@Override
	public final void onGetGroupDetail(String appKey, String username, TaldelorGroup group,
			int result) {
		
	}

	@Override
	public final void onGetGroupUserList(String appKey, String username, TaldelorGroup group,
			List<TaldelorUser> memberList, int pageBegin, int totalNum) {
		
	}

	@Override
	public final void onUserJoinGroup(String appKey, String username, TaldelorGroup group,
			TaldelorUser joiner) {
		
	}

	@Override
	public final void onUserLeaveGroup(String appKey, String username, TaldelorGroup group,
			TaldelorUser leaver) {
		
	}

	@Override
	public final void onUserKickedFromGroupByUser(String appKey, String username,
			TaldelorGroup group, TaldelorUser kickedOut, TaldelorUser kickedBy) {
		
	}

	@Override
	public final void onGroupDismissedByUser(String appKey, String username,
			TaldelorGroup group, TaldelorUser dismiss) {
		
	}

	/**
	 * The command gets the group listeners, the main handler and the current app key and user in
	 * addition to the query, so it can deliver results itself.
	 */
	@Override
	public final TaldelorRequestFuture getOfflineMsg(TaldelorTargetType type,
			String from, int limit) {
		GetOfflineMsgCommand req = new OfflineMessageNotifier(this);
		req.setup(context, type, from, limit, bundle, mainHandler, groupListeners,appKey,username);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	@Override
	public final void onChangeGroupOwner(String appKey, String username,
			TaldelorGroup group, TaldelorUser newOwner, int result) {
		
	}

	@Override
	public final void onModifyGroup(String appKey, String username, TaldelorGroup group,
			int result) {
		
	}

	/**
	 * Only the current user's own profile can be changed. A null user, or one with a different
	 * username, throws.
	 */
	@Override
	public final TaldelorRequestFuture modifyUserInfo(TaldelorUser user, Bitmap avatar) {
		if (user == null || !user.getUsername().equals(username)) {
			throw new IllegalArgumentException("invalid user." + user);
		}
		ModifyUserCommand req = new UserModifyNotifier(this);
		req.buildRequest(user, avatar);
		TaldelorRequestFuture future;
		synchronized (req) {
			future = httpQueue.postInqueue(req);
			req.setFuture(future);
		}
		return future;
	}

	@Override
	public final void onApplyJoinGroup(String appKey, String username,
			TaldelorGroup group, TaldelorUser applicant, String reason) {
		
	}

	@Override
	public final void onRespApplyJoinGroup(String appKey, String username,
			TaldelorGroup group, TaldelorUser resp, boolean agree, String reason) {
		
	}

	/**
	 * Stores one boolean per target type name in its own preferences file, for example
	 * TALDELOR_ROOM set to true. A null type writes nothing. commit writes synchronously.
	 */
	@Override
	public final void enableFilter(TaldelorTargetType type, boolean enable) {
		final Context applicationContext = context.getContext();
		if (type == null) return;
		SharedPreferences sp = applicationContext.getSharedPreferences("taldelor_keywords_filter",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(type.name(), enable);
		edit.commit();
	}

}
