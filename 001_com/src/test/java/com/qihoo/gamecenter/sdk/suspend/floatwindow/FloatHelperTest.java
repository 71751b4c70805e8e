package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuidWindow;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalControl;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The floating helper that Matrix.init starts (QSuspendAgent.init): the float icon over the game,
 * its menu and the pages it opens, the message dots, the float guide and the float switch, as the
 * HTTP stand-in serves them.
 */
public class FloatHelperTest extends GameTestBase {

	/** Each test sets the phone up, then starts the game (startGameWithFloat). */
	@Override
	protected void startGame() {
	}

	/** Matrix.init in a new process, then the helper's 3 s delay before the icon is shown. */
	private void startGameWithFloat() throws Exception {
		// a new process: the helper's singletons would hold the application of an earlier test
		for (Class<?> type : new Class<?>[] { SuspendService.class, FloatWindowManager.class, FloatingIconManager.class,
				SystemMessageManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Field reloading = FloatManager.class.getDeclaredField("reloading");
		reloading.setAccessible(true);
		reloading.set(null, false);
		startStandIn();
		super.startGame();
		await(() -> FloatManager.getInstance().isFloatShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The view of the class given among the windows over the game, null when there is none. */
	private View window(Class<?> type) {
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		return windows.getViews().stream().filter(type::isInstance).findFirst().orElse(null);
	}

	/** Opens the menu with a tap on the icon (a finger down and up on it) and taps its entry of the key. */
	private void tapMenu(String key) throws Exception {
		FloatingIconManager icons = FloatingIconManager.getInstance(game);
		View icon = window(GameunionFloatingIconLayout.class);
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		await(() -> icons.isMenuShowing());
		find(window(GameunionFloatingIconMenu.class), v -> v.getTag() instanceof FloatingIconItem
				&& key.equals(((FloatMenuItemInfo) ((FloatingIconItem) v.getTag()).data).getItemKey())).performClick();
	}

	private static Intent nextPage() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void floatIconShowsTheNewMessagesDotAndOpensItsMenu() throws Exception {
		startGameWithFloat();
		assertEquals("float_speedup", ((FloatMenuItemInfo) FloatManager.getInstance().getMenuItems().get(0)).getItemKey());
		View icon = window(GameunionFloatingIconLayout.class);
		assertNotNull(icon);

		// the stand-in's system messages for the player: red dot on the icon, kept per game
		loginOnStandIn("alice");
		String pkg = game.getPackageName();
		await(() -> FloatPreferences.getRedPoint(game, pkg));
		assertEquals(View.VISIBLE, icon.findViewById(ViewIds.baseRedpointView).getVisibility());

		// tapping the icon opens the menu (on the icon's idle tick), which clears the dot
		tapMenu("float_personal");
		assertFalse(FloatPreferences.getRedPoint(game, pkg));
		assertEquals(View.INVISIBLE, icon.findViewById(ViewIds.baseRedpointView).getVisibility());
		JSONObject params = new JSONObject(nextPage().getStringExtra("params"));
		assertEquals(ProtocolConfigs.FUNC_CODE_PERSONAL_CENTER_ACTIVITY, params.getJSONObject("params").getInt("function_code"));
	}

	/** The personal page a menu entry opens: the player, its entries and the ads of the stand-in. */
	@Test
	public void personalPageShowsThePlayerItsEntriesAndAds() throws Exception {
		startGameWithFloat();
		loginOnStandIn("alice");
		while (nextPage() != null) {
		}
		tapMenu("float_personal");
		ContainerActivity page = open(nextPage()).get();
		await(() -> text(page, "alice"));
		assertNotNull(text(page, "Login gift"));
		assertNotNull(text(page, "Join the weekend cup"));

		page.findViewById(ViewIds.serviceLayout).performClick();
		JSONObject service = new JSONObject(nextPage().getStringExtra("params")).getJSONObject("params");
		assertEquals(ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE, service.getInt("function_code"));
		assertEquals("http://kefu.support.example/", service.getString("url"));

		// the entries whose page the params name open it
		page.findViewById(ViewIds.giftLayout).performClick();
		ContainerActivity gifts = open(nextPage()).get();
		assertEquals("My gifts", await(() -> pageTitle(gifts)));
		text(page, "查看").performClick();
		ContainerActivity benefit = open(nextPage()).get();
		assertEquals("Login gift", await(() -> pageTitle(benefit)));
	}

	/** The personal page closed before its loading starts registers nothing on the closed page. */
	@Test
	public void personalPageClosedAtOnceLeavesNoReceivers() throws Exception {
		startGameWithFloat();
		Matrix.invokeActivity(game, intent(ProtocolConfigs.FUNC_CODE_PERSONAL_CENTER_ACTIVITY), callback);
		ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, nextPage()).create();
		page.destroy();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == PersonalControl.class));
	}

	/** On a phone that needs it, a login brings the stand-in's float guide over the game. */
	@Test
	public void aLoginBringsTheFloatGuide() throws Exception {
		ShadowBuild.setBrand("Xiaomi");
		startGameWithFloat();
		loginOnStandIn("alice");
		Intent started = await(() -> {
			Intent next = nextPage();
			return null == next || ProtocolConfigs.FUNC_CODE_FLOAT_GUID_ACTIVITY == next.getIntExtra("function_code", 0) ? next : null;
		});
		ContainerActivity guide = open(started).get();
		assertNotNull(find(guide, FloatGuidWindow.class));
		assertNotNull(text(guide, "Let the game show its helper over other apps"));
		assertTrue(FloatPreferences.isGuidShowed(game));
	}

	/** Switched off, the helper shows no icon; the stand-in's switch is kept for the next start. */
	@Test
	public void floatSwitchOffShowsNoIconTillTheServerTurnsItOn() throws Exception {
		FloatPreferences.setSwitch(RuntimeEnvironment.getApplication(), 0);
		startGameWithFloat();
		assertNull(FloatManager.getInstance().getMenuItems());
		assertNull(window(GameunionFloatingIconLayout.class));
		await(() -> 1 == FloatPreferences.getSwitch(game));
	}

	/** The helper's images are cached where only the game can write, though shared storage is there. */
	@Test
	public void floatImagesAreCachedInTheGamesOwnCacheDir() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(ImageCacheManager.class, "instance", null);
		ImageCacheManager.init(game);
		File dir = new File(ImageCacheManager.getInstance().getCacheDir());
		assertEquals(new File(game.getCacheDir(), "floatimages"), dir);
		assertFalse(Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	/** Without a network the switch is asked for again 15 s later. */
	@Test
	public void statusRequestIsRetriedWhenTheNetworkComesBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		startGameWithFloat();
		assertNull(FloatWindowManager.getInstance().statusTask);

		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNotNull(FloatWindowManager.getInstance().statusTask);
	}
}
