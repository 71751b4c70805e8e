package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A game as the support screens meet it: an Activity that called Matrix.init and opens SDK
 * functions with Matrix.invokeActivity / Matrix.execute. Host names resolve from a hosts file
 * holding localhost only, so the SDK's servers fail at once and no lookup leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	static {
		try {
			File hosts = File.createTempFile("support-hosts", ".txt");
			hosts.deleteOnExit();
			Files.write(hosts.toPath(), "127.0.0.1 localhost\n".getBytes("UTF-8"));
			System.setProperty("jdk.net.hosts.file", hosts.getPath());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The results a callback got, in order. */
	@SuppressWarnings("serial")
	public static class Results extends ArrayList<String> implements IDispatcherCallback {
		@Override
		public void onFinished(String data) {
			add(data);
		}
	}

	protected Activity game;
	/** A local server a test starts, stopped after it. */
	protected HttpServer server;

	/** The game ships the SDK's resource packs (the check's answer is left as found after). */
	private static void resourcesVerified(Boolean verified) throws Exception {
		Field field = AssetResourceChecker.class.getDeclaredField("verified");
		field.setAccessible(true);
		field.set(null, verified);
	}

	@Before
	public void startGame() throws Throwable {
		resourcesVerified(Boolean.TRUE);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			Matrix.init(game);
		} catch (Throwable e) {
			// Matrix.init marks itself done first; its pay step loads a native library from the
			// game's assets, which no test JVM can load. Anything else is a real failure.
			if (!Arrays.toString(e.getStackTrace()).contains("LoadLib.loadlib")) {
				throw e;
			}
		}
		idle();
	}

	@After
	public void endGame() throws Exception {
		resourcesVerified(null);
		if (null != server) {
			server.stop(0);
		}
		Matrix.destroy(game);
		DispatcherPay.clearLastActivity();
		AccountInfo.clear();
		UserSession.setIsAutoLogin(false);
		UserSession.setQid(null);
		idle();
	}

	/** The session a login leaves: token, qid and the Q/T cookies. */
	protected static void loggedIn() {
		AccountInfo.setAccessToken("token-1");
		AccountInfo.setQid(null, "1001");
		AccountInfo.setQ("q1");
		AccountInfo.setT("t1");
		UserSession.setIsAutoLogin(true);
	}

	/** Matrix.invokeActivity, then the ContainerActivity it started: created, resumed, focused. */
	protected ActivityController<ContainerActivity> invoke(int functionCode, Intent extras, IDispatcherCallback callback) {
		Intent intent = null == extras ? new Intent() : extras;
		intent.putExtra("function_code", functionCode);
		Matrix.invokeActivity(game, intent, null == callback ? new Results() : callback);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertNotNull("nothing started", started);
		ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, started).setup();
		if (!c.get().isFinishing()) {
			c.windowFocusChanged(true);
		}
		idle();
		return c;
	}

	/** The first view of the type under the activity or view (with a text: the view holding it). */
	protected static <T extends View> T find(Object in, Class<T> type, String text) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(android.R.id.content) : (View) in;
		if (null == text ? type.isInstance(view) : view instanceof TextView
				&& text.equals(((TextView) view).getText().toString()) && type.isInstance(view.getParent())) {
			return type.cast(null == text ? view : view.getParent());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post there), at most 5 s. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out: " + what);
	}
}
