package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.http.Codec;
import standin.http.HttpStandIn;
import standin.http.Store;

/**
 * The game as the README's command plays it: started with a function code, it starts the SDK and
 * shows what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@After
	public void endGame() {
		Play.close();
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

	@Test
	public void stepsLogAPlayerInOnTheStandIn() throws Exception {
		HttpStandIn standIn = HttpStandIn.start(0);
		System.setProperty("sdk.server", standIn.address());
		System.setProperty("sdk.server.rsa", Codec.publicKey());
		try {
			Store.Account alice = standIn.store().register("alice", Codec.md5("secret12"));
			GameActivity game = Play.play("FUNC_CODE_LOGIN", "type", "pay_login_user_name_hint_tip", "alice",
					"type", "pay_login_user_pwd_hint_tip", "secret12", "tap", "立即登录");
			assertTrue(game.results.getText().toString().contains("\"access_token\":\"" + alice.token + "\""));
		} finally {
			standIn.stop();
			System.clearProperty("sdk.server");
			System.clearProperty("sdk.server.rsa");
		}
	}
}
