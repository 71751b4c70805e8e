package com.qihoo.gamecenter.sdk.matrix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.zentero.qcoinpay.utils.PayUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Matrix as a game uses it: init, execute and invokeActivity with a function code, destroy.
 */
public class MatrixTest extends GameTestBase {

	@Test
	public void callsOutsideInitAndDestroyReportNotInited() {
		Matrix.destroy(game);
		List<Intent> broadcasts = shadowOf(game.getApplication()).getBroadcastIntents();
		assertEquals("action_matrix_destroyed", broadcasts.get(broadcasts.size() - 1).getAction());

		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), callback);
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_LOGIN), callback);
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), null);
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_LOGIN), null);
		assertEquals(asList(ResultCodes.NOT_INITED, ResultCodes.NOT_INITED), results);
		assertNull(nextStarted());

		// A game may start the SDK again after ending it.
		results.clear();
		Matrix.init(game);
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), callback);
		assertEquals(asList("{\"errno\":0}"), results);
	}

	@Test
	public void payPagesLibraryMissingFromTheGamesAssetsIsNotCopied() {
		// the copy Matrix.init makes of the pay pages' library (<abi>/libframeso), for an ABI the game ships none for
		PayUtils.copyAssetToFile(game, "mips/libframeso", "frameso");
		assertFalse(new File(game.getFilesDir(), "frameso").exists());
	}

	@Test
	public void invokeActivityHostsTheScreenAndHandsBackItsResultOnce() {
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_LOGIN), callback);
		Intent started = nextStarted();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ProtocolConfigs.FUNC_CODE_LOGIN, started.getIntExtra("function_code", 0));
		long callbackId = started.getLongExtra("callback_id", 0L);
		assertTrue(CallbackRegistry.hasCallback(callbackId));

		ActivityController<ContainerActivity> page = open(started);
		assertFalse("the login screen is up", page.get().isFinishing());
		// the callback outlives a rotation of the page
		page.recreate();
		assertTrue(CallbackRegistry.hasCallback(callbackId));
		assertFalse(page.get().isFinishing());
		assertTrue(results.isEmpty());

		// The player closes the login screen: the page's back key reaches the screen.
		page.get().onBackPressed();
		assertTrue(page.get().isFinishing());
		assertEquals(asList(LoginCallbackCode.ResultCode.CANCEL), results);
		close(page);
		assertEquals(1, results.size());
		assertFalse(CallbackRegistry.hasCallback(callbackId));
	}

	@Test
	public void executeRoutesLoginCodesToTheLoginPlugin() {
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), callback);
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_MASK_LOGIN + 0xff), callback);
		Matrix.execute(game.getApplicationContext(), intent(ProtocolConfigs.FUNC_CODE_LOGIN), callback);
		assertEquals(asList("{\"errno\":0}",
				error("unknown function code " + (ProtocolConfigs.FUNC_CODE_MASK_LOGIN + 0xff)),
				error("an activity is needed")), results);
		assertNull(nextStarted());

		// A login screen called from an activity opens in the SDK's page, result to the callback.
		results.clear();
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT), callback);
		Intent started = nextStarted();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT, started.getIntExtra("function_code", 0));
		assertTrue(CallbackRegistry.getCallback(started.getLongExtra("callback_id", 0L)) == callback);
		assertTrue(results.isEmpty());
	}

	@Test
	public void executeRoutesOtherCodesAndChecksTheLoginOfSocialOnes() {
		// A social job without login is refused before it runs.
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS), callback);
		assertEquals(asList(error("尚未调用登录接口")), results);
		assertNull(nextStarted());

		// A social screen called as a job opens in the SDK's page.
		results.clear();
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK), callback);
		Intent started = nextStarted();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK, started.getIntExtra("function_code", 0));
		assertTrue(CallbackRegistry.getCallback(started.getLongExtra("callback_id", 0L)) == callback);
		// There the login is checked too: the page reports it and closes.
		ActivityController<ContainerActivity> page = open(started);
		assertTrue(page.get().isFinishing());
		assertEquals(asList(error("尚未调用登录接口")), results);

		// Without an activity to show it in, the screen's code goes on to the pay plug-in, as do
		// the pay codes; it checks the login as well.
		results.clear();
		Matrix.execute(game.getApplicationContext(), intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK), callback);
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_PAY), callback);
		assertEquals(asList(error("尚未调用登录接口"), error("尚未调用登录接口")), results);
		assertNull(nextStarted());
	}

	@Test
	public void onceTheLoginScreenWasOpenedSocialAndPayCallsAskForTheLoginState() {
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_LOGIN), callback);
		ActivityController<ContainerActivity> login = open(nextStarted());
		login.get().onBackPressed();
		close(login);
		results.clear();

		// The login was called but the player did not log in: no QT.
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS), callback);
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_PAY), callback);
		ActivityController<ContainerActivity> pay = open(nextStarted());
		assertTrue(pay.get().isFinishing());
		assertEquals(asList(error("SDK无登录状态QT"), error("SDK无登录状态QT")), results);
	}
}
