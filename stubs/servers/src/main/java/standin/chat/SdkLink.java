/*
 * Stand-in for the chat server as 001_com's chat client (com.taldelor.api.net.keepalive.ChatConnection)
 * meets it: login and channel on one connection, then private and room messages, receipts and
 * rooms, ids and times as 8-byte longs.
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;

final class SdkLink extends Link {
	private ChatStore.Grant grant;

	SdkLink(ChatStore store, Socket socket, DataInputStream in, Wire.Frame first) throws IOException {
		super(store, socket, in, first);
	}

	/** 001_com's login starts with the MD5 hex of user and app key, which 002_com's doesn't. */
	static boolean isLogin(byte[] body) {
		try {
			ByteBuffer b = ByteBuffer.wrap(body);
			String md5 = new String(Wire.bytes(b, 32), StandardCharsets.US_ASCII);
			b.get();
			String user = Wire.str(b);
			Wire.str(b);
			return md5.equals(Wire.md5Hex(user + Wire.str(b)));
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	boolean handle(int type, int seq, ByteBuffer b) throws Exception {
		switch (type) {
		case 15000: { // login: md5, platform, user, password, app key, flag, device, version
			b.position(33);
			String name = Wire.str(b), password = Wire.str(b), appKey = Wire.str(b);
			byte[] appCipher = Wire.md5Hex(appKey).getBytes(StandardCharsets.US_ASCII);
			if (store.login(name, password) == null) {
				send(15001, seq, false, new Wire.Out().b(5).raw(new byte[16]).s(0).raw(new byte[32]).str(""));
				return false;
			}
			grant = store.grant(name, appKey, 0);
			grant.ticket = ticket(appCipher);
			send(15001, seq, false, new Wire.Out().b(0).raw(grant.ticket.getBytes(StandardCharsets.US_ASCII)).s(1)
					.raw(Wire.des(Cipher.ENCRYPT_MODE, appCipher, grant.sessionKey)).str(store.data.getString("services")));
			return true;
		}
		case 15002: { // channel: ticket, user, platform
			String ticket = new String(Wire.bytes(b, 16), StandardCharsets.US_ASCII);
			String name = Wire.str(b);
			if (grant == null || !ticket.equals(grant.ticket) || !name.equals(grant.user)) return false;
			// what was kept for the user comes from GetOfflineMsgList, which this client asks for at each login
			for (ChatStore.Msg m : store.waiting(name)) store.received(name, m.id);
			open(seq, name, grant.sessionKey);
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
			Wire.Out o = new Wire.Out().b((Integer) r[0]).str("");
			send(15201, seq, true, m == null ? o : o.l(m.id).l(m.time));
			return true;
		}
		case 15212: // receipt: chat kind, message id
			b.get();
			store.received(user, b.getLong());
			return true;
		case 15300: { // enter a room
			long room = b.getLong();
			long[] r = store.enter(this, room);
			Wire.Out o = new Wire.Out().b((int) r[0]).l(room);
			send(15301, seq, true, r[0] == 0 ? o.l(r[1]) : o);
			return true;
		}
		case 15302: { // leave a room
			long room = b.getLong();
			store.leave(this, room);
			send(15303, seq, true, new Wire.Out().b(0).l(room));
			return true;
		}
		case 15304: { // a room's users
			long room = b.getLong();
			List<String> names = store.members(room);
			Wire.Out o = new Wire.Out().b(store.room(room) == null ? ChatStore.ROOM_NOT_EXISTS : 0).l(room).b(names.size());
			for (String n : names) o.str(n);
			send(15305, seq, true, o);
			return true;
		}
		case 15306: { // room message: room, type, payload
			long room = b.getLong();
			int kind = b.get();
			Object[] r = store.sendRoom(this, room, kind, Wire.field(b));
			ChatStore.Msg m = (ChatStore.Msg) r[1];
			Wire.Out o = new Wire.Out().b((Integer) r[0]).l(room);
			send(15307, seq, true, m == null ? o.l(0) : o.l(m.id).l(m.time));
			return true;
		}
		default: // the client's online notice, and what this client never sends
			return true;
		}
	}

	@Override
	void deliver(ChatStore.Msg m) {
		if (m.kind == ChatStore.USER) {
			send(15202, 0, true, new Wire.Out().str(m.from).b(m.type).l(m.time).field(m.payload).l(m.id));
		} else if (m.kind == ChatStore.ROOM) {
			send(15308, 0, true, new Wire.Out().l(Long.parseLong(m.to)).b(m.type).str(m.from).l(m.time).field(m.payload).l(m.id));
		}
	}

	/**
	 * A ticket of 16 letters that decrypts under the app's key.
	 */
	private String ticket(byte[] appCipher) {
		while (true) {
			char[] c = new char[16];
			byte[] r = store.randomBytes(16);
			for (int i = 0; i < c.length; i++) c[i] = (char) ('a' + (r[i] & 0xff) % 26);
			try {
				Wire.des(Cipher.DECRYPT_MODE, appCipher, new String(c).getBytes(StandardCharsets.US_ASCII));
				return new String(c);
			} catch (GeneralSecurityException e) {
				// another
			}
		}
	}
}
