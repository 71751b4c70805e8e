package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.taldelor.qihoo.QihooChatSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.chat.ChatStandIn;
import standin.device.PhoneApp;
import standin.http.Codec;
import standin.http.HttpStandIn;
import standin.http.Store;

/**
 * The game as the README's command plays it: started with a function code, it starts the SDK and
 * shows what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** The HTTP stand-in a test's login ran on, if any. */
	private HttpStandIn http;

	@After
	public void endGame() {
		Play.close();
		// the SDK's tasks still running end in this test: their results come on the main looper, which the next test resets
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 8000;
		do {
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(20_000_000L);
		} while ((tasks.getTaskCount() > tasks.getCompletedTaskCount() || !ShadowLooper.shadowMainLooper().isIdle())
				&& System.currentTimeMillis() < end);
		if (http != null) {
			http.stop();
			System.clearProperty("sdk.server");
			System.clearProperty("sdk.server.rsa");
		}
		System.clearProperty("play.apps");
	}

	/** Plays alice's login on an HTTP stand-in (stopped after the test), then the steps given; the game. */
	private GameActivity playAfterLogin(String... steps) throws Exception {
		http = HttpStandIn.start(0);
		System.setProperty("sdk.server", http.address());
		System.setProperty("sdk.server.rsa", Codec.publicKey());
		http.store().register("alice", Codec.md5("secret12"));
		List<String> words = new ArrayList<String>(Arrays.asList("FUNC_CODE_LOGIN", "type", "pay_login_user_name_hint_tip",
				"alice", "type", "pay_login_user_pwd_hint_tip", "secret12", "tap", "立即登录"));
		words.addAll(Arrays.asList(steps));
		return Play.play(words.toArray(new String[0]));
	}

	private static Intent game(int functionCode) {
		return new Intent().putExtra("function_code", functionCode);
	}

	@Test
	public void loginStartsTheSdkAndOpensTheLoginScreen() throws Exception {
		Play.start(game(ProtocolConfigs.FUNC_CODE_LOGIN));
		Play.run(20000);
		boolean initEnded = false;
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Matrix")) {
			initEnded |= "Matrix init".equals(log.msg);
		}
		assertTrue(initEnded);
		Activity page = Play.top();
		assertTrue(page instanceof ContainerActivity);
		assertFalse(page.isFinishing());
		assertTrue(Play.texts(page.getWindow().getDecorView()).contains("立即登录"));
	}

	@Test
	public void theSdksErrorForAnUnknownCodeIsShown() throws Exception {
		int unknown = ProtocolConfigs.FUNC_CODE_MASK_LOGIN + 0xff;
		GameActivity game = Play.start(game(unknown));
		Play.run(20000);
		assertEquals(String.format(ResultCodes.ERROR_FORMAT, "unknown function code " + unknown) + "\n",
				game.results.getText().toString());
	}

	/**
	 * The player's steps through one game: a login on the stand-in, the chat that show_chat turns on
	 * (the world room, where the player says something), then a pay job with the login's token.
	 */
	@Test
	public void stepsLogAPlayerInAndTheChatAndThePayGoOnWithTheLogin() throws Exception {
		ChatStandIn chat = ChatStandIn.startLocal(0);
		HttpStandIn http = HttpStandIn.start(0);
		System.setProperty("taldelor.server", chat.address());
		System.setProperty("sdk.server", http.address());
		System.setProperty("sdk.server.rsa", Codec.publicKey());
		try {
			Store.Account alice = http.store().register("alice", Codec.md5("secret12"));
			GameActivity game = Play.play("FUNC_CODE_LOGIN", "show_chat=true", "type", "pay_login_user_name_hint_tip", "alice",
					"type", "pay_login_user_pwd_hint_tip", "secret12", "tap", "立即登录",
					"then", "FUNC_CODE_SDK_QINJIA", "invoke_activity=true", "type", "", "hello world", "tap", "发送",
					"then", "FUNC_CODE_PAY", "invoke_activity=true", "qihoo_user_id=" + alice.qid, "amount=600");
			assertTrue(game.results.getText().toString().contains("\"access_token\":\"" + alice.token + "\""));
			List<String> room = Play.texts(QihooChatSdk.getInstance().getChatWindow().getContentView());
			assertTrue(room.toString(), room.containsAll(Arrays.asList("世界频道", "alice", "hello world")));
			// the pay page opens with the login's token the game kept (without one it closes at once)
			assertTrue(Play.texts(Play.top().getWindow().getDecorView()).contains("使用360币余额支付"));
		} finally {
			Play.close();
			Matrix.setFlag(0); // the chat's default: off
			chat.stop();
			http.stop();
			System.clearProperty("taldelor.server");
			System.clearProperty("sdk.server");
			System.clearProperty("sdk.server.rsa");
		}
	}

	/**
	 * The phone's back key on the SDK's web page, which answers the game then, and a tap on a link in a
	 * text: the wallet's coupon rules, on its coupon page that slides in.
	 */
	@Test
	public void backAnswersTheWebPageAndALinkInATextOpensItsPage() throws Exception {
		GameActivity game = playAfterLogin("then", "FUNC_CODE_WEBVIEW", "invoke_activity=true",
				"url=https://account.example/sdk/license.html", "back",
				"then", "FUNC_CODE_360WALLET", "invoke_activity=true", "params={\"params\":{\"position\":\"0\"}}",
				"tap", "代金券", "tap", "使用规则");
		assertTrue(game.results.getText().toString().endsWith("{\"errno\":0}\n"));
		assertTrue(Play.texts(Play.top().getWindow().getDecorView()).contains("代金券使用规则"));
	}

	/**
	 * A toast the SDK shows, which a wait sees (the event page's Copy the code), and the phone's app
	 * store, which the event page's Get the cup opens on the cup's market link.
	 */
	@Test
	public void aWaitSeesAToastAndGetTheCupOpensTheAppStore() throws Exception {
		System.setProperty("play.apps", "appstore");
		playAfterLogin("then", "FUNC_CODE_BULLETIN_DETAIL", "invoke_activity=true", "url=http://events.game.example/weekend",
				"tap", "Copy the code", "wait", "已复制到剪切板", "tap", "Get the cup");
		assertTrue(Play.top() instanceof PhoneApp);
		assertEquals("market://details?id=com.example.cup", Play.top().getIntent().getDataString());
	}

	/** The game made again (as when the phone turns) doesn't hand its job to the SDK a second time. */
	@Test
	public void aGameMadeAgainDoesNotSendItsJobAgain() throws Exception {
		GameActivity first = Play.start(game(ProtocolConfigs.FUNC_CODE_MASK_LOGIN + 0xff));
		Play.run(20000);
		ActivityController<GameActivity> again = Robolectric.buildActivity(GameActivity.class, first.getIntent()).setup(new Bundle());
		ShadowLooper.idleMainLooper();
		assertEquals("", again.get().results.getText().toString());
		again.destroy();
	}
}
