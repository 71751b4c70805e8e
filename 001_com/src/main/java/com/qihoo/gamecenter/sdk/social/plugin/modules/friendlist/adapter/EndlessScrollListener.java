package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;

/**
 * Passes a list's scrolling on to its adapter and calls onReachEnd when the last row comes into
 * view, so the next page can be loaded.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private final BaseItemAdapter adapter;
	/**
	 * -1 never equals a real length, so the first time the end is reached always counts.
	 */
	private int lastReachedTotal = -1;

	public EndlessScrollListener(BaseItemAdapter adapter) {
		this.adapter = adapter;
	}

	protected abstract void onReachEnd();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.onScrollStateChanged(scrollState);
		if (SCROLL_STATE_IDLE == scrollState) {
			adapter.onScrollIdle(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Called once per list length, so a list that stays at its end asks only once.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != lastReachedTotal) {
			// For example, reaching the end at 20 rows asks once, staying there asks no more, and
			// reaching it again at 40 rows asks again.
			lastReachedTotal = totalItemCount;
			onReachEnd();
		}
	}
}
