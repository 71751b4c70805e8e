package com.qihoo.gamecenter.sdk.pay;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

/**
 * A game on a device without network: the Apache clients resolve only this machine, URL connections
 * to other hosts go to the proxy (a closed port unless a test sets its server). The game ships the
 * SDK's resource folder. The native library frameso can't be had on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.apache.http.impl.conn", "com.zentero.qcoinpay.common",
		"com.zentero.qcoinpay.utils" }, shadows = { OfflineGameTestBase.ShadowDns.class,
		OfflineGameTestBase.ShadowLoadLib.class, OfflineGameTestBase.ShadowSignUtil.class })
public abstract class OfflineGameTestBase {

	@Implements(className = "org.apache.http.impl.conn.SystemDefaultDnsResolver", isInAndroidSdk = false)
	public static class ShadowDns {
		@Implementation
		public InetAddress[] resolve(String host) throws UnknownHostException {
			if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
				return new InetAddress[] { InetAddress.getLoopbackAddress() };
			}
			throw new UnknownHostException(host + ": no network");
		}
	}

	@Implements(className = "com.zentero.qcoinpay.common.LoadLib", isInAndroidSdk = false)
	public static class ShadowLoadLib {
		@Implementation
		public static void loadlib(Context context) { // frameso can't be had on the JVM
		}
	}

	/** frameso's answer signature, here MD5 with a test salt */
	@Implements(className = "com.zentero.qcoinpay.utils.SignUtil", isInAndroidSdk = false)
	public static class ShadowSignUtil {
		@Implementation
		public static String getSign(String content) {
			return md5(content + "#test-salt");
		}
	}

	protected static volatile InetSocketAddress proxy;
	private ProxySelector savedProxySelector;
	protected HttpServer server;
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	protected final List<String> answers = new CopyOnWriteArrayList<String>();
	protected Activity game;

	@Before
	public void setUpGame() throws Exception {
		File pack = File.createTempFile("game", ".apk");
		pack.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("assets/360sdk_res/res_424_7.dat"));
			zip.closeEntry();
		}
		RuntimeEnvironment.getApplication().getAssets().addAssetPath(pack.getPath());
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy = (InetSocketAddress) closed.getLocalSocketAddress();
		}
		savedProxySelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
				return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, proxy));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
		});
		UserSession.clear();
		UserSession.setIsAutoLogin(false);
		AccountInfo.clear();
		DispatcherPay.clearLastActivity();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDownGame() {
		if (server != null) {
			server.stop(0);
		}
		Matrix.destroy(game);
		ProxySelector.setDefault(savedProxySelector);
	}

	/** A server on this machine: it notes each request ("uri body") and gives the next answer. */
	protected void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = exchange.getRequestBody().read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
			byte[] answer = (answers.isEmpty() ? "" : answers.remove(0)).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** The session a login leaves behind: login called, Q and T cookies, access token, qid. */
	protected static void loggedIn(String qid) {
		UserSession.setIsAutoLogin(true);
		AccountInfo.setQ("q-" + qid);
		AccountInfo.setT("t-" + qid);
		AccountInfo.setAccessToken("token-" + qid);
		UserSession.setQid(qid);
		UserSession.setLoggedIn(true);
	}

	/** Runs the main looper until the value is neither null nor false, at most 5 s. */
	protected static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
				return value;
			}
			Thread.sleep(20);
		}
	}

	protected static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the last toast, also of one with its own text view. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast != null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	protected static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
