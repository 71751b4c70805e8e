package com.qihoo.gamecenter.sdk.social.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The social screens a game opens with Matrix.invokeActivity: ContainerActivity is built from the
 * intent the game started.
 */
public class SocialScreensTest extends GameTestBase {

	private ContainerActivity open(int functionCode) {
		login("10001");
		ContainerActivity screen = invoke(intent(functionCode)).get();
		assertFalse(screen.isFinishing());
		return screen;
	}

	@Test
	public void inviteScreenReadsContactsOnlyAfterTheUserAgreed() throws Exception {
		FakeContacts contacts = FakeContacts.register();
		contacts.add("1", "Anna", "13900139000");
		contacts.add("2", "Bob", "13800138000");
		ContainerActivity activity = open(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK);
		View screen = activity.getWindow().getDecorView();

		View allow = firstLine(screen, "允许读取通讯录");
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
		JSONObject result = new JSONObject(results.get(0));
		assertEquals(0, result.getInt("errno"));
		assertEquals("finish", result.getString("errmsg"));
		assertEquals(0, result.getInt("invite_count"));
	}

	@Test
	public void rankScreenShowsTheErrorWhenNoServerAnswers() throws Exception {
		View screen = open(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK).getWindow().getDecorView();
		await(() -> null != firstLine(screen, "数据错误，请稍后重试！") && firstLine(screen, "数据错误，请稍后重试！").isShown());
	}

	/** The TextView whose first line is the text given. */
	private static View firstLine(View root, String text) {
		return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().split("\n")[0].equals(text));
	}
}
