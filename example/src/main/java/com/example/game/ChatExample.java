package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.taldelor.api.Taldelor;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatListener;
import com.taldelor.api.TaldelorLoginListener;
import com.taldelor.api.TaldelorRoomListener;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.media.WhineMode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat library's example (README): a user logs in to the chat server through Taldelor (the
 * login server at the system property taldelor.server, host:port), sends a text to another user (or,
 * with TO #ID, enters the room ID and sends it there) and shows, for some seconds, the result and every
 * message that arrives, those kept while it was away first. Runs under Robolectric, as the game does.
 *
 *   ChatExample USER PASSWORD TO|#ROOM TEXT [SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample implements TaldelorLoginListener, TaldelorChatListener, TaldelorRoomListener {

	private String[] args;
	private TaldelorAPI api;

	public static void main(String[] args) {
		if (args.length < 4) {
			System.err.println("usage: ChatExample USER PASSWORD TO|#ROOM TEXT [SECONDS]");
			System.exit(2);
		}
		Play.launch(ChatExample.class, args);
	}

	@Test
	public void chat() throws Exception {
		args = System.getProperty(Play.ARGS).split("\n");
		Application app = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed for metaData to be filled; the app key is read from the
		// manifest's QHOPENSDK_APPKEY.
		ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		Bundle config = new Bundle();
		config.putString(Taldelor.PRO_APP_KEY, info.metaData.getString("QHOPENSDK_APPKEY"));
		// Taldelor is set up before any API for a user is made.
		Taldelor.getInstance().init(app, config);
		String server = System.getProperty("taldelor.server", "127.0.0.1:9000");
		Taldelor.getInstance().setLoginIP(server.substring(0, server.lastIndexOf(':')));
		Taldelor.getInstance().setLoginPort(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));

		api = Taldelor.getInstance().makeTaldelorAPIForUser(args[0]);
		// The listeners go on before login, so the login result and the messages kept while the
		// user was away reach them.
		api.addLoginListener(this);
		api.addChatListener(this);
		api.addRoomListener(this);
		api.login(args[1]);
		// SECONDS defaults to 10; e.g. "30" runs for 30000 ms.
		long end = System.currentTimeMillis() + 1000 * (args.length > 4 ? Long.parseLong(args[4]) : 10);
		// Real time and the main looper advance together in 50 ms steps, so what the library posts
		// to the main thread runs as the clock goes.
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		api.logout();
		// Lets onLogout run before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void onLogin(String appkey, String userName, int code) {
		System.out.println(userName + " logged in: " + code);
		// Only after a successful login (code 0); "#12" enters room 12, and the text is sent from
		// onEnterRoom once the room is entered.
		if (code == 0 && args[2].startsWith("#")) {
			api.enterRoom(new TaldelorRoom(Long.parseLong(args[2].substring(1))));
		} else if (code == 0) {
			send(new TaldelorUser(args[2]));
		}
	}

	private void send(TaldelorTargetable to) {
		// The sender is the user logged in, args[0].
		TaldelorTextMessage text = new TaldelorTextMessage("example", 0, to, new TaldelorUser(args[0]));
		text.setText(args[3]);
		api.sendMessageToTarget(text);
	}

	@Override
	public void onEnterRoom(String appkey, String userName, TaldelorRoom room, String extra, int code) {
		System.out.println(userName + " entered " + args[2] + ": " + code);
		if (code == 0) {
			send(room);
		}
	}

	@Override
	public void onLogout(String appkey, String userName, int code) {
		System.out.println(userName + " logged out: " + code);
	}

	@Override
	public void onSendMessage(String appkey, String userName, TaldelorMessage msg, int code) {
		System.out.println("sent to " + args[2] + ": " + code);
	}

	@Override
	public void onReceiveMessage(String appkey, String userName, TaldelorMessage msg) {
		// A message that is not text shows as its class name.
		System.out.println("from " + msg.getSender().getUsername() + ": "
				+ (msg instanceof TaldelorTextMessage ? ((TaldelorTextMessage) msg).getText() : msg.getClass().getSimpleName()));
	}

	/**
	 * The example uses none of the callbacks below; they stay empty.
	 */
	@Override
	public void onGetHistoryMessages(String appkey, String userName, TaldelorTargetable targetable, String start,
			List<TaldelorMessage> messages, boolean hasMore, int code) {
	}

	@Override
	public void onStartTalkTo(String appkey, String userName, TaldelorTargetable targetable, WhineMode mode, boolean voiceTalk) {
	}

	@Override
	public void onStopTalkTo(String appkey, String userName, TaldelorTargetable targetable, WhineMode mode, boolean voiceTalk,
			TaldelorVoiceMessage vm, long time, int code) {
	}

	@Override
	public void onReceiveVoiceMessage(String appkey, String userName, TaldelorTargetable from, TaldelorTargetable to) {
	}

	@Override
	public void onVoiceMessageEnd(String appkey, String userName, TaldelorTargetable from, TaldelorTargetable to) {
	}

	@Override
	public void onLeaveRoom(String appkey, String userName, TaldelorRoom room, int code) {
	}

	@Override
	public void onGetRoomList(String appkey, String userName, int start, List<TaldelorRoom> rooms, int code) {
	}

	@Override
	public void onGetRoomUserList(String appkey, String userName, TaldelorRoom room, int start, List<TaldelorUser> users, int code) {
	}

	@Override
	public void onGetOfflineMessage(String appkey, String userName, List<TaldelorMessage> messages, int code) {
	}
}
