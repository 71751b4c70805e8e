package com.qihoo.gamecenter.sdk.social.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * SocialDispatcher's rules for screens: social ones need a login unless the SDK calls itself,
 * support screens need none, and a function behind a login waits for it.
 */
public class SocialDispatcherTest extends GameTestBase {

	private ActivityController<ContainerActivity> invoke(Intent intent) {
		Matrix.invokeActivity(game, intent, callback);
		return open(nextStarted());
	}

	@Test
	public void socialScreensCheckTheLoginUnlessTheSdkCallsItself() {
		Intent rank = call(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK);
		rank.putExtra("must_execute_callback", true);
		ActivityController<ContainerActivity> page = invoke(rank);
		assertTrue(page.get().isFinishing());
		close(page);
		assertEquals(asList(error("尚未调用登录接口")), results);

		results.clear();
		Intent fromSdk = call(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK);
		fromSdk.putExtra("is_in_sdk_call", true);
		assertFalse("the rank screen is up", invoke(fromSdk).get().isFinishing());
		// A code held by no plug-in here goes on to the pay plug-in's dispatcher: its quit screen
		// needs no login.
		assertFalse("the quit screen is up", invoke(call(ProtocolConfigs.FUNC_CODE_QUIT)).get().isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aFunctionBehindALoginGetsTheCancelledLoginsResult() {
		new SocialDispatcher().wrapLoginCallback(game, ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK,
				call(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK), callback);
		Intent login = nextStarted();
		assertEquals(ProtocolConfigs.FUNC_CODE_LOGIN, login.getIntExtra("function_code", 0));
		assertTrue(login.getBooleanExtra("is_in_sdk_call", false));

		ActivityController<ContainerActivity> page = open(login);
		page.get().onBackPressed();
		close(page);
		assertEquals(asList(LoginCallbackCode.ResultCode.CANCEL), results);
		assertNull("the function did not run", nextStarted());
	}
}
