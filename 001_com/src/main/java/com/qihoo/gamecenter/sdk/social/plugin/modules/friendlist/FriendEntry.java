package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import org.json.JSONObject;

/**
 * One entry of a contacts query: type "contacts" for a person of the phone's contacts.
 */
public class FriendEntry {
	public String type = "";
	public String contactId = "";
	public String nickName = "";
	public String phone = "";
	public String userId = "";

	/**
	 * Reads {"type","contactid","nick","phone","qid"}; missing fields are "".
	 */
	public static FriendEntry fromJson(JSONObject json) {
		FriendEntry entry = new FriendEntry();
		if (null == json) {
			return entry;
		}
		entry.type = json.optString("type", "");
		entry.contactId = json.optString("contactid", "");
		entry.nickName = json.optString("nick", "");
		// phone holds the md5 of the number, not the number itself.
		entry.phone = json.optString("phone", "");
		// An empty userId means the number has no known account.
		entry.userId = json.optString("qid", "");
		return entry;
	}
}
