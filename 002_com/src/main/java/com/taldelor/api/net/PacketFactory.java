/*
 * Maps each numeric packet type id to a prototype Packet. Each constant builds its prototype from
 * a type id, an EncryptType and a boolean; response constants also pass the id of the request they
 * answer. Each constant's constructor stores its prototype and adds the constant to the Registry
 * map as the enum initialises, so the map is filled once the enum class has loaded. findPacket
 * looks up an incoming id and returns the prototype's copyPacket result rather than the stored
 * template.
 */
package com.taldelor.api.net;

import com.taldelor.api.net.message.EncryptType;
import com.taldelor.api.net.packet.AccountInfoPacket;
import com.taldelor.api.net.packet.AckPacket;
import com.taldelor.api.net.packet.BinaryDataReply;
import com.taldelor.api.net.packet.C2vLoginRequest;
import com.taldelor.api.net.packet.C2vLogoutRequest;
import com.taldelor.api.net.packet.C2vRoomSendVoiceRequest;
import com.taldelor.api.net.packet.C2uShortMsgRequest;
import com.taldelor.api.net.packet.C2uUserListRequest;
import com.taldelor.api.net.packet.ChunkPacket;
import com.taldelor.api.net.packet.ChunkRequest;
import com.taldelor.api.net.packet.CountValueReply;
import com.taldelor.api.net.packet.CounterPacket;
import com.taldelor.api.net.packet.DurationRequest;
import com.taldelor.api.net.packet.EmptyRequest;
import com.taldelor.api.net.packet.ExtendedStatsPacket;
import com.taldelor.api.net.packet.FlagValueRequest;
import com.taldelor.api.net.packet.HeartbeatRequest;
import com.taldelor.api.net.packet.L2cLoginResponse;
import com.taldelor.api.net.packet.LabelledStatsPacket;
import com.taldelor.api.net.packet.LevelScorePacket;
import com.taldelor.api.net.packet.LevelScoreReply;
import com.taldelor.api.net.packet.MessageSendRequest;
import com.taldelor.api.net.packet.MixedMediaRequest;
import com.taldelor.api.net.packet.MixedMessageRequest;
import com.taldelor.api.net.packet.MultiValuePacket;
import com.taldelor.api.net.packet.NameListReply;
import com.taldelor.api.net.packet.NameReply;
import com.taldelor.api.net.packet.OnlineNotifyPacket;
import com.taldelor.api.net.packet.PairRequest;
import com.taldelor.api.net.packet.ProgressPacket;
import com.taldelor.api.net.packet.RangePacket;
import com.taldelor.api.net.packet.ResourcePacket;
import com.taldelor.api.net.packet.ScorePacket;
import com.taldelor.api.net.packet.SessionInfo;
import com.taldelor.api.net.packet.StringListPacket;
import com.taldelor.api.net.packet.TaskStatusPacket;
import com.taldelor.api.net.packet.TaskStatusResponse;
import com.taldelor.api.net.packet.TextRequest;
import com.taldelor.api.net.packet.TimedStatusPacket;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.TokenPacket;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.utils.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 请求的注册
 * 
 */
public enum PacketFactory {

	/**
	 * 平台登录请求C2L_REQ_LOGIN_API 平台登录回应L2C_RESP_LOGIN_API
	 * 聊天服务器登录请求C2U_REQ_LOGIN_API 聊天服务器登录回应U2C_RESP_LOGIN_API 聊天服务器登出请求C2U_REQ_LOGOUT_API
	 * 聊天服务器登出回应U2C_RESP_LOGOUT_API
	 */

	// c-l
	C2L_REQ_LOGIN_API(new MessageSendRequest(15000, EncryptType.UNECRYPT, true)),
	// l-c
	L2C_RESP_LOGIN_API(new L2cLoginResponse(15001, 15000, EncryptType.UNECRYPT, false)),

	// c-u
	C2U_REQ_LOGIN_API(new TextRequest(15002, EncryptType.UNECRYPT, true)),
	// u-c
	U2C_RESP_LOGIN_API(new LevelScorePacket(15003, 15002, EncryptType.ENCRYPT, false)),
	C2U_REQ_LOGOUT_API(new HeartbeatRequest(15004, EncryptType.ENCRYPT, true)),
	/**
	 * Response constants pass a second id, the type of the request they answer; here 15005 answers
	 * 15004.
	 */
	U2C_RESP_LOGOUT_API(new AckPacket(15005, 15004, EncryptType.ENCRYPT, false)),

	// c1--uu
	C2U_NOTIFY_CLIENT_ONLINE_API(new EmptyRequest(15006, EncryptType.UNECRYPT, false)),
	// uu--c
	U2C_SYN_FORCE_LOGOUT_API(new NameReply(15100, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_PUSH_MSG_API(new MultiValuePacket(15101, EncryptType.ENCRYPT, false)),
	// c1.u1.u2.c2
	C2U_REQ_SHORT_MSG_API(new C2uShortMsgRequest(15200, EncryptType.ENCRYPT, true)),
	U2C_RESP_SHORT_MSG_API(new SessionInfo(15201, 15200, EncryptType.ENCRYPT, false)),
	// u2----c2
	U2C_NOTIFY_SHORT_MSG_API(new TokenPacket(15202, EncryptType.ENCRYPT, false)), C2U_NOTIFY_MSG_RECEIPT_API(
		new FlagValueRequest(15212, EncryptType.ENCRYPT, false)),

	// 群语音
	C2U_REQ_ENTER_ROOM_API(new TimestampRequest(15300, EncryptType.ENCRYPT, true)),
	U2C_RESP_ENTER_ROOM_API(new ScorePacket(15301, 15300, EncryptType.ENCRYPT, false)),
	C2U_REQ_LEAVE_ROOM_API(new ValueRequest(15302, EncryptType.ENCRYPT, true)),
	U2C_RESP_LEAVE_ROOM_API(new CounterPacket(15303, 15302, EncryptType.ENCRYPT, false)),
	C2U_REQ_USER_LIST_API(new C2uUserListRequest(15304, EncryptType.ENCRYPT, true)),
	/**
	 * Unlike the other responses in this table, this one passes true as its final flag.
	 */
	U2C_RESP_USER_LIST_API(new NameListReply(15305, 15304, EncryptType.ENCRYPT, true)),
	C2U_REQ_ROOM_SENDMSG_API(new MixedMediaRequest(15306, EncryptType.ENCRYPT, true)),
	U2C_RESP_ROOM_SENDMSG_API(new ExtendedStatsPacket(15307, 15306, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_ROOM_RECVTMSG_API(new TaskStatusResponse(15308, EncryptType.ENCRYPT, false)),
	C2U_REQ_ROOM_VOICEBEGIN_API(new DurationRequest(15309, EncryptType.ENCRYPT, true)),
	U2C_RESP_ROOM_VOICEBEGIN_API(new ProgressPacket(15310, 15309, EncryptType.ENCRYPT, false)),
	/**
	 * This notification names 15310, the begin-voice response, as its source id.
	 */
	U2C_NOTIFY_ROOM_VOICEBEGIN_API(new LabelledStatsPacket(15311, 15310, EncryptType.ENCRYPT, false)),
	C2U_REQ_ROOM_SENDVOICE_API(new ChunkRequest(15312, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_ROOM_RECVVOICE_API(new ChunkPacket(15313, EncryptType.ENCRYPT, false)),
	C2U_REQ_ROOM_VOICEEND_API(new PairRequest(15314, EncryptType.ENCRYPT, true)),
	U2C_RESP_ROOM_VOICEEND_API(new ResourcePacket(15315, 15314, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_ROOM_VOICEEND_API(new RangePacket(15316, EncryptType.ENCRYPT, false)),

	// 群推送
	C2U_REQ_GROUP_SENDMSG_API(new MixedMessageRequest(15402, EncryptType.ENCRYPT, true)),
	U2C_RESP_GROUP_SENDMSG_API(new TimedStatusPacket(15403, 15402, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_GROUP_RECVTMSG_API(new TaskStatusPacket(15404, EncryptType.ENCRYPT, false)),
	U2C_NOTIFY_GROUP_INFO_API(new StringListPacket(15405, EncryptType.ENCRYPT, false)),

	U2C_NOTIFY_VOICE_ROOM(new AccountInfoPacket(15500, EncryptType.ENCRYPT, false)),
	/**
	 * Like the login requests at 15000 and 15002, this voice-server login is built with
	 * EncryptType.UNECRYPT, while its reply V2C_RESP_LOGIN uses ENCRYPT.
	 */
	C2V_REQ_LOGIN(new C2vLoginRequest(15501, EncryptType.UNECRYPT, true)),

	V2C_RESP_LOGIN(new LevelScoreReply(15502, 15501, EncryptType.ENCRYPT, false)),

	C2V_REQ_LOGOUT(new C2vLogoutRequest(15503, EncryptType.ENCRYPT, true)),
	V2C_RESP_LOGOUT(new CountValueReply(15504, 15503, EncryptType.ENCRYPT, false)),

	C2V_NOTIFY_CLIENT_ONLINE(new OnlineNotifyPacket(15505, EncryptType.ENCRYPT, false)),
	C2V_REQ_ROOM_SENDVOICE(new C2vRoomSendVoiceRequest(15506, EncryptType.ENCRYPT, false)),
	V2C_NOTIFY_ROOM_RECVVOICE(new BinaryDataReply(15507, EncryptType.ENCRYPT, false));

	/**
	 * An enum constructor may not read the enum's own non-constant static fields, so the map lives
	 * in a nested class that is initialised on first use from the first constructor, before any
	 * constant registers.
	 */
	static final class Registry {
		// 请求和请求类的注册表
		static HashMap<Integer, PacketFactory> packets = new HashMap<Integer, PacketFactory>();
	}

	/**
	 * 请求
	 */
	private Packet packet;

	/**
	 * Keyed by the prototype's own getType(); a repeated id would replace the earlier constant in
	 * the map.
	 */
	private PacketFactory(Packet args) {
		packet = args;
		Registry.packets.put(args.getType(), this);
	}

	/**
	 * Builds the prototype reflectively from clazz's (int, EncryptType, boolean) constructor, made
	 * accessible so that non-public constructors work; on any failure it prints the trace and
	 * leaves packet null and the id unregistered.
	 */
	private PacketFactory(int typeId, boolean notify, EncryptType encryptType, Class clazz) {
		try {
			Constructor ctr = clazz.getDeclaredConstructor(new Class[] { int.class, EncryptType.class, boolean.class });
			ctr.setAccessible(true);
			packet = (Packet) ctr.newInstance(new Object[] { new Integer(typeId), encryptType, notify });
			Registry.packets.put(typeId, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reflective construction as above, with the answered request's id passed as the second
	 * int.
	 */
	private PacketFactory(int typeId, int srcTypeId, boolean notify, EncryptType encryptType, Class clazz) {
		try {
			Constructor ctr = clazz.getDeclaredConstructor(new Class[] { int.class, int.class, EncryptType.class,
					boolean.class });
			ctr.setAccessible(true);
			packet = (Packet) ctr.newInstance(new Object[] { new Integer(typeId), new Integer(srcTypeId), encryptType,
					notify });
			Registry.packets.put(typeId, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null after printing the trace when the prototype throws CloneNotSupportedException.
	 */
	final public Packet copyPacket() {
		try {
			return packet.copyPacket();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An unregistered id makes get return null, and the resulting exception is caught, logged and
	 * turned into null, so callers must check the result. For example, findPacket(15005) yields a
	 * copy of the AckPacket prototype, while findPacket(15007) yields null.
	 */
	public static Packet findPacket(int typeId) {
		Log.d("", "find package id --- > " + typeId);
		try {
			return Registry.packets.get(typeId).copyPacket();
		} catch (Exception e) {
			Log.d("", "unkown pack");
			return null;
		}
	}

	/**
	 * Returns the live map itself.
	 */
	private static HashMap<Integer, PacketFactory> getRegistry() {
		return Registry.packets;
	}
}
