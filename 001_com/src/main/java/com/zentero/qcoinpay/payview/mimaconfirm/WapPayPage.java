/*
 * A pay page that shows a web page inside the titled page frame and handles its navigation.
 * createTitleBar supplies a bar whose back action hides the keyboard and calls the navigator.
 * layoutContent builds the WebView with JavaScript, DOM storage and zoom turned on, and sends URL
 * loads through a custom client. The load methods can inject a JavaScript interface created by
 * reflection, and goBackIfPossible steps back through web history before the page itself is left.
 * webView is null until layoutContent runs, so the load and back methods need it to have run
 * first.
 */
package com.zentero.qcoinpay.payview.mimaconfirm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.framework.webview.WapPayWebViewClient;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.TitledPayPage;
import com.zentero.qcoinpay.callback.PayNavigator;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.Locale;

public class WapPayPage extends TitledPayPage {

	private final String TAG5 = "WapPayPage";

	private TitleBar titleBar;
	private WebViewEx webView;
	private PayNavigator navigator;

	public WapPayPage(Activity activity, PayNavigator navigator) {
		super(activity);

		this.navigator = navigator;

		this.initViews();
	}

	@Override
	protected TitleBar createTitleBar() {
		Logger.d(TAG5, "enter initTileBar.");
		this.titleBar = new TitleBar(activity, null);
		this.titleBar.setId(PayUtils.nextSequence());
		this.titleBar.setLeftClickListener(new OnViewClickListener() {

			@Override
			public void onViewClick(View v) {

				PayUtils.hideSoftKeyboard(activity);

				navigator.goBack();
			}
		});
		return this.titleBar;
	}

	/**
	 * This requires createTitleBar to have run, since titleBar is assigned only there.
	 */
	public void setTitle(String title) {
		this.titleBar.setTitle(title);
	}

	/**
	 * 加载要访问的网页.
	 * @param url 要访问的网页.
	 * @param addInterface JavaScript接口实现类的类名.
	 * @param interfaceName 注入到网页中的JavaScript接口名.
	 */
	public void loadUrlWithBridge(String url, String addInterface,
			String interfaceName) {
		// An empty class name skips injection. A missing class, a missing (Activity) constructor
		// or a failing constructor is logged, and the URL still loads.
		if (!TextUtils.isEmpty(addInterface)) {
			try {
				Object newInstance = Class.forName(addInterface)
						.getConstructor(Activity.class).newInstance(activity);
				webView.addJavascriptInterface(newInstance, interfaceName);
			} catch (Exception e) {
				Logger.e(TAG5, e.getClass().getSimpleName(), e);
			}
		}
		webView.loadUrl(url);

		// Taking focus lets the page receive keyboard input, for example in form fields, without a
		// tap first.
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	/**
	 * 加载网页，并注入以Activity、支付对象和WapAct构造的JavaScript接口.
	 */
	public void loadUrlWithActBridge(String url, String addInterface,
			String interfaceName, Object payment, WapAct listener) {
		if (!TextUtils.isEmpty(addInterface)) {
			try {
				// The class must have a public constructor taking (Activity, Object, WapAct);
				// getConstructor matches those exact parameter types.
				Object newInstance = Class.forName(addInterface)
						.getConstructor(Activity.class, Object.class, WapAct.class)
						.newInstance(activity, payment, listener);
				webView.addJavascriptInterface(newInstance, interfaceName);
			} catch (Exception e) {
				Logger.e(TAG5, e.getClass().getSimpleName(), e);
			}
		}
		webView.loadUrl(url);
		
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void layoutContent(RelativeLayout layout, final Configuration cfg) {

		this.webView = new WebViewEx(this.activity);

		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.addView(this.webView, webLayoutParams);

		// 把滚动条放在外层，可以在padding的位置显示。
		this.webView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings webSetting = this.webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		this.webView.setWebViewClient(new WapPayWebViewClient(this.webView) {

			@Override
			public boolean handleUrlLoading(WebView view, String url) {
				Logger.i(TAG5, "loading -- url = " + url);

				try {
					// Only URLs whose lowercase form starts with "http", which covers http and
					// https alike, stay in the WebView. Others, such as tel:123, go out as a VIEW
					// intent in the BROWSABLE category with no fixed component, leaving the system
					// to pick an app.
					if (TextUtils.isEmpty(url)
							|| !url.toLowerCase(Locale.US).startsWith("http")) {

						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);

						WapPayPage.this.activity.startActivity(intent);

					} else {

						view.loadUrl(url);
					}

				} catch (Exception e) {

					// Any failure, such as no app handling the scheme, is logged and swallowed.
					Logger.e(TAG5, "Exception", e);
				}

				// Returns true on every path, including after an exception.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Logger.i(TAG5, "Finish -- url = " + url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				Logger.i(TAG5, "Start -- url = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// A load error changes only the title; the WebView keeps whatever it is showing.
				WapPayPage.this.titleBar
						.setTitle(TextResources
								.getText(TextResources.StringKey.alipay_wap_error));
			}

		});

		this.webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// The base page's progress indicator is dismissed once loading reports 100, and
				// only if it is still showing.
				if (newProgress == 100 && isProgressShowing()) {

					dismissProgress();
				}

			}

		});

	}

	@Override
	protected void onConfirm() {

	}

	/**
	 * Returns true when a step back in web history was taken; false tells the caller that nothing
	 * was consumed and the page itself can be left.
	 */
	public boolean goBackIfPossible() {

		if (this.webView.canGoBack()) {

			this.webView.goBack();

			return true;
		}

		return false;
	}

}
