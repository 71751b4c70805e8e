package com.taldelor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldelor.api.ChatHarness.User;
import com.taldelor.api.bean.CustomerService;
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
import com.taldelor.api.media.WhineMode;
import com.taldelor.api.net.Connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Taldelor's users logged in to the chat stand-in (login server, then the chat server it names) chat with each other. */
@RunWith(RobolectricTestRunner.class)
public class TaldelorChatTest {
	private ChatHarness harness;
	private final List<User> users = new ArrayList<User>();

	@Before
	public void setUp() throws Exception {
		harness = new ChatHarness();
	}

	@After
	public void tearDown() {
		// Every user made is logged out before the servers stop, including users whose login
		// failed.
		for (User u : users) u.api.logout();
		harness.close();
	}

	/**
	 * Recording each user here is what lets tearDown log it out.
	 */
	private User login(String user, String password, boolean second) throws Exception {
		User u = ChatHarness.login(user, password, second);
		users.add(u);
		return u;
	}

	private static TaldelorTextMessage text(String text, TaldelorTargetable to, String from) {
		TaldelorTextMessage m = new TaldelorTextMessage("local", 0, to, new TaldelorUser(from));
		m.setText(text);
		return m;
	}

	/** Sends and returns the result code the sender is given. */
	private static int send(User from, TaldelorMessage m) throws Exception {
		from.api.sendMessageToTarget(m);
		// The callback's third argument is the message that was sent and its fourth is the result
		// code; an onLogin not yet taken is passed over.
		Object[] result = from.await("onSendMessage");
		assertEquals(m, result[3]);
		return (Integer) result[4];
	}

	@Test(timeout = 60000)
	public void usersLogInChatAndLogOut() throws Exception {
		User alice = login("alice", "alice-pw", false);
		assertEquals(0, alice.await("onLogin")[3]);
		assertTrue(alice.api.isOnline());

		// bob is away: what alice sends waits for him, what he sends reaches her at once
		TaldelorTextMessage hi = text("hi bob", new TaldelorUser("bob"), "alice");
		// A message to a user who is offline still succeeds, and it is held until he logs in.
		assertEquals(0, send(alice, hi));
		assertTrue(hi.getRecordID().startsWith("n"));
		User bob = login("bob", "bob-pw", true);
		// Bob's first message is the one held while he was away, and it carries the record id
		// alice got.
		TaldelorTextMessage got = (TaldelorTextMessage) bob.await("onReceiveMessage")[3];
		assertEquals("hi bob", got.getText());
		assertEquals("alice", got.getSender().getUsername());
		assertEquals(hi.getRecordID(), got.getRecordID());
		assertEquals(0, send(bob, text("hi alice", new TaldelorUser("alice"), "bob")));
		assertEquals("hi alice", ((TaldelorTextMessage) alice.await("onReceiveMessage")[3]).getText());

		// tearDown logs out again; here the logout is checked to give 0 and to leave alice
		// offline.
		alice.api.logout();
		assertEquals(0, alice.await("onLogout")[3]);
		assertFalse(alice.api.isOnline());
	}

	@Test(timeout = 60000)
	public void roomsAndGroupsCarryMessagesToTheirMembers() throws Exception {
		User alice = login("alice", "alice-pw", false);
		assertEquals(0, alice.await("onLogin")[3]);
		User bob = login("bob", "bob-pw", true);
		assertEquals(0, bob.await("onLogin")[3]);
		// Both users enter room 8; its name "World" comes from the server's data.
		TaldelorRoom room = new TaldelorRoom(8);
		for (User u : new User[] { alice, bob }) {
			u.api.enterRoom(room);
			assertEquals(0, u.await("onEnterRoom")[5]);
		}
		// Bob logged in last, so only his HTTP calls carry valid keys.
		bob.api.getRoomList(0); // the HTTP queue holds the keys of the last login: bob's
		Object[] rooms = bob.await("onGetRoomList");
		assertEquals(0, rooms[5]);
		assertEquals("World", ((TaldelorRoom) ((List) rooms[4]).get(0)).getRoomName());
		alice.api.getRoomUserList(room, 0);
		// Two members: alice and bob, who both entered.
		assertEquals(2, ((List) alice.await("onGetRoomUserList")[5]).size());
		TaldelorRichTextMessage rich = new TaldelorRichTextMessage("local", 0, room, new TaldelorUser("bob"));
		rich.setRichText(new byte[] { 4, 5 });
		// Bob's rich text, sent to the room, reaches alice, the other member.
		assertEquals(0, send(bob, rich));
		TaldelorRichTextMessage heard = (TaldelorRichTextMessage) alice.await("onReceiveMessage")[3];
		assertEquals(room, heard.getTarget());
		assertEquals(2, heard.getRichText().length);
		alice.api.leaveRoom(room);
		// onLeaveRoom's code is at index 4, one earlier than onEnterRoom's.
		assertEquals(0, alice.await("onLeaveRoom")[4]);

		// group 501 has alice and bob
		assertEquals(0, send(alice, text("raid tonight", new TaldelorGroup("501"), "alice")));
		// Group 501 was never joined here; membership on the server is enough for bob to hear
		// alice.
		TaldelorTextMessage notice = (TaldelorTextMessage) bob.await("onReceiveMessage")[3];
		assertEquals("raid tonight", notice.getText());
		assertEquals("501", ((TaldelorGroup) notice.getTarget()).getGroupId());
	}

	@Test(timeout = 60000)
	public void voiceAndPicturesAreUploadedSentAndDownloaded() throws Exception {
		// Bob logs in first so that alice's login is the last one, and her keys serve the uploads
		// and the download.
		User bob = login("bob", "bob-pw", true);
		bob.await("onLogin");
		// the HTTP queue holds the keys of the last login: alice's
		User alice = login("alice", "alice-pw", false);
		alice.await("onLogin");
		TaldelorVoiceMessage voice = new TaldelorVoiceMessage("local", 0, new TaldelorUser("bob"), new TaldelorUser("alice"));
		voice.setVoiceData(new ByteArrayOutputStream());
		// These three bytes are what the download at the end must give back.
		voice.getVoiceData().write(new byte[] { 60, 7, 8 });
		voice.setDuration(3000);
		assertEquals(0, send(alice, voice));
		TaldelorVoiceMessage heard = (TaldelorVoiceMessage) bob.await("onReceiveMessage")[3];
		assertEquals(3000, heard.getDuration());
		TaldelorImageMessage picture = new TaldelorImageMessage("local", 0, new TaldelorUser("bob"), new TaldelorUser("alice"));
		picture.setImageData(new byte[] { 9, 9, 9 });
		assertEquals(0, send(alice, picture));
		// The receiver gets the same download URL the sender's upload produced.
		assertEquals(picture.getDownloadUrl(), ((TaldelorImageMessage) bob.await("onReceiveMessage")[3]).getDownloadUrl());

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "heard.amr");
		// The progress listener records into alice's events, so await can find onDownloadRes
		// there.
		alice.api.downloadRes(heard.getDownloadUrl(), file.getPath(), (TaldelorProgressListener) ChatHarness.listener(alice, TaldelorProgressListener.class));
		assertEquals(0, alice.await("onDownloadRes")[5]);
		assertArrayEquals(new byte[] { 60, 7, 8 }, Files.readAllBytes(file.toPath()));
	}

	@Test(timeout = 60000)
	public void voiceIsRecordedSentAndSpokenInARoom() throws Exception {
		User bob = login("bob", "bob-pw", true);
		bob.await("onLogin");
		User alice = login("alice", "alice-pw", false);
		alice.await("onLogin");
		// a voice message, recorded through the platform's recorder (Robolectric's, which gives its
		// samples at once) up to its limit of 1 s (504)
		assertTrue(alice.api.startTalkTo(new TaldelorUser("bob"), WhineMode.DEFAULT, false, 1000));
		// startTalkTo returns at once. The recording ends by itself at the 1000 ms limit given,
		// which becomes the message's duration.
		Object[] stop = alice.await("onStopTalkTo");
		assertEquals(504, stop[8]);
		TaldelorVoiceMessage recorded = (TaldelorVoiceMessage) stop[6];
		assertEquals(1000, recorded.getDuration());
		assertEquals(0, send(alice, recorded));
		assertEquals(recorded.getDuration(), ((TaldelorVoiceMessage) bob.await("onReceiveMessage")[3]).getDuration());

		// in a room, alice takes the mic and bob hears her
		TaldelorRoom room = new TaldelorRoom(8);
		for (User u : new User[] { alice, bob }) {
			u.api.enterRoom(room);
			assertEquals(0, u.await("onEnterRoom")[5]);
		}
		Hashtable<?, ?> rooms = ReflectionHelpers.getField(alice.api, "enteredRooms");
		// Waits up to 10 s for the room's voice login, read through reflection from the entry kept
		// under key 8L.
		for (long end = System.currentTimeMillis() + 10000; !ReflectionHelpers.<Boolean>getField(rooms.get(8L), "voiceLoggedIn");) {
			assertTrue("voice login", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// the voice link's keep-alive goes out, under the session key
		Object voice = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(alice.api, "engine"), "connection"), "voiceThread");
		// The first voice link is taken, since only room 8 has been entered.
		Object link = ReflectionHelpers.<Map<?, ?>>getField(voice, "connections").values().iterator().next();
		Connection transport = ReflectionHelpers.getField(link, "transport");
		long sent = transport.getBytesSent();
		// Running the task directly sends one keep-alive without waiting for its timer; the byte
		// count growing shows that it went out.
		ReflectionHelpers.<TimerTask>getField(link, "keepAliveTask").run();
		assertTrue(transport.getBytesSent() > sent);
		// Robolectric's AudioTrack takes no samples (its write gives 0): bob listens muted
		bob.api.setMute(true);
		assertTrue(alice.api.startTalkTo(room, WhineMode.DEFAULT, true, 1000));
		assertEquals(new TaldelorUser("alice"), bob.await("onReceiveVoiceMessage")[3]);
		// Bob is told both when alice's talk starts and when it ends.
		assertEquals(new TaldelorUser("alice"), bob.await("onVoiceMessageEnd")[3]);
		// Taken here so that this onStopTalkTo is not mistaken for the next talk's.
		alice.await("onStopTalkTo");
		// a talk stopped before the mic is granted ends for the others too
		assertTrue(alice.api.startTalkTo(room, WhineMode.DEFAULT, true, 1000));
		// Called before the mic is granted.
		alice.api.stopTalk();
		assertEquals(new TaldelorUser("alice"), bob.await("onReceiveVoiceMessage")[3]);
		assertEquals(new TaldelorUser("alice"), bob.await("onVoiceMessageEnd")[3]);
		bob.api.setMute(false);
	}

	@Test(timeout = 60000)
	public void historyAndWhatCameWhileAway() throws Exception {
		User alice = login("alice", "alice-pw", false);
		// Alice's onLogin is not awaited, because send's await passes over it. Both messages are
		// held for carol, who is not logged in yet.
		assertEquals(0, send(alice, text("one", new TaldelorUser("carol"), "alice")));
		assertEquals(0, send(alice, text("two", new TaldelorUser("carol"), "alice")));
		User carol = login("carol", "carol-pw", true);
		carol.await("onLogin");
		// A null start and a limit of 10 fetch both held messages, newest first.
		carol.api.getOfflineMsg(TaldelorTargetType.TALDELOR_USER, null, 10);
		Object[] offline = carol.await("onGetOfflineMessage");
		assertEquals(0, offline[4]);
		assertEquals(2, ((List) offline[3]).size());
		assertEquals("two", ((TaldelorTextMessage) ((List) offline[3]).get(0)).getText()); // newest first
		// Asking for one message gives the newest, "two".
		carol.api.getHistoryMessage(new TaldelorUser("alice"), null, 1, false);
		Object[] history = carol.await("onGetHistoryMessages");
		assertEquals(0, history[7]);
		assertEquals("two", ((TaldelorTextMessage) ((List) history[5]).get(0)).getText());
	}

	@Test(timeout = 60000)
	public void groupsAreMadeAndJoined() throws Exception {
		User alice = login("alice", "alice-pw", false);
		alice.await("onLogin");
		// "0" is the id given for a group not made yet; the answer carries the server's id and
		// alice as the owner.
		TaldelorGroup group = new TaldelorGroup("0");
		group.setGroupName("Dawn patrol");
		alice.api.createGroup(group, null);
		Object[] made = alice.await("onCreateGroup");
		assertEquals(0, made[4]);
		TaldelorGroup dawn = (TaldelorGroup) made[3];
		assertEquals("alice", dawn.getOwner().getUsername());

		User bob = login("bob", "bob-pw", true);
		bob.await("onLogin");
		// Bob finds the group by part of its name.
		bob.api.searchGroup("Dawn", 0);
		assertEquals(dawn.getGroupId(), ((TaldelorGroup) ((List) bob.await("onSearchGroup")[3]).get(0)).getGroupId());
		bob.api.joinGroup(dawn);
		assertEquals(0, bob.await("onJoinGroup")[4]);
		// Alice, the owner, is told that bob joined.
		assertEquals("bob", ((TaldelorUser) alice.await("onUserJoinGroup")[4]).getUsername());
		bob.api.getGroupUserList(dawn, 0);
		assertEquals(2, ((List) bob.await("onGetGroupUserList")[4]).size());
		// only its owner dismisses a group
		bob.api.dismissGroup(dawn);
		// A member who is not the owner gets 306.
		assertEquals(306, bob.await("onDismissGroup")[4]);
	}

	@Test(timeout = 60000)
	public void usersCustomerServiceAndReports() throws Exception {
		User alice = login("alice", "alice-pw", false);
		alice.await("onLogin");
		TaldelorUser me = new TaldelorUser("alice");
		me.setNickName("Alice the Bold");
		alice.api.modifyUserInfo(me, null);
		assertEquals(0, alice.await("onModifyUser")[4]);
		alice.api.getUserInfo(new TaldelorUser("alice"));
		// The nickname set above is read back from the server.
		assertEquals("Alice the Bold", ((TaldelorUser) alice.await("onGetUser")[3]).getNickName());

		alice.api.getCustomerService("order 7");
		Object[] cs = alice.await("onGetCustomerService");
		assertEquals(0, cs[6]);
		assertEquals("order 7", cs[4]);
		assertEquals("How can we help?", cs[5]);
		assertEquals("helpdesk", ((CustomerService) cs[3]).getUsername());

		TaldelorTextMessage rude = text("rude words", new TaldelorUser("alice"), "bob");
		// A reported message carries the record id of the message it points at.
		rude.setRecordID("n1");
		alice.api.report(new TaldelorUser("bob"), 1, "spam", rude);
		assertEquals(0, alice.await("onReport")[4]);
	}

	@Test(timeout = 60000)
	public void refusalsAreReportedWithTheirCodes() throws Exception {
		// A wrong password gives 302 in onLogin; tearDown still logs this user out.
		assertEquals(302, login("alice", "wrong", false).await("onLogin")[3]);
		User carol = login("carol", "carol-pw", false);
		assertEquals(0, carol.await("onLogin")[3]);
		// Each refusal comes back as the result code of onSendMessage, not as an exception.
		assertEquals(502, send(carol, text("me", new TaldelorUser("carol"), "carol")));
		assertEquals(501, send(carol, text("anyone?", new TaldelorUser("nobody-here"), "carol")));
		assertEquals(402, send(carol, text("hello room", new TaldelorRoom(8), "carol")));
		assertEquals(422, send(carol, text("let me in", new TaldelorGroup("501"), "carol")));
		assertEquals(420, send(carol, text("anyone?", new TaldelorGroup("999"), "carol")));
		// Room 99 is not known to the server.
		carol.api.enterRoom(new TaldelorRoom(99));
		assertEquals(400, carol.await("onEnterRoom")[5]);

		// a login elsewhere ends this one
		assertEquals(0, login("carol", "carol-pw", true).await("onLogin")[3]);
		// A second login of carol, built apart from Taldelor's own instance, ends the first login
		// with 303.
		assertEquals(303, carol.await("onLogout")[3]);
		assertFalse(carol.api.isOnline());
	}
}
