package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.webkit.WebView;

/**
 * 赛事公告详情的WebView，滚动时通知监听者
 */
public class BulletinWebView extends WebView {

	/**
	 * Told of every scroll of the page, with the new and the old scroll position.
	 */
	public interface ScrollListener {
		void onScroll(int newX, int newY, int oldX, int oldY);
	}

	private ScrollListener scrollListener;

	public BulletinWebView(Context context) {
		super(context);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// WebView handles the scroll first, then the listener is told. The new position comes
		// before the old one. With no listener, nothing more happens.
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onScroll(l, t, oldl, oldt);
		}
	}
}
