package com.taldelor.api;

import android.os.Bundle;

import com.taldelor.api.absl.AbsBundle;
import com.taldelor.api.dispatch.TaldelorApiImpl;
import com.taldelor.api.net.HttpRequestQueue;
import com.taldelor.api.wrapper.MessageHandler;

import java.io.Closeable;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.chat.ChatStandIn;
import standin.http.HttpStandIn;

/**
 * The chat stand-in and the HTTP stand-in (the chat's HTTP side, system property sdk.server)
 * started for a test on 127.0.0.1, Taldelor pointed at them, and users logged in through Taldelor,
 * each recording its listeners' calls.
 */
public final class ChatHarness implements Closeable {
	public static final String APP_KEY = "app-key-1";
	public final ChatStandIn chat;
	public final HttpStandIn http;

	public ChatHarness() throws Exception {
		// Port 0 lets the system pick free ports, which are read back through port() and
		// address().
		chat = ChatStandIn.startLocal(0);
		http = HttpStandIn.start(0);
		// Set before init and the logins, and cleared in close so that it does not outlive the
		// test.
		System.setProperty("sdk.server", http.address());
		Bundle bundle = new Bundle();
		bundle.putString(Taldelor.PRO_APP_KEY, APP_KEY);
		Taldelor.getInstance().init(RuntimeEnvironment.getApplication(), bundle);
		Taldelor.getInstance().setLoginIP("127.0.0.1");
		Taldelor.getInstance().setLoginPort(chat.port());
	}

	/**
	 * A user as makeTaldelorAPIForUser gives it, or, for a second user online at the same time (which
	 * Taldelor, keeping one, doesn't give), built as Taldelor builds it; logging in with password. One
	 * login at a time (await its onLogin): a packet kind's copies share one buffer, and the HTTP queue
	 * holds the last login's keys.
	 */
	public static User login(String user, String password, boolean second) {
		TaldelorAPI api;
		if (second) {
			Bundle bundle = new Bundle();
			bundle.putString(Taldelor.PRO_STREAM_TYPE, "3");
			api = new TaldelorApiImpl(Taldelor.getInstance().getApplicationContext(), APP_KEY, user, new AbsBundle(bundle),
					new MessageHandler(), HttpRequestQueue.create(user), null);
		} else {
			api = Taldelor.getInstance().makeTaldelorAPIForUser(user);
		}
		// The User exists before login is called, so callbacks from the login itself are recorded.
		User u = new User(api);
		Object l = listener(u, TaldelorLoginListener.class, TaldelorChatListener.class, TaldelorRoomListener.class,
				TaldelorGroupListener.class, TaldelorUserListener.class, TaldelorCSListener.class);
		api.addLoginListener((TaldelorLoginListener) l);
		api.addChatListener((TaldelorChatListener) l);
		api.addRoomListener((TaldelorRoomListener) l);
		api.addGroupListener((TaldelorGroupListener) l);
		api.addUserListener((TaldelorUserListener) l);
		api.addServerListener((TaldelorCSListener) l);
		api.login(password);
		return u;
	}

	/** A listener of the interfaces that records each call in the user's events. */
	public static Object listener(User u, Class<?>... types) {
		return Proxy.newProxyInstance(ChatHarness.class.getClassLoader(), types, (proxy, m, args) -> {
			// Object's methods are answered by identity and are not recorded, so the listener can
			// be added and removed like any object.
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
			}
			// Event index n holds argument n-1 of the callback, and index 0 holds the method name.
			Object[] e = new Object[args.length + 1];
			e[0] = m.getName();
			System.arraycopy(args, 0, e, 1, args.length);
			u.events.add(e);
			return null;
		});
	}

	/** A user's API and the calls its listeners got, as {method name, args...}. */
	public static final class User {
		public final TaldelorAPI api;
		public final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		User(TaldelorAPI api) {
			this.api = api;
		}

		/** Runs the main looper, where the callbacks land, until the named callback comes; others are passed over. */
		public Object[] await(String name) throws InterruptedException {
			// The 15 s deadline is checked only while the queue is empty.
			long end = System.currentTimeMillis() + 15000;
			while (true) {
				Object[] e = events.poll();
				// Events with other names are taken off the queue and dropped, so awaiting a later
				// callback loses the earlier ones.
				if (e != null && e[0].equals(name)) return e;
				if (e == null) {
					if (System.currentTimeMillis() > end) throw new AssertionError("no " + name);
					// Callbacks are posted to the main looper, which only runs here on the test
					// thread; the sleep gives the network threads time to move on.
					ShadowLooper.idleMainLooper();
					Thread.sleep(5);
				}
			}
		}
	}

	@Override
	public void close() {
		chat.stop();
		http.stop();
		System.clearProperty("sdk.server");
	}
}
