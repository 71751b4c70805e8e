package com.taldelor.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.DesCipher;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowLooper;

/**
 * Local stand-in for the chat server, speaking SocketConnection's frames (encryption byte, body
 * length + 2, packet type, sequence, little-endian, then the body, 3DES under the session key for
 * ENCRYPT frames), found by the client through the system property taldelor.server. Its HTTP
 * services (base URL given at login) answer UploadFile; anything else gets 404.
 * Requests to any other host go through a "proxy" on 127.0.0.1 that notes the request line and
 * hangs up, so nothing leaves this machine and those calls fail.
 */
public final class LocalChatServer implements Closeable {
	public static final Charset UTF8 = Charset.forName("UTF-8");
	/** Request lines of the calls to other hosts. */
	public static final LinkedBlockingQueue<String> PROXIED = new LinkedBlockingQueue<String>();

	private final byte[] sessionKey = "0123456789abcdefghijklmn".getBytes(UTF8);
	private final ServerSocket server;
	private final HttpServer http;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	public LocalChatServer() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(0, 5, local);
		server.setSoTimeout(20);
		System.setProperty("taldelor.server", "127.0.0.1:" + server.getLocalPort());
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext("/", ex -> {
			byte[] reply = ex.getRequestURI().getPath().endsWith("UploadFile") ? "{\"status\":200,\"url\":\"http://127.0.0.1/v1.amr\"}".getBytes(UTF8) : null;
			ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			if (reply != null) ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		startProxy();
	}

	/** Kept with its settings for the whole run, so calls still under way after a test stay here too. */
	private static synchronized void startProxy() throws Exception {
		if (System.getProperty("https.proxyHost") != null) return;
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = proxy.accept()) {
					PROXIED.add(new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8)).readLine());
				} catch (Exception e) {
					// next
				}
			}
		});
		t.setDaemon(true);
		t.start();
		for (String p : new String[] { "http", "https" }) {
			System.setProperty(p + ".proxyHost", "127.0.0.1");
			System.setProperty(p + ".proxyPort", String.valueOf(proxy.getLocalPort()));
		}
	}

	/**
	 * Drops the current connection, if any, as a lost network would, takes the next one and answers
	 * its login with kind (0 logs in); returns {user, password, app key}.
	 */
	public String[] acceptLogin(int kind) throws Exception {
		if (socket != null) socket.close();
		long end = System.currentTimeMillis() + 10000;
		while (socket == null || socket.isClosed()) {
			try {
				socket = server.accept();
			} catch (SocketTimeoutException e) {
				pause(end, "connection");
			}
		}
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		ByteBuffer login = next(15000);
		login.position(33); // MD5 of user and app key, platform
		String[] seen = { string(login), string(login), string(login) };
		byte[] cipherKey = AppConfig.md5Digest(seen[2].getBytes(UTF8));
		ByteBuffer auth = buf().put((byte) kind).put(ticket(cipherKey).getBytes(UTF8)).putShort((short) 1)
				.put(DesCipher.encrypt(cipherKey, sessionKey, 0, 0));
		write(15001, 0, false, putString(auth, "http://127.0.0.1:" + http.getAddress().getPort() + "/"));
		if (kind == 0) {
			ByteBuffer channel = next(15002);
			channel.position(16);
			assertEquals(seen[0], string(channel));
			write(15003, 0, true, buf().put((byte) 0));
			next(15006);
		}
		return seen;
	}

	/** The ticket is also the HTTP key, which the client decrypts with the app's key: one that decrypts is issued. */
	private static String ticket(byte[] cipherKey) {
		Random random = new Random(1);
		for (char[] c = new char[16];; ) {
			for (int i = 0; i < c.length; i++) c[i] = (char) ('a' + random.nextInt(26));
			try {
				DesCipher.decrypt(cipherKey, new String(c).getBytes(UTF8));
				return new String(c);
			} catch (Exception e) {
				// try another
			}
		}
	}

	public int lastSeq;

	/** Reads frames until one of the type comes; returns its (decrypted) body, its sequence in lastSeq. */
	public ByteBuffer next(int type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			while (in.available() < 7) pause(end, "packet " + type);
			byte[] h = new byte[7];
			in.readFully(h);
			byte[] body = new byte[((h[2] & 0xff) << 8 | (h[1] & 0xff)) - 2];
			in.readFully(body);
			if (h[0] == 1) body = DesCipher.decrypt(sessionKey, body);
			lastSeq = (h[6] & 0xff) << 8 | (h[5] & 0xff);
			if (((h[4] & 0xff) << 8 | (h[3] & 0xff)) == type) return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	/** While the server waits, the client's callbacks run on the main looper, as on a device. */
	private static void pause(long end, String what) throws InterruptedException {
		if (System.currentTimeMillis() > end) throw new AssertionError("no " + what);
		ShadowLooper.idleMainLooper();
		Thread.sleep(5);
	}

	public void write(int type, int seq, boolean encrypt, ByteBuffer body) throws Exception {
		byte[] b = Arrays.copyOf(body.array(), body.position());
		if (encrypt) b = DesCipher.encrypt(sessionKey, b, 0, 0);
		ByteBuffer h = buf().put((byte) (encrypt ? 1 : 0)).putShort((short) (b.length + 2)).putShort((short) type).putShort((short) seq);
		out.write(h.array(), 0, 7);
		out.write(b);
		out.flush();
	}

	public final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	/** A listener of the given interfaces recording every call as {method name, args...} in events. */
	public Object listener(Class<?>... types) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
			}
			Object[] e = new Object[args == null ? 1 : args.length + 1];
			e[0] = m.getName();
			if (args != null) System.arraycopy(args, 0, e, 1, args.length);
			events.add(e);
			return null;
		});
	}

	/** Runs the main looper, where the callbacks land, until the named callback comes; others are passed over. */
	public Object[] await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Object[] e = events.poll();
			if (e != null && e[0].equals(name)) return e;
			if (e == null) pause(end, name);
		}
	}

	public static ByteBuffer buf() {
		return ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static ByteBuffer putString(ByteBuffer b, String s) {
		byte[] bytes = s.getBytes(UTF8);
		return b.put((byte) bytes.length).put(bytes);
	}

	public static String string(ByteBuffer b) {
		byte[] s = new byte[b.get() & 0xff];
		b.get(s);
		return new String(s, UTF8);
	}

	/** The bytes of a short-length-prefixed field. */
	public static byte[] field(ByteBuffer b) {
		byte[] s = new byte[b.getShort() & 0xffff];
		b.get(s);
		return s;
	}

	/** The chat server's port stays the setting, so a late reconnect finds it closed. */
	@Override
	public void close() {
		http.stop(0);
		try {
			if (socket != null) socket.close();
			server.close();
		} catch (Exception e) {
			// closing anyway
		}
	}
}
