package com.qihoo.gamecenter.sdk.suspend.request;

import com.qihoo.gamecenter.sdk.suspend.request.model.GuideConfig;

/**
 * Result of a GuideTask: the response code (0 is success), its message, and the parsed guide
 * config, which is null when the response carried none.
 */
public interface GuideCallback {
	/**
	 * Config is null when parsing fails or the response carried none.
	 */
	void onResult(int resultCode, String resultMsg, GuideConfig config);
}
