package com.taldelor.qihoo.net;

import static com.taldelor.api.LocalChatServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaController;
import com.taldelor.api.LocalChatServer;
import com.taldelor.api.message.ChatTarget;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.net.model.MessageType;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.UserInfo2;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;
import com.taldelor.qihoo.model.RoomInfo;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat UI's session (RoomManager) as the game SDK starts it, and its chat over 001_com's chat
 * client with a local stand-in of the chat server. The account services behind
 * https://api-host.example can't be had and the code offers no setting for them: their calls are
 * caught on 127.0.0.1 and fail.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {
	private LocalChatServer server;
	private Activity activity;
	private RoomManager room;

	@Before
	public void setUp() throws Exception {
		server = new LocalChatServer();
		PROXIED.clear();
		// the game's manifest names its app key
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "chat-app");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (room != null) room.reset(true);
		QihooChatSdk.getInstance().release();
		QinJiaController.setEnabled(true); // the chat's default: off
		server.close();
	}

	@Test(timeout = 60000)
	public void gameSdkStartsTheChatWhoseAccountLoginFailsAndIsRetried() throws Exception {
		// without the chat flag the game SDK leaves the chat alone
		Matrix.setFlag(0);
		QinJiaController.sendEvent("token-off");
		assertNotEquals("token-off", QihooChatSdk.getInstance().getAccessToken());

		// as Matrix.init and the login's prefetch do with the flag
		Matrix.setFlag(Matrix.FLAG_SHOW_CHAT);
		QinJiaController.attach(activity);
		QinJiaController.sendEvent("token-1");
		assertEquals("token-1", QihooChatSdk.getInstance().getAccessToken());
		assertTrue(PROXIED.poll(10, TimeUnit.SECONDS).startsWith("CONNECT api-host.example:8443"));

		// the failed load is tried again 10 s later
		String retry = null;
		for (int i = 0; i < 60 && retry == null; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			retry = PROXIED.poll(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull(retry);
		assertTrue(retry.startsWith("CONNECT api-host.example:8443"));
	}

	private static TextMessage text(String text, ChatTarget to) {
		TextMessage m = new TextMessage("local", 1L, to, new TextContent("u100"));
		m.setText(text);
		return m;
	}

	private MessageState stateOf(long id) {
		for (Object o : room.loadHistory("bob", 0, 0)) {
			if (((ChatMessage) o).getId() == id) return ((ChatMessage) o).getState();
		}
		return null;
	}

	@Test(timeout = 60000)
	public void chatRoomSessionSendsAndReceivesOverTheChatClient() throws Exception {
		QihooChatSdk sdk = QihooChatSdk.getInstance();
		sdk.init(activity);
		sdk.loginWithAccessToken("tok-2");
		room = new RoomManager(sdk.getAppKey(), "tok-2");
		room.setRoomListener((ResultCallback) server.listener(ResultCallback.class));
		// its account login can't be had: the load is reported failed
		assertEquals(false, server.await("onFinished")[1]);

		// what a completed load holds, then what it posts
		UserInfo2 me = new UserInfo2();
		me.setUserId("u100");
		me.setAvatarUrl("Ann");
		room.user = me;
		room.worldRoom = new RoomInfo();
		room.worldRoom.setId(7L);
		room.userRoom = new RoomInfo();
		long unsentId = room.messageStore.addRecord(room.getAppKey(), "u100", text("old", new TextContent("bob")), false,
				MessageState.LOADING);
		new InitRunnable(room).run();
		assertEquals("u100", server.acceptLogin(0)[0]);
		assertEquals(7L, server.next(15300).getLong());
		server.write(15301, server.lastSeq, true, buf().put((byte) 0).putLong(7L).putLong(1L));
		// once connected, a message left sending by an earlier run counts as failed
		for (long end = System.currentTimeMillis() + 5000; stateOf(unsentId) != MessageState.DISCONNETED
				&& System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(MessageState.DISCONNETED, stateOf(unsentId));

		// a private message goes out with the sender's name and is stored, sending then sent
		ChatMessage out = room.sendMessage(text("hello bob", new TextContent("bob")));
		assertEquals(MessageState.LOADING, stateOf(out.getId()));
		ByteBuffer sent = server.next(15200);
		assertEquals("bob", string(sent));
		assertEquals(MessageType.EMT_MIX_TEXT.ordinal(), sent.get());
		ByteBuffer mixed = ByteBuffer.wrap(field(sent)).order(sent.order());
		assertEquals("hello bob", new String(field(mixed), UTF8));
		assertEquals("Ann", new JSONObject(new String(field(mixed), UTF8)).getString("nickname"));
		server.write(15201, server.lastSeq, true, buf().put((byte) 0).put((byte) 0).putLong(600L).putLong(1700000000L));
		server.await("onStop");
		assertEquals(MessageState.SUCCESS, out.getState());
		assertEquals(MessageState.SUCCESS, stateOf(out.getId()));

		// the server refuses a world-room message (code 33): failed, and the room reported
		ChatMessage w = room.sendMessage(text("hi all", new RoomId(7)));
		assertEquals(7L, server.next(15306).getLong());
		server.write(15307, server.lastSeq, true, buf().put((byte) 33).putLong(7L).putLong(0L));
		assertEquals(7L, server.await("onDuration")[1]);
		assertEquals(MessageState.DISCONNETED, w.getState());

		// a private message received: its sender's name is kept, the message stored as read
		byte[] text = "hey ann".getBytes(UTF8);
		byte[] extra = "{\"code\":1,\"nickname\":\"Bob\",\"avatar\":\"b.png\"}".getBytes(UTF8);
		ByteBuffer payload = buf().putShort((short) (text.length + extra.length + 4)).putShort((short) text.length).put(text)
				.putShort((short) extra.length).put(extra);
		server.write(15202, 0, true, putString(buf(), "bob").put((byte) MessageType.EMT_MIX_TEXT.ordinal()).putLong(5L)
				.put(payload.array(), 0, payload.position()).putLong(901L));
		assertEquals("hey ann", ((ChatMessage) server.await("onProgress")[1]).getTextContent());
		assertEquals("Bob", room.userStore.loadInfo("bob", false, room).getNickname());
		List history = room.loadHistory("bob", 0, 0);
		ChatMessage last = (ChatMessage) history.get(history.size() - 1);
		assertEquals("hey ann", last.getTextContent());
		assertEquals(MessageState.SUCCESS, last.getState());
		assertTrue(last.isRead());

		// the network drops: the client logs in again and the world room is entered again
		assertEquals("u100", server.acceptLogin(0)[0]);
		assertEquals(7L, server.next(15300).getLong());
	}
}
