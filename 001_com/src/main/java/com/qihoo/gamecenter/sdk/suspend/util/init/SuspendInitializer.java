package com.qihoo.gamecenter.sdk.suspend.util.init;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;

/**
 * Creates the floating helper's shared loaders with the application context, so that they never
 * hold the activity that started the SDK.
 */
public class SuspendInitializer {

	public static void init(Context appContext) {
		if (null == appContext) {
			return;
		}
		// Called only to create the instances; the return values are not kept.
		DrawableManager.getInstance(appContext);
		ImageLoader.getInstance(appContext);
	}
}
