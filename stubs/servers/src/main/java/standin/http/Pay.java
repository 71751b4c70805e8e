/*
 * Part of the HTTP stand-in (see HttpStandIn): the pay family. Stands in for the billing services
 * of the pay center (mgame.360.cn: balance, coupons, bound bank cards, risk limit, pay password
 * state, the orders of each channel and their results, the trade history); the Qcoin page's service
 * (PayQcoin) and the WeChat pay hub (PayHub).
 * Every order stays unpaid: only a test's own call (setPaid) marks one paid. What each player holds
 * (Qcoin balance, coupons, bound cards) comes from the "pay" section of data.json; what requests
 * tell it (orders, a pay password, cards unbound, coupons exchanged, limits) is kept in memory.
 */
package standin.http;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Store.Account;

public final class Pay {

	private static final String MGAME = "mgame.360.cn";
	/** the pay family of each stand-in (by its store), for the tests' own calls */
	private static final Map<Store, Pay> families = new WeakHashMap<Store, Pay>();

	final Store store;
	final JSONObject data;
	final SecureRandom random = new SecureRandom();
	/** qid -> what the player holds */
	private final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();
	/** order id -> order */
	final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

	/** A player's Qcoin balance (yuan), coupons and bound cards, pay password and small-amount limit. */
	static final class Wallet {
		final long balance;
		final JSONArray coupons;
		final JSONArray cards;
		/** MD5 of "360pay360" + the password, null until one is set */
		volatile String payPassword;
		/** the phone bound to pay (the account's to begin with), and the token a verified SMS code gives */
		volatile String phone;
		volatile String passwordToken;
		volatile long pinAmount;
		volatile int limitSwitch;

		Wallet(JSONObject held, JSONObject limit) {
			balance = held.getLong("balance");
			coupons = new JSONArray(held.getJSONArray("coupons").toString());
			cards = new JSONArray(held.getJSONArray("cards").toString());
			pinAmount = limit.getLong("pin_amount");
			limitSwitch = limit.getInt("limit_switch");
		}
	}

	/** An order: who made it, through which channel, of what amount (fen); unpaid unless a test paid it. */
	static final class Order {
		final String id;
		final String qid;
		final String channel;
		final long amount;
		final String product;
		/** when it was made, in milliseconds as the records page reads it */
		final long created = System.currentTimeMillis();
		volatile boolean paid;
		/** what is left to pay after the coupon */
		volatile long due;
		/** a Qcoin order's token and key */
		volatile String token;
		volatile String secKey;

		Order(String id, String qid, String channel, long amount, String product) {
			this.id = id;
			this.qid = qid;
			this.channel = channel;
			this.amount = amount;
			this.product = product;
			this.due = amount;
		}
	}

	Pay(HttpStandIn standIn) {
		store = standIn.store();
		data = store.data("pay");
		synchronized (families) {
			families.put(store, this);
		}
		standIn.route(MGAME, "/qcoin/query_balance.json", call -> answer(call, (a, w) -> ok().put("balance", w.balance)));
		standIn.route(MGAME, "/coupon/query.json", call -> answer(call, (a, w) -> coupons(call, w)));
		standIn.route(MGAME, "/coupon/total.json", call -> answer(call, (a, w) -> ok().put("using", count(w, "1"))
				.put("future", count(w, "2")).put("history", count(w, "3")).put("ad", "1")));
		standIn.route(MGAME, "/coupon/exchange.json", call -> answer(call, (a, w) -> exchange(call, w)));
		standIn.route(MGAME, "/bankpay/user_query.json", call -> answer(call, (a, w) -> ok().put("cards", w.cards)));
		standIn.route(MGAME, "/bankpay/unbind.json", call -> answer(call, (a, w) -> unbind(call, w)));
		standIn.route(MGAME, "/bankpay/query_card_no.json", call -> answer(call, (a, w) -> cardNumber(call)));
		standIn.route(MGAME, "/qcoin/charge_info.json", call -> answer(call,
				(a, w) -> new JSONObject(data.getJSONObject("charge_info").toString()).put("error_code", 0)));
		// the Qcoin pay page asks for the pay password (or has one set) itself: Qcoin payments always need it
		standIn.route(MGAME, "/pay/query_pay_info.json", call -> answer(call, (a, w) -> ok()
				.put("has_mobilepwd", w.payPassword == null ? 0 : 1).put("has_qcoinpwd", 1)));
		standIn.route(MGAME, "/bankpay/query_limit.json", call -> answer(call, (a, w) -> ok().put("pin_amount", w.pinAmount)
				.put("limit_switch", w.limitSwitch).put("has_mobilepwd", w.payPassword == null ? "0" : "1")
				.put("valid_amounts", data.getJSONArray("valid_amounts"))));
		standIn.route(MGAME, "/bankpay/set_limit.json", call -> answer(call, (a, w) -> {
			w.pinAmount = Long.parseLong(call.param("pin_amount"));
			w.limitSwitch = Integer.parseInt(call.param("limit_switch"));
			return ok();
		}));
		standIn.route(MGAME, "/bankpay/set_security_amount.json", call -> answer(call, (a, w) -> {
			w.pinAmount = Long.parseLong(call.param("security_amount"));
			return ok();
		}));
		standIn.route(MGAME, "/page/history_list_v2", call -> answer(call, (a, w) -> history(call, a)));
		// the orders of each channel, and their results
		standIn.route(MGAME, "/bankpay/order.json", call -> answer(call, (a, w) -> bankOrder(call, a)));
		standIn.route(MGAME, "/bankpay/send_sms.json", call -> answer(call, (a, w) -> sendSms(call)));
		standIn.route(MGAME, "/bankpay/confirmpay.json", call -> answer(call, (a, w) -> confirm(call, a)));
		standIn.route(MGAME, "/cardpay/order.json", call -> answer(call, (a, w) -> cardOrder(call, a)));
		standIn.route(MGAME, "/qcoin/order.json", call -> answer(call, (a, w) -> qcoinOrder(call, a)));
		standIn.route(MGAME, "/pay/query_order.json", call -> answer(call, (a, w) -> queryOrder(call, a)));
		standIn.route(MGAME, "/pay/order_third.json", call -> answer(call, (a, w) -> thirdOrder(call, a)));
		// the WeChat pay page of Heepay: an order of the channel HEEPAY_WEIXIN, by its trade code and order id
		standIn.route("payment.example", "/api/pay2.php", this::heepay);
		new PayQcoin(standIn, this);
		new PayHub(standIn, this);
	}

	private static Pay of(Store store) {
		synchronized (families) {
			return families.get(store);
		}
	}

	/** Marks the player's last order paid: a test's own call, never reached from HTTP. False when it has none. */
	public static boolean setPaid(HttpStandIn standIn, String qid) {
		Pay pay = of(standIn.store());
		Order last = null;
		for (Order o : pay.orders.values()) {
			last = o.qid.equals(qid) && (last == null || o.id.compareTo(last.id) > 0) ? o : last;
		}
		if (last != null) {
			last.paid = true;
		}
		return last != null;
	}

	/**
	 * The player's pay password switches as the SDK's user config carries them (Login), the same as
	 * query_pay_info answers: whether a mobile pay password is set, and that Qcoin payments take one.
	 */
	static JSONObject passwordSwitches(Store store, Account a, JSONObject switches) {
		return switches.put("hasmobilepwd", of(store).wallet(a).payPassword == null ? 0 : 1).put("hasqcoinpwd", 1);
	}

	interface Answer {
		JSONObject answer(Account account, Wallet wallet) throws Exception;
	}

	static JSONObject ok() {
		return new JSONObject().put("error_code", 0).put("error_msg", "");
	}

	static JSONObject error(int code, String message) {
		return new JSONObject().put("error_code", code).put("error_msg", message).put("error", message);
	}

	/**
	 * The answer for the player the request names (its access token, or its Q/T cookies, with its
	 * user_id), encrypted with the request's key where it has one; an unknown player is told its
	 * login expired.
	 */
	private Object answer(Call call, Answer answer) throws Exception {
		Account a = player(call);
		JSONObject json = a == null ? error(4010201, "登录已失效") : answer.answer(a, wallet(a));
		call.note(json.optInt("error_code") == 0 ? "qid " + a.qid : "error " + json.optInt("error_code"));
		return call.key == null ? json : call.encrypted(json);
	}

	Account player(Call call) {
		Account a = store.byToken(call.param("access_token"));
		if (a == null) {
			a = store.byCookies(call.param("qcookie"), call.param("tcookie"));
		}
		String qid = call.param("user_id");
		return a == null || qid != null && !qid.equals(a.qid) ? null : a;
	}

	Wallet wallet(Account a) {
		return wallets.computeIfAbsent(a.qid, qid -> {
			Wallet w = new Wallet(data.getJSONObject("wallet"), data.getJSONObject("risk_limit"));
			w.phone = a.phone;
			return w;
		});
	}

	/** a new unpaid order of the player, noted in the log */
	Order order(Call call, Account a, String channel, long amount) {
		Order order = new Order(String.valueOf(nextOrder.incrementAndGet()), a.qid, channel, amount,
				call.param("product_name", ""));
		orders.put(order.id, order);
		call.note("order " + order.id + " " + channel + " " + amount);
		return order;
	}

	/** the amount (fen) of an order request: a positive whole number, 0 when it isn't */
	static long amount(Call call) {
		String amount = call.param("amount", "");
		return amount.matches("[1-9][0-9]{0,9}") ? Long.parseLong(amount) : 0;
	}

	private static int count(Wallet w, String status) {
		int n = 0;
		for (int i = 0; i < w.coupons.length(); i++) {
			n += status.equals(w.coupons.getJSONObject(i).optString("status")) ? 1 : 0;
		}
		return n;
	}

	/** coupons of a status ("1" usable, "2" not yet valid, "3" used or expired), a page from "start" */
	private static JSONObject coupons(Call call, Wallet w) {
		String status = call.param("status", "1");
		int start = Integer.parseInt(call.param("start", "0"));
		int count = Integer.parseInt(call.param("count", "20"));
		JSONArray page = new JSONArray();
		int n = 0;
		synchronized (w) {
			for (int i = 0; i < w.coupons.length(); i++) {
				JSONObject c = w.coupons.getJSONObject(i);
				if (status.equals(c.optString("status")) && n++ >= start && page.length() < count) {
					page.put(c);
				}
			}
		}
		return ok().put("coupons", page).put("total", n);
	}

	/** a code of data.json's "coupon_codes" turns into a coupon of the player, once */
	private JSONObject exchange(Call call, Wallet w) {
		JSONObject coupon = data.getJSONObject("coupon_codes").optJSONObject(call.param("code", "").toUpperCase());
		synchronized (w) {
			for (int i = 0; coupon != null && i < w.coupons.length(); i++) {
				if (coupon.getString("coupon_id").equals(w.coupons.getJSONObject(i).getString("coupon_id"))) {
					return error(4009801, "该兑换码已使用");
				}
			}
			if (coupon == null) {
				return error(4009802, "兑换码无效");
			}
			w.coupons.put(coupon);
		}
		return ok().put("coupon", coupon).put("msg", "ok");
	}

	private JSONObject unbind(Call call, Wallet w) {
		JSONObject info = new JSONObject(Codec.rsaDecrypt(call.param("quick_info", "")));
		synchronized (w) {
			for (int i = 0; i < w.cards.length(); i++) {
				if (w.cards.getJSONObject(i).getString("card_id").equals(info.optString("bindid"))) {
					w.cards.remove(i);
					return ok();
				}
			}
		}
		return error(600201, "该银行卡未绑定");
	}

	/** what data.json's "card_bins" tells of a card number: its bank, its type, the fields a payment with it needs */
	private JSONObject cardNumber(Call call) {
		String number = new JSONObject(Codec.rsaDecrypt(call.param("quick_info", ""))).optString("card_no");
		JSONArray bins = data.getJSONArray("card_bins");
		for (int i = 0; i < bins.length(); i++) {
			JSONObject bin = bins.getJSONObject(i);
			if (number.matches("[0-9]{16,19}") && number.startsWith(bin.getString("bin"))) {
				JSONObject card = new JSONObject(bin.toString()).put("error_code", 0).put("card_no", number)
						.put("cardlastno", number.substring(number.length() - 4));
				card.remove("bin");
				return card;
			}
		}
		return error(600104, "暂不支持该银行卡");
	}

	/**
	 * A bank card order (a bound card, or a new card's details): it needs the SMS code the stand-in
	 * sends to the card's phone (logged; Store.lastCode), then its confirmation.
	 */
	private JSONObject bankOrder(Call call, Account a) {
		long amount = amount(call);
		if (amount == 0) {
			return error(400, "金额错误");
		}
		Order order = order(call, a, "BANK_QUICKPAY", amount);
		sendCode(call, order);
		return ok().put("order_id", order.id).put("need_verify", 1).put("need_sms", 1).put("sms_sent", 1)
				.put("sms_code_len", 6).put("channel_type", "QUICKPAY").put("interval", 60);
	}

	private void sendCode(Call call, Order order) {
		String code = String.format("%06d", random.nextInt(1000000));
		store.sendCode(order.id, code);
		call.note("SMS code " + code + " for order " + order.id);
	}

	private JSONObject sendSms(Call call) {
		Order order = orders.get(call.param("order_id", ""));
		if (order == null) {
			return error(600110, "订单不存在");
		}
		sendCode(call, order);
		return ok().put("interval", 60).put("error_msg", "验证码已发送");
	}

	/** the confirmation of a bank card order with its SMS code; the order stays unpaid */
	private JSONObject confirm(Call call, Account a) {
		Order order = orders.get(call.param("order_id", ""));
		if (order == null || !order.qid.equals(a.qid)) {
			return error(600110, "订单不存在");
		}
		if (!store.takeCode(order.id, call.param("smscode"))) {
			return error(600115, "短信验证码错误").put("order_id", order.id);
		}
		return ok().put("order_id", order.id);
	}

	/** a prepaid card (JCARD, MOBILE_CARD) order: its number and password, checked for their form */
	private JSONObject cardOrder(Call call, Account a) {
		long amount = amount(call);
		if (amount == 0 || !call.param("card_no", "").matches("[0-9A-Za-z]{10,20}") || !call.param("card_pwd", "").matches("[0-9A-Za-z]{6,20}")) {
			return error(400, "卡号或密码错误");
		}
		return ok().put("order_id", order(call, a, call.param("bank_code", "MOBILE_CARD"), amount).id);
	}

	/** a Qcoin order: the token and key (AES key and IV, 16 characters each) of its pay page's requests */
	private JSONObject qcoinOrder(Call call, Account a) {
		long amount = amount(call);
		if (amount == 0) {
			return error(400, "金额错误");
		}
		Order order = order(call, a, "360bi", amount);
		long coupon = call.param("coupon_amount", "0").matches("[0-9]{1,9}") ? Long.parseLong(call.param("coupon_amount", "0")) : 0;
		order.due = Math.max(0, amount - coupon);
		order.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		order.secKey = String.format("%016x%016x", random.nextLong(), random.nextLong());
		return ok().put("order_id", order.id).put("token", order.token).put("seckey", order.secKey);
	}

	/** an order's result: paid only when a test set it paid */
	private JSONObject queryOrder(Call call, Account a) {
		Order order = orders.get(call.param("order_id", ""));
		if (order == null || !order.qid.equals(a.qid)) {
			return error(600110, "订单不存在");
		}
		return ok().put("pay_status", order.paid ? 0 : 1).put("pay_msg", order.paid ? "已支付" : "订单未支付")
				.put("order_info", new JSONObject().put("amount", order.amount));
	}

	/**
	 * An Alipay (MOBILE_ZFB) or WeChat (MOBILE_WEIXIN) order: what the app's SDK is handed to pay it. A WeChat
	 * order goes to the first channel of data.json's "weixin_channels" whose max_amount it doesn't pass.
	 */
	private JSONObject thirdOrder(Call call, Account a) {
		long amount = amount(call);
		String bank = call.param("bank_code", "");
		if (amount == 0 || !bank.equals("MOBILE_ZFB") && !bank.equals("MOBILE_WEIXIN")) {
			return error(400, "下单参数错误");
		}
		Order order = order(call, a, bank, amount);
		if (bank.equals("MOBILE_ZFB")) {
			return new JSONObject().put("code", "success").put("order_id", order.id).put("paydata",
					String.format("out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%d.%02d\"", order.id,
							order.product, amount / 100, amount % 100));
		}
		JSONArray channels = data.getJSONArray("weixin_channels");
		JSONObject channel = channels.getJSONObject(channels.length() - 1);
		for (int i = channels.length() - 1; i >= 0; i--) {
			channel = amount <= channels.getJSONObject(i).optLong("max_amount", Long.MAX_VALUE) ? channels.getJSONObject(i) : channel;
		}
		return new JSONObject().put("code", "S").put("order_id", order.id).put("paydata", new JSONObject()
				.put("channel_type", channel.getString("channel_type")).put("bank_trade_code", "T" + order.id)
				.put("inner_trade_code", order.id).toString());
	}

	/** Heepay's WeChat page: "validate" tells whether the order is paid, "init_wechat_pay" the link that opens WeChat */
	private JSONObject heepay(Call call) {
		Order order = orders.get(call.param("agent_bill_id", ""));
		if (order == null || !("T" + order.id).equals(call.param("token_id"))) {
			return new JSONObject().put("ret_code", "E101").put("ret_msg", "订单不存在");
		}
		call.note(call.param("method") + " order " + order.id);
		if ("init_wechat_pay".equals(call.param("method"))) {
			return new JSONObject().put("ret_code", "0000").put("ret_msg", "").put("pay_url", "weixin://wxpay/bizpayurl?pr=" + order.id);
		}
		return new JSONObject().put("ret_code", "0000").put("ret_msg", "").put("pay_status", order.paid ? "1" : "0");
	}

	/** the player's orders, newest first, a page at a time */
	private JSONObject history(Call call, Account a) {
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.qid.equals(a.qid) && ("all".equals(call.param("type", "all")) || "succ".equals(call.param("type")) == o.paid)) {
				mine.add(o);
			}
		}
		mine.sort((x, y) -> Long.compare(y.created, x.created) != 0 ? Long.compare(y.created, x.created) : y.id.compareTo(x.id));
		int size = Integer.parseInt(call.param("page_size", "15"));
		int from = (Integer.parseInt(call.param("page", "1")) - 1) * size;
		JSONArray records = new JSONArray();
		for (int i = from; i < Math.min(mine.size(), from + size); i++) {
			Order o = mine.get(i);
			records.put(new JSONObject().put("id", o.id).put("status", o.paid ? "1" : "0").put("status_text", o.paid ? "已支付" : "未支付")
					.put("created_time", String.valueOf(o.created)).put("success_time", "0").put("amount", String.valueOf(o.amount))
					.put("pay_type", o.channel).put("pay_type_name", o.channel).put("product_name", o.product)
					.put("coupon_amount", "0").put("qcoin_amount", "0"));
		}
		return ok().put("total", mine.size()).put("records", records);
	}
}
