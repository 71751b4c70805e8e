package com.qihoo.gamecenter.sdk.common.resources;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

/**
 * 资源检查
 * 
 * The SDK's screens draw on the resource packs the game ships in its assets (folder
 * "360sdk_res"); without them no screen can be shown.
 */
public class AssetResourceChecker {

	/** The assets folder of the SDK's resource packs. */
	public static final String RES_FOLDER = "360sdk_res";

	/**
	 * null until the first check with a context. The result, true or false, is then kept for the
	 * process.
	 */
	private static Boolean verified = null;

	/**
	 * @return whether the game's assets hold the SDK's resource packs (checked once)
	 */
	public static synchronized boolean verifyResources(Context context) {
		if (verified != null) {
			return verified.booleanValue();
		}
		// Not cached, so a later call with a context still does the check.
		if (context == null) {
			return false;
		}
		boolean ok = false;
		try {
			String[] files = context.getAssets().list(RES_FOLDER);
			// An empty folder counts as missing, as does a listing that throws.
			ok = files != null && files.length > 0;
		} catch (Exception e) {
			CommonLogger.error("AssetResourceChecker", "list assets", e);
		}
		if (!ok) {
			CommonLogger.error("AssetResourceChecker", "the SDK's resources are missing from assets/", RES_FOLDER);
		}
		verified = Boolean.valueOf(ok);
		return ok;
	}
}
