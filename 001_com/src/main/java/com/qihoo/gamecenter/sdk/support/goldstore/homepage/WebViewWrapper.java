/*
 * Hosts a web page in a frame that stacks a WebView, a progress overlay and an error panel, and
 * shows one state at a time. loadUrl checks the network, shows the progress overlay and calls
 * syncCookiesAndLoad. That method writes the session cookies for the URL, then polls every 100 ms
 * through a weak-referenced Handler until the cookie is readable or eight retries have passed, and
 * only then loads the page. The WebView client sets loadFailed and shows the error panel on an
 * error, and onPageFinished reveals the page only if no error was flagged. The error panel's
 * refresh link reloads the page and notifies the JavaScript callback.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.lang.ref.WeakReference;

public class WebViewWrapper extends FrameLayout {
    private WebViewEx webView;
    private ProgressView progressView;
    private LinearLayout errorLayout;
    private String url;
    /**
     * Reset to false by each syncCookiesAndLoad; once onReceivedError sets it, onPageFinished no
     * longer hides the error panel for that load.
     */
    private boolean loadFailed = false;
    /**
     * Number of cookie polls made for the current load; retryLoadUrl loads the page regardless
     * once this reaches 8.
     */
    private int retryCount = 0;
    private GoldStoreJavascriptInterface jsInterface = null;
    private Handler handler = new WeakHandler(this);
    /**
     * Also handed to jsInterface, but kept here so the refresh link can call onRefreshGold; stays
     * null until setJSCallback is called.
     */
    private GoldStoreJavascriptInterface.JsCallback jsCallback = null;

    /**
     * Holds the wrapper only weakly, so a delayed poll message still in the queue does not keep a
     * discarded view alive; messages that arrive after the wrapper is collected are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference ref;

        public WeakHandler(WebViewWrapper wrapper) {
            ref = new WeakReference(wrapper);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewWrapper wrapper = (WebViewWrapper) ref.get();
            if (wrapper == null) {
                return;
            }
            switch (msg.what) {
                // 666 is the only code handled; syncCookiesAndLoad posts it first, and
                // retryLoadUrl then reposts it while it keeps waiting.
                case 666:
                    wrapper.retryLoadUrl();
                    break;
            }
        }
    }

    // Waits until the cookies are synced, loading anyway after 8 tries
    private void retryLoadUrl() {
        // Trace: syncCookiesAndLoad posts at 100 ms with retryCount 0, and each unsynced check
        // adds one and reposts. Checks at 100 through 800 ms raise the count to 8, so the check
        // near 900 ms loads unconditionally.
        if (retryCount >= 8) {
            SupportLogger.info("WebViewWrapper", "Try Time out, go");
            webView.loadUrl(url);
        } else if (WebViewUtil.hasCookie(url)) {
            SupportLogger.info("WebViewWrapper", "Cookies is synced, go");
            webView.loadUrl(url);
        } else {
            retryCount++;
            handler.sendEmptyMessageDelayed(666, 100);
            SupportLogger.info("WebViewWrapper", "Cookies is not synced, wait");
        }
    }

    private WebViewEx.BaseClient webViewClient = new WebViewEx.BaseClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before showErrorView so that a later onPageFinished for the same load leaves the
            // error panel showing.
            loadFailed = true;
            showErrorView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadFailed) {
                showLoadedPage();
            }
        }

    };

    public WebViewWrapper(Context context) {
        super(context);
        initViews();
    }

    /**
     * jsInterface is created in initWebView, which runs from the constructor, so the bridge exists
     * before this can be called.
     */
    public void setJSCallback(GoldStoreJavascriptInterface.JsCallback callback) {
        jsCallback = callback;
        jsInterface.setJSCallback(callback);
    }

    /**
     * Removes pending poll messages before tearing down the WebView, so a late message cannot
     * trigger loadUrl on a destroyed view.
     */
    public void destroy() {
        if (handler != null) {
            SupportLogger.info("WebViewWrapper", "WebViewWrapper destroy");
            handler.removeMessages(666);
        }
        if (webView != null) {
            SupportLogger.info("WebViewWrapper", "mWebView destroy");
            WebViewUtil.destroyWebView(webView);
        }
    }

    /**
     * An empty URL or missing WebView is ignored. Without a network the URL is still stored before
     * the error panel appears, so the refresh link can retry it.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }

        this.url = url;
        if (!ConnectionTools.isNetworkAvailable(context)) {
            showErrorView();
        } else {
            showWebView();
            syncCookiesAndLoad();
        }
    }

    /**
     * Returns while the progress overlay is visible, so repeated calls do not restart a load in
     * progress. With no network it does nothing, rather than showing the error panel.
     */
    public void reload() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || isLoading()) {
            return;
        }

        if (ConnectionTools.isNetworkAvailable(context)) {
            loadUrl(url);
        }
    }

    protected void syncCookiesAndLoad() {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(url) || webView == null) {
            return;
        }

        // Both values are per load, so retries or a failure from an earlier load do not carry
        // over.
        retryCount = 0;
        loadFailed = false;
        String[] cookies = UserSession.getCookies();
        // When cookies were written, loading waits for them to reach the WebView's cookie store;
        // otherwise the page loads straight away.
        if (WebViewUtil.setCookies(context, url, cookies, null, null, null)) {
            SupportLogger.info("WebViewWrapper", "Set Cookie, Send Message");
            handler.sendEmptyMessageDelayed(666, 100);

        } else {
            SupportLogger.info("WebViewWrapper", "No Cookie, Send Request");
            webView.loadUrl(url);
        }
    }

    /**
     * Call order sets the drawing order: later children draw on top, so the error panel lies above
     * the progress overlay, which lies above the WebView.
     */
    protected void initViews() {
        initWebView();
        initProgressView();
        initErrorView();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void initWebView() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        webView = new WebViewEx(context);

        //滚动条样式
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        // Add Interface
        jsInterface = new GoldStoreJavascriptInterface(context);
        // Page scripts reach jsInterface under the global name GoldStoreWebView.
        webView.addJavascriptInterface(jsInterface, "GoldStoreWebView");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // The app cache is capped at 8 * 1024 * 1024 bytes, or 8 MiB, and is kept in an
        // app-private directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(context.getDir("sdkWebCaches", 0).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(context.getDir("sdkWebDatabases", 0).getPath());
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // A transparent background lets the frame behind show through until the page draws.
        webView.setBackgroundColor(Color.TRANSPARENT);

        addView(webView);
    }

    protected void initProgressView() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        progressView = new ProgressView(context);
        progressView.setLayoutParams(lp);
        progressView.setViewTips("加载中...");

        addView(progressView);
        // Added so that it covers the WebView, then hidden until showWebView; isLoading treats its
        // visibility as the loading flag.
        progressView.setVisibility(View.GONE);
    }

    protected void initErrorView() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        errorLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(lp);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(llp);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
        textView.setText("网络异常，等会儿再试吧");
        errorLayout.addView(textView);

        TextView button = new TextView(context);
        llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = RequestParams.dipToPx(context, 10.0F);
        button.setLayoutParams(llp);
        button.setTextColor(0xff333333);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkSize);
        button.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown and the error panel stays. Otherwise the
                // stored URL is reloaded and the page callback is told to refresh its gold value.
                if (!ConnectionTools.isNetworkAvailable(context)) {
                    ToastUtil.show(context, "网络环境不通，请检查后重试！");
                } else {
                    loadUrl(url);
                    if (jsCallback != null) {
                        jsCallback.onRefreshGold();
                    }
                }
            }
        });
        errorLayout.addView(button);

        addView(errorLayout);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Loading means the progress overlay is visible; before initProgressView has run this reports
     * false.
     */
    protected boolean isLoading() {
        return null == progressView ? false
                : (View.VISIBLE == progressView.getVisibility() ? true : false);
    }

    /**
     * Loading state: the progress overlay shows over a visible WebView while the error panel is
     * hidden.
     */
    protected void showWebView() {
        if (null == progressView || null == errorLayout
                || null == webView) {
            return;
        }

        progressView.show();
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Error state: the WebView and progress overlay are hidden, leaving only the error panel and
     * its refresh link.
     */
    protected void showErrorView() {
        if (null == progressView || null == errorLayout
                || null == webView) {
            return;
        }

        progressView.hide();
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Loaded state: the progress overlay is removed, and the error panel stays hidden even if it
     * was shown before the retry.
     */
    protected void showLoadedPage() {
        if (null == progressView || null == errorLayout
                || null == webView) {
            return;
        }

        progressView.hide();
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }
}
