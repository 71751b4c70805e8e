package com.qihoo.gamecenter.sdk.support.gift;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * 一个礼包：{"giftid":"","name":"","desc":"","title":"","code":"","tag":""}
 *
 * <p>title and code are the label and the gift code of a gift already got; tag is a note shown above
 * the gift.</p>
 */
public class GiftItem {

	public String id;

	public String name;

	/** 描述，可含html */
	public String description;

	/** 礼包码的标签，空时不显示礼包码一行 */
	public String title;

	/** 礼包码 */
	public String code;

	public boolean showTag = false;

	public String tagText;

	/** set when the gift is among the ids the caller has already */
	private boolean duplicate = false;

	/**
	 * @param alreadyGetGiftIds ids of gifts the list shows already, may be null; a gift among them is
	 *            not valid
	 */
	public void parse(JSONObject json, HashSet alreadyGetGiftIds) {
		// A null json leaves every field as it was. For a new item, id stays null and isValid is
		// false.
		if (null == json) {
			return;
		}
		// Missing keys become "", so isValid's empty checks cover absent fields.
		id = json.optString("giftid", "");
		name = json.optString("name", "");
		description = json.optString("desc", "");
		title = json.optString("title", "");
		code = json.optString("code", "");
		tagText = json.optString("tag", "");
		showTag = !TextUtils.isEmpty(tagText);
		// Set anew on each parse. The check compares the id string, so the set must hold id
		// strings to match.
		duplicate = null != alreadyGetGiftIds && alreadyGetGiftIds.contains(id);
	}

	/**
	 * A gift needs an id and a name, and must not be shown already.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && !duplicate;
	}
}
