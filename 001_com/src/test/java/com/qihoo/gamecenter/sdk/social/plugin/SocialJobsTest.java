package com.qihoo.gamecenter.sdk.social.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStatus;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendRankResult;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The social jobs a game runs with Matrix.execute, against the HTTP stand-in: its player "dave"
 * (friends Mia and Olga; Noah and Pavel play too) logs in first. The phone's contacts are the
 * contacts provider stand-in the tests' manifest declares.
 */
public class SocialJobsTest extends GameTestBase {

	@Override
	protected void startGame() throws Exception {
		startStandIn();
		super.startGame();
	}

	/** dave logs in; the user login that follows sets the phone's privacy settings, then the nick */
	private void loginAsDave() throws Exception {
		loginOnStandIn("dave");
		// The user login sets the privacy settings before the nick, so waiting for the nick means
		// both are set.
		await(() -> "Dave".equals(AccountInfo.getNickName()));
	}

	private JSONObject run(int functionCode, String... extras) throws Exception {
		// execute returns the string the callback got, parsed here as JSON.
		return new JSONObject(execute(intent(functionCode, extras)));
	}

	/** the qids of a list of players, in its order */
	private static List<String> qids(JSONArray players) throws Exception {
		List<String> qids = new ArrayList<String>();
		for (int i = 0; i < players.length(); i++) {
			qids.add(players.getJSONObject(i).getString("qid"));
		}
		return qids;
	}

	private List<String> friends() throws Exception {
		return qids(run(ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS, "start", "0", "count", "20").getJSONArray("data"));
	}

	@Test
	public void anAddedFriendShowsInTheNextFriendList() throws Exception {
		loginAsDave();
		// Sorted because the friend list's order isn't part of the rule checked.
		assertEquals(asList("300001", "300003"), sorted(friends()));
		JSONObject added = run(ProtocolConfigs.FUNC_CODE_ADD_FRIENDS, "qid", "300002");
		// Status 1 means the friend was added. A second add of the same qid gives 4.
		assertEquals(1, added.getJSONObject("data").getInt("status"));
		assertEquals(asList("300001", "300002", "300003"), sorted(friends()));
		// already friends
		assertEquals(4, run(ProtocolConfigs.FUNC_CODE_ADD_FRIENDS, "qid", "300002").getJSONObject("data").getInt("status"));
	}

	private static List<String> sorted(List<String> list) {
		list.sort(null);
		return list;
	}

	@Test
	public void recommendedPlayersAreThoseWhoAreNoFriendsYet() throws Exception {
		loginAsDave();
		// Only non-friends are recommended: 300002 and 300004, not friends 300001 and 300003.
		JSONObject users = run(ProtocolConfigs.FUNC_CODE_GET_RECOMMEND_INVITABLELIST, "start", "0", "count", "20");
		assertEquals(asList("300002", "300004"), sorted(qids(users.getJSONObject("data").getJSONArray("recommusers"))));
	}

	@Test
	public void userInfoIsThePlayersProfile() throws Exception {
		loginAsDave();
		JSONObject mia = run(ProtocolConfigs.FUNC_CODE_GET_USER_INFO, "qid", "300001").getJSONObject("data");
		assertEquals("杭州", mia.getString("area"));
		assertEquals("天秤座", mia.getString("constellation"));
	}

	@Test
	public void anUploadedScoreMovesThePlayerInTheRanks() throws Exception {
		loginAsDave();
		String[] board = { "topnid", "1", "start", "0", "count", "20" };
		JSONObject before = run(ProtocolConfigs.FUNC_CODE_GET_RANK, board).getJSONObject("data");
		// The all board is in rank order; dave has no score yet, so he is not on it.
		assertEquals(asList("300001", "300002", "300003", "300004"), qids(before.getJSONArray("all")));
		assertEquals("0", before.getJSONObject("self").getString("score"));

		assertEquals(0, run(ProtocolConfigs.FUNC_CODE_UPLOAD_SCORE, "score", "700", "topnid", "1").getInt("errno"));
		JSONObject everyone = run(ProtocolConfigs.FUNC_CODE_GET_RANK, board).getJSONObject("data");
		String dave = AccountInfo.getQid();
		// 700 places dave between 300001 and 300002.
		assertEquals(asList("300001", dave, "300002", "300003", "300004"), qids(everyone.getJSONArray("all")));
		assertEquals("1", everyone.getJSONObject("self").getString("rank"));
		JSONObject friends = run(ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS, board).getJSONObject("data");
		// The friends board holds only the friends and dave, 700 points in second place.
		assertEquals(asList("300001", dave, "300003"), qids(friends.getJSONArray("all")));
		assertEquals("700", friends.getJSONArray("all").getJSONObject(1).getString("score"));
	}

	/** The invite setting's screen: agreeing is kept by the server and read back at the next user login. */
	@Test
	public void anInviteSettingComesBackWithTheSocialInitInfo() throws Exception {
		loginAsDave();
		PrivacySettings privacy = PrivacySettings.getInstance();
		JSONObject info = run(ProtocolConfigs.FUNC_CODE_GET_SOCIAL_INIT_INFO);
		assertEquals(AccountInfo.getQid(), info.getJSONObject("data").getString("qid"));
		// Contacts access is off until the player agrees.
		assertFalse(privacy.isAgreeAccessContacts(game));

		results.clear();
		ContainerActivity setting = invoke(intent(ProtocolConfigs.FUNC_CODE_INVITE_SETTING)).get();
		find(setting, v -> v instanceof Button && "允许读取通讯录".equals(((Button) v).getText().toString())).performClick();
		// The callback answers at once; the server call runs in the background.
		assertEquals(asList("{\"errno\":0}"), results);
		assertTrue(setting.isFinishing());
		// sent in the background; each user login sets the phone's setting from the server's
		await(() -> run(ProtocolConfigs.FUNC_CODE_GET_SOCIAL_INIT_INFO) != null && privacy.isAgreeAccessContacts(game));
		// A local change is overwritten from the server at the next social init info.
		privacy.setAgreeAccessContacts(game, false);
		run(ProtocolConfigs.FUNC_CODE_GET_SOCIAL_INIT_INFO);
		assertTrue(privacy.isAgreeAccessContacts(game));
	}

	@Test
	public void contactsAreReadOnlyAfterTheUserAgreed() throws Exception {
		loginAsDave();
		// errno 400 while contacts access is not agreed.
		assertEquals(400, run(ProtocolConfigs.FUNC_CODE_GET_CONTACT_CONTENT).getInt("errno"));

		PrivacySettings.getInstance().setAgreeAccessContacts(game, true);
		JSONArray list = run(ProtocolConfigs.FUNC_CODE_GET_CONTACT_CONTENT).getJSONArray("data");
		// mobile numbers only, each once, sorted by the names' pinyin
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			names.add(list.getJSONObject(i).getString("nick"));
		}
		// Sorted by the names' pinyin, so 王五 is last, at index 3.
		assertEquals(asList("100% Li", "Anna", "米娅", "王五"), names);
		JSONObject wang = list.getJSONObject(3);
		assertEquals("1", wang.getString("contactid"));
		// the md5 of the number's last 11 digits; the number itself never leaves
		assertEquals(PasswordEncoder.md5("13800138000"), wang.getString("phone"));
		// the list's numbers go to the server: a later list gives the player among them (Mia) her qid
		await(() -> "300001".equals(run(ProtocolConfigs.FUNC_CODE_GET_CONTACT_CONTENT).getJSONArray("data").getJSONObject(2).getString("qid")));

		// the search pattern: "%" + keyword (a literal "%" as "/%") + "%"
		JSONArray percent = run(ProtocolConfigs.FUNC_CODE_GET_CONTACTS_FRIEND, "search_data", "%0/% L%").getJSONArray("data");
		assertEquals("100% Li", percent.getJSONObject(0).getString("nick"));
		assertEquals(1, percent.length());
		assertEquals(1, run(ProtocolConfigs.FUNC_CODE_GET_CONTACTS_FRIEND, "search_data", "%ann%").getJSONArray("data").length());
	}

	@Test
	public void aContactIsInvitedBySmsOnce() throws Exception {
		loginAsDave();
		String anna = PasswordEncoder.md5("13900139000");
		// the contacts are read into memory after the login
		await(() -> !FriendsUtils.getPhoneByMd5(game, anna).isEmpty());
		JSONObject invited = run(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH, "phone", anna);
		assertEquals(1, invited.getJSONObject("data").getInt("status"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900139000", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("http://game.example/download"));
		// the server keeps the invite: no second SMS
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// sendsms 0: the server already has the invite, so no SMS is sent.
		assertEquals(0, run(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH, "phone", anna).getJSONObject("data").getInt("sendsms"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aBoundPlayerSharesToWeibo() throws Exception {
		loginAsDave();
		JSONObject shared = run(ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE, "weibo_content", "700 points!");
		assertEquals("1", shared.getJSONObject("data").getString("status"));
	}

	@Test
	public void anUnboundPlayerIsShownTheWeiboBindPage() throws Exception {
		loginOnStandIn("mia");
		// mia has no Weibo binding, so the share opens the bind page instead of answering.
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE, "weibo_content", "700 points!"), callback);
		ContainerActivity bind = open(await(() -> nextStarted())).get();
		assertEquals("Bind Weibo", await(() -> pageTitle(bind)));
	}

	@Test
	public void thePromptDialogShowsTheGamesTexts() throws Exception {
		login("10001");
		Matrix.execute(game, intent(ProtocolConfigs.FUNC_CODE_PROMPT_DLG, "dlg_title", "Level up", "dlg_text", "Well played",
				"dlg_okbtn_txt", "Go", "dlg_cancelbtn_txt", "Later"), callback);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Level up", shadowOf(dialog).getTitle());
		assertEquals("Well played", shadowOf(dialog).getMessage());
		assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Button later = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Later", later.getText().toString());
		later.performClick();
		idle();
		// The cancel button answers errno 0 with button "cancel".
		assertEquals(asList("{\"errno\":0,\"button\":\"cancel\"}"), results);
	}

	// rules the jobs rest on

	@Test
	public void socialJobsAreRefusedWithoutLogin() throws Exception {
		int friends = ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS;
		assertEquals("尚未调用登录接口", run(friends, "start", "0", "count", "20").getString("errmsg"));
		loginAsDave();
		// the game starts again: its silent login of the cached account lets the jobs run
		LoginStatus.setLoginStarted(false);
		assertEquals("尚未调用登录接口", run(friends, "start", "0", "count", "20").getString("errmsg"));
		assertEquals(0, run(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT).getInt("errno"));
		assertEquals(0, run(friends, "start", "0", "count", "20").getInt("errno"));
		// Without a saved QT the refusal is the no-QT error, not the not-called one.
		AccountInfo.setSavedQt(null);
		assertEquals("SDK无登录状态QT", run(friends, "start", "0", "count", "20").getString("errmsg"));
	}

	@Test
	public void aNewPlayerHasNoFriends() throws Exception {
		loginOnStandIn("erin");
		assertEquals(0, run(ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS, "start", "0", "count", "20").getJSONArray("data").length());
		JSONObject board = run(ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS, "topnid", "1", "start", "0", "count", "20");
		assertEquals(0, board.getJSONObject("data").getJSONArray("all").length());
		// checked before any request
		JSONObject fewRanks = run(ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS, "topnid", "1", "start", "0", "count", "5");
		assertEquals("params count data is too small", fewRanks.getString("errmsg"));
		// A batch invite needs phone; a qid alone is refused as invalid.
		assertEquals("sdk params invalid", run(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH, "qid", "300002").getString("errmsg"));
	}

	@Test
	public void rankPagesAreParsedFromDataOrAll() throws Exception {
		// "id" is read as the qid, and a missing phone stays null.
		FriendRankResult page = UserInfoParser.parseFriendRank(game, "{\"errno\":0,\"data\":{\"countdown\":\"1天2小时3分钟\","
				+ "\"all\":[{\"id\":\"7\",\"nick\":\"n7\",\"score\":\"900\",\"phone\":\"abc\"},"
				+ "{\"qid\":\"8\",\"nick\":\"n8\",\"score\":\"800\"}]}}");
		assertEquals(2, page.count);
		assertEquals("1天2小时3分钟", page.countdown);
		assertEquals("7", page.users.get(0).qid);
		assertEquals("900", page.users.get(0).score);
		assertEquals("abc", page.users.get(0).phone);
		assertEquals("8", page.users.get(1).qid);
		assertNull(page.users.get(1).phone);
		// The list may also come as data.data instead of data.all.
		assertEquals(1, UserInfoParser.parseFriendRank(game,
				"{\"errno\":0,\"data\":{\"data\":[{\"qid\":\"9\"}]}}").count);

		// A non-zero errno or an empty list gives null, not an empty page.
		assertNull(UserInfoParser.parseFriendRank(game, "{\"errno\":4001,\"data\":{\"all\":[{\"qid\":\"9\"}]}}"));
		assertNull(UserInfoParser.parseFriendRank(game, "{\"errno\":0,\"data\":{\"all\":[]}}"));
	}
}
