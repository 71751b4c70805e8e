package com.qihoo.gamecenter.sdk.suspend.request;

import com.qihoo.gamecenter.sdk.suspend.request.model.PersonalInfo;

/**
 * Result of a PersonalInfoTask. The info is never null; its code tells whether the request
 * succeeded.
 */
public interface FloatAdCallback {
	/**
	 * Check the info's code before reading its fields.
	 */
	void onResult(PersonalInfo info);
}
