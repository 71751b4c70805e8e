package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;

/**
 * The state panel of the global rank list (view 20000021); it behaves as OnlineLoadingView.
 */
public class OnlineGlobalLoadingView extends OnlineLoadingView {

	/**
	 * Adds nothing; createGlobalList gives the global list this type for its panel.
	 */
	public OnlineGlobalLoadingView(Context context) {
		super(context);
	}
}
