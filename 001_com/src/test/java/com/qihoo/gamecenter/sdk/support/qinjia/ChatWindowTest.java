package com.qihoo.gamecenter.sdk.support.qinjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.taldelor.api.ChatHarness;
import com.taldelor.api.TaldelorSdk;
import com.taldelor.api.message.Message2;
import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;
import com.taldelor.api.message.TextMessage;
import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.net.request.KeywordRequest;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.chatui.DanmuPopup;
import com.taldelor.qihoo.layout.Chat;
import com.taldelor.qihoo.layout.ChatLeftLayout;
import com.taldelor.qihoo.layout.Tab;
import com.taldelor.qihoo.net.AudioPlayer;
import com.taldelor.qihoo.net.Recorder;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.view.NormalDanmu;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.http.Store;

/**
 * Code 2083 with the chat flag, after a login: the SDK's page brings the chat window (QihooChatSdk)
 * up over the game, on the chat stand-in and the chat's HTTP side; bob, another user, chats with
 * the player through 001_com's chat client.
 */
public class ChatWindowTest extends GameTestBase {
	private ChatHarness servers;
	private ChatHarness.Session bob;
	private String player;
	private View window;

	@Override
	protected void startGame() throws Exception {
		servers = new ChatHarness();
		// a new game: the chat SDK's worker thread of the last one ended with its test
		ReflectionHelpers.setField(QihooChatSdk.getInstance(), "initialized", false);
		Matrix.setFlag(Matrix.FLAG_SHOW_CHAT);
		super.startGame();
	}

	@Override
	public void endGame() {
		// the servers go first: the released chat's state check logs its session in again, and that
		// session must not stay on a server the next test doesn't use
		servers.close();
		if (bob != null) bob.session.logout();
		QihooChatSdk.getInstance().release();
		QinJiaController.setEnabled(true); // the chat's default: off
		super.endGame();
	}

	/** The player logs in, the chat window comes up with the world room; bob is in the room. */
	private void openChat() throws Exception {
		Store.Account account = servers.http.store().register("player1", "pw");
		servers.http.store().login(account);
		player = account.qid;
		QinJiaController.sendEvent(account.token); // as the login's prefetch does
		// the SDK's page closes once the chat window is up over the game
		assertTrue(invoke(intent(ProtocolConfigs.FUNC_CODE_SDK_QINJIA)).get().isFinishing());
		window = QihooChatSdk.getInstance().getChatWindow().getContentView();
		await(() -> find(window, v -> v instanceof Chat && v.isShown()));
		playerIn(7);
		bob = ChatHarness.login("bob", "bob-pw", true);
		enter(7);
	}

	/** Waits until the chat server has let the player's session into the room. */
	private void playerIn(long room) throws Exception {
		Map<?, ?> entered = ReflectionHelpers.getField(TaldelorSdk.getInstance().getSession(player), "parameters");
		await(() -> entered.containsKey(room));
	}

	private void enter(long room) throws Exception {
		bob.session.enterRoom(new RoomId(room));
		assertEquals(0, bob.await("onChatMessage")[5]);
	}

	/** What bob sends, with his name as the chat UI sends it. */
	private void bobSays(Message2 m) throws Exception {
		m.setData("{\"code\":1,\"nickname\":\"Bob\",\"avatar\":\"\"}".getBytes(StandardCharsets.UTF_8));
		bob.session.sendMessage(m);
		assertEquals(0, bob.await("onMessage")[4]);
	}

	private void bobSays(String text, Object to) throws Exception {
		TextMessage m = new TextMessage("bob", 0, to instanceof String ? new TextContent((String) to) : new RoomId((Long) to),
				new TextContent("bob"));
		m.setText(text);
		bobSays(m);
	}

	private void tab(String name) {
		((View) find(window, v -> v.getParent() instanceof Tab && v instanceof TextView
				&& name.equals(((TextView) v).getText().toString())).getParent()).performClick();
		idle();
	}

	/** Opens the first row of the list shown. */
	private void openFirst() throws Exception {
		ListView list = await(() -> (ListView) find(window, v -> v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
	}

	/** Types and sends in the chat shown. */
	private void say(String text) {
		View chat = find(window, v -> v instanceof Chat && v.isShown());
		find(chat, EditText.class).setText(text);
		text(chat, "发送").performClick();
	}

	@Test(timeout = 60000)
	public void code2083ShowsTheWorldRoomAndItsMessages() throws Exception {
		ReflectionHelpers.setStaticField(KeywordRequest.class, "filter", null); // one a test before loaded
		openChat();
		// the words to filter come from the chat's HTTP side (data.json's "cheat,scam")
		await(() -> ReflectionHelpers.getStaticField(KeywordRequest.class, "filter"));
		say("hello cheat world");
		TextMessage heard = (TextMessage) bob.await("onMessageSent")[3];
		assertEquals("hello *** world", heard.getText());
		assertEquals(new RoomId(7), heard.getTarget());
		assertTrue(new String(heard.getData(), StandardCharsets.UTF_8).contains("player1"));
		bobSays("hi from bob", 7L);
		assertNotNull(await(() -> text(window, "hi from bob")));
	}

	@Test(timeout = 60000)
	public void privateChatAndOfficialRooms() throws Exception {
		openChat();
		bobSays("psst", player);
		tab("私聊频道");
		assertNotNull(await(() -> text(window, "Bob")));
		openFirst();
		assertNotNull(await(() -> text(window, "psst")));
		say("hi bob");
		assertEquals("hi bob", ((TextMessage) bob.await("onMessageSent")[3]).getText());

		tab("官方频道");
		assertNotNull(text(window, "Guild hall"));
		openFirst(); // Newcomers, room 8
		playerIn(8);
		enter(8);
		bobSays("welcome", 8L);
		assertNotNull(await(() -> text(window, "welcome")));
	}

	@Test(timeout = 60000)
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		openChat();
		// held down, the talk button records through the platform's recorder; the microphone gives
		// 60 frames of AMR (1.2 s)
		View chat = find(window, v -> v instanceof Chat && v.isShown());
		ReflectionHelpers.<View>getField(chat, "recordButton").performClick();
		View talk = text(chat, "按下开始说话");
		shadowOf(talk).getOnTouchListener().onTouch(talk, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		MediaRecorder recorder = ReflectionHelpers.getStaticField(Recorder.class, "recorder");
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < 60; i++) {
			amr.write(0x3c);
			amr.write(new byte[31]);
		}
		try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
			amr.writeTo(out);
		}
		shadowOf(talk).getOnTouchListener().onTouch(talk, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		VoiceMessage heard = (VoiceMessage) bob.await("onMessageSent")[3];
		assertEquals(1200, heard.getDuration());

		// bob's voice comes to the room; a tap downloads it and the phone's player plays it to its end
		VoiceMessage voice = new VoiceMessage("bob", 0, new RoomId(7), new TextContent("bob"));
		voice.setBuffer(new ByteArrayOutputStream());
		voice.getBuffer().write(amr.toByteArray(), 6, 32 * 60);
		voice.setDuration(1200);
		bobSays(voice);
		View bobs = await(() -> find(window, v -> v instanceof ChatLeftLayout && text(v, "2'") != null));
		text(bobs, "2'").performClick();
		MediaPlayer played = ReflectionHelpers.getField(AudioPlayer.getInstance(), "player");
		await(() -> played.isPlaying());
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertNull(AudioPlayer.getInstance().getCurrentItem());
	}

	@Test(timeout = 60000)
	public void aLoginElsewhereClosesTheChat() throws Exception {
		openChat();
		ChatHarness.Session elsewhere = ChatHarness.login(player, "", true);
		assertEquals(0, elsewhere.await("onStatusChanged")[3]);
		assertEquals("您的账号在别处登录", await(ShadowToast::getTextOfLatestToast));
		assertNull(QihooChatSdk.getInstance().getChatWindow());
		elsewhere.session.logout();
	}

	@Test(timeout = 60000)
	public void danmuShowsTheWordsOfThePlayersRoomOverTheGame() throws Exception {
		openChat();
		tab("创建频道");
		((EditText) find(window, v -> v instanceof EditText && v.isShown())).setText("Den");
		text(window, "完成").performClick();
		RoomManager session = ReflectionHelpers.getField(QihooChatSdk.getInstance(), "session");
		long den = await(() -> session.getCurrentRoom() == null ? null : session.getCurrentRoom().getId());
		playerIn(den);
		QinJiaController.pauseSdk(); // the window goes; the danmu and the record button float over the game
		idle();
		// each danmu slides in over the game, and out again
		DanmuPopup danmu = ReflectionHelpers.getField(QihooChatSdk.getInstance(), "messageListener");
		List<String> shown = new CopyOnWriteArrayList<String>();
		ReflectionHelpers.<ViewGroup>getField(danmu, "danmuContainer").setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				shown.add(((NormalDanmu) child).getTextView().getText().toString());
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		enter(den);
		bobSays("nice den", den);
		assertEquals("Bob 说:\r\nnice den", await(() -> shown.isEmpty() ? null : shown.get(0)));
	}
}
