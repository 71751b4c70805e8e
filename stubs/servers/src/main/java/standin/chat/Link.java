/*
 * Stand-in for one client connection of the chat servers: reads its frames in turn and answers
 * them; what other users send reaches it through deliver.
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

abstract class Link implements Runnable {
	final ChatStore store;
	final Socket socket;
	final DataInputStream in;
	final OutputStream out;
	/** The user logged in on this link, once known. */
	String user;
	/** The session key its encrypted frames use. */
	byte[] key;
	private Wire.Frame first;

	Link(ChatStore store, Socket socket, DataInputStream in, Wire.Frame first) throws IOException {
		this.store = store;
		this.socket = socket;
		this.in = in;
		this.out = socket.getOutputStream();
		this.first = first;
	}

	@Override
	public final void run() {
		try {
			for (Wire.Frame f = first; ; f = Wire.read(in)) {
				first = null;
				if (!handle(f.type, f.seq, f.open(key))) break;
			}
		} catch (Exception e) {
			// the client went away, or sent what can't be read: the link ends
		} finally {
			close();
		}
	}

	/** Answers one frame; false ends the link. */
	abstract boolean handle(int type, int seq, ByteBuffer body) throws Exception;

	/** Hands over a message another user sent to this link's user, room or group. */
	abstract void deliver(ChatStore.Msg m);

	/** Someone took a room's mic; only 002_com's chat session hears of it. */
	void micTaken(long room, String by, long session) {
	}

	void micDropped(long room, long session) {
	}

	/** A group's members changed (join, leave, kicked, dismissed); only 002_com's chat session hears of it. */
	void groupNotice(int kind, long group, String... names) {
	}

	/**
	 * The chat session opens for the user under its session key: the answer to the request seq, the
	 * user's other session ended, then what was kept for the user while away.
	 */
	void open(int seq, String user, byte[] key) {
		this.key = key;
		this.user = user;
		send(15003, seq, true, new Wire.Out().b(0).i(store.user(user).id));
		store.online(this);
		List<ChatStore.Msg> kept = store.waiting(user);
		if (!kept.isEmpty()) ChatStore.log(kept.size() + " message(s) kept for " + user + " handed over");
		for (ChatStore.Msg m : kept) deliver(m);
	}

	void send(int type, int seq, boolean encrypt, Wire.Out body) {
		try {
			Wire.write(out, type, seq, encrypt ? key : null, body.done());
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		if (user != null) store.offline(this);
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
