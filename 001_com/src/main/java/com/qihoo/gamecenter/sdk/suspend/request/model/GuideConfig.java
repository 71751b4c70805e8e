package com.qihoo.gamecenter.sdk.suspend.request.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server settings for the float-window guide: the ui type (1 opens the system settings directly,
 * anything else shows the manual steps first) and the two texts, content1 for the first prompt
 * and content2 for the steps panel.
 */
public class GuideConfig {
	private int uiType;
	private String content1;
	private String content2;

	/**
	 * Reads {"uitype":1,"content1":"...","content2":"..."}. Returns null for empty or invalid
	 * text.
	 */
	public static GuideConfig parse(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			// Text that is not a JSON object throws here and the method returns null.
			JSONObject json = new JSONObject(data);
			GuideConfig config = new GuideConfig();
			// A missing uitype becomes 0, which means the manual steps come first.
			config.setUiType(json.optInt("uitype", 0));
			// Missing texts become "", so after parse the getters do not return null; {"uitype":1}
			// alone parses but is not valid.
			config.setContent1(json.optString("content1", ""));
			config.setContent2(json.optString("content2", ""));
			return config;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The guide is worth showing only when it has the text of its first prompt.
	 */
	public boolean isValid() {
		// content2 may be empty; only content1 decides.
		return !TextUtils.isEmpty(content1);
	}

	public int getUiType() {
		return uiType;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	/**
	 * The text of the first prompt, which is content1.
	 */
	public String getGuideContent() {
		return content1;
	}

	/**
	 * The text of the steps panel, which is content2.
	 */
	public String getStepContent() {
		return content2;
	}
}
