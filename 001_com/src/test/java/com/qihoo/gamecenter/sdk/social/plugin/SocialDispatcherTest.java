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
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * SocialDispatcher's rules for screens: social ones need a login unless the SDK calls itself, and
 * a function behind a login waits for it.
 */
public class SocialDispatcherTest extends GameTestBase {

	@Test
	public void socialScreensCheckTheLoginUnlessTheSdkCallsItself() {
		// without a login the game's call is refused (MatrixTest); the SDK's own call is not
		Intent fromSdk = intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK);
		// is_in_sdk_call marks the SDK's own call, which skips the login check.
		fromSdk.putExtra("is_in_sdk_call", true);
		assertFalse("the rank screen is up", invoke(fromSdk).get().isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aFunctionBehindALoginGetsTheCancelledLoginsResult() {
		// wrapLoginCallback opens the login screen first, as an SDK call, and runs the function
		// only after a login.
		new SocialDispatcher().wrapLoginCallback(game, ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK,
				intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK), callback);
		Intent login = nextStarted();
		assertEquals(ProtocolConfigs.FUNC_CODE_LOGIN, login.getIntExtra("function_code", 0));
		assertTrue(login.getBooleanExtra("is_in_sdk_call", false));

		ActivityController<ContainerActivity> page = open(login);
		page.get().onBackPressed();
		close(page);
		assertEquals(asList(LoginCallbackCode.ResultCode.CANCEL), results);
		// After a cancelled login the function's screen is never started.
		assertNull("the function did not run", nextStarted());
	}
}
