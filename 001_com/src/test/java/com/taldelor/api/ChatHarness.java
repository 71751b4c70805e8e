package com.taldelor.api;

import android.os.Bundle;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.app.Callback;
import com.taldelor.api.chat.AccountInfo;
import com.taldelor.api.handler.MainThreadExecutor;
import com.taldelor.api.net.http.HttpRequester;

import java.io.Closeable;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.chat.ChatStandIn;
import standin.http.Codec;
import standin.http.HttpStandIn;

/**
 * The chat stand-in and the HTTP stand-in (the chat's HTTP side) started for a test on 127.0.0.1
 * (system properties taldelor.server and sdk.server), and 001_com chat sessions logged in to them,
 * each recording its listeners' calls.
 */
public final class ChatHarness implements Closeable {
	/** The game's app key (its manifest's): the chat client keeps one app's keys at a time. */
	public static final String APP_KEY = "a335fad1c3ed90db0249945540da2585";
	public final ChatStandIn chat;
	public final HttpStandIn http;

	public ChatHarness() throws Exception {
		// Port 0 lets the system pick a free port; address() gives the one bound.
		chat = ChatStandIn.startLocal(0);
		http = HttpStandIn.start(0);
		// Set before any session is built, because the client reads the servers and key from these
		// properties.
		System.setProperty("taldelor.server", chat.address());
		System.setProperty("sdk.server", http.address());
		System.setProperty("sdk.server.rsa", Codec.publicKey());
	}

	/**
	 * A session as TaldelorSdk gives it, or, for a second user at the same time, built as TaldelorSdk
	 * builds it. One login at a time (await its onStatusChanged): a packet kind's copies share one buffer.
	 */
	public static Session login(String user, String password, boolean second) {
		Bundle config = new Bundle();
		config.putString("taldelor.app.appkey", APP_KEY);
		TaldelorSdk.getInstance().init(RuntimeEnvironment.getApplication(), config);
		// The first user comes from TaldelorSdk. A second user at the same time is built directly
		// with its own requester, so both stay logged in.
		UserSession s = second ? new AccountInfo(new AppConfig(RuntimeEnvironment.getApplication()), APP_KEY, user,
				new Callback(config), new MainThreadExecutor(), HttpRequester.create(user), new MainThreadExecutor(), false)
				: TaldelorSdk.getInstance().getSession(user);
		Session session = new Session(s);
		// One proxy implements all three listeners, so their calls land in one queue in arrival
		// order.
		Object l = session.listener(StatusListener.class, MessageCallback.class, RoomListener.class);
		s.setProgressListener((StatusListener) l);
		s.setMessageCallback((MessageCallback) l);
		s.setChatListener((RoomListener) l);
		s.setUsername(password);
		return session;
	}

	/** A session and the calls its listeners got, as {method name, args...}. */
	public static final class Session {
		public final UserSession session;
		public final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public Session(UserSession session) {
			this.session = session;
		}

		public Object listener(Class<?>... types) {
			return Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, m, args) -> {
				// Object's methods are answered by identity and never recorded, so the proxy can
				// sit in collections without adding events.
				if (m.getDeclaringClass() == Object.class) {
					return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
				}
				// e[0] is the method name and argument i sits at e[i + 1]. The tests' indices such
				// as [3] and [5] count this way.
				Object[] e = new Object[args == null ? 1 : args.length + 1];
				e[0] = m.getName();
				if (args != null) System.arraycopy(args, 0, e, 1, args.length);
				events.add(e);
				return null;
			});
		}

		/** Runs the main looper, where the callbacks land, until the named callback comes; others are passed over. */
		public Object[] await(String name) throws InterruptedException {
			return ChatHarness.await(events, name);
		}
	}

	public static Object[] await(LinkedBlockingQueue<Object[]> events, String name) throws InterruptedException {
		// A 10 s limit.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Object[] e = events.poll();
			// Events with another name are dropped, so a later await for one of them will not see
			// it.
			if (e != null && e[0].equals(name)) return e;
			if (e == null) {
				// The deadline is checked only when the queue is empty.
				if (System.currentTimeMillis() > end) throw new AssertionError("no " + name);
				// Callbacks are posted to the main looper, so it is run between polls. The short
				// sleep gives the network threads time.
				ShadowLooper.idleMainLooper();
				Thread.sleep(5);
			}
		}
	}

	@Override
	public void close() {
		chat.stop();
		http.stop();
		System.clearProperty("sdk.server");
		System.clearProperty("sdk.server.rsa");
	}
}
