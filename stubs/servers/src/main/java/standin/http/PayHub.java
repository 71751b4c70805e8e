/*
 * Part of the HTTP stand-in (see HttpStandIn, Pay): the FenteNix pay hub (api.example /c/beg, /c/pay,
 * /c/qr) that a WeChat order of the channel IPAY_WEIXIN goes to, named by its trade code (transid).
 * A request is {"data": Base64 of AES("md5#json") under the client's session key, "encryptkey": the
 * protocol version (1 character), the number of the hub's key (5 digits) and that session key
 * RSA-encrypted with the hub's public key}; the answer is {"data": Base64 of AES("md5#json") under
 * the same key}, the json's RetCode and ErrMsg at its top, the rest in its Body. A request under a
 * key number the hub didn't hand out (00000: the client has none stored and used the setting
 * sdk.server.rsa) is answered with the hub's public key and its number, which the client stores
 * before it sends the request again. The hub pays nothing: a query finds the order unpaid (6904)
 * unless a test set it paid.
 */
package standin.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Pay.Order;
import standin.http.Store.Account;

final class PayHub {

	/** the number of the hub's key (the stand-in's own), as the client pads it */
	private static final String KEY_NUMBER = "00001";
	/** the pay type of WeChat, and the channel of a WeChat page that opens the app by a link */
	private static final int WEIXIN = 403;
	private static final int WEIXIN_WAP = 103;

	private interface Answer {
		JSONObject answer(JSONObject body, Order order) throws Exception;
	}

	private final Pay pay;

	PayHub(HttpStandIn standIn, Pay pay) {
		this.pay = pay;
		// the cashier's session names the order by the trade code in the game's CPOrder ("transid=...&appid=...")
		standIn.route("api.example", "/c/beg", call -> answer(call,
				body -> Codec.query(body.optString("CPOrder"), true).getOrDefault("transid", ""), this::begin));
		standIn.route("api.example", "/c/pay", call -> answer(call, body -> body.optString("TransID"), this::order));
		standIn.route("api.example", "/c/qr", call -> answer(call, body -> body.optString("OrderID"), this::query));
	}

	private static byte[] aes(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(data);
	}

	private static JSONObject header(int retCode, String message) {
		return new JSONObject().put("RetCode", retCode).put("ErrMsg", message);
	}

	/**
	 * The request read with the session key it carries, its Body answered for the order it names
	 * (by the trade code or the order id); the answer sealed with the same key.
	 */
	private Object answer(Call call, Function<JSONObject, String> named, Answer answer) throws Exception {
		JSONObject request = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
		String encryptKey = request.optString("encryptkey");
		String sessionKey = encryptKey.length() < 6 ? null : Codec.rsaDecrypt(encryptKey.substring(6));
		String text = null;
		try {
			text = new String(aes(Cipher.DECRYPT_MODE, sessionKey, Base64.getMimeDecoder().decode(request.optString("data"))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			// not under a key of the hub: refused below
		}
		int hash = text == null ? -1 : text.indexOf('#');
		if (hash < 0 || !Codec.md5(text.substring(hash + 1)).equals(text.substring(0, hash))) {
			call.note("refused: not sealed with the hub's key");
			return header(1002, "消息签名验证错误");
		}
		JSONObject reply;
		if (!KEY_NUMBER.equals(encryptKey.substring(1, 6))) {
			call.note("hands out its public key");
			reply = header(0, "").put("Body", new JSONObject().put("PublicKey", Codec.publicKey())
					.put("PublicKeyNum", String.valueOf(Integer.parseInt(KEY_NUMBER))));
		} else {
			JSONObject body = new JSONObject(text.substring(hash + 1)).getJSONObject("Body");
			String id = named.apply(body).replaceFirst("^T", "");
			Order order = id.isEmpty() ? null : pay.orders.get(id);
			reply = order == null || !"MOBILE_WEIXIN".equals(order.channel) ? header(1001, "订单不存在") : answer.answer(body, order);
			call.note("order " + id + " " + reply.getInt("RetCode"));
		}
		String sealed = Codec.md5(reply.toString()) + "#" + reply;
		return new JSONObject().put("data",
				Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, sessionKey, sealed.getBytes(StandardCharsets.UTF_8))));
	}

	/** the cashier's session for the order of the trade code in CPOrder: its player, price and the one pay type, WeChat */
	private JSONObject begin(JSONObject body, Order order) {
		Account a = pay.store.byQid(order.qid);
		JSONObject paytype = new JSONObject().put("PayType", WEIXIN).put("PayTypeDesc", "微信支付").put("Discount", 100)
				.put("Minpayfee", 1).put("Maxpayfee", order.amount);
		return header(0, "").put("Body", new JSONObject()
				.put("AccountInfo", new JSONObject().put("LoginName", a.name).put("AccountID", a.qid).put("ResrcList", new JSONArray()))
				.put("OrderInfo", new JSONObject().put("TransID", "T" + order.id).put("WaresName", order.product)
						.put("Feeinfo", new JSONObject().put("FeeID", order.id).put("FeeName", order.product).put("Price", order.amount))
						.put("PaytypeList", new JSONArray().put(paytype))));
	}

	/** the payment of the order with WeChat at its price: the link that opens WeChat's page for it */
	private JSONObject order(JSONObject body, Order order) {
		if (body.optInt("PayType") != WEIXIN || body.optLong("Price") != order.amount) {
			return header(1003, "订单金额或支付方式错误");
		}
		return header(0, "").put("Body", new JSONObject().put("PayOrderInfo", new JSONObject().put("OrderID", order.id)
				.put("PayChannel", WEIXIN_WAP).put("PayParam", new JSONObject().put("url", "weixin://wap/pay?prepayid=" + order.id).toString())));
	}

	/** the order's result: unpaid (6904) unless a test set it paid */
	private JSONObject query(JSONObject body, Order order) {
		return order.paid ? header(0, "").put("Body", new JSONObject().put("PayOrderInfo", new JSONObject().put("PayResult", 0)))
				: header(6904, "订单未支付");
	}
}
