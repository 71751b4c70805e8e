package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * An adapter that follows the scrolling of its list, through an EndlessScrollListener.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

	/**
	 * The list's scroll state changed (AbsListView.OnScrollListener.SCROLL_STATE_*).
	 */
	public abstract void onScrollStateChanged(int state);

	/**
	 * The list stopped scrolling; rows now shown may load their images.
	 */
	public abstract void onScrollIdle(AbsListView view);
}
