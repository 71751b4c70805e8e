package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

/**
 * The "more" menu window, holding one MoreMenuIconManager (iconListViewMenu).
 */
public class GameunionFloatingIconMoreMenu extends FrameLayout {

	public GameunionFloatingIconMoreMenu(Context context) {
		super(context);
		// This window uses baseFloatingLayoutMenu, unlike the main menu's layoutFloatingMenu.
		setId(ViewIds.baseFloatingLayoutMenu);
		MoreMenuIconManager manager = new MoreMenuIconManager(context);
		// Same child id as the main menu; each window has its own manager under it.
		manager.setId(ViewIds.iconListViewMenu);
		addView(manager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
