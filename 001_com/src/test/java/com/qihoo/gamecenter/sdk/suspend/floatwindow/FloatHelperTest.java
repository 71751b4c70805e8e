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
import android.os.Looper;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuidWindow;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating helper that Matrix.init starts (QSuspendAgent.init): the float icon over the game,
 * its menu, the message dots, and the float switch the server keeps.
 */
public class FloatHelperTest extends GameTestBase {

	/** Each test sets the phone up, then starts the game (startGameWithFloat). */
	@Override
	protected void startGame() {
	}

	/** Matrix.init in a new process, then the helper's 3 s delay before the icon is shown. */
	private void startGameWithFloat() throws Exception {
		// a new process: the helper's singletons would hold the application of an earlier test
		for (Class<?> type : new Class<?>[] { SuspendService.class, FloatWindowManager.class, FloatingIconManager.class }) {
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
		super.startGame();
		await(() -> FloatManager.getInstance().isFloatShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The floating helper's server answers the float guide's request. */
	@Implements(HttpExecutor.class)
	public static class GuideServer {
		@Implementation
		protected String get(String url) {
			return url.contains("/popup/guide") ? "{\"error_code\":0,\"content\":"
					+ JSONObject.quote("{\"errno\":0,\"data\":{\"uitype\":0,\"content1\":\"Open it\"}}") + "}" : null;
		}
	}

	/** The view of the class given among the windows over the game, null when there is none. */
	private View window(Class<?> type) {
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		return windows.getViews().stream().filter(type::isInstance).findFirst().orElse(null);
	}

	@Test
	public void floatIconOpensItsMenuAndTheWelfarePage() throws Exception {
		startGameWithFloat();
		List<?> items = FloatManager.getInstance().getMenuItems();
		// not logged in: no chat entry
		assertEquals(2, items.size());
		assertEquals("float_speedup", ((FloatMenuItemInfo) items.get(0)).getItemKey());
		assertEquals("float_personal", ((FloatMenuItemInfo) items.get(1)).getItemKey());
		View icon = window(GameunionFloatingIconLayout.class);
		assertNotNull(icon);
		// the status request got no answer: the stored switch stays
		assertEquals(1, FloatPreferences.getSwitch(game));

		// a new system message: red dot on the icon, kept per game
		String pkg = game.getPackageName();
		game.sendBroadcast(new Intent("action_receive_new_system_message").putExtra("packagename", pkg));
		idle();
		assertTrue(FloatPreferences.getRedPoint(game, pkg));
		assertEquals(View.VISIBLE, icon.findViewById(ViewIds.baseRedpointView).getVisibility());

		// tapping the icon opens the menu (on the icon's idle tick), which clears the dot
		FloatingIconManager icons = FloatingIconManager.getInstance(game);
		icons.onIconClick();
		await(() -> icons.isMenuShowing());
		assertFalse(FloatPreferences.getRedPoint(game, pkg));
		assertEquals(View.INVISIBLE, icon.findViewById(ViewIds.baseRedpointView).getVisibility());

		find(window(GameunionFloatingIconMenu.class), v -> v.getTag() instanceof FloatingIconItem
				&& ((FloatingIconItem) v.getTag()).data instanceof FloatMenuItemInfo
				&& "float_personal".equals(((FloatMenuItemInfo) ((FloatingIconItem) v.getTag()).data).getItemKey()))
				.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		JSONObject params = new JSONObject(started.getStringExtra("params"));
		assertEquals(2081, params.getJSONObject("params").getInt("function_code"));
	}

	/** A menu entry's page (the float helper's "params" extra) comes up in ContainerActivity. */
	@Test
	public void menuEntryOpensItsScreen() throws Exception {
		startGameWithFloat();
		FloatingIconManager icons = FloatingIconManager.getInstance(game);
		icons.onIconClick();
		await(() -> icons.isMenuShowing());
		find(window(GameunionFloatingIconMenu.class), v -> v.getTag() instanceof FloatingIconItem
				&& "float_personal".equals(((FloatMenuItemInfo) ((FloatingIconItem) v.getTag()).data).getItemKey()))
				.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ContainerActivity page = open(started).get();
		assertFalse(page.isFinishing());
		assertEquals(2081, page.getIntent().getIntExtra("function_code", 0));
		assertNotNull(find(page, ActivityPersonalLayout.class));
	}

	/** A login asks the server for the float guide, which then opens over the game. */
	@Test
	@Config(instrumentedPackages = "com.qihoo.gamecenter.sdk.common.http", shadows = GuideServer.class)
	public void aLoginBringsTheFloatGuide() throws Exception {
		startGameWithFloat();
		game.sendBroadcast(new Intent("action_login_finish").putExtra("packagename", game.getPackageName())
				.putExtra("login_success", true));
		Intent started = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(2082, started.getIntExtra("function_code", 0));
		assertNotNull(find(open(started).get(), FloatGuidWindow.class));
		assertTrue(FloatPreferences.isGuidShowed(game));
	}

	@Test
	public void floatSwitchOffShowsNoIcon() throws Exception {
		FloatPreferences.setSwitch(RuntimeEnvironment.getApplication(), 0);
		startGameWithFloat();
		assertNull(FloatManager.getInstance().getMenuItems());
		assertNull(window(GameunionFloatingIconLayout.class));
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
