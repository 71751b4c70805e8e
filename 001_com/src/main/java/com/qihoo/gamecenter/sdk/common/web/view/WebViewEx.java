package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

/**
 * The SDK's WebView, with the clients its pages use: web links open in the view itself, other
 * schemes (tel:, sms:, market:...) in the app that handles them.
 */
public class WebViewEx extends WebView {

	private static final String TAG = "WebViewEx";

	public WebViewEx(Context context) {
		super(context);
	}

	public static class BaseWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return false;
			}
			String lower = url.toLowerCase();
			if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("javascript:")
					|| lower.startsWith("about:") || lower.startsWith("file:")) {
				// False lets the WebView load the page itself.
				return false;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed because the view's context need not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				CommonLogger.error(TAG, "no app for ", url);
			}
			// True even when no app takes the link, so the WebView never tries to load the unknown
			// scheme.
			return true;
		}
	}

	/** The page client of the SDK's web screens. */
	public static class PageClient extends BaseWebViewClient {
	}

	/** The page client of the gold store. */
	public static class BaseClient extends BaseWebViewClient {
	}

	public static class BaseWebChromeClient extends WebChromeClient {
	}

	/** The chrome client of the SDK's web screens. */
	public static class ChromeClient extends BaseWebChromeClient {
	}
}
