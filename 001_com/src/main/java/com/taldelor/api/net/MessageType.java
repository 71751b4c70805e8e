/*
 * Registers every wire message as an enum constant holding a template packet, and rebuilds
 * incoming packets from a numeric id. During class initialization each constructor files its
 * constant in PacketRegistry under the template's raw-data string and type id. findPacket later
 * looks up that pair and returns a copy of the matching template. Calling findPacket loads this
 * class, so every constant is filed before the first lookup.
 */
package com.taldelor.api.net;

import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.model.PacketType;
import com.taldelor.api.net.packet.AccountInfoResponse;
import com.taldelor.api.net.packet.AckResponse;
import com.taldelor.api.net.packet.ActionRequest;
import com.taldelor.api.net.packet.AuthResponse;
import com.taldelor.api.net.packet.BalanceResponse;
import com.taldelor.api.net.packet.BareResponse;
import com.taldelor.api.net.packet.ChannelRequest;
import com.taldelor.api.net.packet.ConfirmResponse;
import com.taldelor.api.net.packet.CountResponse;
import com.taldelor.api.net.packet.DetailResponse;
import com.taldelor.api.net.packet.EmptyMsg;
import com.taldelor.api.net.packet.EmptyPayloadRequest;
import com.taldelor.api.net.packet.EmptyResponse;
import com.taldelor.api.net.packet.FlagResponse;
import com.taldelor.api.net.packet.ItemResponse;
import com.taldelor.api.net.packet.LoginRequest;
import com.taldelor.api.net.packet.LongRequest;
import com.taldelor.api.net.packet.NameResponse;
import com.taldelor.api.net.packet.NotifyListResponse;
import com.taldelor.api.net.packet.PingMsg;
import com.taldelor.api.net.packet.RecordResponse;
import com.taldelor.api.net.packet.ResetRequest;
import com.taldelor.api.net.packet.ResultResponse;
import com.taldelor.api.net.packet.SendMediaMsg;
import com.taldelor.api.net.packet.SendStatusMsg;
import com.taldelor.api.net.packet.SendTextMsg;
import com.taldelor.api.net.packet.SetupRequest;
import com.taldelor.api.net.packet.SimpleResponse;
import com.taldelor.api.net.packet.StatsResponse;
import com.taldelor.api.net.packet.StringListResponse;
import com.taldelor.api.net.packet.StringResponse;
import com.taldelor.api.net.packet.SwitchResponse;
import com.taldelor.api.net.packet.SyncMsg;
import com.taldelor.api.net.packet.TimestampRequest;
import com.taldelor.api.net.packet.ToggleResponse;
import com.taldelor.api.net.packet.ValueRequest;
import com.taldelor.api.net.packet.ValueResponse;
import com.taldelor.api.net.packet.ZeroLongRequest;

import com.taldelor.api.utils.Logger;

import java.util.HashMap;

public enum MessageType {
	/**
	 * Request constants take one id; response constants take a second id equal to their request's,
	 * such as 15001 with 15000.
	 */
	C2L_REQ_LOGIN_API(
			new LoginRequest(15000, PacketType.UNECRYPT, true, ChatConnection.SERVER_TAG)),
	/**
	 * This first login pair is the only pair whose response also uses UNECRYPT; every later
	 * response is ENCRYPT.
	 */
	L2C_RESP_LOGIN_API(new AuthResponse(15001,
			15000, PacketType.UNECRYPT, false, ChatConnection.SERVER_TAG)),
	C2U_REQ_LOGIN_API(
			new ChannelRequest(15002, PacketType.UNECRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_LOGIN_API(new FlagResponse(15003,
			15002, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),
	C2U_REQ_LOGOUT_API(
			new SyncMsg(15004, PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_LOGOUT_API(new EmptyResponse(15005, 15004, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	C2U_NOTIFY_CLIENT_ONLINE_API(new EmptyPayloadRequest(15006, 15006,
			PacketType.UNECRYPT, true, ChatConnection.SERVER_TAG)),

	/**
	 * Server-pushed constants carry one id, like requests, but pass false as the boolean argument.
	 */
	U2C_SYN_FORCE_LOGOUT_API(
			new StringResponse(15100, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_PUSH_MSG_API(
			new NotifyListResponse(15101, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),

	C2U_REQ_SHORT_MSG_API(new SendTextMsg(15200,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_SHORT_MSG_API(new ResultResponse(15201, 15200, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_SHORT_MSG_API(new ItemResponse(15202, PacketType.ENCRYPT, false,
			ChatConnection.SERVER_TAG)),
	/**
	 * Like C2U_REQ_ROOM_SENDVOICE_API, C2U_REQ_GET_ROOM_ONLINE_NUM and C2V_NOTIFY_CLIENT_ONLINE,
	 * this client-sent constant passes false where most requests pass true.
	 */
	C2U_NOTIFY_MSG_RECEIPT_API(new ActionRequest(15212, PacketType.ENCRYPT, false,
			ChatConnection.SERVER_TAG)),

	C2U_REQ_ENTER_ROOM_API(new TimestampRequest(15300,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_ENTER_ROOM_API(new CountResponse(15301, 15300, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	C2U_REQ_ENTER_HOST_ROOM_API(new LongRequest(15335,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	/**
	 * BalanceResponse drives the pendingMessages bookkeeping in RoomMessageHandler.
	 */
	U2C_RESP_ENTER_HOST_ROOM_API(new BalanceResponse(15336, 15335, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	C2U_REQ_LEAVE_ROOM_API(new ValueRequest(15302,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_LEAVE_ROOM_API(new ValueResponse(15303, 15302, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	C2U_REQ_USER_LIST_API(new SendStatusMsg(15304,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	/**
	 * The only response constant here built with true as its boolean argument.
	 */
	U2C_RESP_USER_LIST_API(new StringListResponse(15305, 15304, PacketType.ENCRYPT,
			true, ChatConnection.SERVER_TAG)),

	C2U_REQ_ROOM_SENDMSG_API(new SendMediaMsg(15306,
			PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	U2C_RESP_ROOM_SENDMSG_API(new StatsResponse(15307, 15306, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_ROOM_RECVTMSG_API(new DetailResponse(15308, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_ROOM_VOICEBEGIN_API(new SimpleResponse(15311, 15310, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	C2U_REQ_ROOM_SENDVOICE_API(new EmptyMsg(15312, PacketType.ENCRYPT, false,
			ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_ROOM_RECVVOICE_API(new AckResponse(15313, PacketType.ENCRYPT, false,
			ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_ROOM_VOICEEND_API(new BareResponse(15316, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	C2U_REQ_GET_ROOM_ONLINE_NUM(
			new ZeroLongRequest(15321, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),
	/**
	 * RoomMessageHandler's RecordResponse and AccountInfoResponse branches handle the packets
	 * registered here and on the next constant.
	 */
	U2C_RESP_GET_ROOM_ONLINE_NUM(new RecordResponse(15322, 15321, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),
	U2C_NOTIFY_CUSTOM_MSG_API(new AccountInfoResponse(15323, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	/**
	 * RoomMessageHandler returns on a NameResponse without posting anything.
	 */
	U2C_NOTIFY_ROOM_CHANNEL_INFO(new NameResponse(15346, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	U2C_NOTIFY_VOICE_ROOM(new ConfirmResponse(15500, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG)),

	/**
	 * The C2V constants form a second login, logout and online set, with ids from 15501.
	 */
	C2V_REQ_LOGIN(
			new SetupRequest(15501, PacketType.UNECRYPT, true, ChatConnection.SERVER_TAG)),
	V2C_RESP_LOGIN(
			new ToggleResponse(15502, 15501, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),
	C2V_REQ_LOGOUT(
			new ResetRequest(15503, PacketType.ENCRYPT, true, ChatConnection.SERVER_TAG)),
	V2C_RESP_LOGOUT(
			new SwitchResponse(15504, 15503, PacketType.ENCRYPT, false, ChatConnection.SERVER_TAG)),
	C2V_NOTIFY_CLIENT_ONLINE(new PingMsg(15505, PacketType.ENCRYPT,
			false, ChatConnection.SERVER_TAG));

	/**
	 * Template whose copy() result is returned for each lookup; the field itself is never
	 * returned.
	 */
	private Packet template;

	/**
	 * PacketRegistry holds the map because Java forbids an enum constructor from reading its own
	 * enum's non-constant static fields.
	 */
	private MessageType(Packet p) {
		this.template = p;
		// each packet's raw data selects a registry keyed by packet type
		HashMap h = getRegistry(new String(p.getRawData()));
		// A missing key gets a new empty map; the next line fetches it again from the registry, so
		// the entry lands in the stored map.
		if (h == null) {
			h = new HashMap();
			PacketRegistry.registry.put(new String(p.getRawData()), new HashMap());
		}
		// Keys are Integer type ids; a later constant with the same raw-data key and type id
		// replaces the earlier one.
		getRegistry(new String(p.getRawData())).put(Integer.valueOf(p.getType()),
				this);
	}

	/**
	 * Returns the template's copy(), or null after printing the trace if copy() throws.
	 */
	public final Packet copyPacket() {
		try {
			return this.template.copy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up rawData, then code; a missing map or id makes the chained call throw
	 * NullPointerException, which is swallowed, logged as unkown pack and answered with null. For
	 * example, an unregistered code makes get return null, so the call to copyPacket throws. A
	 * null from copyPacket itself is returned without that log line.
	 */
	public static Packet findPacket(int code, String rawData) {
		Logger.writeLog("", "find package id --- > " + code);
		try {
			return ((MessageType) getRegistry(rawData).get(Integer.valueOf(code)))
					.copyPacket();
		} catch (Exception e) {
		}
		Logger.writeLog("", "unkown pack");
		return null;
	}

	/**
	 * Returns null when no constant used this raw-data string.
	 */
	private static HashMap getRegistry(String rawData) {
		return (HashMap) PacketRegistry.registry.get(rawData);
	}
}
