/*
 * Hosts a WebView and a NotOpenView failure panel in one FrameLayout, keeping the WebView hidden
 * until loading reaches 50 percent. loadUrl first hands the stored cookies to WebViewUtil. If they
 * were set, a Handler polls every 100 ms until a cookie shows for the URL or the try count runs
 * out, and only then loads the page. Each page start posts a 20 s timeout that page finish or
 * error cancels; if it fires at progress 40 or less, the failure panel replaces the WebView. Page
 * and JavaScript callbacks pass through two adapter clients to optional listeners, and pause,
 * resume and clear share flags recording which pending messages were removed.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.control.NetworkController;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class WebViewer extends FrameLayout {

	private static final String TAG = "WebViewer";

	public interface PageEventListener {
		public void onPageStarted2(WebView view, String url, Bitmap favicon);

		public void onPageFinished2(WebView view, String url);

		public boolean shouldOverrideUrlLoading2(WebView view, String url);

		public void onReceivedError2(WebView view, int errorCode,
				String description, String failUrl);
	}

	public interface ChromeEventListener {
		public boolean onJsAlert2(WebView view, String url, String message,
				final JsResult result);

		public boolean onJsConfirm2(WebView view, String url, String message,
				final JsResult result);

		public boolean onJsPrompt2(WebView view, String url, String message,
				String defaultValue, JsPromptResult result);

		public void onProgressChanged2(WebView view, int progress);

		public void onOpenFileChooser(ValueCallback uploadMsg,
				String strAcceptType, String strCapture);
	}

	/**
	 * The handler holds the viewer only weakly, so delayed poll or timeout messages still queued
	 * do not keep a discarded viewer alive.
	 */
	private Handler mHandler = new MessageHandler(this);

	private static final int MSG_COOKIES_SYNCED = 0;
	private static final int MSG_LOAD_TIMEOUT = 1;

	/**
	 * Delay between cookie checks, and before the first check, in milliseconds.
	 */
	private static final int CHECK_COOKIES_INTERNAL = 100; // /< 100ms

	/**
	 * Upper bound for mTryTimes in trySyncedCookie; since it starts at 1, at most seven failed
	 * checks happen before the page is loaded anyway.
	 */
	private static final int MAX_TRY_TIMES = 8;
	private static final long LOAD_TIMEOUT = 20 * 1000;

	/**
	 * Counts cookie checks across polls; only trySyncedCookie changes it.
	 */
	private int mTryTimes = 1;
	/**
	 * Set when pause or clear removes a queued message, so resume knows to post it again.
	 */
	private boolean mIsSynedMsgRemoved = false;
	private boolean mIsTimeoutMsgRemoved = false;

	private NetworkController mNetController;
	private String[] mCookies;
	private String mExpires;
	private String mPath;
	private String mDomain;

	private ViewClientAdapter mWebViewClient = new ViewClientAdapter();
	private ChromeClientAdapter mWebChromeClient = new ChromeClientAdapter();

	private Activity mContainer;
	private WebViewEx mWebView;
	private NotOpenView mFailedOpenView;
	private String mReqUrl;
	/**
	 * When true, links followed inside the page replace mReqUrl, so a timeout refresh reloads the
	 * latest link rather than the first URL.
	 */
	private boolean mReloadAble = true;

	public WebViewer(Activity context) {
		super(context);

		mContainer = context;
		initWebview();
		initFailedView();
	}

	public WebViewEx getWeibView() {
		return mWebView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebview() {
		// The WebView must exist before initFailedView runs, because the failure panel is added
		// after it and stacks on top in the FrameLayout.
		mWebView = new WebViewEx(mContainer);

		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Removes the interface of this name from the page's JavaScript scope; the call only
			// exists from Honeycomb on, hence the version check.
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		// Stays hidden until onProgressChanged reports at least 50, so a half-drawn page is not
		// shown.
		mWebView.setVisibility(View.GONE);

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// enable local storage
		webSettings.setDomStorageEnabled(true);
		// enable web database
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// 8388608 bytes is 8 MB (8 * 1024 * 1024) of application cache.
		webSettings.setAppCacheMaxSize(8388608L);
		webSettings.setAppCachePath(mContext.getDir(
				"sdkWebCaches", mContainer.MODE_PRIVATE).getPath());

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// enable local storage
		webSettings.setDomStorageEnabled(true);
		// enable web database
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(mContext.getDir(
				"sdkWebDatabases", mContainer.MODE_PRIVATE).getPath());
		
		// don't save passwords
		webSettings.setSavePassword(false);
		// don't save form data
		webSettings.setSaveFormData(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		addView(mWebView);
	}

	private void initFailedView() {
		mFailedOpenView = new NotOpenView(mContainer);
		mFailedOpenView.setVisibility(View.GONE);
		addView(mFailedOpenView);

		// The controller is given the failure panel and registered with the activity; destory
		// unregisters it.
		if (mNetController == null) {
			mNetController = new NetworkController(mFailedOpenView);
			mNetController.register(mContainer);
		}
	}

	private static class MessageHandler extends Handler {
		private WeakReference viewerRef;

		public MessageHandler(WebViewer viewer) {
			viewerRef = new WeakReference(viewer);
		}

		@Override
		public void handleMessage(Message msg) {
			// The viewer may already be collected when a delayed message arrives, in which case
			// the message is dropped.
			WebViewer viewer = (WebViewer) this.viewerRef.get();
			if (viewer == null)
				return;

			switch (msg.what) {
			case MSG_COOKIES_SYNCED:
				viewer.trySyncedCookie();
				break;
			case MSG_LOAD_TIMEOUT:
				viewer.showTimeOutView();
				break;
			}
		}
	}

	private void showTimeOutView() {
		// A page that has passed 40 percent when the 20 s timeout fires is left loading; only
		// slower pages are replaced by the failure panel, whose refresh calls loadUrl again,
		// cookie step included.
		if (mWebView.getProgress() <= 40) {
			loadFailedView(new NotOpenView.OnRefreshListener() {
				public void onRefresh() {
					loadUrl(mReqUrl);
				}
			});
		}
	}

	public void loadFailedView(NotOpenView.OnRefreshListener listener) {

		// Stopping or hiding the WebView may throw once it has been torn down; the panel is still
		// shown either way.
		try {
			mWebView.stopLoading();
			mWebView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		mFailedOpenView.setOnRefreshWebview(listener);
		mFailedOpenView.refreshSwitchStates();
		mFailedOpenView.setVisibility(View.VISIBLE);
	}

	private class ViewClientAdapter extends WebViewClient {

		private PageEventListener listener = null;

		public void setListener(PageEventListener l) {
			listener = l;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonLogger.debug("WebViewerChromeClient",
					"onPageStarted() ----------------> ", url);

			if (listener != null) {
				listener.onPageStarted2(view, url, favicon);
			}

			// One timeout is posted per page start, including redirects; onPageFinished and
			// onReceivedError remove all pending ones at once.
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mReloadAble) {
				mReqUrl = url;
			}

			if (listener != null) {
				// A listener returning true takes over the URL completely; otherwise the viewer
				// loads it itself through WebViewUtil and still returns true, so the WebView never
				// loads it on its own.
				if (listener.shouldOverrideUrlLoading2(view, url)) {
					return true;
				}
			}

			WebViewUtil.loadUrl(view, url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failUrl) {
			CommonLogger.debug("WebViewerChromeClient",
					"onReceivedError() ----------------> ", description);

			// Cancelling the timeout keeps showTimeOutView from stacking the failure panel over a
			// page that has already reported its error.
			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}

			ToastUtil.showToast(mContainer, description, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			if (listener != null) {
				listener.onReceivedError2(view, errorCode, description, failUrl);
			}
		}

		public void onPageFinished(WebView view, String url) {
			CommonLogger.debug("WebViewerChromeClient",
					"onPageFinished() ----------------> ", url);

			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}
			if (listener != null) {
				listener.onPageFinished2(view, url);
			}

		}
	}

	private class ChromeClientAdapter extends WebChromeClient {

		private ChromeEventListener listener = null;

		public void setListener(ChromeEventListener l) {
			listener = l;
		}

		@Override
		public void openFileChooser(ValueCallback uploadMsg,
				String strAcceptType, String strCapture) {

			if (listener != null) {
				listener.onOpenFileChooser(uploadMsg, strAcceptType, strCapture);
			} else {
				// Without a listener, each Chrome callback falls back to the default
				// WebChromeClient handling.
				super.openFileChooser(uploadMsg, strAcceptType, strCapture);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {

			// Only reveals the WebView; nothing here hides it again, which loadFailedView does.
			if (progress >= 50) {
				mWebView.setVisibility(View.VISIBLE);
			}

			if (listener != null) {
				listener.onProgressChanged2(view, progress);
			}
		}

		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			if (listener != null) {
				return listener.onJsAlert2(view, url, message, result);
			}

			return super.onJsAlert(view, url, message, result);
		}

		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			if (listener != null) {
				return listener.onJsConfirm2(view, url, message, result);
			}

			return super.onJsConfirm(view, url, message, result);
		}

		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			if (listener != null) {
				return listener.onJsPrompt2(view, url, message, defaultValue,
						result);
			}

			return super.onJsPrompt(view, url, message, defaultValue, result);

		}
	}

	private void trySyncedCookie() {
		// Trace: mTryTimes is 1 on the first poll; each miss raises it, so after seven misses it
		// reaches 8 and the eighth message, about 800 ms after loadUrl, loads the URL without the
		// cookie.
		if (mTryTimes >= MAX_TRY_TIMES) {
			CommonLogger.debug(TAG, "Try Time out, go");
			WebViewUtil.loadUrl(mWebView, mReqUrl);
		} else {
			// The check is made against mReqUrl, which shouldOverrideUrlLoading may have replaced
			// while polling.
			if (WebViewUtil.hasCookie(mReqUrl) == true) {
				CommonLogger.debug(TAG, "Cookies is synced, go");
				WebViewUtil.loadUrl(mWebView, mReqUrl);
			} else {
				mTryTimes++;
				mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED,
						CHECK_COOKIES_INTERNAL);
				CommonLogger.debug(TAG, "Cookies is not synced, wait");
			}
		}
	}

	public void loadUrl(final String url) {
		mReqUrl = url;

		// When setCookies reports true the load is deferred to the polling loop, because the
		// cookie may not be readable yet; otherwise the URL is loaded at once.
		if (WebViewUtil.setCookies(mContainer, url, mCookies, mExpires, mPath,
				mDomain) == true) {
			CommonLogger.debug(TAG, "Set Cookie, Send Message");
			mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED,
					CHECK_COOKIES_INTERNAL);
		} else {
			CommonLogger.debug(TAG, "No Cookie, Send Request");
			WebViewUtil.loadUrl(mWebView, mReqUrl);
		}
	}

	public void setReload(boolean reloadable) {
		mReloadAble = reloadable;
	}

	public void setOnWebViewClient(PageEventListener l) {
		mWebViewClient.setListener(l);
	}

	/**
	 * Adds the object to the page's JavaScript scope under the given name, next to the settings
	 * that enable JavaScript in initWebview.
	 */
	public void addJavascriptInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}

	public void setOnWebChromeClient(ChromeEventListener l) {
		mWebChromeClient.setListener(l);
	}

	public void setUserAgentString(String uaString) {
		mWebView.getSettings().setUserAgentString(uaString);
	}

	public void clear() {
		// Removed messages are flagged so a later resume posts them again; cookies are then
		// cleared for the whole container, not just this URL.
		if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			mHandler.removeMessages(MSG_COOKIES_SYNCED);
			mIsSynedMsgRemoved = true;
		}

		if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			mIsTimeoutMsgRemoved = true;
		}

		WebViewUtil.clearAllCookies(mContainer);
	}

	public void destory() {
		// clear runs first so no queued poll or timeout can reach the WebView after it is
		// destroyed.
		clear();

		if (mNetController != null) {
			mNetController.unregister();
		}
		WebViewUtil.destroyWebView(mWebView);
	}

	public void pause() {
		// Pending poll and timeout messages are removed so they cannot fire while paused; resume
		// re-posts them.
		android.webkit.WebView.disablePlatformNotifications();

		if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			mHandler.removeMessages(MSG_COOKIES_SYNCED);
			mIsSynedMsgRemoved = true;
		}

		if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			mIsTimeoutMsgRemoved = true;
		}
	}

	/**
	 * A removed cookie poll is re-sent with no delay, and a removed timeout is posted again with
	 * a full 20 s. The flags are cleared so a second resume does not
	 * post again.
	 */
	public void resume() {
		android.webkit.WebView.enablePlatformNotifications();

		if (mIsSynedMsgRemoved) {
			mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
			mIsSynedMsgRemoved = false;
		}

		if (mIsTimeoutMsgRemoved) {
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
			mIsTimeoutMsgRemoved = false;
		}
	}

	public boolean goBack() {
		try {
			// Returns true when history was used; otherwise pending work and cookies are cleared
			// and false is returned, leaving the back action to the caller.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		} catch (Exception e) {
		}

		clear();
		return false;
	}

	public String getUrl() {
		try {
			// Any exception from the WebView, for example after it is destroyed, yields null.
			return mWebView.getUrl();
		} catch (Exception e) {
			return null;
		}
	}

	public String getOriginalUrl() {
		try {
			return mWebView.getOriginalUrl();
		} catch (Exception e) {
			return null;
		}
	}

	public void setCookies(String[] cookies) {
		// Only expires, path and domain are set to null; the array is stored as given.
		setCookies(cookies, null, null, null);
	}

	public void setCookies(String[] cookies, String expires, String path,
			String domain) {
		// Only stored here; the values take effect at the next loadUrl, which passes them to
		// WebViewUtil.setCookies.
		mCookies = cookies;
		mExpires = expires;
		mPath = path;
		mDomain = domain;
	}
}
