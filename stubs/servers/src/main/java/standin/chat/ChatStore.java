/*
 * Stand-in for what the chat servers hold: users and their passwords, rooms, groups and their
 * members, each chat's history and the messages not yet received. What a real server holds by
 * itself comes from the "chat" section of standin/http/data.json; what the clients tell it is kept
 * in memory. The chat stand-in (TCP) and the chat family of the HTTP stand-in share the current store.
 */
package standin.chat;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatStore {
	/** Wire codes of the chat servers' refusals, as the clients map them. */
	static final int USER_NOT_EXISTS = 17, SEND_TO_SELF = 18, ROOM_NOT_EXISTS = 33, ROOM_FULL = 34, NOT_IN_ROOM = 35,
			MIC_BUSY = 37, GROUP_NOT_EXISTS = 49, NOT_IN_GROUP = 50;
	/** Chat kinds, as the receipts and history name them. */
	static final int USER = 0, ROOM = 1, GROUP = 2;

	private static volatile ChatStore current;

	static final class User {
		final String name;
		String password;
		String nickname;
		String avatar = "";
		String info = "";
		int sex;
		final long id;
		/** The last message id when its last session ended, and when its current one began. */
		long outAt, inAt;

		User(String name, String password, long id) {
			this.name = name;
			this.password = password;
			this.nickname = name;
			this.id = id;
		}
	}

	static final class Room {
		final long id;
		String name;
		int type; // 0 a player's room, 1 the world room, 2 an official room
		String owner;
		int capacity = 500;
		final Set<Link> members = new LinkedHashSet<Link>();
		Link mic;
		long micSession;

		Room(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final class Group {
		final long id;
		String name;
		String info = "";
		String owner;
		int limit = 100;
		final Set<String> members = new LinkedHashSet<String>();

		Group(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A message as sent: kind USER names its receiver, ROOM and GROUP their id. */
	static final class Msg {
		long id;
		String from;
		int kind;
		String to;
		int type;
		byte[] payload;
		long time;
	}

	/** A login's keys: the session key, the 001_com ticket, the app key. */
	static final class Grant {
		final String user;
		final String appKey;
		final byte[] sessionKey;
		String ticket;

		Grant(String user, String appKey, byte[] sessionKey) {
			this.user = user;
			this.appKey = appKey;
			this.sessionKey = sessionKey;
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
	final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	final Map<String, List<Msg>> history = new HashMap<String, List<Msg>>();
	/** Messages each user has not yet acknowledged, by id. */
	final Map<String, LinkedHashMap<Long, Msg>> inbox = new HashMap<String, LinkedHashMap<Long, Msg>>();
	final Map<String, List<Link>> online = new HashMap<String, List<Link>>();
	/** 002_com's logins by session id, and every user's last login by name. */
	final Map<Long, Grant> sessions = new HashMap<Long, Grant>();
	final Map<String, Grant> grants = new HashMap<String, Grant>();
	/** The chat UI's session tokens (their users), the files uploaded, the reports made. */
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<Long, byte[]> files = new HashMap<Long, byte[]>();
	final List<String> reports = new ArrayList<String>();
	/** The data file's own settings: the HTTP services' base URL and domain, and whatever its families read. */
	final JSONObject data;
	private final SecureRandom random = new SecureRandom();
	/** Ids of everything the stores of this process make (users, rooms, messages...): none is given twice. */
	private static final AtomicLong ids = new AtomicLong(1000);

	ChatStore(JSONObject data) {
		this.data = data;
		JSONArray list = array(data, "users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			User user = new User(u.getString("name"), u.optString("password", ""), nextId());
			user.nickname = u.optString("nickname", user.name);
			user.avatar = u.optString("avatar", "");
			user.info = u.optString("info", "");
			user.sex = u.optInt("sex", 0);
			users.put(user.name, user);
		}
		list = array(data, "rooms");
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			Room room = new Room(r.getLong("id"), r.getString("name"));
			room.type = r.optInt("type", 2);
			room.owner = r.optString("owner", null);
			room.capacity = r.optInt("capacity", room.capacity);
			rooms.put(room.id, room);
		}
		list = array(data, "groups");
		for (int i = 0; i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			Group group = new Group(g.getLong("id"), g.getString("name"));
			group.owner = g.getString("owner");
			group.info = g.optString("info", "");
			group.members.add(group.owner);
			JSONArray members = array(g, "members");
			for (int j = 0; j < members.length(); j++) group.members.add(members.getString(j));
			groups.put(group.id, group);
		}
	}

	/** A list of the data file, empty when it has none (org.json as Android has it too). */
	static JSONArray array(JSONObject o, String name) {
		JSONArray a = o.optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	/** The store the stand-ins of this process share; a fresh one from the data file the first time. */
	public static ChatStore get() {
		ChatStore store = current;
		if (store == null) {
			synchronized (ChatStore.class) {
				if (current == null) current = fresh();
				store = current;
			}
		}
		return store;
	}

	/** Starts over from the data file: a chat stand-in started in a test begins with it. */
	static synchronized ChatStore fresh() {
		try (InputStream in = ChatStore.class.getResourceAsStream("/standin/http/data.json");
				Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			current = new ChatStore(new JSONObject(s.next()).getJSONObject("chat"));
			return current;
		}
		catch (Exception e) {
			throw new IllegalStateException("the chat section of standin/http/data.json unreadable", e);
		}
	}

	/** One line of the chat stand-in's log: what it did. */
	static void log(String line) {
		System.out.println("[chat stand-in] " + line);
	}

	long nextId() {
		return ids.incrementAndGet();
	}

	byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/**
	 * A login with the user's password: a user the server knows must give its own, one it doesn't
	 * know is taken in with the password given. Null when refused.
	 */
	synchronized User login(String name, String password) {
		User user = users.get(name);
		if (user == null) {
			user = new User(name, password, nextId());
			users.put(name, user);
		}
		log(name + (user.password.equals(password) ? " logged in" : " refused: wrong password"));
		return user.password.equals(password) ? user : null;
	}

	synchronized User user(String name) {
		return users.get(name);
	}

	/** Grants a login its keys; a 002_com login gets a session id to open its chat session with. */
	synchronized Grant grant(String user, String appKey, long sessionId) {
		Grant g = new Grant(user, appKey, randomBytes(24));
		grants.put(user, g);
		if (sessionId != 0) sessions.put(sessionId, g);
		return g;
	}

	/** A chat session opens: one the user had open elsewhere is told so and ends. */
	void online(Link link) {
		List<Link> earlier;
		synchronized (this) {
			earlier = links(link.user);
			online.computeIfAbsent(link.user, k -> new CopyOnWriteArrayList<Link>()).add(link);
			users.get(link.user).inAt = ids.get();
		}
		for (Link l : earlier) {
			l.send(15100, 0, true, new Wire.Out().str("logged in elsewhere"));
			l.close();
		}
	}

	/** A link ends: it leaves its rooms and gives up the mic it held. */
	synchronized void offline(Link link) {
		List<Link> links = online.get(link.user);
		if (links != null && links.remove(link) && links.isEmpty()) users.get(link.user).outAt = ids.get();
		for (Room room : rooms.values()) {
			room.members.remove(link);
			if (room.mic == link) room.mic = null;
		}
		for (Set<Link> hearing : voice.values()) hearing.remove(link);
	}

	synchronized List<Link> links(String user) {
		List<Link> links = online.get(user);
		return links == null ? new ArrayList<Link>() : new ArrayList<Link>(links);
	}

	/** The messages waiting for a user, oldest first. */
	synchronized List<Msg> waiting(String user) {
		LinkedHashMap<Long, Msg> box = inbox.get(user);
		return box == null ? new ArrayList<Msg>() : new ArrayList<Msg>(box.values());
	}

	synchronized void received(String user, long id) {
		LinkedHashMap<Long, Msg> box = inbox.get(user);
		if (box != null) box.remove(id);
	}

	static String chatKey(int kind, String a, String b) {
		if (kind != USER) return kind + ":" + b;
		return a.compareTo(b) < 0 ? "0:" + a + "|" + b : "0:" + b + "|" + a;
	}

	synchronized List<Msg> history(String key) {
		List<Msg> list = history.get(key);
		return list == null ? new ArrayList<Msg>() : new ArrayList<Msg>(list);
	}

	/** Keeps a message in its chat's history; the time it carries is in seconds. */
	private Msg keep(String from, int kind, String to, int type, byte[] payload) {
		Msg m = new Msg();
		m.id = nextId();
		m.from = from;
		m.kind = kind;
		m.to = to;
		m.type = type;
		m.payload = payload;
		m.time = System.currentTimeMillis() / 1000;
		history.computeIfAbsent(chatKey(kind, from, to), k -> new ArrayList<Msg>()).add(m);
		return m;
	}

	/** A private message: kept for its receiver until acknowledged, handed to each of its links. */
	Object[] sendPrivate(String from, String to, int type, byte[] payload) {
		Msg m;
		synchronized (this) {
			if (from.equals(to)) return new Object[] { SEND_TO_SELF, null };
			if (!users.containsKey(to)) return new Object[] { USER_NOT_EXISTS, null };
			m = keep(from, USER, to, type, payload);
			inbox.computeIfAbsent(to, k -> new LinkedHashMap<Long, Msg>()).put(m.id, m);
		}
		List<Link> links = links(to);
		log("message " + m.id + " from " + from + " to " + to + (links.isEmpty() ? ": kept for later" : ": relayed"));
		for (Link l : links) l.deliver(m);
		return new Object[] { 0, m };
	}

	/** A room message, handed to the room's other members. */
	Object[] sendRoom(Link from, long roomId, int type, byte[] payload) {
		Msg m;
		List<Link> to;
		synchronized (this) {
			Room room = rooms.get(roomId);
			if (room == null) return new Object[] { ROOM_NOT_EXISTS, null };
			if (!room.members.contains(from)) return new Object[] { NOT_IN_ROOM, null };
			m = keep(from.user, ROOM, String.valueOf(roomId), type, payload);
			to = new ArrayList<Link>(room.members);
		}
		log("message " + m.id + " from " + from.user + " to room " + roomId + ": relayed to " + (to.size() - 1) + " member(s)");
		for (Link l : to) {
			if (l != from) l.deliver(m);
		}
		return new Object[] { 0, m };
	}

	/** A group message, kept for each other member until acknowledged. */
	Object[] sendGroup(String from, long groupId, int type, byte[] payload) {
		Msg m;
		List<String> to;
		synchronized (this) {
			Group group = groups.get(groupId);
			if (group == null) return new Object[] { GROUP_NOT_EXISTS, null };
			if (!group.members.contains(from)) return new Object[] { NOT_IN_GROUP, null };
			m = keep(from, GROUP, String.valueOf(groupId), type, payload);
			to = new ArrayList<String>(group.members);
			to.remove(from);
			for (String u : to) inbox.computeIfAbsent(u, k -> new LinkedHashMap<Long, Msg>()).put(m.id, m);
		}
		log("message " + m.id + " from " + from + " to group " + groupId + ": relayed to those online, kept for " + to + " until received");
		for (String u : to) {
			for (Link l : links(u)) l.deliver(m);
		}
		return new Object[] { 0, m };
	}

	/** Enters a room: the code, and the id of its last message. */
	synchronized long[] enter(Link link, long roomId) {
		Room room = rooms.get(roomId);
		if (room == null) return new long[] { ROOM_NOT_EXISTS, 0 };
		if (!room.members.contains(link) && room.members.size() >= room.capacity) return new long[] { ROOM_FULL, 0 };
		room.members.add(link);
		log(link.user + " entered room " + roomId);
		List<Msg> h = history.get(chatKey(ROOM, null, String.valueOf(roomId)));
		return new long[] { 0, h == null || h.isEmpty() ? 0 : h.get(h.size() - 1).id };
	}

	synchronized void leave(Link link, long roomId) {
		Room room = rooms.get(roomId);
		if (room == null) return;
		room.members.remove(link);
		if (room.mic == link) room.mic = null;
	}

	/** The names of a room's members, each once. */
	synchronized List<String> members(long roomId) {
		Room room = rooms.get(roomId);
		Set<String> names = new LinkedHashSet<String>();
		if (room != null) {
			for (Link l : room.members) names.add(l.user);
		}
		return new ArrayList<String>(names);
	}

	/** Gives a member the room's mic when no one else holds it: the code and the mic session. */
	long[] takeMic(Link link, long roomId) {
		List<Link> others;
		long session;
		synchronized (this) {
			Room room = rooms.get(roomId);
			if (room == null) return new long[] { ROOM_NOT_EXISTS, 0 };
			if (!room.members.contains(link)) return new long[] { NOT_IN_ROOM, 0 };
			if (room.mic != null && room.mic != link) return new long[] { MIC_BUSY, 0 };
			room.mic = link;
			session = room.micSession = nextId();
			others = new ArrayList<Link>(room.members);
			others.remove(link);
		}
		for (Link l : others) l.micTaken(roomId, link.user, session);
		return new long[] { 0, session };
	}

	/** Takes the mic back from its holder: the code. */
	int dropMic(Link link, long roomId, long session) {
		List<Link> others;
		synchronized (this) {
			Room room = rooms.get(roomId);
			if (room == null) return ROOM_NOT_EXISTS;
			if (room.mic != link) return NOT_IN_ROOM;
			room.mic = null;
			session = room.micSession;
			others = new ArrayList<Link>(room.members);
			others.remove(link);
		}
		for (Link l : others) l.micDropped(roomId, session);
		return 0;
	}

	/** The voice links listening in each room. */
	final Map<Long, Set<Link>> voice = new HashMap<Long, Set<Link>>();

	/** Voice from the room's mic holder, for every other voice link in the room. */
	synchronized List<Link> hearers(Link from, long roomId, long session) {
		Room room = rooms.get(roomId);
		List<Link> to = new ArrayList<Link>();
		if (room == null || room.mic == null || room.micSession != session || !room.mic.user.equals(from.user)) return to;
		for (Link l : voice.getOrDefault(roomId, new LinkedHashSet<Link>())) {
			if (l != from) to.add(l);
		}
		return to;
	}

	synchronized Room room(long roomId) {
		return rooms.get(roomId);
	}
}
