package com.qihoo.gamecenter.sdk.login.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.IdCardValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterView;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginUrlBuilder;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the login jobs rest on: how their requests are signed and encrypted, which login
 * requests may be built, the checks of registration and real-name inputs, the logins refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	private static final String KEY = "k3y4Tst!";

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static byte[] des(int mode, byte[] data, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		byte[] key = Arrays.copyOf(text.getBytes("UTF-8"), 8);
		cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		return cipher.doFinal(data);
	}

	private static Map<String, String> query(String url) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int i = pair.indexOf('=');
			map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	/** the parameters of an account service call, sent DES-encrypted with the param key as "parad" */
	private static Map<String, String> sent(String url) throws Exception {
		assertTrue(url.startsWith(RequestSigner.API_URL));
		byte[] parad = Base64.getMimeDecoder().decode(query(url).get("parad"));
		return query("?" + new String(des(Cipher.DECRYPT_MODE, parad, RequestSigner.getParamKey()), "UTF-8"));
	}

	@Test
	public void requestParamsSignsAndEncryptsItsRequests() throws Exception {
		List<RequestParam> plain = Arrays.asList(new RequestParam("nonce", "n1"), new RequestParam("appid", "1001"));
		List<RequestParam> secret = Arrays.asList(new RequestParam("access_token", "tok en"),
				new RequestParam("sdkver", "42"));
		String url = RequestParams.buildUrl("https://api.example/10/user/chkinvitecode?", plain, secret, secret, KEY);
		assertTrue(url.startsWith("https://api.example/10/user/chkinvitecode?nonce=n1&appid=1001&"));
		Map<String, String> q = query(url);
		assertFalse("secret parameters don't go in the clear", q.containsKey("access_token"));
		String data = new String(des(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(q.get("data")), KEY), "UTF-8");
		assertEquals("access_token=tok en&sdkver=42", data);
		assertEquals(md5("access_token=tok en&appid=1001&nonce=n1&sdkver=42" + KEY), q.get("sign"));
		assertEquals("the key goes RSA-encrypted (1024 bits)", 128, Base64.getMimeDecoder().decode(q.get("skey")).length);
		// without a key nothing can be encrypted: the parameters go in the clear, signed without it
		q = query(RequestParams.buildUrl("https://api.example/x", plain, secret, secret, null));
		assertEquals("tok en", q.get("access_token"));
		assertFalse(q.containsKey("data") || q.containsKey("skey"));
		assertEquals(md5("access_token=tok en&appid=1001&nonce=n1&sdkver=42"), q.get("sign"));
		// the answer comes back encrypted with the request's key; JSON is taken as it is
		String answer = Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, "{\"errno\":0}".getBytes("UTF-8"), KEY));
		assertEquals("{\"errno\":0}", RequestParams.decrypt(answer, KEY));
		assertEquals("{\"errno\":5}", RequestParams.decrypt(" {\"errno\":5} ", KEY));
		assertNull(RequestParams.decrypt("", KEY));
	}

	@Test
	public void loginRequestsAreBuiltOnlyWithTheirCredentials() throws Exception {
		LoginParams params = new LoginParams();
		params.setLoginType(2);
		params.setUserName("alice");
		Intent intent = new Intent();
		assertNull("no password, no request", LoginUrlBuilder.buildLoginUrl(RuntimeEnvironment.getApplication(), params, intent));
		params.setPassword(md5("secret12"));
		params.setAutoLoginFlag(true);
		params.setSc("captcha-session");
		Map<String, String> sent = sent(LoginUrlBuilder.buildLoginUrl(RuntimeEnvironment.getApplication(), params, intent));
		assertEquals("UserIntf.login alice " + md5("secret12") + " 1",
				sent.get("method") + " " + sent.get("username") + " " + sent.get("password") + " " + sent.get("is_keep_alive"));
		assertFalse("a captcha session goes only with its code", sent.containsKey("sc") || sent.containsKey("uc"));
		params.setLoginType(3);
		assertNull("no token, no token login", LoginUrlBuilder.buildLoginUrl(RuntimeEnvironment.getApplication(), params, intent));
		params.setLoginType(7);
		assertNull(LoginUrlBuilder.buildLoginUrl(RuntimeEnvironment.getApplication(), params, intent));
	}

	@Test
	public void registrationAndRealNameInputRules() {
		for (String weak : new String[] { "123456", "987654", "111111", "13579", "qwerty", "abc123456" }) {
			assertTrue(weak, InputValidator.isWeakPassword(weak));
		}
		for (String strong : new String[] { "Xk29vLm3", "135792", "a1b2c3x9", "71826354" }) {
			assertFalse(strong, InputValidator.isWeakPassword(strong));
		}
		assertTrue(InputValidator.isAlphanumeric("user_01"));
		assertFalse(InputValidator.isAlphanumeric("user-01") || InputValidator.isAlphanumeric("用户01"));
		assertEquals(StringRes.getString(StringKey.reg_name_used), InputValidator.getRegisterErrorMessage(213, "x"));
		assertEquals("server says no", InputValidator.getRegisterErrorMessage(99, "server says no"));
		assertEquals(StringRes.getString(StringKey.io_exception), InputValidator.getRegisterErrorMessage(99, ""));
		assertTrue(IdCardValidator.isValid("11010519491231002X") && IdCardValidator.isValid("11010519491231002x"));
		assertTrue("the old 15 digits", IdCardValidator.isValid("110105491231002"));
		assertFalse("check character", IdCardValidator.isValid("110105194912310021"));
		assertFalse("province", IdCardValidator.isValid("10010519491231002X"));
		assertFalse("no 29 February in 1999", IdCardValidator.isValid("110105199902290011"));
		assertFalse("born in the future", IdCardValidator.isValid("110105209901010011"));
		assertFalse(IdCardValidator.isValid("1101051949123100"));
		assertTrue(RealNameRegisterView.isChineseOnly("张三"));
		assertFalse(RealNameRegisterView.isChineseOnly("张a") || RealNameRegisterView.isChineseOnly(" "));
	}

	@Test
	public void loginsRefusedBeforeAnyRequest() throws Exception {
		AuthHelper auth = new AuthHelper(RuntimeEnvironment.getApplication(), new Intent());
		final List<JSONObject> answers = new ArrayList<JSONObject>();
		LoginCallback callback = new LoginCallback() {
			@Override
			public void onLoginResult(JSONObject result) {
				answers.add(result);
			}
		};
		LoginParams params = new LoginParams();
		params.setLoginType(1);
		auth.login(callback, params, false, true);
		assertTrue("answers come later, on the main thread", answers.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(-1, answers.get(0).getInt("errno"));
		assertTrue("the account service login failed", auth.shouldRecordFailure());
		params.setLoginType(4);
		auth.login(callback, params, true, true);
		for (long end = System.currentTimeMillis() + 10000; answers.size() < 2 && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(); // the cached login runs in the background
			Thread.sleep(20);
		}
		assertEquals("no cached login", answers.get(1).getString("errmsg"));
		assertFalse(auth.shouldRecordFailure() || auth.shouldClearCache());
		auth.login(callback, null, true, true);
		auth.cancelLogin(callback);
		ShadowLooper.idleMainLooper();
		assertEquals(-1, answers.get(2).getInt("errno"));
		assertEquals(new JSONObject(LoginCallbackCode.ResultCode.CANCEL).toString(), answers.get(3).toString());
	}
}
