package com.qihoo.gamecenter.sdk.login.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.login.plugin.cache.AccountCache;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.PhoneRegistedDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.http.Store.Account;

/**
 * The login plug-in's jobs as a game runs them against the HTTP stand-in: Matrix.init, then
 * Matrix.execute for the jobs without a screen and Matrix.invokeActivity (ContainerActivity built
 * from the started intent) for the screens, with the login function codes of ProtocolConfigs.
 * What a player reads (a captcha, an SMS code) is what the stand-in sent.
 */
public class LoginJobsTest extends GameTestBase {

	private static final String CANCEL = LoginCallbackCode.ResultCode.CANCEL;

	@Override
	protected void startGame() throws Exception {
		startStandIn();
		super.startGame();
	}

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

	/** a tap, a while after the last one (the SDK's buttons ignore taps in quick succession) */
	private static void tap(View view) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view.performClick();
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private JSONObject result() throws Exception {
		return new JSONObject(await(() -> results.isEmpty() ? null : results.get(0)));
	}

	private static void assertLoggedIn(Account account, JSONObject result) throws Exception {
		assertEquals(result.toString(), 0, result.getInt("errno"));
		assertEquals(account.token, result.getJSONObject("data").getString("access_token"));
		assertEquals(account.qid, AccountInfo.getQid());
		assertEquals(account.token, AccountInfo.getAccessToken());
	}

	/** an account that logged in on this phone before: its name, and its login cookies kept */
	private Account loggedInBefore(String name) throws Exception {
		Account account = standIn.store().login(standIn.store().register(name, md5("secret12")));
		new AccountStore(game, null).saveAccount(name, "auto");
		LocalCache.saveMarkedAccount(game, name);
		AccountCache.getInstance(game).setCachedQt(name, "Q=" + account.q + "; T=" + account.t);
		return account;
	}

	@Test
	public void randomAccountRegistersWithItsCaptchaAndLogsIn() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		text(screen, "快速注册").performClick();
		View dialog = find(screen, RandomAccountInputDialog.class);
		List<EditText> fields = inputs(dialog);
		String name = fields.get(0).getText().toString();
		ImageView image = (ImageView) await(() -> find(dialog, v -> v instanceof ImageView
				&& ((ImageView) v).getDrawable() instanceof BitmapDrawable));
		Object shown = image.getDrawable();
		String captcha = standIn.store().lastCode();
		fields.get(2).setText(captcha.equals("0000") ? "1111" : "0000");
		text(dialog, StringRes.getString(StringKey.reg_start_game)).performClick();
		assertNotNull(await(() -> text(dialog, StringRes.getString(StringKey.reg_verify_error))));
		await(() -> image.getDrawable() != shown && image.getDrawable() instanceof BitmapDrawable);
		fields.get(2).setText(standIn.store().lastCode()); // the new captcha
		text(dialog, StringRes.getString(StringKey.reg_start_game)).performClick();
		// the account is made and logs in; the game hears of it after the prompt with its name
		Intent prompt = await(this::nextStarted);
		assertEquals(ProtocolConfigs.FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT, prompt.getIntExtra("function_code", 0));
		ContainerActivity page = open(prompt).get();
		assertNotNull(text(page, name));
		assertTrue(results.isEmpty());
		text(page, "进入游戏").performClick();
		assertLoggedIn(standIn.store().account(name), result());
	}

	@Test
	public void passwordLoginRefusesAWrongPasswordAndLogoutEndsTheLogin() throws Exception {
		Account alice = standIn.store().register("alice", md5("secret12"));
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		List<EditText> fields = inputs(screen);
		fields.get(0).setText("alice");
		fields.get(1).setText("secret13");
		text(screen, "立即登录").performClick();
		assertNotNull(await(() -> text(screen, StringRes.getString(StringKey.pay_login_name_or_pwd_error))));
		assertTrue(results.isEmpty());
		fields.get(1).setText("secret12");
		text(screen, "立即登录").performClick();
		assertLoggedIn(alice, result());
		assertTrue(screen.isFinishing());
		// the logged-in user's settings are asked for
		await(() -> 300000 == SupportChecker.getMinQueryInterval(game));
		assertEquals("{\"errno\":0}", execute(intent(ProtocolConfigs.FUNC_CODE_LOGOUT)));
		assertTrue(TextUtils.isEmpty(AccountInfo.getAccessToken()) && TextUtils.isEmpty(AccountInfo.getQid()));
		assertFalse("the login cookies go too", UserSession.hasValidCookie());
	}

	@Test
	public void aSavedAccountLogsInWithItsStoredPassword() throws Exception {
		Account bob = standIn.store().register("bob", md5("secret12"));
		new AccountStore(game, null).saveAccount("bob", md5("secret12"));
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		assertEquals("bob", inputs(screen).get(0).getText().toString());
		tap(text(screen, "立即登录"));
		assertLoggedIn(bob, result());
	}

	@Test
	public void forgottenPasswordTipsAnEmptyOrUnknownAccount() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		tap(text(screen, StringRes.getString(StringKey.pay_login_forget_pwd)));
		tap(text(screen, StringRes.getString(StringKey.find_pwd_input_btn_txt)));
		assertNotNull(await(() -> text(screen, StringRes.getString(StringKey.serverret_account_empty))));
		inputs(screen).get(0).setText("13912345678");
		tap(text(screen, StringRes.getString(StringKey.find_pwd_input_btn_txt)));
		assertNotNull(await(() -> text(screen, StringRes.getString(StringKey.serverret_account_not_exist))));
	}

	@Test
	public void registerLogsInAPhoneWithTheSmsCodeItWasSent() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_REGISTER);
		inputs(screen).get(0).setText("13800138000");
		tap(text(screen, StringRes.get(StringKey.use_ohter_phone_btn)));
		String code = await(() -> standIn.store().lastCode());
		EditText codeInput = await(() -> text(screen, "13800138000") == null ? null : inputs(screen).get(0));
		codeInput.setText(code.equals("000000") ? "111111" : "000000");
		tap(text(screen, StringRes.getString(StringKey.reg_start_game)));
		assertNotNull(await(() -> text(screen, StringRes.getString(StringKey.serverret_smscode_wrong))));
		codeInput.setText(code);
		tap(text(screen, StringRes.getString(StringKey.reg_start_game)));
		Account phone = await(() -> standIn.store().account("13800138000"));
		assertLoggedIn(phone, result());
		assertEquals("13800138000", phone.phone);
	}

	@Test
	public void autoLoginWithTheKeptCookiesUntilTheServiceNoLongerKnowsThem() throws Exception {
		Account alice = loggedInBefore("alice");
		assertLoggedIn(alice, new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT))));
		// the second login of a game takes the same way, on its screen
		results.clear();
		open(ProtocolConfigs.FUNC_CODE_LOGIN_SECOND);
		assertLoggedIn(alice, result());
		// switching the account shows the login, with the account's name, and logs nothing in
		results.clear();
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT);
		assertEquals("alice", inputs(screen).get(0).getText().toString());
		assertNotNull(text(screen, "立即登录"));
		assertTrue(results.isEmpty());
		// the account logged in elsewhere: the kept cookies are refused, and forgotten
		standIn.store().login(alice);
		assertEquals(-1, new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT))).getInt("errno"));
		assertTrue(TextUtils.isEmpty(AccountCache.getInstance(game).getCachedQt("alice")));
	}

	@Test
	public void silentAutoLoginWithoutAnAccount() throws Exception {
		JSONObject failed = new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT)));
		assertEquals(-1, failed.getInt("errno"));
		assertEquals("", failed.getJSONObject("data").getString("access_token"));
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
		JSONObject offline = new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT).putExtra("support_offline", true)));
		assertEquals(1, offline.getInt("errno"));
		assertEquals("offline", offline.getJSONObject("data").getString("mode"));
	}

	@Test
	public void phoneRegisteredDialogHandsOnTheAccountAndTokenItIsShownWith() throws Exception {
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		List<Map<?, ?>> asked = new ArrayList<Map<?, ?>>();
		DialogCallback layer = (DialogCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DialogCallback.class }, (proxy, method, args) -> {
					if ("onResult".equals(method.getName())) {
						asked.add((Map<?, ?>) args[1]);
					}
					return null;
				});
		PhoneRegistedDialog dialog = new PhoneRegistedDialog(screen, "login", screen.getIntent(), layer);
		((android.view.ViewGroup) screen.findViewById(android.R.id.content)).addView(dialog);
		Map<String, Object> phone = new HashMap<String, Object>();
		phone.put("token_login_account", "13800138000");
		phone.put("token_login_token", "tmp-token");
		dialog.show(phone);
		tap(text(dialog, StringRes.getString(StringKey.reg_start_game))); // no new password: logs in as it is
		assertEquals("13800138000", asked.get(0).get("token_login_account"));
		assertEquals("tmp-token", asked.get(0).get("token_login_token"));
	}

	@Test
	public void activationCodeIsCheckedByTheService() throws Exception {
		Account alice = standIn.store().login(standIn.store().register("alice", md5("secret12")));
		AccountInfo.setAccessToken(alice.token);
		ActivityController<ContainerActivity> controller = invoke(intent(ProtocolConfigs.FUNC_CODE_ACTIVATIONCODE));
		ContainerActivity page = controller.get();
		EditText input = await(() -> inputs(page).isEmpty() ? null : inputs(page).get(0));
		input.setText("BETA-0000-0000");
		tap(find(page, v -> v instanceof Button && "激活".equals(((Button) v).getText().toString())));
		await(() -> "wrong activation code".equals(lastToast()));
		input.setText(standIn.store().data("login").getJSONArray("activation_codes").getString(0));
		tap(find(page, v -> v instanceof Button && "激活".equals(((Button) v).getText().toString())));
		assertEquals("{\"activated\" : true}", await(() -> results.isEmpty() ? null : results.get(0)));
		assertTrue(page.isFinishing());
		// its outcome is the game's one result: the page closing reports nothing more
		close(controller);
		assertEquals(asList("{\"activated\" : true}"), results);
	}

	@Test
	public void realNameRegistration() throws Exception {
		Account alice = standIn.store().login(standIn.store().register("alice", md5("secret12")));
		AccountInfo.setAccessToken(alice.token);
		ContainerActivity page = open(ProtocolConfigs.FUNC_CODE_REAL_NAME_REGISTER, "qihoo_user_id", alice.qid);
		List<EditText> fields = await(() -> inputs(page).size() == 2 ? inputs(page) : null);
		fields.get(0).setText("张三");
		fields.get(1).setText("11010519491231002X");
		tap(text(page, StringRes.getString(StringKey.real_name_reg_btn)));
		await(page::isFinishing);
		assertEquals("张三", alice.realName);
		assertEquals("11010519491231002X", alice.idNumber);
	}

	@Test
	public void qikuAccountScreenRefusesAWrongPasswordAndReportsItsCancel() throws Exception {
		standIn.store().register("qiku_user", md5("secret12"));
		Matrix.destroy(game); // init again, on a 360 OS phone
		ShadowSystemProperties.override("ro.build.uiversion", "360UI_V3");
		Matrix.init(game);
		ContainerActivity screen = open(ProtocolConfigs.FUNC_CODE_LOGIN);
		Intent started = await(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
		assertTrue("the Qiku account screen opens", started.getComponent().getClassName().endsWith(".LoginActivity"));
		ActivityController<? extends Activity> account = open(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
		List<EditText> fields = inputs(account.get());
		fields.get(0).setText("qiku_user");
		fields.get(1).setText("secret13");
		find(account.get(), v -> v instanceof Button && v.isShown()).performClick(); // log in
		assertEquals("[5009]", await(() -> text(account.get(), "]")).getText().toString());
		assertTrue(results.isEmpty());
		text(account.get(), "取消").performClick();
		account.pause().stop().destroy();
		JSONObject cancel = result();
		assertEquals(-1, cancel.getInt("errno"));
		assertEquals("登录取消", cancel.getString("errmsg"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void initTakesTheLoginSettingsAndSendsTheLoginPing() throws Exception {
		// one-key login (on by default) is off where the service says so
		await(() -> !LoginLogicConfigHelper.isOneKeyLoginEnabled(game));
		await(() -> "true".equals(LocalCache.getPluginString(game, "login_stat_sended")));
	}

	@Test
	public void theLoginScreensWithoutTheService() throws Exception {
		// a login code without a screen closes its page (as a job: MatrixTest)
		assertTrue(open(ProtocolConfigs.FUNC_CODE_SHOW_USER_PROFILE).isFinishing());
		assertTrue(results.get(0).contains("unknown function code"));
		results.clear();
		// the web page: the page of the url is loaded, closing answers errno 0
		ContainerActivity page = open(ProtocolConfigs.FUNC_CODE_WEBVIEW, "url", "https://account.example/sdk/license.html");
		assertEquals("License", await(() -> pageTitle(page)));
		page.onBackPressed();
		assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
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
	}
}
