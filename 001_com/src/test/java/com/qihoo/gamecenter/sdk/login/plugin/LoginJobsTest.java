package com.qihoo.gamecenter.sdk.login.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.cache.AccountCache;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The login plug-in's jobs as a game runs them: Matrix.init, then Matrix.execute for the jobs
 * without a screen and Matrix.invokeActivity (ContainerActivity built from the started intent)
 * for the screens, with the login function codes of ProtocolConfigs. The SDK's account services
 * can't be had and no setting points them elsewhere: each login goes as far as its request, which
 * fails, and must never report success; the hosts asked for show that a job did send its request.
 */
public class LoginJobsTest extends GameTestBase {

	private static final String CANCEL = LoginCallbackCode.ResultCode.CANCEL;

	private ContainerActivity open(int functionCode, String... extras) {
		return invoke(intent(functionCode, extras)).get();
	}

	/** the shown input fields of an activity's window or of a view, in layout order */
	private static List<EditText> inputs(Object of) {
		List<EditText> inputs = new ArrayList<EditText>();
		find(of, v -> {
			if (v instanceof EditText && v.isShown()) {
				inputs.add((EditText) v);
			}
			return false; // all of them
		});
		return inputs;
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	private void assertNoLogin() {
		for (String r : results) {
			assertFalse("no login may succeed: " + r, null != r && r.contains("\"errno\":0"));
		}
		assertTrue(TextUtils.isEmpty(AccountInfo.getAccessToken()));
		assertTrue(TextUtils.isEmpty(UserSession.getAccessToken()));
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		AccountInfo.setQid(game, "10001");
		AccountInfo.setAccessToken("token-1");
		UserSession.setCookie("Q=q1;T=t1;");
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), callback);
		assertEquals("[{\"errno\":0}]", results.toString());
		assertTrue(TextUtils.isEmpty(AccountInfo.getAccessToken()) && TextUtils.isEmpty(AccountInfo.getQid()));
		assertFalse("the login cookies go too", UserSession.hasValidCookie());
	}

	@Test
	public void silentAutoLoginWithoutAnAccountFails() throws Exception {
		JSONObject failed = json(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT)));
		assertEquals(-1, failed.getInt("errno"));
		assertEquals("", failed.getJSONObject("data").getString("access_token"));
		assertFalse("nothing to log in with, no request", hosts.contains("passport.account.example"));
		// asked for, the login screen opens instead, without a second silent try
		results.clear();
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT)
				.putExtra("show_dlg_on_failed_autologin", true), callback);
		Intent screen = await(this::nextStarted);
		assertEquals(ProtocolConfigs.FUNC_CODE_LOGIN, screen.getIntExtra("function_code", 0));
		assertFalse(screen.getBooleanExtra("try_auto_login", true));
		assertTrue(results.isEmpty());
		open(screen).get().onBackPressed();
		assertEquals(CANCEL, results.get(0));
		// offline allowed and no network: the offline mode answers
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JSONObject offline = json(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT).putExtra("support_offline", true)));
		assertEquals(1, offline.getInt("errno"));
		assertEquals("offline", offline.getJSONObject("data").getString("mode"));
		assertNoLogin();
	}

	@Test
	public void silentAutoLoginWithCachedCookiesFailsWithoutTheServer() throws Exception {
		new AccountStore(game, null).saveAccount("alice", "auto");
		LocalCache.saveMarkedAccount(game, "alice");
		AccountCache.getInstance(game).setCachedQt("alice", "Q=q1; T=t1");
		assertEquals(-1, json(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT))).getInt("errno"));
		assertTrue("the cached login was sent", hosts.contains("passport.account.example"));
		assertNoLogin();
		// a request that got no answer doesn't cost the account its cookies
		assertEquals("Q=q1; T=t1", AccountCache.getInstance(game).getCachedQt("alice"));
	}

	@Test
	public void passwordLoginReportsTheFailedRequest() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		List<EditText> fields = inputs(screen);
		TextView login = text(screen, "立即登录");
		fields.get(1).setText("secret12");
		login.performClick();
		assertNotNull(text(screen, StringRes.getString(StringKey.pay_username_or_password_null)));
		assertFalse(hosts.contains("passport.account.example"));
		fields.get(0).setText("alice");
		login.performClick();
		await(() -> null != text(screen, "http_io_exception"));
		assertNotNull("the failure is shown", text(screen, "http_io_exception"));
		assertTrue(hosts.contains("passport.account.example"));
		assertFalse(screen.isFinishing());
		assertTrue(results.isEmpty());
		assertNoLogin();
		screen.onBackPressed();
		assertEquals(CANCEL, results.get(0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void randomAccountRegistrationChecksItsInputAndFailsWithoutTheServer() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		text(screen, "快速注册").performClick();
		idle();
		View dialog = find(screen, RandomAccountInputDialog.class);
		List<EditText> fields = inputs(dialog);
		assertTrue(fields.get(0).getText().toString().matches("u\\d{10}"));
		assertTrue(fields.get(1).getText().length() >= 6);
		TextView submit = text(dialog, StringRes.getString(StringKey.reg_start_game));
		String[][] refused = { { "12345", "Xk29vLm3", "abcd", StringRes.getString(StringKey.reg_name_invalid) },
				{ "user_1", "123456", "abcd", StringRes.getString(StringKey.reg_pwd_poor) },
				{ "user_1", "Xk29v", "abcd", String.format(StringRes.getString(StringKey.reg_pwd_too_short), 6) },
				{ "user_1", "Xk29vLm3", "", StringRes.getString(StringKey.security_code_tip) } };
		for (String[] input : refused) {
			fields.get(0).setText(input[0]);
			fields.get(1).setText(input[1]);
			fields.get(2).setText(input[2]);
			submit.performClick();
			assertNotNull(input[3], text(dialog, input[3]));
		}
		hosts.clear();
		fields.get(2).setText("abcd");
		submit.performClick();
		await(() -> null != text(dialog, "http_io_exception"));
		assertNotNull("the failure is shown", text(dialog, "http_io_exception"));
		assertTrue("the registration was sent", hosts.contains("passport.account.example"));
		assertTrue(results.isEmpty());
		assertNoLogin();
	}

	@Test
	public void qikuLoginRunsTheAccountScreenAndReportsItsCancel() throws Exception {
		Matrix.destroy(game); // init again, on a 360 OS phone
		ShadowSystemProperties.override("ro.build.uiversion", "360UI_V3");
		Matrix.init(game);
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		assertNotNull(text(screen, "正在登录..."));
		Intent started = await(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
		assertTrue("the Qiku account screen opens", started.getComponent().getClassName().endsWith(".LoginActivity"));
		assertNull("not the 360 login instead", shadowOf(screen).getNextStartedActivity());
		ActivityController<? extends Activity> account = open(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
		List<EditText> fields = inputs(account.get());
		fields.get(0).setText("qiku_user");
		fields.get(1).setText("secret12");
		find(account.get(), v -> v instanceof Button && v.isShown()).performClick(); // log in
		await(() -> null != text(account.get(), "]"));
		assertTrue(hosts.contains("passport.cloud.example"));
		assertTrue("the failed request is shown", text(account.get(), "]").getText().toString().matches("\\[\\d+\\]"));
		assertTrue(results.isEmpty());
		text(account.get(), "取消").performClick();
		account.pause().stop().destroy();
		await(() -> !results.isEmpty());
		assertEquals(-1, json(results.get(0)).getInt("errno"));
		assertEquals("登录取消", json(results.get(0)).getString("errmsg"));
		assertTrue(screen.isFinishing());
		assertNoLogin();
	}

	@Test
	public void theOtherLoginScreens() throws Exception {
		// a login code without a screen closes its page (as a job: MatrixTest)
		assertTrue(open(ProtocolConfigs.FUNC_CODE_SHOW_USER_PROFILE).isFinishing());
		assertTrue(results.get(0).contains("unknown function code"));
		results.clear();
		// the web page: the url is shown, closing answers errno 0
		ContainerActivity page = open(ProtocolConfigs.FUNC_CODE_WEBVIEW, "url", "https://account.example/lockcheck");
		assertEquals("https://account.example/lockcheck", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
		page.onBackPressed();
		assertEquals(0, json(results.get(0)).getInt("errno"));
		assertTrue(page.isFinishing());
		// the prompt after a random account logged in
		results.clear();
		ContainerActivity prompt = open(ProtocolConfigs.FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT, "login_name",
				"u0123456789");
		assertNotNull(text(prompt, "u0123456789"));
		text(prompt, "进入游戏").performClick();
		assertEquals("finished", results.get(0));
		assertTrue(prompt.isFinishing());
		// real-name registration needs a login
		results.clear();
		assertTrue(open(ProtocolConfigs.FUNC_CODE_REAL_NAME_REGISTER).isFinishing());
		assertEquals("请登录后使用此功能", lastToast());
		assertTrue(results.isEmpty());
		// the activation code: its state can't be checked without the server
		ContainerActivity code = open(ProtocolConfigs.FUNC_CODE_ACTIVATIONCODE);
		await(() -> null != text(code, "请求失败："));
		assertTrue(hosts.contains("api.gamebox.360.cn"));
		assertTrue(results.isEmpty());
		text(code, "取消").performClick();
		assertEquals("{\"activated\" : false}", results.get(0));
		assertTrue(code.isFinishing());
	}
}
