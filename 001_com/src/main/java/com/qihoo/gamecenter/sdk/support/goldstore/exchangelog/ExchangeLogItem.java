package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.component.bitmap.ImageInfo;

import org.json.JSONObject;

/**
 * 一条兑换记录：{"name":"","icon":"","url":""}
 *
 * <p>The icon url is the ImageInfo url, which the list adapter loads; the field url of this class
 * hides it and holds the page the record opens.</p>
 */
public class ExchangeLogItem extends ImageInfo {

	public String title;

	/** 记录详情页 */
	public String url;

	public void parse(JSONObject json) {
		if (null == json) {
			return;
		}
		title = json.optString("name", "");
		super.url = json.optString("icon", "");
		url = json.optString("url", "");
	}

	/**
	 * A record needs a title to show and a page to open.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
	}
}
