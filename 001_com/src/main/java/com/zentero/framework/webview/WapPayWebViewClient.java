/*
 * Reports every page-lifecycle event of a WebView to the owning WebViewEx through
 * onWebViewChanged, always before the default WebViewClient handling runs. Link loads pass through
 * the final shouldOverrideUrlLoading, which hands every URL except intent: ones to the overridable
 * handleUrlLoading hook.
 */
package com.zentero.framework.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentero.framework.Logger;

import java.util.Locale;

public class WapPayWebViewClient extends WebViewClient {

	private WebViewEx webViewEx;

	public WapPayWebViewClient(WebViewEx webViewEx) {
		this.webViewEx = webViewEx;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.e("WapPayPage", "onLoadResource");
		webViewEx.onWebViewChanged(view);
		super.onLoadResource(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		Logger.e("WapPayPage", "doUpdateVisitedHistory");
		webViewEx.onWebViewChanged(view);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.e("WapPayPage", "onPageStarted");
		webViewEx.onWebViewChanged(view);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.e("WapPayPage", "onPageFinished");
		webViewEx.onWebViewChanged(view);
		super.onPageFinished(view, url);
	}

	/**
	 * Lowercasing with Locale.US makes the match case-insensitive without the device locale
	 * altering letters. An intent: URL skips the hook and gets false, which leaves the load to the
	 * WebView.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		boolean bool = false;
		if (!url.toLowerCase(Locale.US).startsWith("intent:"))
			bool = handleUrlLoading(webview, url);
		return bool;
	}

	/**
	 * Subclasses override this instead of the final method; by default it defers to WebViewClient.
	 */
	public boolean handleUrlLoading(WebView webview, String url) {
		return super.shouldOverrideUrlLoading(webview, url);
	}

}
