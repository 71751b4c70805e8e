package com.qihoo.gamecenter.sdk.social.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendRankResult;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The social jobs a game reaches through Matrix.execute with the social function codes, routed by
 * SocialDispatcher; the phone's contacts come from a contacts provider the test registers.
 */
public class SocialJobsTest extends GameTestBase {

	private JSONObject run(int functionCode, String... extras) throws Exception {
		return new JSONObject(execute(intent(functionCode, extras)));
	}

	@Test
	public void socialJobsAreRefusedWithoutLogin() throws Exception {
		int friends = ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS;
		assertEquals("尚未调用登录接口", run(friends, "start", "0", "count", "20").getString("errmsg"));
		login("10001");
		AccountInfo.setSavedQt(null);
		assertEquals("SDK无登录状态QT", run(friends, "start", "0", "count", "20").getString("errmsg"));
	}

	/** Every job that asks a server must report a failure, never success, when none answers. */
	@Test
	public void serverJobsReportFailureWhenNoServerAnswers() throws Exception {
		login("10001");
		Intent[] jobs = {
				intent(ProtocolConfigs.FUNC_CODE_ADD_FRIENDS, "qid", "20002"),
				intent(ProtocolConfigs.FUNC_CODE_GET_GAME_FRIENDS, "start", "0", "count", "20"),
				intent(ProtocolConfigs.FUNC_CODE_GET_USER_INFO, "qid", "20002"),
				intent(ProtocolConfigs.FUNC_CODE_UPLOAD_SCORE, "score", "99", "topnid", "1"),
				intent(ProtocolConfigs.FUNC_CODE_GET_RANK, "topnid", "1", "start", "0", "count", "20"),
				intent(ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS, "topnid", "1", "start", "0", "count", "20"),
				intent(ProtocolConfigs.FUNC_CODE_GET_RECOMMEND_INVITABLELIST, "start", "0", "count", "20"), };
		for (Intent job : jobs) {
			String result = execute(job);
			int errno = new JSONObject(result).optInt("errno", 0);
			assertNotEquals(job.getIntExtra("function_code", 0) + ": " + result, 0, errno);
		}

		// rules checked before any request
		JSONObject fewRanks = run(ProtocolConfigs.FUNC_CODE_GET_RANK_FRIENDS, "topnid", "1", "start", "0", "count", "5");
		assertEquals(400, fewRanks.getInt("errno"));
		assertEquals("params count data is too small", fewRanks.getString("errmsg"));
		for (String phone : new String[] { null, "md5-of-no-known-phone" }) {
			JSONObject invite = run(ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH, "qid", "20002", "phone", phone);
			assertEquals("sdk params invalid", invite.getString("errmsg"));
		}
	}

	@Test
	public void contactsAreReadOnlyAfterTheUserAgreed() throws Exception {
		login("10001");
		FakeContacts contacts = FakeContacts.register();
		contacts.add("1", "王五", "+86 138-0013-8000");
		contacts.add("2", "Anna", "13900139000");
		contacts.add("3", "Anna again", "139 0013 9000"); // the same number: listed once
		contacts.add("4", "Office", "010-62345678"); // not a mobile number
		contacts.add("5", "100% Li", "13700137000");

		int code = ProtocolConfigs.FUNC_CODE_GET_CONTACTS_FRIEND;
		assertEquals(400, run(code, "search_data", "%%").getInt("errno"));
		assertEquals(0, contacts.queries);

		PrivacySettings.getInstance().setAgreeAccessContacts(game, true);
		JSONArray list = run(code, "search_data", "%%").getJSONArray("data");
		assertEquals(3, list.length());
		// sorted by the names' pinyin
		assertEquals("100% Li", list.getJSONObject(0).getString("nick"));
		assertEquals("Anna", list.getJSONObject(1).getString("nick"));
		JSONObject wang = list.getJSONObject(2);
		assertEquals("王五", wang.getString("nick"));
		assertEquals("1", wang.getString("contactid"));
		// the md5 of the number's last 11 digits; the number itself never leaves
		assertEquals(PasswordEncoder.md5("13800138000"), wang.getString("phone"));

		// the screen's search pattern: "%" + keyword (a literal "%" as "/%") + "%"
		JSONArray percent = run(code, "search_data", "%0/% L%").getJSONArray("data");
		assertEquals(1, percent.length());
		assertEquals("100% Li", percent.getJSONObject(0).getString("nick"));
		assertEquals(1, run(code, "search_data", "%ann%").getJSONArray("data").length());
	}

	@Test
	public void rankPagesAreParsedFromDataOrAll() throws Exception {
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
		assertEquals(1, UserInfoParser.parseFriendRank(game,
				"{\"errno\":0,\"data\":{\"data\":[{\"qid\":\"9\"}]}}").count);

		assertNull(UserInfoParser.parseFriendRank(game, "{\"errno\":4001,\"data\":{\"all\":[{\"qid\":\"9\"}]}}"));
		assertNull(UserInfoParser.parseFriendRank(game, "{\"errno\":0,\"data\":{\"all\":[]}}"));
	}
}
