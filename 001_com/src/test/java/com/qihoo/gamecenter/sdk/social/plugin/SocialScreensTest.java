package com.qihoo.gamecenter.sdk.social.plugin;

import static com.qihoo.gamecenter.sdk.social.plugin.GameHarness.await;
import static com.qihoo.gamecenter.sdk.social.plugin.GameHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The social screens a game opens with Matrix.invokeActivity: ContainerActivity is built from the
 * intent the game started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentero.qcoinpay.common", shadows = GameHarness.ShadowLoadLib.class)
public class SocialScreensTest {

	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = GameHarness.startGame();
		GameHarness.login(game);
		// A game ships the SDK's resources (assets/360sdk_res), which the screens check for; the
		// test has no assets, so the check is taken as passed.
		resourcesChecked(Boolean.TRUE);
	}

	@After
	public void tearDown() throws Exception {
		GameHarness.stopGame(game);
		resourcesChecked(null);
	}

	private static void resourcesChecked(Boolean value) throws Exception {
		Field verified = AssetResourceChecker.class.getDeclaredField("verified");
		verified.setAccessible(true);
		verified.set(null, value);
	}

	private ContainerActivity open(int functionCode) {
		Matrix.invokeActivity(game, GameHarness.intent(functionCode), data -> results.add(String.valueOf(data)));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
		assertFalse(screen.isFinishing());
		return screen;
	}

	@Test
	public void inviteScreenReadsContactsOnlyAfterTheUserAgreed() throws Exception {
		GameHarness.FakeContacts contacts = GameHarness.FakeContacts.register();
		contacts.add("1", "Anna", "13900139000");
		contacts.add("2", "Bob", "13800138000");
		ContainerActivity activity = open(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK);
		View screen = activity.getWindow().getDecorView();
		GameHarness.idle();

		View allow = findText(screen, "允许读取通讯录");
		assertTrue(allow.isShown());
		assertEquals(0, contacts.queries);

		allow.performClick();
		assertTrue(PrivacySettings.getInstance().isAgreeAccessContacts(game));
		View list = await(() -> find(screen, v -> v instanceof ListView && null != ((ListView) v).getAdapter()
				&& 2 == ((ListView) v).getAdapter().getCount()));
		assertTrue(list.isShown());
		// the choice goes to the server; with no answer it stays marked for a later sync
		await(() -> PrivacySettings.getInstance().isNeedSync(game));

		activity.onBackPressed();
		JSONObject result = new JSONObject(results.poll());
		assertEquals(0, result.getInt("errno"));
		assertEquals("finish", result.getString("errmsg"));
		assertEquals(0, result.getInt("invite_count"));
	}

	@Test
	public void rankScreenShowsTheErrorWhenNoServerAnswers() throws Exception {
		View screen = open(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK).getWindow().getDecorView();
		await(() -> null != findText(screen, "数据错误，请稍后重试！") && findText(screen, "数据错误，请稍后重试！").isShown());
	}

	/** The TextView whose first line is the text given. */
	private static View findText(View root, String text) {
		return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().split("\n")[0].equals(text));
	}
}
