package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;

/**
 * Events of the float icon and its menus.
 */
public interface FloatingIconListener {

	/**
	 * A menu entry was tapped.
	 */
	void onMenuClick(FloatingIconItem item);

	/**
	 * The icon changed state: 1 menu opened, 2 menu closed by a tap, 3 menu closed after being
	 * idle, 4 the "more" menu opened.
	 */
	void onIconAction(int action);
}
