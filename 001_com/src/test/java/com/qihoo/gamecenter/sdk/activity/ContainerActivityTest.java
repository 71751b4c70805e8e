package com.qihoo.gamecenter.sdk.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's page: it hosts the screen of the intent's function code and hands the screen's result
 * to the callback registered under the intent's callback id, then lets the callback go (see also
 * MatrixTest).
 */
public class ContainerActivityTest extends GameTestBase {

	private static long callbackId(ActivityController<ContainerActivity> page) {
		// 0 when the intent carries no callback id.
		return page.get().getIntent().getLongExtra("callback_id", 0L);
	}

	@Test
	public void aPageClosedWithoutResultReportsNullOnlyWhenAskedAndAResultOnlyOnce() {
		// No screen for code 0: the page closes at once.
		Intent asked = intent(0);
		// must_execute_callback asks for a null result when the page closes without having given
		// one.
		asked.putExtra("must_execute_callback", true);
		ActivityController<ContainerActivity> page = invoke(asked);
		assertTrue(page.get().isFinishing());
		// Finishing alone reports nothing. The report comes when the page is closed.
		assertTrue(results.isEmpty());
		close(page);
		assertEquals(Collections.singletonList((String) null), results);
		// The callback is unregistered in both cases.
		assertFalse(CallbackRegistry.hasCallback(callbackId(page)));

		results.clear();
		page = invoke(intent(0));
		close(page);
		// Without the flag, closing without a result reports nothing.
		assertTrue(results.isEmpty());
		assertFalse(CallbackRegistry.hasCallback(callbackId(page)));

		// A screen that gave its result is not reported again as closed without one.
		Intent login = intent(ProtocolConfigs.FUNC_CODE_LOGIN);
		login.putExtra("must_execute_callback", true);
		page = invoke(login);
		// Back on the login screen gives CANCEL, and the later close does not add a null.
		page.get().onBackPressed();
		close(page);
		assertEquals(asList(LoginCallbackCode.ResultCode.CANCEL), results);
	}
}
