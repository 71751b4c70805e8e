package com.taldelor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldelor.api.ChatHarness.Session;
import com.taldelor.api.message.ChatType;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.RichTextMessage;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.http.FormPart;
import com.taldelor.api.net.http.MultipartBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 001_com's own chat client (TaldelorSdk.getSession) logged in to the chat stand-in: two users chat. */
@RunWith(RobolectricTestRunner.class)
public class TaldelorSdkTest {
	private ChatHarness harness;
	private final List<Session> sessions = new ArrayList<Session>();

	@Before
	public void setUp() throws Exception {
		harness = new ChatHarness();
	}

	@After
	public void tearDown() {
		for (Session s : sessions) s.session.logout();
		harness.close();
	}

	private Session login(String user, String password, boolean second) throws Exception {
		Session s = ChatHarness.login(user, password, second);
		sessions.add(s);
		return s;
	}

	private static TextMessage text(String text, String to, String from) {
		TextMessage m = new TextMessage("local", 0, new TextContent(to), new TextContent(from));
		m.setText(text);
		return m;
	}

	/** Sends and returns the result code the sender is given. */
	private static int send(Session from, Message2 m) throws Exception {
		from.session.sendMessage(m);
		Object[] reply = from.await("onMessage");
		assertSame(m, reply[3]);
		return (Integer) reply[4];
	}

	@Test(timeout = 60000)
	public void privateMessagesReachTheReceiverNowOrAtItsNextLogin() throws Exception {
		Session alice = login("alice", "alice-pw", false);
		assertEquals(0, alice.await("onStatusChanged")[3]);

		// bob is away: what alice sends waits for him
		TextMessage hi = text("hi bob", "bob", "alice");
		hi.setData("{\"code\":1}".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, send(alice, hi));
		assertTrue(hi.getCreateTime() > 0);
		Session bob = login("bob", "bob-pw", true);
		assertEquals(0, bob.await("onStatusChanged")[3]);
		bob.session.fetchMessages(ChatType.TALDELOR_USER, null, 99999); // as the chat UI does at each login
		Object[] away = bob.await("onMessageList");
		assertEquals(0, away[4]);
		TextMessage got = (TextMessage) ((List<?>) away[3]).get(0);
		assertEquals("hi bob", got.getText());
		assertEquals(new TextContent("alice"), got.getSender());
		assertEquals(new TextContent("bob"), got.getTarget());

		// and what bob sends reaches alice at once
		TextMessage now = text("hi alice", "alice", "bob");
		now.setData("{\"code\":1}".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, send(bob, now));
		got = (TextMessage) alice.await("onMessageSent")[3];
		assertEquals("hi alice", got.getText());
		assertArrayEquals(now.getData(), got.getData());
	}

	@Test(timeout = 60000)
	public void roomMessagesReachTheOtherMembers() throws Exception {
		Session alice = login("alice", "alice-pw", false);
		alice.await("onStatusChanged");
		Session bob = login("bob", "bob-pw", true);
		for (Session s : new Session[] { alice, bob }) {
			s.session.enterRoom(new RoomId(7));
			Object[] entered = s.await("onChatMessage");
			assertEquals(new RoomId(7), entered[3]);
			assertEquals(0, entered[5]);
		}
		RichTextMessage rich = new RichTextMessage("local", 0, new RoomId(7), new TextContent("alice"));
		rich.setRichText(new byte[] { 1, 2, 3 });
		assertEquals(0, send(alice, rich));
		RichTextMessage heard = (RichTextMessage) bob.await("onMessageSent")[3];
		assertEquals(new RoomId(7), heard.getTarget());
		assertEquals(new TextContent("alice"), heard.getSender());
		assertArrayEquals(new byte[] { 1, 2, 3 }, heard.getRichText());
	}

	@Test(timeout = 60000)
	public void voiceIsUploadedSentAndDownloaded() throws Exception {
		Session alice = login("alice", "alice-pw", false);
		alice.await("onStatusChanged");
		Session bob = login("bob", "bob-pw", true);
		bob.await("onStatusChanged");
		VoiceMessage voice = new VoiceMessage("local", 0, new TextContent("bob"), new TextContent("alice"));
		voice.setBuffer(new ByteArrayOutputStream());
		voice.getBuffer().write(new byte[] { 60, 1, 2, 3 });
		voice.setDuration(3000);
		assertEquals(0, send(alice, voice));
		VoiceMessage heard = (VoiceMessage) bob.await("onMessageSent")[3];
		assertEquals(3000, heard.getDuration());
		assertEquals(voice.getUrl(), heard.getUrl());

		// the download is written after the AMR header the receiver gives
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
		bob.session.sendMedia(heard.getUrl(), file.getPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII),
				(DownloadListener) bob.listener(DownloadListener.class));
		assertEquals(0, bob.await("onMediaReceived")[5]);
		assertArrayEquals("#!AMR\n<\1\2\3".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aVoiceMessageWithItsBufferSerializes() throws Exception {
		VoiceMessage voice = new VoiceMessage("local", 0, new TextContent("bob"), new TextContent("alice"));
		voice.setBuffer(new ByteArrayOutputStream());
		voice.setUrl("File?id=1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(voice);
		VoiceMessage back = (VoiceMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("File?id=1", back.getUrl());
	}

	@Test
	public void aMultipartBodyIsClosedAfterItsLastPart() throws Exception {
		MultipartBody body = new MultipartBody();
		body.addPart(new FormPart("file", new byte[] { 'a' }));
		body.addPart(new FormPart("name", new byte[] { 'b' }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.writeTo(new DataOutputStream(out));
		String type = body.getContentType();
		String close = "--" + type.substring(type.indexOf("boundary=") + 9) + "--";
		assertTrue(out.toString("ISO-8859-1").endsWith("b\r\n" + close + "\r\n"));
		assertEquals(out.toString("ISO-8859-1").indexOf(close), out.toString("ISO-8859-1").lastIndexOf(close));
	}

	@Test(timeout = 60000)
	public void refusalsAreReportedWithTheirCodes() throws Exception {
		Session alice = login("alice", "alice-pw", false);
		assertEquals(0, alice.await("onStatusChanged")[3]);
		assertEquals(502, send(alice, text("me", "alice", "alice")));
		assertEquals(501, send(alice, text("anyone?", "nobody-here", "alice")));
		TextMessage notEntered = new TextMessage("local", 0, new RoomId(8), new TextContent("alice"));
		assertEquals(402, send(alice, notEntered));
		alice.session.enterRoom(new RoomId(99));
		assertEquals(400, alice.await("onChatMessage")[5]);

		// a login elsewhere ends this one, and what is sent then comes back unsent
		Session again = login("alice", "alice-pw", true);
		assertEquals(0, again.await("onStatusChanged")[3]);
		assertEquals(303, alice.await("onStatusCleared")[3]);
		assertEquals(304, send(alice, text("late", "bob", "alice")));

		// a wrong password is refused, an unreachable server reported
		assertEquals(5, login("bob", "wrong", true).await("onStatusChanged")[3]);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("taldelor.server", "127.0.0.1:" + closed.getLocalPort());
		assertEquals(304, login("carol", "carol-pw", true).await("onStatusChanged")[3]);
	}

	@Test(timeout = 60000)
	public void anotherUsersSessionLogsTheCurrentOneOut() throws Exception {
		Session dave = login("dave", "dave-pw", false);
		assertEquals(0, dave.await("onStatusChanged")[3]);
		sessions.add(new Session(TaldelorSdk.getInstance().getSession("erin")));
		assertEquals(304, send(dave, text("late", "bob", "dave")));
	}
}
