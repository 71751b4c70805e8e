package com.taldelor.qihoo.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taldelor.api.ChatHarness;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageState;
import com.taldelor.qihoo.model.RoomInfo;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.http.Store;

/** The chat UI's session (RoomManager) on the chat stand-ins: the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {
	private ChatHarness servers;
	private ChatHarness.Session events;
	private RoomManager room;

	@Before
	public void setUp() throws Exception {
		servers = new ChatHarness();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QihooChatSdk.getInstance().init(activity);
	}

	@After
	public void tearDown() {
		QihooChatSdk.getInstance().release();
		servers.close();
	}

	/** The session of an access token, as the game's login starts it; its results recorded. */
	private void start(String token) {
		QihooChatSdk.getInstance().loginWithAccessToken(token);
		// The session is read from the SDK's private "session" field, so the test drives the same
		// session that the login created.
		room = ReflectionHelpers.getField(QihooChatSdk.getInstance(), "session");
		events = new ChatHarness.Session(null);
		// Every listener call is recorded in events. await returns the arguments of the next call
		// of that name, and the second argument of onFinished is its success flag.
		room.setRoomListener((ResultCallback) events.listener(ResultCallback.class));
	}

	private void login() throws Exception {
		Store.Account account = servers.http.store().register("player2", "pw");
		servers.http.store().login(account);
		start(account.token);
		// Login succeeds only when onFinished reports true.
		assertEquals(true, events.await("onFinished")[1]);
	}

	@Test(timeout = 60000)
	public void aLoadThatFailsIsTriedAgainTenSecondsLater() throws Exception {
		start("unknown-token");
		assertEquals(false, events.await("onFinished")[1]);
		// Ten seconds of idle main looper run the delayed retry. With the token still unknown, the
		// second onFinished fails as well.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(false, events.await("onFinished")[1]);
	}

	@Test(timeout = 60000)
	public void aMessageToARoomThatIsGoneFailsAndTheRoomIsReported() throws Exception {
		login();
		RoomInfo den = new RoomInfo();
		assertEquals(0, room.createRoom("Den", den));
		room.setUserRoom(den); // as the create page does
		room.enterRoom(den);
		assertEquals(true, room.deleteUserRoom());
		TextMessage m = new TextMessage("local", System.currentTimeMillis(), new RoomId(den.getId()),
				new TextContent(room.getUserId()));
		m.setText("anyone?");
		ChatMessage sent = room.sendMessage(m);
		// The second argument of onDuration is the id of the room that is gone.
		assertEquals(den.getId(), events.await("onDuration")[1]);
		// the room's end may be told before the message's own result, which marks it
		for (long end = System.currentTimeMillis() + 10000; sent.getState() != MessageState.DISCONNETED && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(MessageState.DISCONNETED, sent.getState());
	}
}
