package com.qihoo.gamecenter.sdk.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.zentero.qcoinpay.common.LoadLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game's Activity that starts the SDK with Matrix.init before each test and ends it with
 * Matrix.destroy after. The game has no network (the SDK's servers can't be had), and it has
 * already done today's certificate update and login ping, so nothing is sent anywhere.
 * <p>
 * Two things a game ships can't be had on the JVM: the pay keyboard's native library, whose load
 * Matrix.init starts, is skipped; and the SDK's resource packs in assets/360sdk_res are listed (the
 * check AssetResourceChecker makes) but hold no images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentero.qcoinpay.common",
		shadows = { GameTestBase.ShadowLoadLib.class, GameTestBase.GameAssets.class })
public abstract class GameTestBase {

	@Implements(LoadLib.class)
	public static class ShadowLoadLib {
		@Implementation
		protected static void loadlib(Context context) {
		}
	}

	@Implements(value = AssetManager.class, isInAndroidSdk = false)
	public static class GameAssets extends ShadowArscAssetManager14 {
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException {
			if (AssetResourceChecker.RES_FOLDER.equals(path)) {
				return new String[] { "res_424_7.dat" };
			}
			return ShadowArscAssetManager10.nativeList(ptr, path);
		}
	}

	protected Activity game;
	/** What the game's callback got, in order. */
	protected final List<String> results = new ArrayList<String>();
	protected final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			results.add(data);
		}
	};
	private final List<ActivityController<ContainerActivity>> pages = new ArrayList<ActivityController<ContainerActivity>>();

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PreferenceUtil2.putLong(game, "https_cer_update_ts", System.currentTimeMillis(), "qihoo_https_cer_pre");
		LocalCache.setPluginString(game, "login_stat_sended", "true");
		Matrix.init(game);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void endGame() {
		for (ActivityController<ContainerActivity> page : pages) {
			close(page);
		}
		Matrix.destroy(game);
		ShadowLooper.idleMainLooper();
	}

	protected static Intent call(int functionCode) {
		Intent intent = new Intent();
		intent.putExtra("function_code", functionCode);
		return intent;
	}

	protected static String error(String message) {
		return String.format(ResultCodes.ERROR_FORMAT, message);
	}

	/** The next page the game (or the SDK on its behalf) started. */
	protected Intent nextStarted() {
		return shadowOf(game).getNextStartedActivity();
	}

	/** Shows the started page as Android would. */
	protected ActivityController<ContainerActivity> open(Intent started) {
		ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, started).setup();
		pages.add(page);
		ShadowLooper.idleMainLooper();
		return page;
	}

	protected static void close(ActivityController<ContainerActivity> page) {
		if (!page.get().isDestroyed()) {
			page.pause().stop().destroy();
		}
		ShadowLooper.idleMainLooper();
	}
}
