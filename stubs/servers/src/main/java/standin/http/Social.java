/*
 * Part of the HTTP stand-in (see HttpStandIn): the social family. Stands in for the game services'
 * social side: the user login that follows an account login (with the user's privacy settings),
 * game friends, friend invites (by qid and by phone, and the invite's SMS text), profiles, recommended
 * players, the players among a phone's contacts, scores and the game's ranks (of friends and of all
 * players), and the Weibo share.
 *
 * The other players, who is whose friend and the players' scores come from the "social" section of
 * data.json. A player there with a qid is someone else; a player with only a name is an account that
 * registers here under that name (its qid is then the account's). What requests tell (a friend, a
 * score, an invite, a setting) is kept in memory and shows in the next answer.
 */
package standin.http;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Store.Account;

final class Social {

	private final Store store;
	private final JSONObject data;
	/** friendships made by requests, as "qid qid" both ways */
	private final Set<String> friends = new HashSet<String>();
	/** scores uploaded: topnid -> qid -> score */
	private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
	/** phones (md5) invited by SMS, per qid */
	private final Map<String, Set<String>> invitedPhones = new HashMap<String, Set<String>>();
	/** privacy settings (name -> "on"/"off"), per qid */
	private final Map<String, Map<String, String>> privacy = new HashMap<String, Map<String, String>>();

	Social(HttpStandIn standIn) {
		store = standIn.store();
		data = store.data("social");
		standIn.route("relation.example", "/11/user/login", this::userLogin);
		standIn.route("relation.api.example", "/11/user/setprivacy", this::setPrivacy);
		standIn.route("relation.social.example", "/11/friend/getapp", this::friendList);
		standIn.route("relation.gamebox.example", "/11/friend/invite", this::invite);
		standIn.route("api.invite-service.example", "/11/friend/invite", this::invite);
		standIn.route("api.invite-service.example", "/11/friend/phoneinvite", this::phoneInvite);
		standIn.route("friends.service.example", "/11/friend/invitemsg", this::inviteMessage);
		standIn.route("api.social.example", "/11/friend/getrecommuser", this::recommend);
		standIn.route("daemon.relation.gamebox.example", "/6/friend/getphoneqids", this::phoneQids);
		standIn.route("api.service.example", "/10/user/getprofile", this::profile);
		standIn.route("relation.api.example", "/11/rank/up", this::uploadScore);
		standIn.route("api.social.example", "/11/rank/getall", call -> rank(call, false));
		standIn.route("api.rankservice.example", "/10/rank/getall", call -> rank(call, false));
		standIn.route("relation.gamebox.example", "/11/rank/getapp", call -> rank(call, true));
		standIn.route("api.rankservice.example", "/10/rank/getapp", call -> rank(call, true));
		standIn.route("relation.gamebox.360.cn", "/11/sinaweibo/gettoken", this::weiboState);
		standIn.route("relation.gamebox.example", "/11/sinaweibo/share", this::weiboShare);
	}

	/** {"errno":0,"errmsg":"","data":data} encrypted with the request's key */
	private static String reply(Call call, Object data) {
		return call.encrypted(new JSONObject().put("errno", 0).put("errmsg", "").put("data", data));
	}

	private static String error(Call call, int errno, String message) {
		call.note(message);
		return call.encrypted(new JSONObject().put("errno", errno).put("errmsg", message));
	}

	/** the account of the request's access token */
	private Account user(Call call) {
		return store.byToken(call.param("access_token"));
	}

	/** the players of data.json (an index loop: in a test the JSON classes are Android's, whose arrays don't iterate) */
	private List<JSONObject> players() {
		List<JSONObject> players = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("players");
		for (int i = 0; i < all.length(); i++) {
			players.add(all.getJSONObject(i));
		}
		return players;
	}

	/** the data.json record of a qid (a player of data.json, or an account registered under a player's name) */
	private JSONObject record(String qid) {
		Account a = store.byQid(qid);
		for (JSONObject p : players()) {
			if (qid.equals(p.optString("qid")) || a != null && a.name.equals(p.optString("name"))) {
				return p;
			}
		}
		return null;
	}

	/** the qid of a data.json player's name: its own, or that of the account of that name; null when none */
	private String qidOf(String name) {
		for (JSONObject p : players()) {
			if (name.equals(p.optString("name")) && p.has("qid")) {
				return p.getString("qid");
			}
		}
		Account a = store.account(name);
		return a == null ? null : a.qid;
	}

	/** the players of data.json and the accounts: every qid the rank may show */
	private synchronized Set<String> everyone() {
		Set<String> all = new HashSet<String>();
		for (JSONObject p : players()) {
			String qid = qidOf(p.getString("name"));
			if (qid != null) {
				all.add(qid);
			}
		}
		for (Map<String, Long> board : scores.values()) {
			all.addAll(board.keySet());
		}
		return all;
	}

	private synchronized Set<String> friendsOf(String qid) {
		Set<String> mine = new HashSet<String>();
		JSONArray pairs = data.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			JSONArray pair = pairs.getJSONArray(i);
			String a = qidOf(pair.getString(0));
			String b = qidOf(pair.getString(1));
			if (qid.equals(a) && b != null) {
				mine.add(b);
			} else if (qid.equals(b) && a != null) {
				mine.add(a);
			}
		}
		for (String pair : friends) {
			if (pair.startsWith(qid + " ")) {
				mine.add(pair.substring(qid.length() + 1));
			}
		}
		return mine;
	}

	/** a player as the lists show one: qid (and id), nick, avatar, the md5 of the phone */
	private JSONObject player(String qid) {
		JSONObject p = record(qid);
		Account a = store.byQid(qid);
		String nick = p != null && p.has("nick") ? p.getString("nick") : a != null ? a.nick : qid;
		String phone = p != null && p.has("phone") ? p.getString("phone") : a != null ? a.phone : null;
		return new JSONObject().put("qid", qid).put("id", qid).put("nick", nick).put("avatar", "")
				.put("phone", phone == null ? "" : Codec.md5(phone));
	}

	/** the user login after an account login: the user, the apps whose privacy settings are on, the Weibo user */
	private Object userLogin(Call call) {
		Account a = call.param("access_token") != null ? user(call) : store.byCookies(call.cookie("Q"), call.cookie("T"));
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		call.note("qid " + a.qid);
		JSONObject lists = new JSONObject();
		// a setting names the apps it is on for by the digest the SDK makes of the app's signature
		// (under Robolectric an app has no signing certificate: the md5 of "")
		String signature = data.getJSONObject("app_signatures").optString(call.param("appid", ""), null);
		synchronized (this) {
			Map<String, String> mine = privacy.get(a.qid);
			for (String name : new String[] { "sdkaccesscontact", "sdkinvitefriendname" }) {
				boolean on = mine != null && "on".equals(mine.get(name)) && signature != null;
				lists.put(name, on ? new JSONArray().put(signature) : new JSONArray());
			}
		}
		JSONObject p = record(a.qid);
		JSONObject weiboUser = new JSONObject().put("name", p == null ? "" : p.optString("weibo", ""));
		return reply(call, player(a.qid).put("phone", a.phone == null ? "" : a.phone).put("privacy", lists)
				.put("accessinfo", new JSONObject().put("user_me", weiboUser)));
	}

	private Object setPrivacy(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		Map<String, String> settings = new HashMap<String, String>();
		for (String name : new String[] { "sdkaccesscontact", "sdkinvitefriendname" }) {
			if (call.param(name) != null) {
				settings.put(name, call.param(name));
			}
		}
		synchronized (this) {
			privacy.computeIfAbsent(a.qid, q -> new HashMap<String, String>()).putAll(settings);
		}
		call.note("qid " + a.qid + " " + settings);
		return reply(call, new JSONObject().put("status", 1));
	}

	private Object friendList(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		JSONArray list = new JSONArray();
		for (String qid : page(new ArrayList<String>(friendsOf(a.qid)), call)) {
			list.put(player(qid));
		}
		call.note("qid " + a.qid + ": " + list.length() + " friends");
		return reply(call, new JSONObject().put("refresh", 1).put("lasttime", String.valueOf(System.currentTimeMillis()))
				.put("friendlist", list));
	}

	/** the page of "start" and "count" (all without them) */
	private static <T> List<T> page(List<T> all, Call call) {
		int start = Math.min(all.size(), Integer.parseInt(call.param("start", "0")));
		int count = Integer.parseInt(call.param("count", String.valueOf(all.size())));
		return all.subList(start, Math.min(all.size(), start + count));
	}

	/** an invite by qid: the two become friends (status 1; 4 when they are already) */
	private Object invite(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		String uid = call.param("uid", "");
		if (uid.equals(a.qid) || !everyone().contains(uid)) {
			return error(call, 4002, "no such player");
		}
		synchronized (this) {
			if (friendsOf(a.qid).contains(uid)) {
				return reply(call, new JSONObject().put("status", 4).put("msg", "already friends"));
			}
			friends.add(a.qid + " " + uid);
			friends.add(uid + " " + a.qid);
		}
		call.note("qid " + a.qid + " and " + uid + " are friends");
		return reply(call, new JSONObject().put("status", 1).put("sendsms", 0));
	}

	/** an invite of a phone (md5): kept; the first invite of a phone asks the inviter to send the SMS */
	private Object phoneInvite(Call call) {
		Account a = user(call);
		String phone = call.param("phone", "");
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		if (!phone.matches("[0-9a-f]{32}")) {
			return error(call, 4002, "no phone");
		}
		boolean first;
		synchronized (this) {
			first = invitedPhones.computeIfAbsent(a.qid, q -> new HashSet<String>()).add(phone);
		}
		call.note("qid " + a.qid + " invited " + phone + (first ? "" : " again"));
		return reply(call, new JSONObject().put("status", 1).put("sendsms", first ? 1 : 0));
	}

	/** the invite SMS's text, and the inviter's friends who play */
	private Object inviteMessage(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		JSONArray users = new JSONArray();
		for (String qid : friendsOf(a.qid)) {
			users.put(new JSONObject().put("nick", player(qid).getString("nick")));
		}
		JSONObject invite = data.getJSONObject("invite");
		return reply(call, new JSONObject().put("content", invite.getString("content"))
				.put("downurl", invite.getString("downurl")).put("users", users));
	}

	/**
	 * The players among the phones of a contacts list ("tlist", md5s), sent as the signed query in
	 * the form field "signid": each with its qid.
	 */
	private Object phoneQids(Call call) {
		Map<String, String> signed = Codec.query(call.param("signid"), true);
		String key = Codec.rsaDecrypt(signed.get("skey"));
		Map<String, String> params = Codec.query(Codec.decrypt(signed.get("data"), key), false);
		Account a = store.byToken(params.get("access_token"));
		if (a == null) {
			return Codec.encrypt(new JSONObject().put("errno", 4001).put("errmsg", "login expired").toString(), key);
		}
		JSONArray phones = new JSONArray(params.get("tlist"));
		JSONArray known = new JSONArray();
		for (String qid : everyone()) {
			String phone = player(qid).getString("phone");
			for (int i = 0; i < phones.length(); i++) {
				if (!qid.equals(a.qid) && phone.equals(phones.getString(i))) {
					known.put(new JSONObject().put("qid", qid).put("phone", phone));
				}
			}
		}
		call.note("qid " + a.qid + ": " + known.length() + " of " + phones.length() + " phones play");
		return Codec.encrypt(new JSONObject().put("errno", 0).put("errmsg", "").put("data", known).toString(), key);
	}

	/** players who are not the user's friends yet */
	private Object recommend(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		Set<String> mine = friendsOf(a.qid);
		JSONArray users = new JSONArray();
		for (String qid : everyone()) {
			if (!qid.equals(a.qid) && !mine.contains(qid)) {
				users.put(player(qid));
			}
		}
		return reply(call, new JSONObject().put("recommusers", users));
	}

	private Object profile(Call call) {
		String uid = call.param("uid", "");
		JSONObject p = everyone().contains(uid) ? record(uid) : null;
		if (p == null) {
			return error(call, 4002, "no such player");
		}
		JSONObject profile = player(uid);
		for (String key : new String[] { "gender", "area", "age", "constellation", "signature" }) {
			profile.put(key, p.optString(key, ""));
		}
		return reply(call, profile.put("recentgames", new JSONArray()));
	}

	/** the user's score on the board "topnid": the one the ranks show from now on */
	private Object uploadScore(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		long score;
		try {
			score = Long.parseLong(call.param("score", ""));
		} catch (NumberFormatException e) {
			return error(call, 400, "bad score");
		}
		String board = call.param("topnid", "");
		synchronized (this) {
			scores.computeIfAbsent(board, b -> new HashMap<String, Long>()).put(a.qid, score);
		}
		call.note("qid " + a.qid + " scored " + score + " on " + board);
		return reply(call, new JSONObject().put("score", score));
	}

	private synchronized Long score(String board, String qid) {
		Map<String, Long> uploaded = scores.get(board);
		if (uploaded != null && uploaded.containsKey(qid)) {
			return uploaded.get(qid);
		}
		JSONObject p = record(qid);
		JSONObject own = p == null ? null : p.optJSONObject("scores");
		return own == null || !own.has(board) ? null : own.getLong(board);
	}

	/**
	 * A page of the board "topnid" (of the user and friends, or of everyone), highest first
	 * ("orderby" asc: lowest first); "self" is the user's score and place (from 0; score "0": not on
	 * the board); "status" tells a player the user has invited, a friend (1). The friends' board counts down to its weekly reset.
	 */
	private Object rank(Call call, boolean friendsOnly) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		String board = call.param("topnid", "");
		Set<String> mine = friendsOf(a.qid);
		Set<String> who = friendsOnly ? new HashSet<String>(mine) : everyone();
		who.add(a.qid);
		List<String> ranked = new ArrayList<String>();
		for (String qid : who) {
			if (score(board, qid) != null) {
				ranked.add(qid);
			}
		}
		Comparator<String> order = Comparator.comparing(qid -> score(board, qid));
		ranked.sort("asc".equals(call.param("orderby")) ? order : order.reversed());
		JSONArray all = new JSONArray();
		for (String qid : page(ranked, call)) {
			all.put(player(qid).put("score", String.valueOf(score(board, qid))).put("status", mine.contains(qid) ? "1" : "0"));
		}
		int place = ranked.indexOf(a.qid);
		JSONObject self = player(a.qid).put("score", place < 0 ? "0" : String.valueOf(score(board, a.qid)))
				.put("rank", place < 0 ? "" : String.valueOf(place));
		JSONObject answer = new JSONObject().put("self", self).put("all", all);
		if (friendsOnly) {
			LocalDateTime now = LocalDateTime.now();
			Duration left = Duration.between(now, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay());
			answer.put("countdown", left.toDays() + "天" + left.toHours() % 24 + "小时" + left.toMinutes() % 60 + "分钟");
		}
		call.note("qid " + a.qid + " at " + place + " of " + ranked.size() + " on " + board);
		return reply(call, answer);
	}

	/** a player with a Weibo user in data.json is bound (status 1); others get the bind page (status -11) */
	private Object weiboState(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		if (weiboBound(a.qid)) {
			return reply(call, new JSONObject().put("status", 1));
		}
		return reply(call, new JSONObject().put("status", -11).put("bindurl", data.getString("weibo_bind")));
	}

	private boolean weiboBound(String qid) {
		JSONObject p = record(qid);
		return p != null && p.has("weibo");
	}

	private Object weiboShare(Call call) {
		Account a = user(call);
		if (a == null) {
			return error(call, 4001, "login expired");
		}
		if (!weiboBound(a.qid)) {
			return reply(call, new JSONObject().put("status", "-11"));
		}
		call.note("qid " + a.qid + " posted: " + call.param("content", ""));
		return reply(call, new JSONObject().put("status", "1"));
	}
}
