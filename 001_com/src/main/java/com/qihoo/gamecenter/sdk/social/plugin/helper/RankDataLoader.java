package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;

/**
 * Runs the requests of the social plug-in: a request that gets no answer while the network is
 * up is sent once more.
 */
public class RankDataLoader {
	private static final String TAG = "Plugin.RankDataLoader";
	private static final int MAX_ATTEMPTS = 2;

	/**
	 * Makes one request and returns its result: the answer's text, or the parsed answer.
	 */
	public interface ParamsProvider<T> {
		T provide();
	}

	/**
	 * Calls the provider on this thread (never the UI thread) and returns what it gave last; the
	 * provider may be called up to twice.
	 */
	public static <T> T load(Context context, ParamsProvider<T> provider) {
		T result = null;
		for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
			result = provider.provide();
			// The loop stops at the first answer, or when there is no network, since a second try
			// would fail the same way.
			if (!isEmpty(result) || !FriendsUtils.isNetworkAvailable(context)) {
				break;
			}
			SocialLog.log(TAG, "no answer, attempt ", attempt);
		}
		return result;
	}

	private static boolean isEmpty(Object result) {
		if (null == result) {
			return true;
		}
		if (result instanceof String) {
			return TextUtils.isEmpty((String) result);
		}
		if (result instanceof HttpResponse2) {
			// A parsed answer without JSON counts as no answer, even if it has text.
			return null == ((HttpResponse2) result).json;
		}
		// Any other type of result counts as an answer and is never retried.
		return false;
	}
}
