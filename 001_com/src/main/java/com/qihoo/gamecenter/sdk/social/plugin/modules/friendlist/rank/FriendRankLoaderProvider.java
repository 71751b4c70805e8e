/*
 * Lets RankDataLoader get the friend ranking response by passing each provide call on to
 * TopFriendRankTask.parseResponse with the wrapped task.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RankDataLoader;

/**
 * Adapts a TopFriendRankTask to RankDataLoader.ParamsProvider. The response comes from
 * TopFriendRankTask.parseResponse.
 */
class FriendRankLoaderProvider implements RankDataLoader.ParamsProvider<HttpResponse2> {
	/**
	 * The same task is passed to parseResponse on every provide call.
	 */
	final TopFriendRankTask task;

	FriendRankLoaderProvider(final TopFriendRankTask task) {
		this.task = task;
	}

	@Override
	public HttpResponse2 provide() {
		return TopFriendRankTask.parseResponse(task);
	}
}
