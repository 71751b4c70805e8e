package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Hands the session's login to a web page: the account's Q and T cookies are set for the page's
 * host in the WebView cookie store before the page loads.
 */
public class LoginStateSync {

	public interface LoginStateListener {
		/**
		 * @param success whether the cookies of a login were set
		 */
		public void onStateSynced(boolean success);
	}

	/**
	 * Sets the cookies for url and then calls the listener on the main thread; without a login or
	 * a host in the url nothing is set and the listener hears false.
	 */
	public static void syncLoginState(WebView webView, String url, final LoginStateListener listener) {
		boolean synced = false;
		String[] cookies = AccountInfo.getCookies();
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		if (cookies.length > 0 && !TextUtils.isEmpty(host)) {
			try {
				CookieManager manager = CookieManager.getInstance();
				manager.setAcceptCookie(true);
				// A host with two or more dots is widened from its first dot, e.g. "m.example.com"
				// gives ".example.com". A host with one dot is used as it is.
				String domain = host.indexOf('.') != host.lastIndexOf('.')
						? host.substring(host.indexOf('.')) : host;
				for (String cookie : cookies) {
					manager.setCookie(url, cookie + "; domain=" + domain + "; path=/");
				}
				manager.flush();
				synced = true;
			} catch (Throwable e) {
				Logger.error("LoginStateSync", "set cookies error", e);
			}
		}
		// The listener is always called later on the main thread, on success or failure, never
		// within this call.
		final boolean result = synced;
		if (null != listener) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onStateSynced(result);
				}
			});
		}
	}
}
