package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Intent;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * Builds the intent of a contacts query (function code 518, FUNC_CODE_GET_CONTACT_CONTENT).
 */
public class ContactsIntentBuilder {

	/**
	 * keyword is an SQL LIKE pattern ("%%" for all); excludeOtherGameFriends leaves out the
	 * contacts who are friends in other games.
	 */
	public static Intent build(String appKey, String qid, String keyword, boolean screenOrientation,
			boolean excludeOtherGameFriends) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_GET_CONTACT_CONTENT);
		intent.putExtra("app_key", appKey);
		intent.putExtra("qid", qid);
		intent.putExtra("search_data", keyword);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("exclud_other_game_friends", excludeOtherGameFriends);
		intent.putExtra("is_in_sdk_call", true);
		return intent;
	}
}
