/*
 * Stand-in for the login server and the chat server as 002_com's Taldelor (com.taldelor.api.net.transport.AesKeys)
 * meets them: the login names the chat server (this one) and grants a session, the chat session
 * then carries private, room and group messages, receipts, rooms, their users and the mic; room
 * and message ids in 4-byte ints where its packets have them.
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

final class ApiLink extends Link {
	ApiLink(ChatStore store, Socket socket, DataInputStream in, Wire.Frame first) throws IOException {
		super(store, socket, in, first);
	}

	@Override
	boolean handle(int type, int seq, ByteBuffer b) throws Exception {
		switch (type) {
		case 15000: { // login: client key, platform, user, password, app key, version, package, client version
			byte[] clientKey = Wire.bytes(b, 24);
			b.get();
			String name = Wire.str(b), password = Wire.str(b), appKey = Wire.str(b);
			if (store.login(name, password) == null) {
				send(15001, seq, false, new Wire.Out().b(1));
				return true; // the client hangs up once it has the answer
			}
			long session = store.nextId();
			ChatStore.Grant g = store.grant(name, appKey, session);
			send(15001, seq, false, new Wire.Out().b(0).l(session).str(socket.getLocalAddress().getHostAddress())
					.s(socket.getLocalPort()).field(Wire.des(Cipher.ENCRYPT_MODE, clientKey, g.sessionKey))
					.str(store.data.getString("services")));
			return true;
		}
		case 15002: { // chat session: session id, user, platform
			ChatStore.Grant g;
			long session = b.getLong();
			synchronized (store) {
				g = store.sessions.get(session);
			}
			if (g == null || !g.user.equals(Wire.str(b))) return false;
			open(seq, g.user, g.sessionKey);
			return true;
		}
		case 15004: // logout
			send(15005, seq, true, new Wire.Out());
			return false;
		case 15200: { // private message: receiver, type, payload
			String to = Wire.str(b);
			int kind = b.get();
			Object[] r = store.sendPrivate(user, to, kind, Wire.field(b));
			ChatStore.Msg m = (ChatStore.Msg) r[1];
			Wire.Out o = new Wire.Out().str("").i((Integer) r[0]);
			send(15201, seq, true, m == null ? o : o.l(m.id).i(m.time));
			return true;
		}
		case 15212: // receipt: chat kind, message id
			b.get();
			store.received(user, b.getLong());
			return true;
		case 15300: { // enter a room; then the room's voice server
			long room = b.getInt();
			long[] r = store.enter(this, room);
			Wire.Out o = new Wire.Out().i(room).b((int) r[0]);
			send(15301, seq, true, r[0] == 0 ? o.l(r[1]) : o);
			if (r[0] == 0) {
				byte[] host = Arrays.copyOf(socket.getLocalAddress().getHostAddress().getBytes("US-ASCII"), 16);
				send(15500, 0, true, new Wire.Out().raw(host).s(socket.getLocalPort()).raw(new byte[32]).i(room).b(ChatStore.ROOM)
						.i(room).str(""));
			}
			return true;
		}
		case 15302: { // leave a room
			long room = b.getInt();
			store.leave(this, room);
			send(15303, seq, true, new Wire.Out().i(room).b(0));
			return true;
		}
		case 15304: { // a room's users
			List<String> names = store.members(b.getInt());
			Wire.Out o = new Wire.Out().i(System.currentTimeMillis() / 1000).i(names.size());
			for (String n : names) o.str(n);
			send(15305, seq, true, o.i(names.size()));
			return true;
		}
		case 15306: { // room message: room, type, payload
			long room = b.getInt();
			int kind = b.get();
			Object[] r = store.sendRoom(this, room, kind, Wire.field(b));
			ChatStore.Msg m = (ChatStore.Msg) r[1];
			Wire.Out o = new Wire.Out().i(room).b((Integer) r[0]);
			send(15307, seq, true, m == null ? o.l(0) : o.l(m.id).i(m.time));
			return true;
		}
		case 15309: { // the room's mic asked for: granted when free
			long room = b.getInt();
			long[] r = store.takeMic(this, room);
			send(15310, seq, true, new Wire.Out().i(room).b((int) r[0]).l(r[1]));
			return true;
		}
		case 15314: { // the mic given back
			long room = b.getInt();
			int code = store.dropMic(this, room, b.getLong());
			send(15315, seq, true, new Wire.Out().i(room).l(0).b(code));
			return true;
		}
		case 15402: { // group message: group, type, payload
			long group = b.getLong();
			int kind = b.get();
			Object[] r = store.sendGroup(user, group, kind, Wire.field(b));
			ChatStore.Msg m = (ChatStore.Msg) r[1];
			Wire.Out o = new Wire.Out().b((Integer) r[0]).l(group);
			send(15403, seq, true, m == null ? o.l(0) : o.l(m.id).i(m.time));
			return true;
		}
		default: // the client's online notice
			return true;
		}
	}

	@Override
	void deliver(ChatStore.Msg m) {
		if (m.kind == ChatStore.USER) {
			send(15202, 0, true, new Wire.Out().str(m.from).b(m.type).i(m.time).field(m.payload).l(m.id));
		} else if (m.kind == ChatStore.ROOM) {
			send(15308, 0, true, new Wire.Out().i(Long.parseLong(m.to)).b(m.type).str(m.from).i(m.time).field(m.payload).l(m.id));
		} else {
			send(15404, 0, true, new Wire.Out().l(Long.parseLong(m.to)).b(m.type).str(m.from).i(m.time).field(m.payload).l(m.id));
		}
	}

	@Override
	void micTaken(long room, String by, long session) {
		send(15311, 0, true, new Wire.Out().i(room).str(by).i(System.currentTimeMillis() / 1000).l(session));
	}

	@Override
	void micDropped(long room, long session) {
		send(15316, 0, true, new Wire.Out().i(room).l(session));
	}

	@Override
	void groupNotice(int kind, long group, String... names) {
		Wire.Out o = new Wire.Out().b(kind).l(group).b(names.length);
		for (String n : names) o.str(n);
		send(15405, 0, true, o);
	}
}
