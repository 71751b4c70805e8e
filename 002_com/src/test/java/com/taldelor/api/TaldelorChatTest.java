package com.taldelor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.message.MessageType;
import com.taldelor.api.utils.DesCipher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * Taldelor.init with an app key, makeTaldelorAPIForUser, login to a chat server, then a message
 * sent and one received. The server is a local stand-in speaking the wire format of
 * SocketConnection (type, length + 2, command, sequence, all little-endian, then the body,
 * 3DES-encrypted under the session key for ENCRYPT frames): it acts as the login server on the
 * first connection and as the chat server on the second. The native amr codec, which PlayCenter
 * loads in Taldelor.init, can't be had on the JVM: its library load is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlatix.codec", shadows = TaldelorChatTest.ShadowAmrcodec.class)
public class TaldelorChatTest {

	@Implements(com.zenlatix.codec.Amrcodec.class)
	public static class ShadowAmrcodec {
		@Implementation
		protected static void __staticInitializer__() {
		}
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] SESSION_KEY = "0123456789abcdefghijklmn".getBytes(UTF8);
	private static final String APP_KEY = "app-key-1";

	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private ServerSocket server;
	private TaldelorAPI api;

	/** Records every listener call as {method name, args...}. */
	private Object listener() {
		return Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TaldelorLoginListener.class, TaldelorChatListener.class }, (proxy, m, args) -> {
					if (m.getName().equals("equals")) return proxy == args[0];
					if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
					if (m.getName().equals("toString")) return "listener";
					Object[] e = new Object[args.length + 1];
					e[0] = m.getName();
					System.arraycopy(args, 0, e, 1, args.length);
					events.add(e);
					return null;
				});
	}

	private TaldelorAPI login(String user, String password) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString(Taldelor.PRO_APP_KEY, APP_KEY);
		Taldelor.getInstance().init(RuntimeEnvironment.getApplication(), bundle);
		Taldelor.getInstance().setLoginIP("127.0.0.1");
		Taldelor.getInstance().setLoginPort(server.getLocalPort());
		// the device counts as registered, so login makes no call to the registration portal
		Taldelor.getInstance().getApplicationContext().getSharedPreferences("taldelor_api_config",
				Context.MODE_PRIVATE).edit().putBoolean(APP_KEY + "-" + user, true).commit();
		TaldelorAPI a = Taldelor.getInstance().makeTaldelorAPIForUser(user);
		Object l = listener();
		a.addLoginListener((TaldelorLoginListener) l);
		a.addChatListener((TaldelorChatListener) l);
		a.login(password);
		return a;
	}

	/** Runs the main looper, where callbacks land, until the named callback comes. */
	private Object[] await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Object[] e = events.poll();
			if (e != null && e[0].equals(name)) return e;
			if (e == null) Thread.sleep(10);
		}
		throw new AssertionError("no " + name);
	}

	@After
	public void tearDown() throws Exception {
		if (api != null) api.logout();
		server.close();
	}

	// --- the stand-in server's framing ---

	static final class Frame {
		int type;
		int seq;
		ByteBuffer body;
	}

	private static Frame read(DataInputStream in, byte[] key) throws Exception {
		byte[] h = new byte[7];
		in.readFully(h);
		Frame f = new Frame();
		int length = ((h[2] & 0xff) << 8 | (h[1] & 0xff)) - 2;
		f.type = (h[4] & 0xff) << 8 | (h[3] & 0xff);
		f.seq = (h[6] & 0xff) << 8 | (h[5] & 0xff);
		byte[] body = new byte[length];
		in.readFully(body);
		if (h[0] == 1) body = DesCipher.decrypt(key, body);
		f.body = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		return f;
	}

	private static void write(OutputStream out, int type, int seq, byte[] key, ByteBuffer body) throws Exception {
		byte[] b = Arrays.copyOf(body.array(), body.position());
		if (key != null) b = DesCipher.encrypt(key, b, 0, 0);
		ByteBuffer h = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		h.put((byte) (key != null ? 1 : 0)).putShort((short) (b.length + 2)).putShort((short) type).putShort((short) seq);
		out.write(h.array());
		out.write(b);
		out.flush();
	}

	private static String string(ByteBuffer b) {
		byte[] s = new byte[b.get() & 0xff];
		b.get(s);
		return new String(s, UTF8);
	}

	private static ByteBuffer buf() {
		return ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer putString(ByteBuffer b, String s) {
		byte[] bytes = s.getBytes(UTF8);
		return b.put((byte) bytes.length).put(bytes);
	}

	/** Reads C2L_REQ_LOGIN_API; returns {clientKey, username, password, appKey}. */
	private static Object[] readLogin(Socket s) throws Exception {
		Frame f = read(new DataInputStream(s.getInputStream()), null);
		assertEquals(15000, f.type);
		byte[] clientKey = new byte[24];
		f.body.get(clientKey);
		f.body.get(); // platform
		return new Object[] { clientKey, string(f.body), string(f.body), string(f.body) };
	}

	private final Object[] seen = new Object[10];
	private final CountDownLatch receipts = new CountDownLatch(2);

	private Thread serve(final boolean acceptLogin) throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(15000);
		Thread t = new Thread(() -> {
			try (Socket login = server.accept()) {
				login.setSoTimeout(15000);
				Object[] req = readLogin(login);
				System.arraycopy(req, 1, seen, 0, 3);
				ByteBuffer grant = buf().put((byte) (acceptLogin ? 0 : 1));
				if (acceptLogin) {
					byte[] key = DesCipher.encrypt((byte[]) req[0], SESSION_KEY, 0, 0);
					grant.putLong(77L);
					putString(grant, "127.0.0.1").putShort((short) server.getLocalPort());
					grant.putShort((short) key.length).put(key);
					putString(grant, "http://127.0.0.1:1/");
				}
				write(login.getOutputStream(), 15001, 0, null, grant);
				if (!acceptLogin) return;
				try (Socket chat = server.accept()) {
					chat.setSoTimeout(15000);
					DataInputStream in = new DataInputStream(chat.getInputStream());
					OutputStream out = chat.getOutputStream();
					Frame open = read(in, null);
					seen[3] = open.body.getLong();
					seen[4] = string(open.body);
					write(out, 15003, open.seq, SESSION_KEY, buf().put((byte) 0).putInt(4242));

					Frame msg = read(in, SESSION_KEY);
					assertEquals(15200, msg.type);
					seen[5] = string(msg.body);
					msg.body.get(); // media type
					byte[] text = new byte[msg.body.getShort()];
					msg.body.get(text);
					seen[6] = new String(text, UTF8);
					ByteBuffer reply = putString(buf(), "tok").putInt(0).putLong(555L).putInt(1700000000);
					write(out, 15201, msg.seq, SESSION_KEY, reply);

					byte[] hello = "\u4f60\u597d".getBytes(UTF8);
					ByteBuffer push = putString(buf(), "\u5f20\u4e09").put((byte) MessageType.EMT_TEXT.ordinal())
							.putInt(1700000001).putShort((short) hello.length).put(hello).putLong(999L);
					// pushed twice: both are acknowledged, the repeat is not delivered
					write(out, 15202, 0, SESSION_KEY, push);
					write(out, 15202, 1, SESSION_KEY, push);
					for (int i = 7; i < 9; i++) {
						Frame receipt = read(in, SESSION_KEY);
						assertEquals(15212, receipt.type);
						receipt.body.get();
						seen[i] = receipt.body.getLong();
						receipts.countDown();
					}
					seen[9] = read(in, SESSION_KEY).type;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test(timeout = 60000)
	public void loginSendAndReceiveThroughTheChatServer() throws Exception {
		Thread serverThread = serve(true);
		api = login("user1", "secret");

		assertEquals(0, await("onLogin")[3]);
		assertTrue(api.isOnline());
		assertArrayEquals(new Object[] { "user1", "secret", APP_KEY }, Arrays.copyOf(seen, 3));
		assertEquals(77L, seen[3]);
		assertEquals("user1", seen[4]);
		assertEquals(4242L, api.getUserState(TaldelorAPI.STATE_USER_ID));

		TaldelorTextMessage sent = new TaldelorTextMessage("m1", 0, new TaldelorUser("friend"), new TaldelorUser("user1"));
		sent.setText("hi \u00e9");
		api.sendMessageToTarget(sent);
		Object[] result = await("onSendMessage");
		assertEquals(0, result[4]);
		assertEquals("friend", seen[5]);
		assertEquals("hi \u00e9", seen[6]);
		assertEquals("n555", sent.getRecordID());
		assertEquals(1700000000L, sent.getCreateTime());

		TaldelorMessage got = (TaldelorMessage) await("onReceiveMessage")[3];
		assertEquals("\u5f20\u4e09", got.getSender().getUsername());
		assertEquals("user1", ((TaldelorUser) got.getTarget()).getUsername());
		assertEquals("\u4f60\u597d", ((TaldelorTextMessage) got).getText());
		assertEquals("n999", got.getRecordID());

		assertTrue(receipts.await(10, TimeUnit.SECONDS));
		assertEquals(999L, seen[7]);
		assertEquals(999L, seen[8]);
		ShadowLooper.idleMainLooper();
		for (Object[] e : events) {
			assertFalse(e[0].equals("onReceiveMessage"));
		}

		api.logout();
		serverThread.join(10000);
		assertEquals(15004, seen[9]);
		assertFalse(api.isOnline());
	}

	@Test(timeout = 60000)
	public void refusedLoginReportsLoginFailedAndMessagesThenFail() throws Exception {
		serve(false);
		api = login("user2", "wrong");
		assertEquals(302, await("onLogin")[3]);
		assertFalse(api.isOnline());

		TaldelorTextMessage m = new TaldelorTextMessage("m2", 0, new TaldelorUser("friend"), new TaldelorUser("user2"));
		m.setText("lost");
		api.sendMessageToTarget(m);
		Object[] result = await("onSendMessage");
		assertEquals(m, result[3]);
		assertEquals(304, result[4]);
	}
}
