/*
 * Stand-in for the chat's HTTP services, over the chat stand-in's store: the chat UI's room API
 * (001_com's RoomManager through HttpClient2), the chat clients' file uploads and downloads, 002_com's
 * commands (HttpRequestQueue: rooms, users, reports, customer service, history, offline messages,
 * keywords, groups) and both parts' registration portal. The HTTP stand-in's ChatHttp family routes
 * the requests here.
 */
package standin.chat;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Call;
import standin.http.Store;

public final class ChatServices {
	/** Page size of 002_com's room list and group lists. */
	private static final int PAGE = 16;
	private final Store accounts;

	/** accounts: the HTTP stand-in's, whose access tokens the chat UI logs in with. */
	public ChatServices(Store accounts) {
		this.accounts = accounts;
	}

	private static ChatStore store() {
		return ChatStore.get();
	}

	// --- the chat UI's room API: JSON in, JSON out, the session token in the TOKEN header ---

	/** The chat UI's login: the game's access token gives its user, who gets a session token. */
	public Object login(Call call) {
		JSONObject in = json(call);
		Store.Account a = accounts.byToken(in.optString("access_token"));
		if (a == null) return status(401);
		ChatStore s = store();
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (s) {
			ChatStore.User u = s.users.get(a.qid);
			if (u == null) s.users.put(a.qid, u = new ChatStore.User(a.qid, "", s.nextId()));
			u.nickname = a.nick;
			s.tokens.put(token, a.qid);
		}
		call.note("qid " + a.qid);
		return status(200).put("token", token).put("entity", new JSONObject().put("userId", a.qid).put("nickname", a.nick)
				.put("avatar", s.user(a.qid).avatar));
	}

	/** The user of the session token, or null (then the answer is 401). */
	private static String tokenUser(Call call) {
		ChatStore s = store();
		synchronized (s) {
			return s.tokens.get(String.valueOf(call.header("TOKEN")));
		}
	}

	/** Rooms of a type (1 the world room, 2 official ones, 0 players' ones), from index, count many. */
	public Object getRooms(Call call) {
		if (tokenUser(call) == null) return status(401);
		JSONObject in = json(call);
		int type = in.optInt("type");
		JSONArray rooms = new JSONArray();
		ChatStore s = store();
		synchronized (s) {
			int skip = in.optInt("index"), count = in.optInt("count", Integer.MAX_VALUE);
			for (ChatStore.Room r : s.rooms.values()) {
				if (r.type == type && skip-- <= 0 && rooms.length() < count) rooms.put(room(r));
			}
		}
		return status(200).put("entities", rooms);
	}

	private static JSONObject room(ChatStore.Room r) {
		return new JSONObject().put("roomId", r.id).put("roomName", r.name).put("qid", r.owner == null ? "" : r.owner);
	}

	/** The room a player made, if any. */
	public Object getUserRoom(Call call) {
		String user = tokenUser(call);
		if (user == null) return status(401);
		ChatStore.Room r = ownRoom(json(call).optString("qid"));
		return r == null ? status(200) : status(200).put("entity", room(r));
	}

	private static ChatStore.Room ownRoom(String qid) {
		ChatStore s = store();
		synchronized (s) {
			for (ChatStore.Room r : s.rooms.values()) {
				if (r.type == 0 && qid.equals(r.owner)) return r;
			}
			return null;
		}
	}

	/** A player makes a room of its own; one who has one gets it back with 2003. */
	public Object createRoom(Call call) {
		String user = tokenUser(call);
		if (user == null) return status(401);
		JSONObject in = json(call).getJSONObject("room");
		if (!user.equals(in.optString("qid"))) return status(403);
		ChatStore.Room r = ownRoom(user);
		if (r != null) return status(2003).put("entity", room(r));
		ChatStore s = store();
		synchronized (s) {
			r = new ChatStore.Room(s.nextId(), in.getString("roomName"));
			r.type = 0;
			r.owner = user;
			s.rooms.put(r.id, r);
		}
		ChatStore.log("room " + r.id + " created by " + user);
		call.note("room " + r.id);
		return status(200).put("entity", room(r));
	}

	/** A player deletes its room; 2002 when it has none. */
	public Object delRoom(Call call) {
		String user = tokenUser(call);
		if (user == null) return status(401);
		ChatStore.Room r = ownRoom(user);
		if (r == null) return status(2002);
		if (r.id != json(call).optLong("roomId")) return status(403);
		ChatStore s = store();
		synchronized (s) {
			s.rooms.remove(r.id);
		}
		return status(200);
	}

	public Object getRoomInfo(Call call) {
		if (tokenUser(call) == null) return status(401);
		ChatStore.Room r = store().room(json(call).optLong("roomId"));
		return r == null ? status(404) : status(200).put("entity", room(r));
	}

	/** The advertisements the data file holds. */
	public Object getAd(Call call) {
		if (tokenUser(call) == null) return status(401);
		return status(200).put("entities", ChatStore.array(store().data, "ads"));
	}

	/** A report of a message, kept. */
	public Object createReport(Call call) {
		String user = tokenUser(call);
		if (user == null) return status(401);
		JSONObject in = json(call);
		if (!user.equals(in.optString("reportId")) || store().user(in.optString("targetId")) == null) return status(404);
		long id = report(user, in.toString());
		return status(200).put("entity", new JSONObject().put("id", id));
	}

	private static long report(String by, String what) {
		ChatStore s = store();
		synchronized (s) {
			s.reports.add(by + ": " + what);
			return s.nextId();
		}
	}

	/** A user's name and picture. */
	public Object getUser(Call call) {
		if (tokenUser(call) == null) return status(401);
		ChatStore.User u = store().user(json(call).optString("qid"));
		return u == null ? status(404) : status(200).put("entity", new JSONObject().put("nickname", u.nickname).put("avatar", u.avatar));
	}

	// --- files ---

	/**
	 * A file uploaded as the multipart part "file": kept, and its address given, relative to the
	 * services' base URL as both clients read it.
	 */
	public Object upload(Call call) {
		byte[] file = Multipart.parts(call).get("file");
		if (file == null) return status(310);
		ChatStore s = store();
		long id;
		synchronized (s) {
			id = s.nextId();
			s.files.put(id, file);
		}
		return status(200).put("url", "File?id=" + id);
	}

	/** A file uploaded before. */
	public Object file(Call call) {
		ChatStore s = store();
		synchronized (s) {
			try {
				byte[] file = s.files.get(Long.parseLong(call.param("id", "")));
				if (file == null) call.status(404);
				return file == null ? new byte[0] : file;
			} catch (NumberFormatException e) {
				call.status(404);
				return new byte[0];
			}
		}
	}

	/** Both parts' registration of a device for an app's user. */
	public Object regMachine(Call call) {
		if (call.param("AppKey", "").isEmpty() || call.param("UID", "").isEmpty()) return status(310);
		call.note(call.param("UID") + " on " + call.param("PhoneType"));
		return status(200);
	}

	// --- 002_com's commands: key=value& (or JSON) bodies, 3DES under the user's session key ---

	/** A command as read: its user's login and its parameters. */
	private static final class Command {
		ChatStore.Grant grant;
		final Map<String, String> params = new HashMap<String, String>();
	}

	/**
	 * Reads a command. An encrypted body is under the session key of the user it or its UID header
	 * names: each login's key is tried. A multipart body's user is in its UID header, a plain one's
	 * in its UID.
	 */
	private static Command command(Call call) {
		Command c = new Command();
		ChatStore s = store();
		List<ChatStore.Grant> grants;
		synchronized (s) {
			grants = new ArrayList<ChatStore.Grant>(s.grants.values());
		}
		if ("AES".equals(call.header("ENCRYPT"))) {
			for (ChatStore.Grant g : grants) {
				try {
					String text = new String(Wire.des(Cipher.DECRYPT_MODE, g.sessionKey, call.body), StandardCharsets.UTF_8);
					Map<String, String> params = params(text);
					if (g.user.equals(params.get("UID")) || g.user.equals(call.header("UID"))) {
						c.grant = g;
						c.params.putAll(params);
						return c;
					}
				} catch (GeneralSecurityException | RuntimeException e) {
					// not this user's
				}
			}
			return c;
		}
		String type = call.header("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			for (Map.Entry<String, byte[]> p : Multipart.parts(call).entrySet()) {
				c.params.put(p.getKey(), new String(p.getValue(), StandardCharsets.UTF_8));
			}
		} else {
			c.params.putAll(call.params);
		}
		String user = call.header("UID") != null ? call.header("UID") : c.params.get("UID");
		for (ChatStore.Grant g : grants) {
			if (g.user.equals(user)) c.grant = g;
		}
		return c;
	}

	/** A=1&B=2& as 002_com writes it (values as they are), or its JSON form. */
	private static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text.startsWith("{")) {
			JSONObject o = new JSONObject(text);
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String name = k.next();
				map.put(name, o.get(name).toString());
			}
			return map;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return map;
	}

	/** The answer to a command, encrypted with its user's session key where the caller decrypts it. */
	private static byte[] answer(Command c, JSONObject answer, boolean encrypt) {
		byte[] text = answer.toString().getBytes(StandardCharsets.UTF_8);
		try {
			return encrypt && c.grant != null ? Wire.des(Cipher.ENCRYPT_MODE, c.grant.sessionKey, text) : text;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A command's answer: 401 when no logged-in user sent it, else what the handler makes of it. */
	private interface Handler {
		JSONObject answer(Command c, ChatStore s) throws Exception;
	}

	private static Object run(Call call, boolean encrypt, Handler h) throws Exception {
		Command c = command(call);
		if (c.grant == null) return status(401).toString();
		ChatStore s = store();
		JSONObject a;
		synchronized (s) {
			a = h.answer(c, s);
		}
		call.note(c.grant.user + " " + a.optInt("status"));
		return answer(c, a, encrypt);
	}

	public Object roomList(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			int skip = Integer.parseInt(c.params.get("PageNumber"));
			JSONArray list = new JSONArray();
			for (ChatStore.Room r : s.rooms.values()) {
				if (r.type != 0 && skip-- <= 0 && list.length() < PAGE) {
					list.put(new JSONObject().put("roomID", r.id).put("roomName", r.name).put("curNumber", r.members.size())
							.put("ceilingNumber", r.capacity).put("headValue", "").put("isTop", r.type == 1 ? 1 : 0));
				}
			}
			return status(200).put("roomList", list);
		});
	}

	public Object user(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.User u = s.users.get(c.params.get("bindAccount"));
			if (u == null) return status(404);
			return status(200).put("name", u.nickname).put("sex", u.sex).put("userId", u.id).put("headValue", u.avatar)
					.put("userEx", u.info);
		});
	}

	/** The user's own name, sex, words and picture (the picture kept as a file). */
	public Object modifyUser(Call call) throws Exception {
		byte[] head = Multipart.parts(call).get("HeadValue");
		return run(call, false, (c, s) -> {
			ChatStore.User u = s.users.get(c.grant.user);
			u.nickname = c.params.get("Name");
			u.info = c.params.get("UserEx");
			u.sex = Integer.parseInt(c.params.get("Sex"));
			if (head != null) {
				long id = s.nextId();
				s.files.put(id, head);
				u.avatar = "File?id=" + id;
			}
			return status(200).put("headPic", u.avatar);
		});
	}

	public Object report(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			if (!s.users.containsKey(c.params.get("ObjectId"))) return status(310);
			s.reports.add(c.grant.user + ": " + c.params);
			return status(200);
		});
	}

	/** Customer service: the data file's service users, the first online one, else the first. */
	public Object requestCs(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			JSONArray cs = ChatStore.array(s.data, "customerService");
			if (cs.length() == 0) return status(404).put("msg", "no customer service");
			JSONObject pick = cs.getJSONObject(0);
			for (int i = 0; i < cs.length(); i++) {
				List<Link> links = s.online.get(cs.getJSONObject(i).getString("user"));
				if (links != null && !links.isEmpty()) {
					pick = cs.getJSONObject(i);
					break;
				}
			}
			ChatStore.User u = s.users.get(pick.getString("user"));
			return status(200).put("csID", u.id).put("csUsername", u.name).put("msg", pick.optString("greeting"));
		});
	}

	/**
	 * The customer-service targets as the chat engine reads them (003_api's TaldelorCustomerService):
	 * the data file's service users, each with its greeting, as RequestCs gives them one at a time.
	 */
	public Object csList(Call call) {
		ChatStore s = store();
		JSONArray list = new JSONArray();
		synchronized (s) {
			JSONArray cs = ChatStore.array(s.data, "customerService");
			for (int i = 0; i < cs.length(); i++) {
				ChatStore.User u = s.users.get(cs.getJSONObject(i).getString("user"));
				list.put(new JSONObject().put("id", u.id).put("name", u.name).put("nickname", u.nickname)
						.put("customerServiceInfo", cs.getJSONObject(i).optString("greeting")).put("icon", new JSONObject().put("url", u.avatar)));
			}
		}
		return status(200).put("csList", list);
	}

	/**
	 * A chat's history: count messages before the given one (after it with IsInclude 1), oldest first;
	 * a user chat is the requester's with that user.
	 */
	public Object history(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			int kind = Integer.parseInt(c.params.get("ReceiverType"));
			String to = c.params.get("ReceiverID");
			if (kind == ChatStore.GROUP && !isMember(s, c.grant.user, to)) return status(402);
			long from = Long.parseLong(c.params.containsKey("MessageIndex") ? c.params.get("MessageIndex") : c.params.get("LastMsgID"));
			boolean after = "1".equals(c.params.get("IsInclude"));
			int count = Integer.parseInt(c.params.get("count"));
			List<ChatStore.Msg> all = s.history(ChatStore.chatKey(kind, c.grant.user, to));
			List<ChatStore.Msg> page = new ArrayList<ChatStore.Msg>();
			for (ChatStore.Msg m : all) {
				if (after ? m.id > from : from == 0 || m.id < from) page.add(m);
			}
			page = after ? page.subList(0, Math.min(count, page.size())) : page.subList(Math.max(0, page.size() - count), page.size());
			JSONArray list = new JSONArray();
			for (ChatStore.Msg m : page) {
				list.put(new JSONObject().put("msgContent", Base64.getEncoder().encodeToString(m.payload)).put("senderDate", m.time)
						.put("msgIndex", m.id).put("msgID", m.id).put("msgType", m.type).put("senderID", m.from));
			}
			return status(200).put("msgList", list);
		});
	}

	private static boolean isMember(ChatStore s, String user, String group) {
		try {
			ChatStore.Group g = s.groups.get(Long.parseLong(group));
			return g != null && g.members.contains(user);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The messages that came while the user was away (between the end of its last session and the
	 * start of this one): private ones (Type 0), or its groups' (Type 2), of one session if named,
	 * newest first (the chat UI reverses the list).
	 */
	public Object offline(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.User me = s.users.get(c.grant.user);
			int kind = c.params.containsKey("Type") ? Integer.parseInt(c.params.get("Type")) : ChatStore.USER;
			String session = c.params.get("SessionID");
			int limit = Integer.parseInt(c.params.get("LimitCount"));
			TreeMap<Long, JSONObject> kept = new TreeMap<Long, JSONObject>(Collections.reverseOrder());
			for (List<ChatStore.Msg> chat : s.history.values()) {
				for (ChatStore.Msg m : chat) {
					boolean mine = m.kind == ChatStore.USER ? m.to.equals(me.name) : m.kind == ChatStore.GROUP && isMember(s, me.name, m.to);
					String id = m.kind == ChatStore.USER ? m.from : m.to;
					if (mine && m.kind == kind && !m.from.equals(me.name) && m.id > me.outAt && m.id <= me.inAt
							&& (session == null || session.equals(id))) {
						kept.put(m.id, new JSONObject().put("msgContent", Base64.getEncoder().encodeToString(m.payload)).put("sendDate", m.time)
								.put("msgID", m.id).put("msgType", m.type).put("sessionID", id).put("sendAccount", m.from));
					}
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : kept.values()) {
				if (list.length() < limit) {
					list.put(m);
				}
			}
			return status(200).put("msgList", list);
		});
	}

	/** The words to filter, when the client's are older. */
	public Object keywords(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			JSONObject k = s.data.getJSONObject("keywords");
			return status(200).put("keyword", k.getString("words")).put("versionNo", k.getInt("version"));
		});
	}

	// --- groups ---

	private static JSONObject group(ChatStore.Group g) {
		return new JSONObject().put("groupID", String.valueOf(g.id)).put("groupName", g.name).put("ceilingNumber", g.limit)
				.put("approval", 0).put("groupHead", "").put("groupInfo", g.info).put("ownerAccount", g.owner).put("ownerType", 0);
	}

	/** The named group, with its answer when it doesn't exist. */
	private static ChatStore.Group group(ChatStore s, Command c) {
		try {
			return s.groups.get(Long.parseLong(c.params.get("GroupID")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Tells the group's online members (and those it names) of a change. */
	private static void notice(ChatStore s, ChatStore.Group g, int kind, String... names) {
		Set<String> to = new LinkedHashSet<String>(g.members);
		ChatStore.log("group " + g.id + ": " + new String[] { "joined by", "left by", "kicked out", "dismissed by" }[kind] + " " + names[0]);
		for (String n : names) to.add(n);
		for (String u : to) {
			for (Link l : s.links(u)) l.groupNotice(kind, g.id, names);
		}
	}

	public Object createGroup(Call call) throws Exception {
		return run(call, false, (c, s) -> {
			String name = c.params.get("GroupName");
			if (name == null || name.isEmpty()) return status(310);
			ChatStore.Group g = new ChatStore.Group(s.nextId(), name);
			g.owner = c.grant.user;
			g.info = c.params.containsKey("GroupInfo") ? c.params.get("GroupInfo") : "";
			g.members.add(g.owner);
			s.groups.put(g.id, g);
			ChatStore.log("group " + g.id + " created by " + g.owner);
			return status(200).put("group", group(g));
		});
	}

	public Object searchGroup(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			String word = c.params.get("Keyword");
			int skip = Integer.parseInt(c.params.get("PageNumber"));
			JSONArray list = new JSONArray();
			for (ChatStore.Group g : s.groups.values()) {
				if (g.name.contains(word) && skip-- <= 0 && list.length() < PAGE) list.put(group(g));
			}
			return status(200).put("groupList", list);
		});
	}

	public Object enterGroup(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			if (g == null) return status(403);
			if (g.members.contains(c.grant.user)) return status(402);
			if (g.members.size() >= g.limit) return status(402);
			g.members.add(c.grant.user);
			notice(s, g, 0, c.grant.user);
			return status(200);
		});
	}

	public Object leaveGroup(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			if (g == null) return status(403);
			if (!g.members.contains(c.grant.user) || g.owner.equals(c.grant.user)) return status(402);
			g.members.remove(c.grant.user);
			notice(s, g, 1, c.grant.user);
			return status(200);
		});
	}

	public Object dismissGroup(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			if (g == null) return status(403);
			if (!g.owner.equals(c.grant.user)) return status(401);
			s.groups.remove(g.id);
			notice(s, g, 3, c.grant.user);
			return status(200);
		});
	}

	public Object kickOut(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			String who = c.params.get("Account");
			if (g == null) return status(403);
			if (!g.owner.equals(c.grant.user)) return status(401);
			if (!g.members.contains(who) || who.equals(g.owner)) return status(404);
			notice(s, g, 2, who, c.grant.user);
			g.members.remove(who);
			return status(200);
		});
	}

	public Object changeOwner(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			String who = c.params.get("Account");
			if (g == null) return status(403);
			if (!g.owner.equals(c.grant.user)) return status(401);
			if (!g.members.contains(who)) return status(404);
			g.owner = who;
			return status(200);
		});
	}

	public Object modifyGroup(Call call) throws Exception {
		return run(call, false, (c, s) -> {
			ChatStore.Group g = group(s, c);
			if (g == null) return status(403);
			if (!g.owner.equals(c.grant.user)) return status(401);
			g.name = c.params.get("GroupName");
			g.info = c.params.get("GroupInfo");
			return status(200).put("group", group(g));
		});
	}

	public Object groupList(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			JSONArray list = new JSONArray();
			for (ChatStore.Group g : s.groups.values()) {
				if (g.members.contains(c.grant.user)) list.put(group(g));
			}
			return status(200).put("groupList", list);
		});
	}

	public Object groupDetail(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			return g == null ? status(403) : status(200).put("group", group(g));
		});
	}

	public Object groupUsers(Call call) throws Exception {
		return run(call, true, (c, s) -> {
			ChatStore.Group g = group(s, c);
			if (g == null) return status(403);
			int skip = Integer.parseInt(c.params.get("PageNumber"));
			JSONArray list = new JSONArray();
			for (String m : g.members) {
				if (skip-- <= 0 && list.length() < PAGE) list.put(new JSONObject().put("userAccount", m));
			}
			return status(200).put("userList", list);
		});
	}

	private static JSONObject status(int status) {
		return new JSONObject().put("status", status);
	}

	private static JSONObject json(Call call) {
		String text = new String(call.body, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}
}
