/*
 * Stand-in for the chat servers that can't be had: one TCP port serving as 001_com's chat server
 * (system property taldelor.server), as 002_com's login server (Taldelor.setLoginIP / setLoginPort),
 * as the chat server that login names, and as the rooms' voice server. Each connection's first
 * frame tells which: a login (001_com's or 002_com's), a chat session, or a voice login.
 *
 * Run: java -cp ... standin.chat.ChatStandIn PORT [HTTP_PORT [TIME_PORT]]
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.http.Codec;
import standin.http.HttpStandIn;
import standin.time.TimeStandIn;

public final class ChatStandIn {
	private final ServerSocket server;
	private final ChatStore store;
	private final List<Socket> open = new CopyOnWriteArrayList<Socket>();

	private ChatStandIn(ServerSocket server) {
		this.server = server;
		this.store = ChatStore.fresh();
		Thread t = new Thread(this::accept, "chat-standin");
		t.setDaemon(true);
		t.start();
	}

	/** Starts on the port (0 for any free one) of every address; the store starts over from the data file. */
	public static ChatStandIn start(int port) throws IOException {
		return new ChatStandIn(new ServerSocket(port, 50));
	}

	/** Starts on 127.0.0.1 only, as a test does. */
	public static ChatStandIn startLocal(int port) throws IOException {
		return new ChatStandIn(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
	}

	public int port() {
		return server.getLocalPort();
	}

	/** host:port as the settings take it. */
	public String address() {
		return server.getInetAddress().isAnyLocalAddress() ? "127.0.0.1:" + port() : server.getInetAddress().getHostAddress() + ":" + port();
	}

	/** Closes the port and every connection. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "chat-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed, or one failed connection
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			Wire.Frame first = Wire.read(in);
			while (first.type == 15505) first = Wire.read(in); // a voice link's keep-alive can come before its login
			Link link;
			if (first.type == 15000 && SdkLink.isLogin(first.body)) {
				link = new SdkLink(store, s, in, first);
			} else if (first.type == 15000 || first.type == 15002) {
				link = new ApiLink(store, s, in, first);
			} else if (first.type == 15501) {
				link = new VoiceLink(store, s, in, first);
			} else {
				s.close();
				return;
			}
			link.run();
		} catch (IOException e) {
			// gone before its first frame
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/**
	 * Starts on the port; with a second port the HTTP stand-in too, in this process, as the chat's HTTP
	 * side shares the chat's store; and the time stand-in on the third port (UDP, 123 when not given).
	 */
	public static void main(String[] args) throws Exception {
		ChatStandIn chat = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("chat stand-in on port " + chat.port() + "; the setting: -Dtaldelor.server=" + chat.address());
		if (args.length > 1) {
			HttpStandIn http = HttpStandIn.start(Integer.parseInt(args[1]));
			System.out.println("HTTP stand-in at " + http.address() + "; the settings: -Dsdk.server=" + http.address()
					+ " -Dsdk.server.rsa=" + Codec.publicKey());
		}
		try {
			System.out.println("time stand-in (SNTP) on UDP port " + TimeStandIn.start(args.length > 2 ? Integer.parseInt(args[2]) : 123).port() + " of 127.0.0.1");
		} catch (SocketException e) {
			System.out.println("time stand-in not started: " + e.getMessage());
		}
		Thread.currentThread().join();
	}
}
