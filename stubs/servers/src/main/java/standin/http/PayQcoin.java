/*
 * Part of the HTTP stand-in (see HttpStandIn, Pay): the Qcoin pay page's service (api.360pay.cn
 * securePay: an order's details, setting the Qcoin pay password, paying with it), the pages that
 * set the mobile pay password, and the secure pay keyboard's token server, which checks it. A Qcoin
 * order (Pay) hands out a token and a key; the page's requests name the token and are signed with
 * the key (MD5 of the sorted parameters and the key), their passwords AES-encrypted under it (key:
 * its first 16 characters, IV: the rest). Answers are {result_code, result_msg, record}, "0000" for
 * success; a record is signed as the requests are.
 */
package standin.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import standin.http.Pay.Order;
import standin.http.Pay.Wallet;
import standin.http.Store.Account;

final class PayQcoin {

	private static final String HOST = "api.360pay.cn";

	private final Pay pay;

	PayQcoin(HttpStandIn standIn, Pay pay) {
		this.pay = pay;
		standIn.route(HOST, "/securePay/getOrder", call -> answer(call, this::order));
		standIn.route(HOST, "/securePay/initQidPaypwd", call -> answer(call, this::setPassword));
		standIn.route(HOST, "/securePay/payOrder", call -> answer(call, this::payOrder));
		// the pages that set the mobile pay password: the bound phone, an SMS code to it, the password
		standIn.route("www.wallet.example", "/yaMobi/getUserInfo", call -> mobile(call, (c, a, w) -> result("0000", "")
				.put("record", new JSONObject().put("user_bindphone", w.phone == null ? "" : w.phone))));
		standIn.route("pay.example", "/YaMobi/sendCaptcha", call -> mobile(call, this::sendCaptcha));
		standIn.route("pay.example", "/YaMobi/verifyCaptcha", call -> mobile(call, this::verifyCaptcha));
		standIn.route("pay.example", "/YaMobi/doSetPhonePwd", call -> mobile(call, this::setPhonePassword));
		standIn.route("passport.example", "/api.php", this::account);
		standIn.route("safepay.example", "/keyboard/token", this::keyboardToken);
	}

	/**
	 * The secure pay keyboard's token for the password it carries (RSA-encrypted with the stand-in's
	 * key), checked against the mobile pay password set through the SDK: to pay ("mixpay", the token
	 * as {"balancePay": ...}), or to set a new password ("modifyyaphonepwd", which doSetPhonePwd then
	 * takes). A player is known by its Q/T cookies ("data", "sign") and qid.
	 */
	private Object keyboardToken(Call call) {
		Account a = pay.store.byCookies(call.param("data"), call.param("sign"));
		if (a == null || !a.qid.equals(call.param("qid"))) {
			return result("1008", "登录已失效");
		}
		Wallet w = pay.wallet(a);
		String password = Codec.rsaDecrypt(call.param("pwd", ""));
		if (w.payPassword == null) {
			return result("2546", "请先设置手机支付密码");
		}
		if (password == null || !w.payPassword.equals(Codec.md5("360pay360" + password))) {
			call.note("qid " + a.qid + " wrong pay password");
			return result("2545", "支付密码错误，请重新输入");
		}
		String token = Long.toHexString(pay.random.nextLong());
		if ("modifyyaphonepwd".equals(call.param("type"))) {
			w.passwordToken = token;
		}
		call.note("qid " + a.qid + " pay password checked");
		return result("0000", "").put("record", new JSONObject().put("token",
				"mixpay".equals(call.param("type")) ? new JSONObject().put("balancePay", token).toString() : token));
	}

	/**
	 * The pay pages' account API (the phone a player binds to pay): whether the phone is another
	 * account's, an SMS code to it, and the binding with that code, which lets the player set the
	 * mobile pay password once. Its "parad" is encrypted as frameso encrypts it (the key of its
	 * stand-in, stubs/device); a player is known by its Q/T cookies.
	 */
	private Object account(Call call) {
		Map<String, String> params = Codec.query(Codec.decrypt(call.param("parad", ""), "frameso1"), true);
		String method = params.getOrDefault("method", "");
		String phone = params.getOrDefault("account", "");
		call.note(method + " " + phone);
		Account owner = pay.store.account(phone);
		switch (method) {
		case "CommonAccount.checkAccountExist":
			return owner == null ? errno(0, "") : errno(1037, "该手机号已绑定其他帐号");
		case "CommonAccount.sendSmsCode": {
			if (!phone.matches("1[0-9]{10}") || owner != null) {
				return errno(1037, "该手机号已绑定其他帐号");
			}
			String code = String.format("%06d", pay.random.nextInt(1000000));
			pay.store.sendCode(phone, code);
			call.note("SMS code " + code + " sent to " + phone);
			return errno(0, "");
		}
		case "CommonAccount.accountBind": {
			Account a = pay.store.byCookies(call.cookie("Q"), call.cookie("T"));
			if (a == null || !a.qid.equals(params.get("qid"))) {
				return errno(4010207, "登录已失效");
			}
			if (!pay.store.takeCode(phone, params.get("smscode"))) {
				return errno(1351, "短信验证码错误");
			}
			Wallet w = pay.wallet(a);
			w.phone = phone;
			w.passwordToken = "";
			return errno(0, "");
		}
		default:
			return null;
		}
	}

	private static JSONObject errno(int errno, String message) {
		return new JSONObject().put("errno", String.valueOf(errno)).put("errmsg", message);
	}

	private interface MobileAnswer {
		JSONObject answer(Call call, Account a, Wallet w);
	}

	/** the answer for the player of the request's Q/T cookies and qid; another is told its login expired (1008) */
	private Object mobile(Call call, MobileAnswer answer) {
		Account a = pay.store.byCookies(call.cookie("Q"), call.cookie("T"));
		if (a == null || !a.qid.equals(call.param("qid", a.qid))) {
			return result("1008", "登录已失效");
		}
		JSONObject json = answer.answer(call, a, pay.wallet(a));
		call.note("qid " + a.qid + " " + json.getString("result_code"));
		return json;
	}

	/** an SMS code to the phone (logged; Store.lastCode): the bound one, or the one the player binds; its length for the page */
	private JSONObject sendCaptcha(Call call, Account a, Wallet w) {
		String mobile = call.param("mobile", "");
		if (!mobile.matches("1[0-9]{10}") || w.phone != null && !w.phone.equals(mobile)) {
			return result("2101", "手机号码错误");
		}
		String code = String.format("%06d", pay.random.nextInt(1000000));
		pay.store.sendCode(mobile, code);
		call.note("SMS code " + code + " sent to " + mobile);
		return result("0000", "验证码已发送").put("record", new JSONObject().put("captcha_len", code.length()));
	}

	/** the SMS code sent to the phone: the phone is bound, and a token lets the player set the password once */
	private JSONObject verifyCaptcha(Call call, Account a, Wallet w) {
		String mobile = call.param("mobile", "");
		if (!pay.store.takeCode(mobile, call.param("captcha_code"))) {
			return result("2102", "验证码错误");
		}
		w.phone = mobile;
		w.passwordToken = Long.toHexString(pay.random.nextLong());
		return result("0000", "").put("record", new JSONObject().put("token", w.passwordToken));
	}

	/** the mobile pay password (six digits, entered twice), after an SMS code verified (with its token) or a phone bound */
	private JSONObject setPhonePassword(Call call, Account a, Wallet w) {
		String password = call.param("phonepwd", "");
		if (w.passwordToken == null || !w.passwordToken.equals(call.param("token", ""))) {
			return result("2103", "请重新验证手机");
		}
		if (!password.matches("[0-9]{6}") || !password.equals(call.param("re_phonepwd"))) {
			return result("2545", "两次输入的支付密码不一致");
		}
		w.passwordToken = null;
		w.payPassword = Codec.md5("360pay360" + password);
		call.note("mobile pay password set");
		return result("0000", "").put("record", new JSONObject().put("qid", a.qid));
	}

	private interface Answer {
		JSONObject answer(Call call, Order order, Account a, Wallet w) throws Exception;
	}

	static JSONObject result(String code, String message) {
		return new JSONObject().put("result_code", code).put("result_msg", message).put("err_show_type", "1");
	}

	/** the answer for the order of the request's token, once its signature is checked */
	private Object answer(Call call, Answer answer) throws Exception {
		Order order = null;
		for (Order o : pay.orders.values()) {
			order = call.param("token", "").equals(o.token) ? o : order;
		}
		Account a = order == null ? null : pay.store.byQid(order.qid);
		if (a == null) {
			return result("1008", "订单已失效");
		}
		if (!sign(call.params, order.secKey).equals(call.param("sign"))) {
			return result("1002", "签名错误");
		}
		JSONObject json = answer.answer(call, order, a, pay.wallet(a));
		call.note("order " + order.id + " " + json.getString("result_code"));
		return json;
	}

	/** MD5 of the parameters but "sign", sorted, as "k=v&k=v", followed by the key */
	static String sign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sign")) {
				text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return Codec.md5(text + key);
	}

	/** the text the request's parameter holds AES-encrypted under the order's key, null when it can't be read */
	static String decrypt(String base64, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** the order's details for its page: what to pay (yuan), the balance, whether a pay password is set */
	private JSONObject order(Call call, Order order, Account a, Wallet w) {
		Map<String, String> record = new TreeMap<String, String>();
		record.put("product_name", order.product);
		record.put("mer_display_name", "360游戏");
		record.put("rec_amount", String.format("%d.%02d", order.due / 100, order.due % 100));
		record.put("balance", String.valueOf(w.balance));
		record.put("haspaypwd", w.payPassword == null ? "N" : "Y");
		record.put("hasmobilepwd", "N");
		record.put("user_bindphone", a.phone == null ? "" : a.phone);
		record.put("qid", a.qid);
		record.put("checkout_method_avail", "MOBILE_QCOIN");
		record.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		record.put("sign", sign(record, order.secKey));
		return result("0000", "").put("record", new JSONObject(record));
	}

	/** sets the player's pay password: the MD5 of "360pay360" and the password, encrypted; both entries must match */
	private JSONObject setPassword(Call call, Order order, Account a, Wallet w) {
		String first = decrypt(call.param("loginpwd", ""), order.secKey);
		String second = decrypt(call.param("paypwdo", ""), order.secKey);
		String salted = decrypt(call.param("paypwd", ""), order.secKey);
		if (first == null || salted == null || !first.equals(second)) {
			return result("8810", "两次输入的支付密码不一致");
		}
		if (w.payPassword != null) {
			return result("8811", "已设置支付密码");
		}
		w.payPassword = salted;
		call.note("qid " + a.qid + " set its pay password");
		return result("0000", "");
	}

	/** a Qcoin payment with the pay password: a wrong one is refused (8805); the order stays unpaid unless a test paid it */
	private JSONObject payOrder(Call call, Order order, Account a, Wallet w) {
		String salted = call.param("qid_paypwd") != null ? decrypt(call.param("qid_paypwd"), order.secKey)
				: Codec.md5("360pay360" + call.param("yaphonepwd", ""));
		if (w.payPassword == null || !w.payPassword.equals(salted)) {
			return result("8805", "支付密码错误，请重新输入");
		}
		if (!order.paid) {
			return result("8801", "订单未支付");
		}
		return result("0000", "").put("record", new JSONObject().put("mer_trade_code", order.id));
	}
}
