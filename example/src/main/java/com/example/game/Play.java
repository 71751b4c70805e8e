package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game under Robolectric (README): starts GameActivity with a function code (a name of
 * ProtocolConfigs or a number) and extras (key=value; true and false are booleans, key:int=n an
 * int, anything else text) from the command line, runs it until the job is done, and prints each
 * result the game's callback gets and the screen that is up. Each page the game or the SDK starts is
 * opened as Android would open it. System properties given to java reach the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	private static final String ARGS = "example.play.args";

	/** The pages open now, the game first. */
	private static final List<ActivityController<? extends Activity>> pages = new ArrayList<ActivityController<? extends Activity>>();

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: Play FUNCTION_CODE [key=value ...]  (e.g. FUNC_CODE_LOGIN, or 257)");
			System.exit(2);
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StringBuilder joined = new StringBuilder();
		for (String arg : args) {
			joined.append(arg).append('\n');
		}
		System.setProperty(ARGS, joined.toString());
		Result result = JUnitCore.runClasses(Play.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		String[] args = System.getProperty(ARGS).split("\n");
		Intent intent = new Intent();
		intent.putExtra("function_code", functionCode(args[0]));
		for (int i = 1; i < args.length; i++) {
			String key = args[i].substring(0, args[i].indexOf('='));
			String value = args[i].substring(key.length() + 1);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if ("true".equals(value) || "false".equals(value)) {
				intent.putExtra(key, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		System.out.println("game: " + intent.getExtras());
		start(intent);
		run(Long.getLong("play.seconds", 30L) * 1000);
		Activity top = top();
		System.out.println("screen: " + top.getClass().getName() + " " + texts(top.getWindow().getDecorView()));
		close();
	}

	private static int functionCode(String code) throws Exception {
		if (Character.isDigit(code.charAt(0))) {
			return Integer.decode(code);
		}
		return ProtocolConfigs.class.getField(code).getInt(null);
	}

	/** Starts the game with the intent. */
	static GameActivity start(Intent intent) {
		ShadowLog.clear();
		return open(GameActivity.class, intent);
	}

	/**
	 * Runs the main looper along with the clock, opens the pages started meanwhile and ends those
	 * that finish, and prints the game's results as they come: until the job has a result or a page
	 * is up and nothing has changed for two seconds, at most for the given time.
	 */
	static void run(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + millis;
		long quietSince = System.currentTimeMillis();
		String last = "";
		int read = 0;
		int results = 0;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (; read < logs.size(); read++) {
				ShadowLog.LogItem log = logs.get(read);
				results += GameActivity.TAG.equals(log.tag) ? 1 : 0;
				if (GameActivity.TAG.equals(log.tag) || "Matrix".equals(log.tag)) {
					System.out.println(log.msg);
				}
			}
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
				ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
				if (page == null || !app.getPackageName().equals(page.activityInfo.packageName)) {
					System.out.println("not opened, not a page of the game: " + started);
					continue;
				}
				System.out.println("page: " + page.activityInfo.name);
				open(Class.forName(page.activityInfo.name).asSubclass(Activity.class), started);
			}
			for (int i = pages.size() - 1; i > 0; i--) {
				if (pages.get(i).get().isFinishing()) {
					end(pages.remove(i));
				}
			}
			String now = pages.size() + " " + results + " " + texts(top().getWindow().getDecorView());
			if (!now.equals(last)) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if ((results > 0 || pages.size() > 1) && System.currentTimeMillis() - quietSince > 2000) {
				return;
			}
		}
	}

	/** The page on top. */
	static Activity top() {
		return pages.get(pages.size() - 1).get();
	}

	/** Ends every page, the game last. */
	static void close() {
		while (!pages.isEmpty()) {
			end(pages.remove(pages.size() - 1));
		}
	}

	/** The texts shown in the view, with the hints of empty fields. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(page, intent);
		pages.add(controller);
		controller.setup();
		return controller.get();
	}

	private static void end(ActivityController<? extends Activity> page) {
		if (!page.get().isDestroyed()) {
			page.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
