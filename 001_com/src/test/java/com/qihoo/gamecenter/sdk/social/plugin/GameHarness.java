package com.qihoo.gamecenter.sdk.social.plugin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStatus;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A game as it uses the SDK: an Activity that calls Matrix.init, then Matrix.execute and
 * Matrix.invokeActivity. The SDK's servers can't be had: names resolve from /etc/hosts only (no
 * resolver is asked), so every request of a job fails at once, and the job must say so.
 */
public final class GameHarness {

	static {
		// read when the JVM resolves its first name: the SDK's hosts then fail without a name server
		System.setProperty("jdk.net.hosts.file", "/etc/hosts");
	}

	/** The pay plug-in's native library (frameso) can't be had on the JVM: its load is skipped. */
	@Implements(com.zentero.qcoinpay.common.LoadLib.class)
	public static class ShadowLoadLib {
		@Implementation
		protected static void loadlib(Context context) {
		}
	}

	public static Activity startGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// the phone reports the game's task on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, game.getClass());
		ActivityManager am = (ActivityManager) game.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		Matrix.init(game);
		return game;
	}

	public static void stopGame(Activity game) {
		Matrix.destroy(game);
		AccountInfo.clear();
		AccountInfo.resetState();
		LoginStatus.setLoginStarted(false);
		UserSession.setIsAutoLogin(false);
		// PreferenceUtil2 keeps the preferences of the first application of the JVM
		PrivacySettings.getInstance().setAgreeAccessContacts(game, false);
		idle();
	}

	/**
	 * The session as a login leaves it: qid, token and the Q/T cookies. The login gate of
	 * SocialDispatcher reads UserSession.isAutoLogin, which no login sets (reported), so that flag
	 * is set too.
	 */
	public static void login(Context context) {
		LoginStatus.setLoginStarted(true);
		AccountInfo.setQid(context, "10001");
		AccountInfo.setAccessToken("token-1");
		AccountInfo.setSavedQt("Q=q1; T=t1");
		UserSession.setIsAutoLogin(true);
	}

	public static Intent intent(int functionCode, String... extras) {
		Intent intent = new Intent();
		intent.putExtra("function_code", functionCode);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** Matrix.execute as the game calls it; the callback's result. */
	public static String execute(Activity game, Intent intent) throws Exception {
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
		Matrix.execute(game, intent, data -> results.add(String.valueOf(data)));
		return await(results::poll);
	}

	/** Runs the main looper until the condition gives a value (not null, not false), for 8 s at most. */
	public static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			idle();
			T value = condition.call();
			if (null != value && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				assertNotNull("timed out", null);
			}
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the tree that matches, null when none does. */
	public static View find(View root, Predicate<View> match) {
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

	/**
	 * The phone's contacts: the phone numbers of ContactsContract in an SQLite table, so that the
	 * selection a caller gives (LIKE, ESCAPE) runs as it would on a phone. Counts the queries.
	 */
	public static class FakeContacts extends ContentProvider {
		public int queries;
		private SQLiteDatabase db;

		public static FakeContacts register() {
			return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE phones (contact_id TEXT, display_name TEXT, data1 TEXT)");
			return true;
		}

		public void add(String id, String name, String number) {
			ContentValues values = new ContentValues();
			values.put("contact_id", id);
			values.put("display_name", name);
			values.put("data1", number);
			db.insert("phones", null, values);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			queries++;
			return db.query("phones", projection, selection, args, null, null, order);
		}

		// read only
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
