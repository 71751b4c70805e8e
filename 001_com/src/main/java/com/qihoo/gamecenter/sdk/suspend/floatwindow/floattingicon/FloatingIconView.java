package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.core.RunningAppInfo;

import java.util.List;

/**
 * Receives the menu entries (FloatingIconItem) built for a running game, ready to be shown by
 * the float icon.
 */
public interface FloatingIconView {
	/**
	 * items holds FloatingIconItem objects; the list is raw, so readers cast each entry.
	 */
	void onLoaded(List items, RunningAppInfo appInfo);
}
