/*
 * Part of the HTTP stand-in (see HttpStandIn): the login family. Stands in for the account service
 * (api.php: register, password, SMS and cookie logins, captchas, user info, a forgotten password
 * set anew with an SMS code to the account's phone), the open platform's
 * OAuth2 token (authorize.json), the game's activation codes, real-name registration, and the
 * SDK's calls at Matrix.init and after a login (login config, host list, certificate update, login
 * ping, the user's settings, failure statistics).
 */
package standin.http;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Store.Account;

final class Login {

	private static final String PASSPORT = "passport.account.example";

	private final Store store;
	private final JSONObject data;
	private final SecureRandom random = new SecureRandom();
	/** qid -> the activation code it used */
	private final Map<String, String> activated = new ConcurrentHashMap<String, String>();

	Login(HttpStandIn standIn) {
		store = standIn.store();
		data = store.data("login");
		standIn.route(PASSPORT, "/api.php", this::api);
		standIn.route("api.gamebox.360.cn", "/10/user/chkinvitecode", this::activation);
		standIn.route("api.gamebox.360.cn", "/10/user/betainfo",
				call -> reply(call, new JSONObject().put("info", data.getJSONObject("beta_info"))));
		standIn.route("gamecenter.example", "/internal/authentication_v2.json", this::realName);
		standIn.route("openapi.360.cn", "/oauth2/authorize.json", this::authorize);
		// Matrix.init and the login's end
		standIn.route("api.sdk-portal.example", "/10/popup/gamesetting",
				call -> reply(call, new JSONObject().put("setting", data.getJSONObject("setting"))));
		// the certificates the SDK has are the newest
		standIn.route("update.service.example", "/10/system/updatecertificate",
				call -> reply(call, new JSONObject().put("result", new JSONObject().put("version", call.param("version", "")))));
		standIn.route("alpha.example", "/mobile/misc_config.json",
				call -> call.encrypted(new JSONObject().put("error_code", 0).put("dns", data.getJSONObject("dns"))));
		standIn.route("config-api.example", "/mobile/user_config_v3", this::userConfig);
		standIn.route("relation.sdk-portal.example", "/system/login", call -> new JSONObject().put("status", 1));
		standIn.route("gc.stats.example", "/gamecenter/failedreport", call -> {
			call.note("errcode " + call.param("errcode") + " of " + call.param("api"));
			return new JSONObject().put("errno", 0);
		});
	}

	/** {"errno":0,"errmsg":"","data":data} encrypted with the request's key */
	private static String reply(Call call, Object data) {
		return call.encrypted(new JSONObject().put("errno", 0).put("errmsg", "").put("data", data));
	}

	private static JSONObject error(int errno, String message) {
		return new JSONObject().put("errno", errno).put("errmsg", message);
	}

	private static JSONObject user(Account a) {
		return new JSONObject().put("qid", a.qid).put("username", a.name).put("nickname", a.nick)
				.put("loginemail", "").put("mobile", a.phone == null ? "" : a.phone);
	}

	/** the answer of a login: the user, and its Q and T cookies */
	private JSONObject loggedIn(Call call, Account a) {
		store.login(a);
		call.setCookie("Q", a.q);
		call.setCookie("T", a.t);
		call.note("qid " + a.qid);
		return new JSONObject().put("errno", 0).put("errmsg", "").put("user", user(a));
	}

	/** the account whose Q/T cookies the request carries */
	private Account cookieAccount(Call call) {
		return store.byCookies(call.cookie("Q"), call.cookie("T"));
	}

	private Object api(Call call) throws Exception {
		String method = call.param("method", "");
		call.note(method);
		switch (method) {
		case "UserIntf.getCaptcha":
			return captcha(call);
		case "CommonAccount.register":
			return register(call);
		case "UserIntf.login": {
			Account a = store.account(call.param("username", ""));
			if (a == null || !a.password.equalsIgnoreCase(call.param("password", ""))) {
				return error(5009, "wrong name or password");
			}
			return loggedIn(call, a);
		}
		case "CommonAccount.getUserInfo": {
			Account a = cookieAccount(call);
			return a == null ? error(4010207, "login expired")
					: new JSONObject().put("errno", 0).put("errmsg", "").put("user", user(a)).put("data", user(a))
							.put("secmobile", a.phone == null ? "" : a.phone).put("secemail", "");
		}
		case "CommonAccount.checkAccountExist": {
			// the phone bound to it masked ("secmobile"), as the forgotten password's page shows it
			Account a = store.account(call.param("account", ""));
			return a == null ? error(1036, "no such account") : error(0, "").put("data", new JSONObject().put("secmobile",
					a.phone == null ? "" : new JSONObject().put("number", Store.mask(a.phone))));
		}
		case "CommonAccount.findAccountPwd": {
			String phone = store.unmask(call.param("account", ""));
			Account a = store.account(phone);
			if (a == null || !store.takeCode(phone, call.param("smscode"))) {
				return error(1351, "wrong SMS code");
			}
			a.password = call.param("newpwd", "");
			call.note("qid " + a.qid + " set a new password");
			return error(0, "");
		}
		case "CommonAccount.sendSmsCode": {
			String phone = store.unmask(call.param("account", ""));
			if (!phone.matches("1\\d{10}")) {
				return error(1034, "bad phone number");
			}
			if ("1".equals(call.param("condition")) && store.account(phone) == null) {
				return error(222, "no account has this number");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			store.sendCode(phone, code);
			call.note("SMS code " + code + " sent to " + phone);
			return error(0, "");
		}
		default:
			return null;
		}
	}

	/** a captcha: its session in the "sc" header, its code (logged) drawn in a PNG */
	private Object captcha(Call call) throws Exception {
		String code = String.format("%04d", random.nextInt(10000));
		String session = Long.toHexString(random.nextLong());
		store.sendCode(session, code);
		call.replyHeader("sc", session);
		call.replyHeader("Content-Type", "image/png");
		call.note("captcha " + code);
		return png(code);
	}

	/**
	 * A name (with its captcha), or a phone number with the SMS code sent to it: a new account with
	 * a random password, or the number's account when it has one ("login_exist_acc").
	 */
	private Object register(Call call) {
		String account = call.param("account", "");
		String password = call.param("password", "");
		if (call.param("smscode") != null) {
			if (!store.takeCode(account, call.param("smscode"))) {
				return error(1351, "wrong SMS code");
			}
			Account a = store.account(account);
			if (a != null && "1".equals(call.param("login_exist_acc"))) {
				return loggedIn(call, a);
			}
			password = Codec.md5(Long.toHexString(random.nextLong()));
		} else if (!store.takeCode(call.param("sc", ""), call.param("uc"))) {
			return error(5011, "wrong captcha");
		}
		if (account.isEmpty()) {
			return error(1030, "no account");
		}
		Account a = store.register(account, password);
		if (a == null) {
			return error(213, "name taken");
		}
		if (call.param("smscode") != null) {
			a.phone = account;
		}
		call.note("registered " + account);
		return loggedIn(call, a);
	}

	/** the game's activation: asked (no "invitecode") or given a code of data.json, good once */
	private Object activation(Call call) {
		Account a = store.byToken(call.param("access_token"));
		if (a == null) {
			return call.encrypted(error(4010207, "login expired"));
		}
		String code = call.param("invitecode");
		if (code != null) {
			JSONArray codes = data.getJSONArray("activation_codes");
			boolean unused = false;
			for (int i = 0; i < codes.length(); i++) {
				unused |= codes.getString(i).equals(code) && !activated.containsValue(code);
			}
			if (!unused) {
				return reply(call, new JSONObject().put("result", 0).put("errmsg", "wrong activation code"));
			}
			activated.put(a.qid, code);
			call.note("qid " + a.qid + " activated with " + code);
		}
		return reply(call, new JSONObject().put("result", activated.containsKey(a.qid) ? 1 : 0));
	}

	/** real-name registration: its switch (qid 1000 asks), or a user's name and ID number */
	private Object realName(Call call) throws Exception {
		JSONObject ret = new JSONObject().put("switch", "1").put("prompt", "1").put("msg", "").put("code", "0");
		String qid = call.param("qid", "");
		if (!"1000".equals(qid)) {
			Account a = store.byQid(qid);
			if (a == null) {
				ret.put("msg", "no such user").put("code", "1");
			} else {
				a.realName = URLDecoder.decode(call.param("name", ""), "UTF-8"); // sent URL-encoded in "d"
				a.idNumber = call.param("id", "");
				ret.put("msg", "registered").put("code", "999");
				call.note("qid " + qid + " registered its real name");
			}
		}
		return call.encrypted(new JSONObject().put("ret", ret));
	}

	/** the SDK's switches for a logged-in user */
	private Object userConfig(Call call) {
		Account a = store.byQid(call.param("user_id", ""));
		if (a == null || !call.param("qcookie", "").equals(a.q)) {
			return call.encrypted(new JSONObject().put("error_code", 4010207));
		}
		JSONObject config = new JSONObject(data.getJSONObject("user_config").toString()).put("error_code", 0);
		// the pay password switches are the pay family's state of the player
		Pay.passwordSwitches(store, a, config.getJSONObject("module_config").getJSONObject("switch").getJSONObject("mobilepwd"));
		return call.encrypted(config);
	}

	/** OAuth2 token of the app for the account of the Q/T cookies */
	private Object authorize(Call call) {
		Account a = cookieAccount(call);
		if (a == null) {
			call.status(400);
			return new JSONObject().put("error", "invalid_request").put("error_description", "not logged in");
		}
		call.note("token for qid " + a.qid);
		return new JSONObject().put("access_token", a.token).put("expires_in", "36000").put("scope", "basic")
				.put("refresh_token", "r" + a.token);
	}

	/** the digits drawn as seven-segment figures, dark on light */
	static byte[] png(String digits) throws Exception {
		// segments a..g of 0-9
		int[] figures = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
		int[][] rects = { { 1, 0, 4, 1 }, { 5, 1, 1, 4 }, { 5, 6, 1, 4 }, { 1, 10, 4, 1 }, { 0, 6, 1, 4 }, { 0, 1, 1, 4 }, { 1, 5, 4, 1 } };
		int scale = 4;
		BufferedImage image = new BufferedImage((digits.length() * 8 + 2) * scale, 13 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, 0xf0f0e0);
			}
		}
		for (int i = 0; i < digits.length(); i++) {
			int segments = figures[digits.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((segments & (1 << s)) != 0) {
					int[] r = rects[s];
					for (int x = 0; x < r[2] * scale; x++) {
						for (int y = 0; y < r[3] * scale; y++) {
							image.setRGB((2 + i * 8 + r[0]) * scale + x, (1 + r[1]) * scale + y, 0x203060);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
