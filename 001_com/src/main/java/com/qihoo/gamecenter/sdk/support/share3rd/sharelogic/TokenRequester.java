package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 请求第三方平台的授权信息
 *
 * <p>The request itself is made by the provider; this class decides whether and how often it is
 * made. Must be called off the main thread, since the provider does network work.</p>
 */
public class TokenRequester {

	/**
	 * Makes the request for the token.
	 */
	public interface TokenProvider {
		/**
		 * Returns null when the request gave nothing, which leads to one more try.
		 */
		String getResult();
	}

	/** one retry for a request that gave nothing, e.g. a dropped connection */
	private static final int MAX_TRIES = 2;

	/**
	 * @return the provider's answer, or null without a network or when every try gave nothing
	 */
	public static String request(Context context, TokenProvider provider) {
		if (null == context || null == provider) {
			return null;
		}
		String result = null;
		// The provider is called at most twice and the loop stops at the first non-null answer. A
		// lost network before either try ends at once with null.
		for (int i = 0; i < MAX_TRIES && null == result; i++) {
			if (!ConnectionTools.isNetworkAvailable(context)) {
				SupportLogger.info("TokenRequester", "network not available");
				return null;
			}
			result = provider.getResult();
		}
		return result;
	}
}
