package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import standin.device.PhoneApp;
import standin.device.ShadowWebViewPages;

/**
 * Plays the game under Robolectric (README): starts GameActivity with a function code (a name of
 * ProtocolConfigs or a number) and extras (key=value; true and false are booleans, key:int=n an
 * int, anything else text) from the command line, runs it until the job is done, and prints each
 * result the game's callback gets, each toast the SDK shows (toast: TEXT) and the screen that is up.
 * Then the player's steps that follow on the command line, each in turn, in the same game, run and
 * printed the same way (a control that shows no text, such as a field without hint, shows as its
 * place in its window, @x,y, and a switch with its state, on or off):
 * <pre>
 *   type FIELD TEXT              types TEXT into the shown field whose hint (or key name as shown)
 *                                holds FIELD, or that shows as FIELD (@x,y); TEXT - is read from the
 *                                console (a code the stand-in logged)
 *   key FIELD ACTION             sends the keyboard's ACTION key (done, next, go, send, search) from
 *                                the field
 *   tap TEXT                     taps the shown view whose text is (or else holds) TEXT, the one
 *                                that takes the tap where two show it, or the place @x,y: a touch
 *                                down and up on its middle (on the words of a link in its text); a
 *                                row of a list gets the list's item click; a button of a web page
 *                                makes the call its onclick makes
 *   hold TEXT SECONDS            the same, the finger held down for the seconds (a voice button)
 *   back                         presses the phone's back key (down and up) on the page on top, or
 *                                the dialog over it
 *   wait TEXT                    runs until a shown view's text (or a toast's) holds TEXT (what
 *                                another user sends), though it shows only for a moment, at most
 *                                -Dplay.seconds
 *   then FUNCTION_CODE [extras]  the game comes to the front (the pages over it close) and hands
 *                                the function code and its extras to Matrix
 * </pre>
 * Each page the game or the SDK starts is opened as Android would open it: on top of the game's
 * task, with the window focus, the page underneath paused and stopped until it is on top again; a page started
 * for a result hands its result, when it finishes, to the page that started it. System properties
 * given to java reach the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * The command line's words, joined by newlines (a word may hold spaces), for the test to read
	 * back.
	 */
	static final String ARGS = "example.args";

	/** The pages open now, the game first. */
	private static final List<ActivityController<? extends Activity>> pages = new ArrayList<ActivityController<? extends Activity>>();
	/** Each page started for a result: the page that started it, and the intent it started it with. */
	private static final Map<Activity, Map.Entry<Activity, Intent>> starters = new HashMap<Activity, Map.Entry<Activity, Intent>>();
	/** The page with the window focus. */
	private static ActivityController<? extends Activity> focused;
	/** What the player types at the console. */
	private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
	/** The log lines read so far. */
	private static int read;
	/** The pages paused and stopped under another. */
	private static final Set<Activity> paused = new HashSet<Activity>();
	/** The texts shown since the last step but a wait, each time the looper advanced. */
	private static final Set<String> seen = new HashSet<String>();
	/** The toasts shown so far. */
	private static int toasted;
	/** The phone's media players. */
	private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: Play FUNCTION_CODE [key=value ...] [type FIELD TEXT | key FIELD ACTION | tap TEXT | hold TEXT SECONDS | back | wait TEXT | then FUNCTION_CODE [key=value ...]] ...");
			System.exit(2);
		}
		launch(Play.class, args);
	}

	/**
	 * Runs the test of the given class under Robolectric, which reads the command line's words from
	 * the system property ARGS, and exits with its outcome (the trace of a failure printed).
	 */
	static void launch(Class<?> test, String[] args) {
		// Robolectric reads these properties when the run starts, so they are set before
		// runClasses.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty(ARGS, String.join("\n", args));
		Result result = JUnitCore.runClasses(test);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// 0 when the test passed, 1 on any failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// A limit of -1 keeps trailing empty words (an empty TEXT as the last word), which the
		// steps count as their arguments.
		play(System.getProperty(ARGS).split("\n", -1));
		close();
	}

	/** Plays the command line's function code, extras and steps, printing as it goes; the game. */
	static GameActivity play(String... words) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(words));
		// play.apps defaults to "", which installs nothing.
		install(System.getProperty("play.apps", ""));
		GameActivity game = start(intent(args));
		while (true) {
			// Each round runs at most play.seconds, 30 by default: 30000 ms.
			run(Long.getLong("play.seconds", 30L) * 1000);
			System.out.println("screen: " + top().getClass().getName() + " " + screen());
			// A wait pauses the frames; they run freely again from the next step on.
			ShadowChoreographer.setPaused(false);
			if (args.isEmpty()) {
				return game;
			}
			String step = args.remove(0);
			// Texts from the round before a wait stay in seen, so what the previous step made show
			// counts for the wait.
			if (!"wait".equals(step)) {
				seen.clear();
			}
			// a tap on a button of the web page shown: the page's WebView stand-in
			ShadowWebViewPages page = "tap".equals(step) ? web(args.get(0)) : null;
			if ("then".equals(step)) {
				// The pages over the game close top first, then the game comes on top (resumed,
				// with the focus) before it is handed the new job.
				while (pages.size() > 1) {
					pages.get(pages.size() - 1).get().finish();
					end(pages.remove(pages.size() - 1));
				}
				onTop();
				pages.get(0).newIntent(intent(args));
			} else if ("type".equals(step)) {
				String field = args.remove(0);
				String text = args.remove(0);
				EditText input = field(field);
				System.out.print("type: " + field + " ");
				if (!"-".equals(text)) {
					System.out.println(text);
				} else if (System.console() != null) {
					System.out.flush();
					text = console.readLine(); // the console shows it as it is typed
				} else {
					System.out.println(text = console.readLine());
				}
				input.requestFocus(); // the player's finger on the field first
				input.setText(text);
			} else if ("key".equals(step)) {
				String field = args.remove(0);
				String action = args.remove(0);
				EditText input = field(field);
				System.out.println("key: " + field + " " + action);
				// The action, upper-cased, names a field of EditorInfo, e.g. done gives
				// IME_ACTION_DONE; an unknown action throws NoSuchFieldException.
				input.onEditorAction(EditorInfo.class.getField("IME_ACTION_" + action.toUpperCase()).getInt(null));
			} else if (page != null) {
				// the call of the SDK's interface the button's onclick makes
				String text = args.remove(0);
				System.out.println("tap: " + text);
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				page.click(text);
			} else if ("tap".equals(step) || "hold".equals(step)) {
				String text = args.remove(0);
				long seconds = "hold".equals(step) ? Long.parseLong(args.remove(0)) : 0;
				// of two views showing the text, the one that takes the tap (a button over a title)
				View view = find(v -> text(v).equals(text) && takes(v));
				// Else any view showing exactly the text, else one whose text holds it.
				view = view != null ? view : find(v -> text(v).equals(text));
				view = view != null ? view : find(v -> text(v).contains(text));
				int[] at = new int[2];
				// @x,y names a place only where no view shows those words.
				if (view == null && text.matches("@\\d+,\\d+")) {
					// a place that names no view: the topmost window there, the finger on that place
					at[0] = Integer.parseInt(text.substring(1, text.indexOf(',')));
					at[1] = Integer.parseInt(text.substring(text.indexOf(',') + 1));
					// The windows run bottom to top, so the last one large enough to hold the
					// place is the topmost there.
					for (View window : windows()) {
						view = at[0] < window.getWidth() && at[1] < window.getHeight() ? window : view;
					}
				} else if (view != null) {
					at = words(view, text);
				}
				view = shown("text " + text, view);
				System.out.println(step + ": " + text + ("hold".equals(step) ? " " + seconds : ""));
				View row = view;
				// Climbs to the nearest ancestor that takes taps, but not past a row of a list.
				while (!takes(row) && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
					row = (View) row.getParent();
				}
				// a player's tap comes a while after the last (the SDK's buttons ignore quick ones)
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				// A row that does not take the tap itself gets its list's item click.
				if (!takes(row) && row.getParent() instanceof AdapterView) {
					// a row of a list: the list's item click, as a finger on the row gives
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				} else {
					// a finger down on the middle of the view (a link's words), in its window, and up again (after the seconds held)
					float x = at[0], y = at[1];
					long down = SystemClock.uptimeMillis();
					view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
					// For a tap, seconds is 0 and the finger lifts at once; a hold keeps the
					// looper running while it is down.
					for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end;) {
						run(50);
					}
					// The up event carries the down's time, so the two make one gesture.
					view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				}
			} else if ("back".equals(step)) {
				System.out.println("back");
				// the phone's back key, down and up, to the topmost window that takes keys (not the floating
				// helper): a dialog's, else the page's, whose own key handling runs
				View window = windows().get(0);
				for (View shown : windows()) {
					window = shown.getLayoutParams() instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams)
							shown.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0 ? window : shown;
				}
				long down = SystemClock.uptimeMillis();
				window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
				window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
			} else if ("wait".equals(step)) {
				String text = args.remove(0);
				System.out.println("wait: " + text);
				// each text shown meanwhile counts, though it shows only for a moment; up to the next screen the
				// frames run as the clock goes, so an animation (a danmu's 3.6 s) is not played out at once
				ShadowChoreographer.setPaused(true);
				// At most play.seconds, or until a text seen holds the words.
				for (long end = System.currentTimeMillis() + Long.getLong("play.seconds", 30L) * 1000;
						seen.stream().noneMatch(t -> t.contains(text)) && System.currentTimeMillis() < end;) {
					run(50);
				}
				// The deadline passed without the text.
				if (seen.stream().noneMatch(t -> t.contains(text))) {
					throw new IllegalStateException("no text " + text + " on the screen: " + screen());
				}
				// The next wait needs a text shown after this one.
				seen.clear();
			} else {
				throw new IllegalArgumentException("not a step: " + step + " (type, key, tap, hold, back, wait or then)");
			}
		}
	}

	/**
	 * Installs on the phone the apps named (comma-separated): wechat (com.tencent.mm), which opens
	 * weixin: links and starts for a share, and browser (com.android.browser), which opens http: and
	 * https: links, and appstore (com.android.vending), which opens market: links; each shows its page
	 * standin.device.PhoneApp.
	 */
	private static void install(String apps) throws Exception {
		ShadowPackageManager phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// An empty list installs nothing; splitting "" would give one empty name, which is not an
		// app.
		for (String app : apps.isEmpty() ? new String[0] : apps.split(",")) {
			String[] schemes = "wechat".equals(app) ? new String[] { "com.tencent.mm", "weixin" }
					: "browser".equals(app) ? new String[] { "com.android.browser", "http", "https" }
					: "appstore".equals(app) ? new String[] { "com.android.vending", "market" } : null;
			if (schemes == null) {
				throw new IllegalArgumentException("not an app: " + app + " (wechat, browser or appstore)");
			}
			PackageInfo info = new PackageInfo();
			info.packageName = schemes[0];
			info.versionCode = 0x21020001; // a WeChat that shares to the timeline too
			phone.installPackage(info);
			// Every app is the one page PhoneApp, under the app's package.
			ComponentName page = new ComponentName(info.packageName, PhoneApp.class.getName());
			phone.addActivityIfNotPresent(page);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
			view.addCategory(Intent.CATEGORY_DEFAULT);
			for (int i = 1; i < schemes.length; i++) {
				view.addDataScheme(schemes[i]);
			}
			// The launcher filter makes the app launchable; the view filter's DEFAULT category
			// lets an implicit VIEW intent with one of the schemes resolve to it.
			phone.addIntentFilterForActivity(page, launcher);
			phone.addIntentFilterForActivity(page, view);
		}
	}

	/** The intent of the function code and the extras that follow it, taken from the words. */
	private static Intent intent(List<String> args) throws Exception {
		String code = args.remove(0);
		Intent intent = new Intent();
		// A code starting with a digit is decoded as a number (0x for hex, e.g. 0x10 is 16), else
		// it names a field of ProtocolConfigs; an unknown name throws NoSuchFieldException.
		intent.putExtra("function_code", Character.isDigit(code.charAt(0)) ? Integer.decode(code)
				: ProtocolConfigs.class.getField(code).getInt(null));
		// The extras are the words with '=' that follow; the first word without one starts the
		// steps.
		while (!args.isEmpty() && args.get(0).contains("=")) {
			String arg = args.remove(0);
			String key = arg.substring(0, arg.indexOf('='));
			// The value is everything after the first '=': "n:int=5" gives the int 5 under n,
			// "x=true" a boolean, "s=5" the text "5".
			String value = arg.substring(key.length() + 1);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if ("true".equals(value) || "false".equals(value)) {
				intent.putExtra(key, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		System.out.println("game: " + intent.getExtras());
		return intent;
	}

	/** Starts the game with the intent. */
	static GameActivity start(Intent intent) {
		// The log, the counters and the players start over, so run reads only this game's output.
		ShadowLog.clear();
		read = 0;
		toasted = 0;
		players.clear();
		// Every media player made is recorded, so run can tell whether a sound plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return open(GameActivity.class, intent);
	}

	/**
	 * Runs the main looper along with the clock, opens the pages started meanwhile and ends those
	 * that finish, and prints the game's results and what the phone's media player plays as they come:
	 * until the job has a result or a page or a window over the game (the chat) is up and nothing has
	 * changed for two seconds and no sound plays, at most for the given time.
	 */
	static void run(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + millis;
		long quietSince = System.currentTimeMillis();
		String last = "";
		int results = 0;
		// Each turn sleeps 50 ms of real time and advances the looper as far, so delayed work
		// keeps pace with the clock.
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			for (View window : windows()) {
				scroll(window);
			}
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (; read < logs.size(); read++) {
				ShadowLog.LogItem log = logs.get(read);
				// The game logs one line under its tag for each result.
				results += GameActivity.TAG.equals(log.tag) ? 1 : 0;
				if (GameActivity.TAG.equals(log.tag) || "Matrix".equals(log.tag) || "MediaPlayer".equals(log.tag)) {
					System.out.println(log.msg);
				}
			}
			// a toast, on top of the page for a moment: its line, and a wait sees it
			List<Toast> toasts = shadowOf(app).getShownToasts();
			for (; toasted < toasts.size(); toasted++) {
				String text = toast(toasts.get(toasted));
				System.out.println("toast: " + text);
				seen.add(text);
			}
			// Every page started is picked up here; a plain start has a negative request code.
			for (IntentForResult asked; (asked = shadowOf(app).getNextStartedActivityForResult()) != null;) {
				Intent started = asked.intent;
				ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
				// Only pages of the game's package or an installed app's PhoneApp open; anything
				// else is printed and dropped.
				if (page == null || !app.getPackageName().equals(page.activityInfo.packageName)
						&& !PhoneApp.class.getName().equals(page.activityInfo.name)) {
					System.out.println("not opened, not a page of the game: " + started);
					continue;
				}
				System.out.println("page: " + page.activityInfo.name);
				// Taken before open, which puts the new page on top.
				Activity starter = top();
				Activity opened = open(Class.forName(page.activityInfo.name).asSubclass(Activity.class),
						new Intent(started).setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name)));
				if (asked.requestCode >= 0) {
					starters.put(opened, new AbstractMap.SimpleEntry<Activity, Intent>(starter, started));
				}
			}
			// Top down to index 1: the game never ends here, and removing a page does not shift
			// those still to check.
			for (int i = pages.size() - 1; i > 0; i--) {
				if (pages.get(i).get().isFinishing()) {
					Activity finished = pages.get(i).get();
					end(pages.remove(i));
					// as Android does: the result goes to the page that asked for it, unless it is closing too
					Map.Entry<Activity, Intent> starter = starters.remove(finished);
					if (starter != null && !starter.getKey().isFinishing()) {
						shadowOf(starter.getKey()).receiveResult(starter.getValue(), shadowOf(finished).getResultCode(),
								shadowOf(finished).getResultIntent());
					}
					// The page now on top resumes and takes the focus.
					onTop();
				}
			}
			List<String> shown = screen();
			seen.addAll(shown);
			// Any change in the number of pages, the results or the texts restarts the quiet time.
			String now = pages.size() + " " + results + " " + shown;
			if (!now.equals(last)) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if ((results > 0 || pages.size() > 1 || windows().size() > 1) && System.currentTimeMillis() - quietSince > 2000
					&& players.stream().noneMatch(ShadowMediaPlayer::isReallyPlaying)) {
				return;
			}
		}
	}

	/** What a toast shows: the text of the view the SDK gave it, else its own text. */
	private static String toast(Toast toast) {
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: ReflectionHelpers.<String>getField(Shadow.extract(toast), "text");
	}

	/** As each frame the phone draws: a shown view's scroll moves on (a pager's page sliding in). */
	private static void scroll(View view) {
		// A hidden view is skipped with everything under it.
		if (view.isShown()) {
			view.computeScroll();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				scroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The page on top. */
	static Activity top() {
		return pages.get(pages.size() - 1).get();
	}

	/** Ends every page, the game last. */
	static void close() {
		// Top page first, so the game ends last.
		while (!pages.isEmpty()) {
			end(pages.remove(pages.size() - 1));
		}
		starters.clear();
		paused.clear();
		focused = null;
	}

	/** The texts shown in the view, with the hints of empty fields. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field shows its hint.
			CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				// One line each, trimmed, carriage returns dropped and newlines made spaces, so it
				// prints on one line and a step's words can match it.
				texts.add(shown.toString().trim().replace("\r", "").replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		if (view instanceof WebView && view.isShown()) {
			// the buttons of its page
			texts.addAll(((ShadowWebViewPages) Shadow.extract(view)).buttons());
		}
		// Only when neither the view nor anything under it showed text.
		if (texts.isEmpty() && view.isShown() && takes(view)) {
			// a control that shows no text: its place in its window, @x,y (its middle), and a switch's state
			int[] at = middle(view);
			// E.g. a checked switch whose middle is at 120,300 shows as "@120,300 on".
			texts.add("@" + at[0] + "," + at[1] + (view instanceof Checkable ? ((Checkable) view).isChecked() ? " on" : " off" : ""));
		}
		return texts;
	}

	/** The middle of the view in its window, where a finger taps it. */
	private static int[] middle(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// E.g. a view at 100,200 in its window, 50 wide and 40 high, is tapped at 125,220.
		at[0] += view.getWidth() / 2;
		at[1] += view.getHeight() / 2;
		return at;
	}

	/**
	 * Where a finger touches the text in the view: on the words themselves (the place of their middle
	 * character in the view's layout, in its window) where a link of the view's text (a ClickableSpan)
	 * is over them, else the view's middle.
	 */
	private static int[] words(View view, String text) {
		int[] at = middle(view);
		// -1 when the view is no TextView or does not hold the text; then the middle is used.
		int start = view instanceof TextView ? ((TextView) view).getText().toString().indexOf(text) : -1;
		// The middle character, e.g. a five-letter text starting at 10 gives offset 12.
		int offset = start + text.length() / 2;
		// A view not laid out yet has no layout; the middle is used.
		Layout layout = start >= 0 ? ((TextView) view).getLayout() : null;
		if (layout == null || !(((TextView) view).getText() instanceof Spanned)
				|| ((Spanned) ((TextView) view).getText()).getSpans(offset, offset, ClickableSpan.class).length == 0) {
			return at;
		}
		TextView shown = (TextView) view;
		int line = layout.getLineForOffset(offset);
		view.getLocationInWindow(at);
		// Padding and scroll turn the layout's coordinates into the view's, added to the view's
		// place in its window.
		at[0] += shown.getTotalPaddingLeft() - shown.getScrollX() + (int) layout.getPrimaryHorizontal(offset);
		at[1] += shown.getTotalPaddingTop() - shown.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
		return at;
	}

	/** Whether the view takes a tap: it is clickable or answers touches. */
	private static boolean takes(View view) {
		return view.isClickable() || view.isLongClickable() || shadowOf(view).getOnTouchListener() != null;
	}

	/** The shown field whose hint holds the name, or that shows it (its place, @x,y, or its text). */
	private static EditText field(String name) {
		return (EditText) shown("field " + name, find(v -> v instanceof EditText
				&& (String.valueOf(((EditText) v).getHint()).contains(name) || texts(v).equals(Collections.singletonList(name)))));
	}

	/** The texts of the page on top and of the windows over it (dialogs, the floating helper). */
	private static List<String> screen() {
		List<String> texts = new ArrayList<String>();
		for (View window : windows()) {
			texts.addAll(texts(window));
		}
		return texts;
	}

	/** The window of the page on top, then those over it. */
	private static List<View> windows() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The windows are listed bottom to top; a page whose window is not among them is its only
		// window.
		int top = windows.indexOf(top().getWindow().getDecorView());
		return top < 0 ? Collections.singletonList(top().getWindow().getDecorView()) : windows.subList(top, windows.size());
	}

	/** The text a view shows, its place if it is a control without text ("" for a field or a view without text). */
	private static String text(View view) {
		// A field never shows text here, so a tap never picks it by its text; a view that is no
		// TextView shows only a textless control's @x,y.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			return ((TextView) view).getText().toString().trim();
		}
		List<String> texts = texts(view);
		return !(view instanceof EditText) && texts.size() == 1 && texts.get(0).startsWith("@") ? texts.get(0) : "";
	}

	/** The first shown view that matches, in the topmost window that has one. */
	private static View find(Predicate<View> match) {
		List<View> windows = windows();
		// Searched from the top window down, so a dialog's view wins over one on the page beneath.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The WebView stand-in of the shown page that has a button with the text, or null. */
	private static ShadowWebViewPages web(String button) {
		View page = find(v -> v instanceof WebView && ((ShadowWebViewPages) Shadow.extract(v)).buttons().contains(button));
		return page == null ? null : Shadow.extract(page);
	}

	/** The view found; none ends the play. */
	private static View shown(String what, View found) {
		if (found == null) {
			throw new IllegalStateException("no " + what + " on the screen: " + screen());
		}
		return found;
	}

	private static View find(View view, Predicate<View> match) {
		// A hidden view and all under it are skipped; the view is tested before its children, so
		// the outermost match wins.
		if (!view.isShown()) {
			return null;
		}
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(page, intent);
		// A page already paused is not paused again.
		if (!pages.isEmpty() && paused.add(top())) {
			// as Android does, the page underneath pauses and stops while another is over it
			pages.get(pages.size() - 1).pause().stop();
		}
		pages.add(controller);
		// The task tops with the new page before it is created, so it sees itself on top from the
		// start.
		task(new ComponentName(RuntimeEnvironment.getApplication(), page));
		controller.setup();
		// A page that finishes while being created does not take the top; run ends it next and the
		// page underneath comes back.
		if (!controller.get().isFinishing()) {
			onTop();
		}
		return controller.get();
	}

	/** As the phone does when a page comes on top: its window takes the focus, it tops the game's task. */
	private static void onTop() {
		ActivityController<? extends Activity> page = pages.get(pages.size() - 1);
		task(page.get().getComponentName());
		// Only a page that was paused under another is restarted and resumed.
		if (paused.remove(page.get())) {
			page.restart().resume();
		}
		if (page != focused) {
			// The page that had the focus loses it, unless it is already destroyed.
			if (focused != null && !focused.get().isDestroyed()) {
				focused.windowFocusChanged(false);
			}
			focused = page;
			page.windowFocusChanged(true);
		}
	}

	/** The phone reports the page on top of the game's task. */
	private static void task(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// One task is reported, always with the game at its base.
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
		task.topActivity = top;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static void end(ActivityController<? extends Activity> page) {
		if (!page.get().isDestroyed()) {
			(paused.remove(page.get()) ? page : page.pause().stop()).destroy();
			// as Android does, the windows the page leaves open (its dialogs) close with it
			WindowManagerGlobal.getInstance().closeAll(page.get().getActivityToken(), page.get().getClass().getName(), "Activity");
		}
		// Lets what the teardown posted run before play goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
