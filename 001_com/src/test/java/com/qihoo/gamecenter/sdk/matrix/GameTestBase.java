package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStatus;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.http.Codec;
import standin.http.HttpStandIn;
import standin.http.Store;

/**
 * A game as it uses the SDK: its Activity calls Matrix.init before each test (startGame), then
 * Matrix.execute / Matrix.invokeActivity, and Matrix.destroy after. The game's manifest and assets
 * (the SDK's resource pack) are the tests' (src/test/AndroidManifest.xml), the device's native
 * libraries the stand-ins of robolectric.properties.
 * <p>
 * The SDK's servers can't be had and the device has no network: URL connections to a host other
 * than this machine go to the proxy (a closed port, or the server a test starts), the Apache
 * clients resolve this machine only; the hosts asked for are noted. The settings that point the SDK
 * at stand-in servers (SETTINGS) are unset before and after each test: a test that starts its
 * servers sets them in its startGame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.conn.SystemDefaultDnsResolver", shadows = GameTestBase.OfflineDns.class)
public abstract class GameTestBase {

	private static final String[] SETTINGS = { "sdk.server", "sdk.server.rsa", "taldelor.server" };

	@Implements(className = "org.apache.http.impl.conn.SystemDefaultDnsResolver", isInAndroidSdk = false)
	public static class OfflineDns {
		@Implementation
		public InetAddress[] resolve(String host) throws UnknownHostException {
			// Only loopback resolves; any other host is noted, then fails as it would with no
			// network.
			if (local(host)) {
				return new InetAddress[] { InetAddress.getLoopbackAddress() };
			}
			hosts.add(host);
			throw new UnknownHostException(host + ": no network");
		}
	}

	/** The hosts the SDK asked for. */
	protected static final List<String> hosts = new CopyOnWriteArrayList<String>();
	/** Where URL connections to other hosts go: a closed port, or the server a test points it at. */
	protected static volatile InetSocketAddress proxy;

	protected Activity game;
	/** What the game's callback got, in order. */
	protected final List<String> results = new CopyOnWriteArrayList<String>();
	protected final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			results.add(data);
		}
	};
	/** A server on this machine a test starts (startServer), stopped after the test. */
	protected HttpServer server;
	/** What the server was asked ("uri body"), and the answers it gives in turn. */
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	protected final List<String> answers = new CopyOnWriteArrayList<String>();

	/** The HTTP stand-in (stubs/servers) a test starts (startStandIn), stopped after the test. */
	protected HttpStandIn standIn;

	private ProxySelector savedProxySelector;
	private final List<ActivityController<? extends Activity>> pages = new ArrayList<ActivityController<? extends Activity>>();

	private static boolean local(String host) {
		return "127.0.0.1".equals(host) || "localhost".equals(host);
	}

	@Before
	public void setUpGame() throws Exception {
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
		hosts.clear();
		// Port 0 takes a free port that is closed at once, so proxied connections are refused
		// quickly instead of waiting.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy = (InetSocketAddress) closed.getLocalSocketAddress();
		}
		// The default selector is JVM-wide; endGame puts it back.
		savedProxySelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (local(uri.getHost())) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				hosts.add(uri.getHost());
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
			}

			// Failures are expected here and need no handling.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// the SDK's state lives on in the test JVM from one game to the next
		AccountInfo.clear();
		AccountInfo.resetState();
		LoginStatus.setLoginStarted(false);
		UserSession.clear();
		UserSession.setIsAutoLogin(false);
		DispatcherPay.clearLastActivity();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacySettings.getInstance().setAgreeAccessContacts(game, false);
		// the phone reports the game's task on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, game.getClass());
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Called last, so an override sees the SDK state already reset.
		startGame();
	}

	/** Matrix.init, as the game's onCreate calls it. A test that sets the phone up first overrides it. */
	protected void startGame() throws Exception {
		Matrix.init(game);
		idle();
	}

	@After
	public void endGame() {
		for (ActivityController<? extends Activity> page : pages) {
			close(page);
		}
		if (server != null) {
			server.stop(0);
		}
		Matrix.destroy(game);
		// the SDK's tasks still running end in this game: their results come on the main looper, which the next game resets
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 8000;
		do {
			idle();
			LockSupport.parkNanos(20_000_000L);
		} while ((tasks.getTaskCount() > tasks.getCompletedTaskCount() || !ShadowLooper.shadowMainLooper().isIdle())
				&& System.currentTimeMillis() < end);
		// Stopped only after the wait, so tasks still running can reach it.
		if (standIn != null) {
			standIn.stop();
		}
		ProxySelector.setDefault(savedProxySelector);
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
	}

	/** Starts the HTTP stand-in and points the SDK at it (sdk.server, sdk.server.rsa): before Matrix.init. */
	protected void startStandIn() throws IOException {
		standIn = HttpStandIn.start(0);
		System.setProperty("sdk.server", standIn.address());
		System.setProperty("sdk.server.rsa", Codec.publicKey());
	}

	/**
	 * A player of the stand-in (registered on first use, password "secret12") logs in through the
	 * SDK's login screen, as after Matrix.init: the login's result is taken from the results.
	 */
	protected Store.Account loginOnStandIn(String name) throws Exception {
		Store.Account account = standIn.store().account(name);
		// Registered with the MD5 of the password, the form the login request carries.
		account = account != null ? account : standIn.store().register(name, Codec.md5("secret12"));
		results.clear();
		ContainerActivity screen = invoke(intent(ProtocolConfigs.FUNC_CODE_LOGIN)).get();
		List<EditText> fields = new ArrayList<EditText>();
		// The predicate collects every shown EditText and returns false (add gives true), so find
		// walks the whole tree and the list holds the fields in layout order.
		find(screen, v -> v instanceof EditText && v.isShown() && !fields.add((EditText) v));
		// The first shown field is taken as the name and the second as the password.
		fields.get(0).setText(name);
		fields.get(1).setText("secret12");
		text(screen, "立即登录").performClick();
		// Results are cleared before and after, so the caller sees only its own.
		await(() -> !results.isEmpty());
		results.clear();
		return account;
	}

	/** Starts the server: it notes each request and gives the next answer ("" when none is left). */
	protected void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = exchange.getRequestBody().read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
			// Answers are given in the order queued; "" once none is left.
			byte[] answer = (answers.isEmpty() ? "" : answers.remove(0)).getBytes("UTF-8");
			// An empty answer gives length 0, which HttpServer sends chunked; close() ends the
			// empty body.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** The session a login leaves: login called, qid, access token "token-" + qid, the Q and T cookies. */
	protected void login(String qid) {
		LoginStatus.setLoginStarted(true);
		AccountInfo.setQid(game, qid);
		AccountInfo.setAccessToken("token-" + qid);
		AccountInfo.setSavedQt("Q=q-" + qid + "; T=t-" + qid);
		UserSession.setQid(qid);
		UserSession.setLoggedIn(true);
	}

	/** The intent of a function code, with extras given as name, value, ... */
	protected static Intent intent(int functionCode, String... extras) {
		Intent intent = new Intent().putExtra("function_code", functionCode);
		// A trailing name without a value is dropped.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	protected static String error(String message) {
		return String.format(ResultCodes.ERROR_FORMAT, message);
	}

	/** Matrix.execute; the callback's first result (waited for). */
	protected String execute(Intent intent) throws Exception {
		results.clear();
		Matrix.execute(game, intent, callback);
		return await(() -> results.isEmpty() ? null : results.get(0));
	}

	/** Matrix.invokeActivity, then the page it started, shown as Android would. */
	protected ActivityController<ContainerActivity> invoke(Intent intent) {
		Matrix.invokeActivity(game, intent, callback);
		return open(nextStarted());
	}

	/** The next page the game (or the SDK on its behalf) started. */
	protected Intent nextStarted() {
		// Removes the intent from the queue of started activities; null when none is left.
		return shadowOf(game).getNextStartedActivity();
	}

	/** Shows the started page: created, resumed and focused; closed after the test. */
	protected ActivityController<ContainerActivity> open(Intent started) {
		return open(ContainerActivity.class, started);
	}

	protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent started) {
		ActivityController<T> page = Robolectric.buildActivity(type, started).setup();
		pages.add(page);
		// A page that finished while it was set up gets no focus.
		if (!page.get().isFinishing()) {
			page.windowFocusChanged(true);
		}
		idle();
		return page;
	}

	protected static void close(ActivityController<? extends Activity> page) {
		// endGame closes every page, including ones a test closed itself, so destroyed pages are
		// skipped.
		if (!page.get().isDestroyed()) {
			page.pause().stop().destroy();
		}
		idle();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition gives a value (not null, not false), for 8 s at most. */
	protected static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			idle();
			T value = condition.call();
			// Boolean.FALSE counts as not ready, so a Callable<Boolean> works as a condition.
			if (null != value && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The condition gets one more check after the deadline before fail() throws.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The first view of the activity's content (or under the view) that matches, null when none does. */
	protected static View find(Object in, Predicate<View> match) {
		View root = in instanceof Activity ? ((Activity) in).findViewById(android.R.id.content) : (View) in;
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	protected static <T> T find(Object in, Class<T> type) {
		// type.cast(null) gives null, so no match gives null.
		return type.cast(find(in, type::isInstance));
	}

	/** The shown text (not an input field) that holds the words given, null when none does. */
	protected static TextView text(Object in, String words) {
		// EditText extends TextView, so input fields are excluded explicitly.
		return (TextView) find(in, v -> v instanceof TextView && !(v instanceof EditText) && v.isShown()
				&& ((TextView) v).getText().toString().contains(words));
	}

	/** The title of the page's web page once it has loaded (no progress view shown), else null. */
	protected static String pageTitle(Object in) {
		WebView page = find(in, WebView.class);
		return null == page || null != find(in, v -> v instanceof ProgressView && v.isShown()) ? null : page.getTitle();
	}

	/** The text of the last toast, also of one with its own text view. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast given its own TextView is read from that view; otherwise the text ShadowToast
		// recorded.
		return toast != null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}
}
