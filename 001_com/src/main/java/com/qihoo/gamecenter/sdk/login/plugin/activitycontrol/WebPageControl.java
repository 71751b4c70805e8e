package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

/**
 * A web page of the account service shown in the host activity, with the session's login
 * cookies. Back goes back in the page's history, then closes the screen; closing answers
 * {"errno":0} to the caller's callback.
 */
class WebPageControl extends BaseActivityControl {
	private final Activity activity;
	private final String url;
	private WebView webView;

	WebPageControl(ActivityControl control, String url) {
		super(control);
		this.activity = (Activity) control;
		this.url = url;
	}

	/**
	 * Sets the orientation and installs the page on the host.
	 */
	static void install(ActivityControl control, String url, boolean landscape) {
		Activity activity = (Activity) control;
		// The window feature has to be requested before onCreateControl calls setContentView;
		// Android rejects it after content is set.
		RequestParams.setScreenOrientation(landscape, activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) control).setActivityControl(new WebPageControl(control, url));
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient());
		activity.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The page view is already in place. An empty or null url closes at once, answering
		// {"errno":0}.
		if (null == url || url.length() == 0) {
			close();
			return;
		}
		// With cookies present, the login state is synced first so the page opens logged in. The
		// page loads either way, whether or not the sync succeeded.
		if (AccountInfo.getCookies().length > 0) {
			LoginStateSync.syncLoginState(webView, url, new LoginStateSync.LoginStateListener() {
				@Override
				public void onStateSynced(boolean success) {
					WebViewUtil.loadUrl(webView, url);
				}
			});
		} else {
			WebViewUtil.loadUrl(webView, url);
		}
	}

	@Override
	public void onBackPressedControl() {
		// Back steps through the page history; only on the first page does it close the screen.
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		close();
	}

	@Override
	public void onDestroyControl() {
		// Destroyed only once; the field is null afterwards.
		if (null != webView) {
			WebViewUtil.destroyWebView(webView);
			webView = null;
		}
		super.onDestroyControl();
	}

	/**
	 * Both back and the empty-url case answer {"errno":0}; the caller cannot tell them apart.
	 */
	private void close() {
		((ActivityControlHost) activity).execCallback("{\"errno\":0}");
		activity.finish();
	}
}
