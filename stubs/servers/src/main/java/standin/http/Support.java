/*
 * Part of the HTTP stand-in (see HttpStandIn): the support family. Stands in for the SDK's support
 * services and the floating helper's: bulletins, the quit dialog's config and forum (and its page), the
 * anti-addiction query, system messages and their read marks, the share config, the player's gifts,
 * the gold store (its goods page, the player's gold, exchanges, delivery address, exchange log and an exchange's page, gift
 * details, gold tasks and their rewards, the award polling), the float switch, the float guide, the personal center
 * (menu entries and ads), and the pictures these name. What a real server holds by itself comes from the "support" section
 * of data.json; what players do (read marks, exchanges, addresses, rewards claimed) is kept here per player.
 */
package standin.http;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Store.Account;

final class Support {

	/** What a player did here. */
	private static final class Player {
		int gold;
		final Set<String> read = ConcurrentHashMap.newKeySet();
		final Set<String> popped = ConcurrentHashMap.newKeySet();
		/** the tasks whose reward was claimed, as "taskid day" */
		final Set<String> claimed = ConcurrentHashMap.newKeySet();
		/** exchanges, newest last: {id, giftid, code, status, name, phone, address} */
		final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
		String name = "", phone = "", address = "";
	}

	private final Store store;
	private final JSONObject data;
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();

	Support(HttpStandIn standIn) {
		store = standIn.store();
		data = store.data("support");
		standIn.route("api.provider.example", "/10/popup/activity", this::bulletin);
		standIn.route("api.provider.example", "/10/user/profile", this::profile);
		standIn.route("api.gamebox.360.cn", "/10/user/profile", this::profile);
		standIn.route("popup-api.example", "/9/popup/onexit", call -> reply(call, data.getJSONObject("quit")));
		standIn.route("game-service.example", "/user/check_authentication.json", this::antiAddiction);
		standIn.route("gamecenter.example", "/mobile/forum.json", call -> new JSONObject().put("forum_url", data.getString("forum")));
		URI forum = URI.create(data.getString("forum"));
		standIn.route(forum.getHost(), forum.getPath(), this::forum);
		standIn.route("messages.example", "/msg/get_latest.json", this::latestMessages);
		standIn.route("messages.example", "/msg/get_list.json", this::messages);
		standIn.route("messages.example", "/msg/mark.json", this::markRead);
		standIn.route("api.gamebox.example", "/10/share/channel", call -> reply(call, data.getJSONObject("share").getJSONObject("channel")));
		standIn.route("api.gamebox.example", "/10/share/info", call -> reply(call,
				new JSONObject().put("urllist", data.getJSONObject("share").getJSONArray("urllist"))));
		standIn.route("api.gamebox.example", "/10/user/gift", this::gifts);
		standIn.route("api.store-service.example", "/10/ucenter/store", this::storePage);
		standIn.route("api.gamebox.360.cn", "/10/ucenter/tradegift", this::exchange);
		standIn.route("api.store.example", "/10/ucenter/addressinfo", this::address);
		standIn.route("service.example", "/10/ucenter/mygift", this::exchangeLog);
		standIn.route("api.store-service.example", "/10/ucenter/order", this::orderPage);
		standIn.route("api.store-service.example", "/10/ucenter/giftdetail", this::giftDetail);
		standIn.route("api.gamebox.example", "/10/ucenter/task", this::tasks);
		standIn.route("api.gamebox.example", "/10/ucenter/event", this::claim);
		standIn.route("profile.sj.example", "/task/notifytime", call -> answer(data.getJSONObject("polling").getJSONObject("interval")));
		standIn.route("profile.sj.example", "/task/awardnotify", this::awards);
		standIn.route("gc.service.example", "/xgamebox/isFloatOpen",
				call -> answer(new JSONObject().put("result", data.getJSONObject("float").getInt("open"))));
		standIn.route("api.service.example", "/10/popup/guide", this::guide);
		standIn.route("api.service.example", "/10/user/profileex", this::personal);
		for (Iterator<String> urls = data.getJSONObject("pictures").keys(); urls.hasNext();) {
			String url = urls.next();
			URI uri = URI.create(url);
			standIn.route(uri.getHost(), uri.getPath(), call -> picture(data.getJSONObject("pictures").getString(url)));
		}
	}

	/** {"errno":0,"errmsg":"","data":data} encrypted with the request's key */
	private static String reply(Call call, Object data) {
		return call.encrypted(answer(data));
	}

	private static JSONObject answer(Object data) {
		return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
	}

	/** the signed requests' answer for an unknown access token */
	private static String relogin(Call call) {
		call.note("not logged in");
		return call.encrypted(new JSONObject().put("errno", 4001).put("errmsg", "login expired"));
	}

	private Player player(Account a) {
		return players.computeIfAbsent(a.qid, qid -> {
			Player p = new Player();
			p.gold = data.getJSONObject("store").getInt("gold");
			return p;
		});
	}

	/** the account of the request's access token, or of its user id (a qid) */
	private Account account(Call call) {
		Account a = store.byToken(call.param("access_token"));
		return a != null ? a : store.byQid(call.param("user_id", ""));
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** the game's bulletin; the players' one (qids) for a request of a logged-in player */
	private Object bulletin(Call call) {
		boolean player = store.byCookies(call.cookie("Q"), call.cookie("T")) != null;
		JSONObject activity = data.getJSONObject("bulletin").optJSONObject(player ? "player" : "game");
		return reply(call, activity == null ? new JSONObject()
				: new JSONObject().put("activity", new JSONObject(activity.toString()).put("qids", player)));
	}

	/** the player's name, picture and gold, and the words of the bulletin page's bar */
	private Object profile(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		JSONObject user = new JSONObject().put("qid", a.qid).put("nick", a.nick).put("avatar", data.getString("avatar"))
				.put("gold", String.valueOf(player(a).gold)).put("word_score", "Gold: " + player(a).gold)
				.put("word_invite", data.getString("invite_word"));
		return reply(call, new JSONObject().put("user", user));
	}

	/** the forum's page, greeting the player of the cookies */
	private Object forum(Call call) {
		Account a = store.byCookies(call.cookie("Q"), call.cookie("T"));
		call.replyHeader("Content-Type", "text/html; charset=utf-8");
		return "<html><head><title>Forum</title></head><body><h1>Forum</h1><p>" + (a == null ? "Guest" : a.nick) + "</p></body></html>";
	}

	/** the player's anti-addiction state from the real name registered: 0 none, 1 under 18, 2 adult */
	private Object antiAddiction(Call call) {
		Account a = store.byToken(call.param("access_token"));
		if (a == null || !a.qid.equals(call.param("qids"))) {
			return new JSONObject().put("errno", 4010207).put("errmsg", "login expired");
		}
		String id = a.idNumber == null ? "" : a.idNumber;
		int status = id.length() != 18 ? 0 : LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-"
				+ id.substring(12, 14)).plusYears(18).isAfter(LocalDate.now()) ? 1 : 2;
		return new JSONObject().put("errno", 0).put("data", new JSONArray().put(new JSONObject().put("qid", a.qid).put("status", status)));
	}

	/** the system messages, each marked read or not for the player */
	private JSONArray messageList(Player p) {
		JSONArray list = new JSONArray(data.getJSONArray("messages").toString());
		for (int i = 0; i < list.length(); i++) {
			list.getJSONObject(i).put("read", p.read.contains(list.getJSONObject(i).getString("id")) ? 1 : 0);
		}
		return list;
	}

	/** the messages not yet popped up for the player, and the versions of what its dots stand for */
	private Object latestMessages(Call call) {
		Account a = account(call);
		if (a == null) {
			return new JSONObject().put("error_code", 4010201).put("error", "login expired");
		}
		Player p = player(a);
		JSONArray latest = new JSONArray();
		JSONArray messages = messageList(p);
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			if (message.getInt("read") == 0 && p.popped.add(message.getString("id"))) {
				latest.put(message);
			}
		}
		call.note(latest.length() + " new messages for qid " + a.qid);
		return new JSONObject().put("error_code", 0).put("msgs", latest)
				.put("app_conf", new JSONObject().put("welfare", String.valueOf(data.getJSONObject("personal").getJSONArray("benefit").length()))
						.put("gift", String.valueOf(p.orders.size())));
	}

	/** ten messages after last_id ("0": from the newest) */
	private Object messages(Call call) {
		Account a = account(call);
		if (a == null) {
			return new JSONObject().put("error_code", 4010201).put("error", "login expired");
		}
		JSONArray all = messageList(player(a));
		JSONArray page = new JSONArray();
		boolean after = "0".equals(call.param("last_id", "0"));
		int i = 0;
		for (; i < all.length() && page.length() < 10; i++) {
			if (after) {
				page.put(all.get(i));
			}
			after |= all.getJSONObject(i).getString("id").equals(call.param("last_id"));
		}
		return new JSONObject().put("error_code", 0).put("msgs", page).put("more", i < all.length() ? 1 : 0);
	}

	private Object markRead(Call call) {
		Account a = account(call);
		if (a == null) {
			return new JSONObject().put("error_code", 4010201).put("error", "login expired");
		}
		for (String id : call.param("msg_ids", "").split(",")) {
			if (!id.isEmpty()) {
				player(a).read.add(id);
			}
		}
		call.note("qid " + a.qid + " read " + call.param("msg_ids"));
		return new JSONObject().put("error_code", 0);
	}

	/** the player's gifts: the game's gifts for every player, then the codes the player exchanged for */
	private Object gifts(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		JSONArray all = new JSONArray();
		JSONArray gifts = data.getJSONArray("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject gift = new JSONObject(gifts.getJSONObject(i).toString());
			all.put(gift.put("code", gift.getString("code") + "-" + a.qid));
		}
		for (JSONObject order : player(a).orders) {
			JSONObject goods = find(data.getJSONObject("store").getJSONArray("goods"), "giftid", order.getString("giftid"));
			if (!order.getString("code").isEmpty()) {
				all.put(new JSONObject().put("giftid", order.getString("id")).put("name", goods.getString("name"))
						.put("desc", goods.getString("intro")).put("title", data.getJSONObject("store").getString("code_label"))
						.put("code", order.getString("code")));
			}
		}
		int start = Integer.parseInt(call.param("start", "0"));
		int end = Math.min(all.length(), start + Integer.parseInt(call.param("count", "10")));
		JSONArray list = new JSONArray();
		for (int i = start; i < end; i++) {
			list.put(all.get(i));
		}
		return reply(call, new JSONObject().put("list", list).put("hasmore", end < all.length())
				.put("usage", data.getJSONObject("store").getString("usage")));
	}

	/**
	 * the gold store's page: the goods, each exchanged or shown ("Exchange NAME", "NAME details") through the
	 * page's interface "GoldStoreWebView", which also refreshes the gold ("Refresh gold")
	 */
	private Object storePage(Call call) {
		StringBuilder html = new StringBuilder("<html><head><title>Gold store</title></head><body>");
		JSONArray all = data.getJSONObject("store").getJSONArray("goods");
		for (int i = 0; i < all.length(); i++) {
			JSONObject goods = all.getJSONObject(i);
			JSONObject gift = new JSONObject().put("giftid", goods.getString("giftid")).put("name", goods.getString("name"))
					.put("type", goods.getString("type")).put("icon", goods.getString("icon"));
			html.append("<p>").append(goods.getString("name")).append(" - ").append(goods.getInt("cost"))
					.append(" <button onclick='GoldStoreWebView.exchangeGift(").append(JSONObject.quote(gift.toString()))
					.append(")'>Exchange ").append(goods.getString("name")).append("</button>")
					.append(" <button onclick='GoldStoreWebView.openGiftDetail(").append(JSONObject.quote(gift.toString()))
					.append(")'>").append(goods.getString("name")).append(" details</button></p>");
		}
		call.replyHeader("Content-Type", "text/html; charset=utf-8");
		return html.append("<button onclick='GoldStoreWebView.refreshGold()'>Refresh gold</button></body></html>").toString();
	}

	/**
	 * An exchange of goods for gold, sent as the signed query in the form field "signid" (its address,
	 * name and phone URL-encoded): errno 3 when the gold is short, else the order with its code.
	 */
	private Object exchange(Call call) throws Exception {
		Map<String, String> signed = Codec.query(call.param("signid"), true);
		String key = Codec.rsaDecrypt(signed.get("skey"));
		Map<String, String> params = Codec.query(Codec.decrypt(signed.get("data"), key), false);
		Account a = store.byToken(params.get("access_token"));
		if (a == null) {
			return Codec.encrypt(new JSONObject().put("errno", 4001).put("errmsg", "login expired").toString(), key);
		}
		Player p = player(a);
		JSONObject goods = find(data.getJSONObject("store").getJSONArray("goods"), "giftid", params.get("giftid"));
		JSONObject result;
		synchronized (p) {
			if (goods == null) {
				result = new JSONObject().put("errno", 1).put("errmsg", "no such goods");
			} else if (goods.getInt("cost") > p.gold) {
				result = new JSONObject().put("errno", 3).put("errmsg", "not enough gold");
			} else {
				p.gold -= goods.getInt("cost");
				String id = a.qid + "-" + (p.orders.size() + 1);
				String code = "code".equals(goods.getString("type")) ? goods.getString("code") + "-" + id : "";
				if ("real".equals(goods.getString("type"))) {
					p.address = URLDecoder.decode(params.getOrDefault("address", ""), "UTF-8");
					p.name = URLDecoder.decode(params.getOrDefault("name", ""), "UTF-8");
					p.phone = URLDecoder.decode(params.getOrDefault("phone", ""), "UTF-8");
				}
				p.orders.add(new JSONObject().put("id", id).put("giftid", goods.getString("giftid")).put("code", code)
						.put("status", "real".equals(goods.getString("type")) ? "1" : "2").put("name", p.name)
						.put("phone", p.phone).put("address", p.address));
				result = new JSONObject().put("errno", 0).put("errmsg", "").put("code", code);
				call.note("qid " + a.qid + " exchanged " + goods.getString("giftid") + ", gold left " + p.gold);
			}
		}
		return Codec.encrypt(answer(new JSONObject().put("result", result)).toString(), key);
	}

	/** the delivery address of the player's last exchange of a real item */
	private Object address(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		Player p = player(a);
		return reply(call, new JSONObject().put("address", p.address).put("name", p.name).put("phone", p.phone));
	}

	/** the player's exchanges, newest first */
	private Object exchangeLog(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		List<JSONObject> orders = player(a).orders;
		int start = Integer.parseInt(call.param("start", "0"));
		int end = Math.min(orders.size(), start + Integer.parseInt(call.param("count", "10")));
		JSONArray list = new JSONArray();
		for (int i = orders.size() - 1 - start; i >= orders.size() - end; i--) {
			JSONObject goods = find(data.getJSONObject("store").getJSONArray("goods"), "giftid", orders.get(i).getString("giftid"));
			list.put(new JSONObject().put("name", goods.getString("name")).put("icon", goods.getString("icon"))
					.put("url", "http://api.store-service.example/10/ucenter/order?id=" + orders.get(i).getString("id")));
		}
		return reply(call, new JSONObject().put("list", list).put("hasmore", end < orders.size() ? 1 : 0));
	}

	/** an exchange's page (the exchange log's link, by the order id "qid-n"): its goods and code */
	private Object orderPage(Call call) {
		String id = call.param("id", "");
		Player p = players.get(id.substring(0, Math.max(0, id.lastIndexOf('-'))));
		for (JSONObject order : p == null ? new JSONObject[0] : p.orders.toArray(new JSONObject[0])) {
			if (order.getString("id").equals(id)) {
				JSONObject goods = find(data.getJSONObject("store").getJSONArray("goods"), "giftid", order.getString("giftid"));
				return Pages.html(call, goods.getString("name"), order.getString("code").isEmpty() ? goods.getString("howtouse") : order.getString("code"));
			}
		}
		return null;
	}

	/** goods (by giftid), or an exchange of the player (by its order id) with its goods */
	private Object giftDetail(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		JSONObject order = null;
		for (JSONObject o : player(a).orders) {
			order = o.getString("id").equals(call.param("giftid")) ? o : order;
		}
		JSONArray goods = data.getJSONObject("store").getJSONArray("goods");
		JSONObject gift = find(goods, "giftid", order == null ? call.param("giftid", "") : order.getString("giftid"));
		if (gift == null) {
			return call.encrypted(new JSONObject().put("errno", 1).put("errmsg", "no such gift"));
		}
		gift = new JSONObject(gift.toString()).put("cost", String.valueOf(gift.getInt("cost")));
		return reply(call, new JSONObject().put("gift", gift).put("order", order == null ? new JSONObject() : order));
	}

	/** the gold tasks */
	private Object tasks(Call call) {
		return account(call) == null ? relogin(call) : reply(call, new JSONObject(data.getJSONObject("tasks").toString()).put("award", ""));
	}

	/** a play-time task's reward, claimed once a day: its gold paid to the player */
	private Object claim(Call call) {
		Account a = account(call);
		if (a == null) {
			return relogin(call);
		}
		JSONObject tasks = data.getJSONObject("tasks");
		String id = call.param("taskid", "");
		JSONObject task = find(tasks.getJSONArray("dailytask"), "id", id);
		task = task != null ? task : find(tasks.getJSONArray("gametask"), "id", id);
		Player p = player(a);
		if (task == null || !task.has("gold") || !p.claimed.add(id + " " + LocalDate.now())) {
			return call.encrypted(new JSONObject().put("errno", 1).put("errmsg", "nothing to claim"));
		}
		synchronized (p) {
			p.gold += task.getInt("gold");
		}
		call.note("qid " + a.qid + " claimed " + id + ", gold " + p.gold);
		return reply(call, new JSONObject().put("award", task.getString("award")));
	}

	/** the award notices for the player of the cookies, each told once */
	private Object awards(Call call) {
		Account a = store.byCookies(call.cookie("Q"), call.cookie("T"));
		if (a == null) {
			return new JSONObject().put("errno", 4001).put("errmsg", "login expired");
		}
		JSONArray notices = new JSONArray();
		JSONArray awards = data.getJSONObject("polling").getJSONArray("awards");
		for (int i = 0; i < awards.length(); i++) {
			if (player(a).popped.add("award:" + awards.getString(i))) {
				notices.put(awards.getString(i));
			}
		}
		return answer(notices);
	}

	/** the float window guide, for a logged-in player whose phone's brand (the model's first part) needs one; else none */
	private Object guide(Call call) {
		Account a = store.byToken(call.param("access_token"));
		if (a == null || !a.qid.equals(call.param("qid"))) {
			return new JSONObject().put("errno", 4001).put("errmsg", "login expired");
		}
		JSONObject guide = data.getJSONObject("float").getJSONObject("guide");
		String brand = call.param("model", "").split("_")[0];
		for (int i = 0; i < guide.getJSONArray("brands").length(); i++) {
			if (guide.getJSONArray("brands").getString(i).equalsIgnoreCase(brand)) {
				return answer(guide);
			}
		}
		return new JSONObject().put("errno", 0).put("errmsg", "");
	}

	/** the personal center: the player (none when not logged in), its menu entries and the ads */
	private Object personal(Call call) {
		Account a = store.byToken(call.param("access_token"));
		JSONObject personal = new JSONObject(data.getJSONObject("personal").toString());
		if (a != null && a.qid.equals(call.param("qid"))) {
			personal.put("user", new JSONObject().put("qid", a.qid).put("nick", a.nick).put("avatar", data.getString("avatar"))
					.put("avatar_large", data.getString("avatar")).put("mobile", a.phone == null ? "" : a.phone));
		}
		return answer(personal);
	}

	/** a picture: "#rrggbb WxH" drawn as one rectangle of that colour */
	private static byte[] picture(String spec) throws Exception {
		String[] size = spec.substring(8).split("x");
		BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, Integer.parseInt(spec.substring(1, 7), 16));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
