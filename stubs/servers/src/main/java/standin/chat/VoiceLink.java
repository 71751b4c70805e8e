/*
 * Stand-in for a room's voice server as 002_com's SelectorThread meets it (the chat server names
 * itself when a room is entered): a login with the chat session, then the mic holder's voice handed
 * to everyone else listening in the room.
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedHashSet;

final class VoiceLink extends Link {
	VoiceLink(ChatStore store, Socket socket, DataInputStream in, Wire.Frame first) throws IOException {
		super(store, socket, in, first);
	}

	@Override
	boolean handle(int type, int seq, ByteBuffer b) throws Exception {
		switch (type) {
		case 15501: { // login: version, user, app key, token, voice room, chat session
			b.get();
			String name = Wire.str(b);
			Wire.str(b);
			Wire.field(b);
			long room = b.getInt();
			ChatStore.Grant g;
			synchronized (store) {
				g = store.sessions.get(b.getLong());
				if (g != null && g.user.equals(name) && store.room(room) != null) {
					store.voice.computeIfAbsent(room, k -> new LinkedHashSet<Link>()).add(this);
				}
			}
			if (g == null || !g.user.equals(name)) return false;
			if (user == null) {
				key = g.sessionKey;
				user = name;
			}
			send(15502, seq, true, new Wire.Out().i(room).b(store.room(room) == null ? ChatStore.ROOM_NOT_EXISTS : 0));
			return true;
		}
		case 15503: { // logout from a voice room
			long room = b.getInt();
			synchronized (store) {
				if (store.voice.containsKey(room)) store.voice.get(room).remove(this);
			}
			send(15504, seq, true, new Wire.Out().i(room).i(0));
			return true;
		}
		case 15506: { // voice: room, voice room, mic session, frames, data
			b.getInt();
			long room = b.getInt();
			long session = b.getLong();
			b.get();
			byte[] data = Wire.field(b);
			for (Link l : store.hearers(this, room, session)) {
				l.send(15507, 0, true, new Wire.Out().i(room).i(data.length).raw(data).l(session).i(System.currentTimeMillis() / 1000));
			}
			return true;
		}
		default: // the online notice
			return true;
		}
	}

	@Override
	void deliver(ChatStore.Msg m) {
	}
}
