package com.qihoo.gamecenter.sdk.social.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The social screens a game opens with Matrix.invokeActivity, against the HTTP stand-in, after
 * its player "dave" logged in (friends Mia and Olga; Noah and Pavel play too).
 */
public class SocialScreensTest extends GameTestBase {

	@Override
	protected void startGame() throws Exception {
		startStandIn();
		super.startGame();
	}

	/** dave logs in; the user login that follows sets the phone's privacy settings, then the nick */
	private void loginAsDave() throws Exception {
		loginOnStandIn("dave");
		await(() -> "Dave".equals(AccountInfo.getNickName()));
	}

	private static Button button(Object in, String label) {
		return (Button) find(in, v -> v instanceof Button && v.isShown() && label.equals(((Button) v).getText().toString()));
	}

	@Test
	public void rankScreenShowsFriendsAndEveryoneWithTheUploadedScore() throws Exception {
		loginAsDave();
		execute(intent(ProtocolConfigs.FUNC_CODE_UPLOAD_SCORE, "score", "700", "topnid", "1"));
		ContainerActivity rank = invoke(intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK, "topnid", "1")).get();
		// the global tab tells the player's place
		assertTrue(await(() -> text(rank, "您的排名")).getText().toString().contains("No.2"));
		View friends = rank.findViewById(10000016);
		View everyone = rank.findViewById(20000016);
		assertNotNull(text(friends, "最佳成绩:700"));
		assertNotNull(text(friends, "Olga"));
		assertNull(text(friends, "Noah"));
		assertNotNull(text(everyone, "Noah"));
		// places from 1: Pavel's row is the fifth
		View pavel = find(everyone, v -> v.getParent() == everyone && null != text(v, "Pavel"));
		assertNotNull(find(pavel, v -> v instanceof TextView && "5".equals(((TextView) v).getText().toString())));
	}

	@Test
	public void inviteScreenInvitesAContactOnceTheUserAgreed() throws Exception {
		loginAsDave();
		ContainerActivity activity = invoke(intent(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BY_SDK)).get();
		button(activity, "允许读取通讯录").performClick();
		assertTrue(PrivacySettings.getInstance().isAgreeAccessContacts(activity));
		ListView list = (ListView) await(() -> find(activity, v -> v instanceof ListView && v.isShown()
				&& null != ((ListView) v).getAdapter() && 4 == ((ListView) v).getAdapter().getCount()));

		// the contacts are read into memory after the login
		await(() -> !FriendsUtils.getPhoneByMd5(game, PasswordEncoder.md5("13900139000")).isEmpty());
		View anna = find(list, v -> v.getParent() == list && null != text(v, "Anna"));
		button(anna, "邀请").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> null != shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("13900139000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		await(() -> null != button(anna, "已邀请"));

		activity.onBackPressed();
		JSONObject result = new JSONObject(results.get(0));
		assertEquals("finish", result.getString("errmsg"));
		assertEquals(1, result.getInt("invite_count"));
	}

	@Test
	public void contactsInviteScreenListsTheContactsOnly() throws Exception {
		loginAsDave();
		PrivacySettings.getInstance().setAgreeAccessContacts(game, true);
		ContainerActivity activity = invoke(intent(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH)).get();
		await(() -> null != text(activity, "米娅"));
		assertNull("no share tab", text(activity, "分享邀请"));
		assertEquals(4, ((ListView) find(activity, v -> v instanceof ListView && v.isShown())).getAdapter().getCount());
	}

	@Test
	public void rankScreenLoadsEveryoneAgainAfterAnExpiredLogin() throws Exception {
		loginAsDave();
		String token = AccountInfo.getAccessToken();
		AccountInfo.setAccessToken("expired");
		ActivityController<ContainerActivity> page = invoke(intent(ProtocolConfigs.FUNC_CODE_DISPLAY_GAME_FRIEND_RANK, "topnid", "1"));
		ContainerActivity rank = page.get();
		await(() -> View.GONE == rank.findViewById(20000021).getVisibility() && View.GONE == rank.findViewById(10000021).getVisibility());
		// the player logs in again and comes back to the screen
		AccountInfo.setAccessToken(token);
		page.pause().stop().restart().resume();
		assertNotNull(await(() -> text(rank.findViewById(20000016), "Noah")));
	}
}
