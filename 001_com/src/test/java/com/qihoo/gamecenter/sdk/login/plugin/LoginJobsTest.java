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
import android.view.ViewGroup;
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
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The login plug-in's jobs as a game runs them: Matrix.init, then Matrix.execute for the jobs
 * without a screen and Matrix.invokeActivity (ContainerActivity built from the started intent)
 * for the screens, with the login function codes of ProtocolConfigs. The SDK's account services
 * can't be had and no setting points them elsewhere: each login goes as far as its request, which
 * fails, and must never report success. The pay plug-in's native library, which Matrix.init
 * loads, can't be had on the JVM: its load is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentero.qcoinpay.common", shadows = LoginJobsTest.ShadowLoadLib.class)
public class LoginJobsTest {

	@Implements(com.zentero.qcoinpay.common.LoadLib.class)
	public static class ShadowLoadLib {
		@Implementation
		protected static void loadlib(Context context) {
		}
	}

	/**
	 * Keeps the tests off the network: a host other than the loopback is refused before it is even
	 * looked up, so each request to the SDK's services fails as without a network. The hosts asked
	 * for are noted, which shows that a job did send its request.
	 */
	static final class OfflineGuard extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}
		@Override
		public void checkPermission(Permission perm, Object context) {
		}
		@Override
		public void checkConnect(String host, int port) {
			if (!"127.0.0.1".equals(host) && !"localhost".equals(host) && !"::1".equals(host)) {
				HOSTS.add(host);
				throw new SecurityException("offline test: " + host);
			}
		}
	}

	private static final List<String> HOSTS = new CopyOnWriteArrayList<String>();
	private static SecurityManager previous;
	private static final String CANCEL = LoginCallbackCode.ResultCode.CANCEL;

	private final List<String> results = new ArrayList<String>();
	private Activity game;

	@BeforeClass
	public static void offline() {
		previous = System.getSecurityManager();
		System.setSecurityManager(new OfflineGuard());
	}

	@AfterClass
	public static void online() {
		System.setSecurityManager(previous);
	}

	@Before
	public void setUp() {
		HOSTS.clear();
		AccountInfo.clear();
		UserSession.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		Matrix.destroy(game);
	}

	private static Intent intent(int functionCode) {
		return new Intent().putExtra("function_code", functionCode);
	}

	/** invokeActivity, then the ContainerActivity the game started, built from its intent */
	private ContainerActivity open(Intent intent) {
		Matrix.invokeActivity(game, intent, results::add);
		return start(shadowOf(game).getNextStartedActivity());
	}

	private static ContainerActivity start(Intent started) {
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** the shown views of an activity's window or of a view, in layout order */
	private static List<View> views(Object of) {
		List<View> out = new ArrayList<View>();
		out.add(of instanceof Activity ? ((Activity) of).getWindow().getDecorView() : (View) of);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) out.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					out.add(i + 1 + j, group.getChildAt(j));
				}
			}
		}
		out.removeIf(v -> !v.isShown());
		return out;
	}

	private static List<EditText> inputs(Object of) {
		return views(of).stream().filter(v -> v instanceof EditText).map(v -> (EditText) v).collect(Collectors.toList());
	}

	/** the shown text (or button) that contains the text */
	private static TextView shown(Object of, String text) {
		return views(of).stream().filter(v -> v instanceof TextView && !(v instanceof EditText)
				&& ((TextView) v).getText().toString().contains(text)).map(v -> (TextView) v).findFirst().orElse(null);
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
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_LOGOUT), results::add);
		assertEquals("[{\"errno\":0}]", results.toString());
		assertTrue(TextUtils.isEmpty(AccountInfo.getAccessToken()) && TextUtils.isEmpty(AccountInfo.getQid()));
		assertFalse("the login cookies go too", UserSession.hasValidCookie());
	}

	@Test
	public void silentAutoLoginWithoutAnAccountFails() throws Exception {
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT), results::add);
		await(() -> !results.isEmpty());
		assertEquals(-1, json(results.get(0)).getInt("errno"));
		assertEquals("", json(results.get(0)).getJSONObject("data").getString("access_token"));
		assertFalse("nothing to log in with, no request", HOSTS.contains("passport.account.example"));
		// asked for, the login screen opens instead, without a second silent try
		results.clear();
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT)
				.putExtra("show_dlg_on_failed_autologin", true), results::add);
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent screen = shadowOf(game).getNextStartedActivity();
		assertEquals(ProtocolConfigs.FUNC_CODE_LOGIN, screen.getIntExtra("function_code", 0));
		assertFalse(screen.getBooleanExtra("try_auto_login", true));
		assertTrue(results.isEmpty());
		start(screen).onBackPressed();
		assertEquals(CANCEL, results.get(0));
		// offline allowed and no network: the offline mode answers
		results.clear();
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT).putExtra("support_offline", true),
				results::add);
		await(() -> !results.isEmpty());
		assertEquals(1, json(results.get(0)).getInt("errno"));
		assertEquals("offline", json(results.get(0)).getJSONObject("data").getString("mode"));
		assertNoLogin();
	}

	@Test
	public void silentAutoLoginWithCachedCookiesFailsWithoutTheServer() throws Exception {
		new AccountStore(game, null).saveAccount("alice", "auto");
		LocalCache.saveMarkedAccount(game, "alice");
		AccountCache.getInstance(game).setCachedQt("alice", "Q=q1; T=t1");
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT), results::add);
		await(() -> !results.isEmpty());
		assertTrue("the cached login was sent", HOSTS.contains("passport.account.example"));
		assertEquals(-1, json(results.get(0)).getInt("errno"));
		assertNoLogin();
		// a request that got no answer doesn't cost the account its cookies
		assertEquals("Q=q1; T=t1", AccountCache.getInstance(game).getCachedQt("alice"));
	}

	@Test
	public void passwordLoginReportsTheFailedRequest() throws Exception {
		ContainerActivity screen = open(intent(ProtocolConfigs.FUNC_CODE_LOGIN));
		List<EditText> fields = inputs(screen);
		TextView login = shown(screen, "立即登录");
		fields.get(1).setText("secret12");
		login.performClick();
		assertNotNull(shown(screen, StringRes.getString(StringKey.pay_username_or_password_null)));
		assertFalse(HOSTS.contains("passport.account.example"));
		fields.get(0).setText("alice");
		login.performClick();
		await(() -> null != shown(screen, "http_io_exception"));
		assertNotNull("the failure is shown", shown(screen, "http_io_exception"));
		assertTrue(HOSTS.contains("passport.account.example"));
		assertFalse(screen.isFinishing());
		assertTrue(results.isEmpty());
		assertNoLogin();
		screen.onBackPressed();
		assertEquals(CANCEL, results.get(0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void randomAccountRegistrationChecksItsInputAndFailsWithoutTheServer() throws Exception {
		ContainerActivity screen = open(intent(ProtocolConfigs.FUNC_CODE_LOGIN));
		shown(screen, "快速注册").performClick();
		ShadowLooper.idleMainLooper();
		View dialog = views(screen).stream().filter(v -> v instanceof RandomAccountInputDialog).findFirst().get();
		List<EditText> fields = inputs(dialog);
		assertTrue(fields.get(0).getText().toString().matches("u\\d{10}"));
		assertTrue(fields.get(1).getText().length() >= 6);
		TextView submit = shown(dialog, StringRes.getString(StringKey.reg_start_game));
		String[][] refused = { { "12345", "Xk29vLm3", "abcd", StringRes.getString(StringKey.reg_name_invalid) },
				{ "user_1", "123456", "abcd", StringRes.getString(StringKey.reg_pwd_poor) },
				{ "user_1", "Xk29v", "abcd", String.format(StringRes.getString(StringKey.reg_pwd_too_short), 6) },
				{ "user_1", "Xk29vLm3", "", StringRes.getString(StringKey.security_code_tip) } };
		for (String[] input : refused) {
			fields.get(0).setText(input[0]);
			fields.get(1).setText(input[1]);
			fields.get(2).setText(input[2]);
			submit.performClick();
			assertNotNull(input[3], shown(dialog, input[3]));
		}
		HOSTS.clear();
		fields.get(2).setText("abcd");
		submit.performClick();
		await(() -> null != shown(dialog, "http_io_exception"));
		assertNotNull("the failure is shown", shown(dialog, "http_io_exception"));
		assertTrue("the registration was sent", HOSTS.contains("passport.account.example"));
		assertTrue(results.isEmpty());
		assertNoLogin();
	}

	@Test
	public void qikuLoginRunsTheAccountScreenAndReportsItsCancel() throws Exception {
		Matrix.destroy(game); // init again, on a 360 OS phone
		ShadowSystemProperties.override("ro.build.uiversion", "360UI_V3");
		Matrix.init(game);
		ContainerActivity screen = open(intent(ProtocolConfigs.FUNC_CODE_LOGIN));
		assertNotNull(shown(screen, "正在登录..."));
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("the Qiku account screen opens", started.getComponent().getClassName().endsWith(".LoginActivity"));
		assertNull("not the 360 login instead", shadowOf(screen).getNextStartedActivity());
		ActivityController<? extends Activity> account = Robolectric
				.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
				.setup();
		List<EditText> fields = inputs(account.get());
		fields.get(0).setText("qiku_user");
		fields.get(1).setText("secret12");
		views(account.get()).stream().filter(v -> v instanceof Button).findFirst().get().performClick(); // log in
		await(() -> null != shown(account.get(), "]"));
		assertTrue(HOSTS.contains("passport.cloud.example"));
		assertTrue("the failed request is shown", shown(account.get(), "]").getText().toString().matches("\\[\\d+\\]"));
		assertTrue(results.isEmpty());
		shown(account.get(), "取消").performClick();
		account.pause().stop().destroy();
		await(() -> !results.isEmpty());
		assertEquals(-1, json(results.get(0)).getInt("errno"));
		assertEquals("登录取消", json(results.get(0)).getString("errmsg"));
		assertTrue(screen.isFinishing());
		assertNoLogin();
	}

	@Test
	public void executeOpensTheLoginScreensFromAnActivityOnly() throws Exception {
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT), results::add);
		ContainerActivity screen = start(shadowOf(game).getNextStartedActivity());
		screen.onBackPressed();
		assertEquals(CANCEL, results.get(0));
		results.clear();
		Matrix.execute(RuntimeEnvironment.getApplication(), intent(ProtocolConfigs.FUNC_CODE_LOGIN), results::add);
		assertEquals("an activity is needed", json(results.get(0)).getString("errmsg"));
		results.clear();
		screen = open(intent(ProtocolConfigs.FUNC_CODE_SHOW_USER_PROFILE));
		assertTrue(screen.isFinishing());
		assertTrue(results.get(0).contains("unknown function code"));
	}

	@Test
	public void theOtherLoginScreens() throws Exception {
		// the web page: the url is shown, closing answers errno 0
		ContainerActivity page = open(intent(ProtocolConfigs.FUNC_CODE_WEBVIEW).putExtra("url",
				"https://account.example/lockcheck"));
		View web = views(page).stream().filter(v -> v instanceof WebView).findFirst().get();
		assertEquals("https://account.example/lockcheck", shadowOf((WebView) web).getLastLoadedUrl());
		page.onBackPressed();
		assertEquals(0, json(results.get(0)).getInt("errno"));
		assertTrue(page.isFinishing());
		// the prompt after a random account logged in
		results.clear();
		ContainerActivity prompt = open(intent(ProtocolConfigs.FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT)
				.putExtra("login_name", "u0123456789"));
		assertNotNull(shown(prompt, "u0123456789"));
		shown(prompt, "进入游戏").performClick();
		assertEquals("finished", results.get(0));
		assertTrue(prompt.isFinishing());
		// real-name registration needs a login
		results.clear();
		assertTrue(open(intent(ProtocolConfigs.FUNC_CODE_REAL_NAME_REGISTER)).isFinishing());
		assertEquals("请登录后使用此功能", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertTrue(results.isEmpty());
		// the activation code: its state can't be checked without the server
		ContainerActivity code = open(intent(ProtocolConfigs.FUNC_CODE_ACTIVATIONCODE));
		await(() -> null != shown(code, "请求失败："));
		assertTrue(HOSTS.contains("api.gamebox.360.cn"));
		assertTrue(results.isEmpty());
		shown(code, "取消").performClick();
		assertEquals("{\"activated\" : false}", results.get(0));
		assertTrue(code.isFinishing());
	}
}
