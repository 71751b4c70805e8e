package com.taldelor.api;

import static com.taldelor.api.LocalChatServer.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.taldelor.api.chat.AccountInfo;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.api.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 001_com's own chat client: TaldelorSdk.getSession, login to a local stand-in of the chat server,
 * private and room messages sent and received through the project's packets.
 */
@RunWith(RobolectricTestRunner.class)
public class TaldelorSdkTest {
	private LocalChatServer server;
	private UserSession session;

	@Before
	public void setUp() throws Exception {
		server = new LocalChatServer();
	}

	@After
	public void tearDown() {
		if (session != null) session.logout();
		server.close();
	}

	private UserSession login(String user, String password) {
		Bundle config = new Bundle();
		config.putString("taldelor.app.appkey", "chat-app");
		TaldelorSdk.getInstance().init(RuntimeEnvironment.getApplication(), config);
		UserSession s = TaldelorSdk.getInstance().getSession(user);
		Object l = server.listener(StatusListener.class, MessageCallback.class, RoomListener.class);
		s.setProgressListener((StatusListener) l);
		s.setMessageCallback((MessageCallback) l);
		s.setChatListener((RoomListener) l);
		s.setUsername(password);
		return s;
	}

	private static TextMessage text(String text, String to, String from) {
		TextMessage m = new TextMessage("local", 0, new TextContent(to), new TextContent(from));
		m.setText(text);
		return m;
	}

	/** The bytes after the message type: the short-prefixed payload, as a receiver gets it back. */
	private static byte[] rest(ByteBuffer b) {
		return Arrays.copyOfRange(b.array(), b.position(), b.limit());
	}

	@Test(timeout = 60000)
	public void loginSendAndReceivePrivateAndRoomMessages() throws Exception {
		session = login("alice", "pw1");
		String[] seen = server.acceptLogin(0);
		String appKey = StringUtil.decode(StringUtil.encode(((AccountInfo) session).getAppKey()));
		assertArrayEquals(new String[] { "alice", "pw1", appKey }, seen);
		assertEquals(0, server.await("onStatusChanged")[3]);

		// private text with extra data: mixed text, answered with its id and time
		TextMessage hi = text("hi, hello", "bob", "alice");
		byte[] extra = "{\"code\":1}".getBytes(UTF8);
		hi.setData(extra);
		session.setMessageListener(hi);
		ByteBuffer sent = server.next(15200);
		assertEquals("bob", string(sent));
		assertEquals(MessageType.EMT_MIX_TEXT.ordinal(), sent.get());
		byte[] payload = rest(sent);
		ByteBuffer mixed = ByteBuffer.wrap(field(sent)).order(sent.order());
		assertEquals("hi, hello", new String(field(mixed), UTF8));
		assertArrayEquals(extra, field(mixed));
		server.write(15201, server.lastSeq, true, buf().put((byte) 0).put((byte) 0).putLong(555L).putLong(1700000000L));
		Object[] reply = server.await("onMessage");
		assertSame(hi, reply[3]);
		assertEquals(0, reply[4]);
		assertEquals(1700000000L, hi.getCreateTime());

		// the same bytes coming back decode to the same message; a repeated id is acknowledged but
		// not delivered again
		ByteBuffer push = putString(buf(), "bob").put((byte) MessageType.EMT_MIX_TEXT.ordinal()).putLong(1L).put(payload).putLong(900L);
		server.write(15202, 0, true, push);
		server.write(15202, 0, true, push);
		byte[] second = "second".getBytes(UTF8);
		server.write(15202, 0, true, putString(buf(), "bob").put((byte) MessageType.EMT_TEXT.ordinal()).putLong(2L)
				.putShort((short) second.length).put(second).putLong(901L));
		TextMessage got = (TextMessage) server.await("onMessageSent")[3];
		assertEquals("hi, hello", got.getText());
		assertArrayEquals(extra, got.getData());
		assertEquals("bob", got.getSender().getUsername());
		assertEquals(new TextContent("alice"), got.getTarget());
		assertEquals("second", ((TextMessage) server.await("onMessageSent")[3]).getText());
		for (long id : new long[] { 900L, 900L, 901L }) {
			ByteBuffer receipt = server.next(15212);
			assertEquals(0, receipt.get());
			assertEquals(id, receipt.getLong());
		}

		// entering a room
		session.setNotifyListener(new RoomId(42));
		assertEquals(42L, server.next(15300).getLong());
		server.write(15301, server.lastSeq, true, buf().put((byte) 0).putLong(42L).putLong(7L));
		Object[] entered = server.await("onChatMessage");
		assertArrayEquals(new Object[] { new RoomId(42), "n7", 0 }, Arrays.copyOfRange(entered, 3, 6));

		// a voice message to the room: the recording is uploaded, its url and length are sent
		VoiceMessage voice = new VoiceMessage("local", 0, new RoomId(42), new TextContent("alice"));
		voice.setBuffer(new ByteArrayOutputStream());
		voice.getBuffer().write(new byte[] { 1, 2, 3 });
		voice.setDuration(3000);
		session.setMessageListener(voice);
		ByteBuffer media = server.next(15306);
		assertEquals(42L, media.getLong());
		assertEquals(MessageType.EMT_VOICEFILE_EX.ordinal(), media.get());
		byte[] voicePayload = rest(media);
		ByteBuffer data = ByteBuffer.wrap(field(media)).order(media.order());
		assertEquals(150, data.getShort());
		assertEquals("http://127.0.0.1/v1.amr", new String(rest(data), UTF8));
		server.write(15307, server.lastSeq, true, buf().put((byte) 0).putLong(42L).putLong(556L).putLong(1700000002L));
		assertEquals(0, server.await("onMessage")[4]);

		// room messages come back only for rooms entered
		for (long room : new long[] { 43L, 42L }) {
			server.write(15308, 0, true, putString(buf().putLong(room).put((byte) MessageType.EMT_VOICEFILE_EX.ordinal()), "carol")
					.putLong(3L).put(voicePayload).putLong(1000L + room));
		}
		VoiceMessage heard = (VoiceMessage) server.await("onMessageSent")[3];
		assertEquals(new RoomId(42), heard.getTarget());
		assertEquals("carol", heard.getSender().getUsername());
		assertEquals(3000, heard.getDuration());
		assertEquals("http://127.0.0.1/v1.amr", heard.getUrl());

		// logged in elsewhere: the server ends the session, and what is sent then comes back unsent
		server.write(15100, 0, true, putString(buf(), "elsewhere"));
		assertEquals(303, server.await("onStatusCleared")[3]);
		TextMessage late = text("late", "bob", "alice");
		session.setMessageListener(late);
		reply = server.await("onMessage");
		assertSame(late, reply[3]);
		assertEquals(304, reply[4]);
	}

	@Test(timeout = 60000)
	public void refusedOrUnreachableLoginIsReported() throws Exception {
		session = login("bert", "wrong");
		server.acceptLogin(5);
		assertEquals(5, server.await("onStatusChanged")[3]);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("taldelor.server", "127.0.0.1:" + closed.getLocalPort());
		session = login("carl", "pw");
		assertEquals(304, server.await("onStatusChanged")[3]);
	}
}
