package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

/**
 * 绑定新浪微博的页面（功能码2071）
 *
 * <p>Shows the bind page of the extra "weibo_bind_url" in a web view. The binding is done on that
 * page; when the user leaves it (back key) the host closes and reports {"errno":0,"errmsg":"closed"}
 * to the callback registered by SinaWeiboBindChecker, which then asks the server for the binding
 * again. Without a bind url the host closes at once with errno -1.</p>
 */
public class SinaWeiboShareActivity implements PluginDispatcher.ActivityRunnable {

    /**
     * Both the host activity and its ActivityControlHost side; the cast assumes the control is an
     * Activity.
     */
    private Activity activity;

    private Intent intent;

    private WebView webView;

    /**
     * Set by finishWithResult or onDestroyControl, whichever runs first, so the callback fires
     * only once.
     */
    private boolean finished = false;

    @Override
    public void run(ActivityControl control, Intent activityIntent) {
        activity = (Activity) control;
        // A null intent becomes an empty one, so the reads below get their defaults and an empty
        // bind url takes the errno -1 path.
        intent = null == activityIntent ? new Intent() : activityIntent;

        String bindUrl = intent.getStringExtra("weibo_bind_url");
        if (TextUtils.isEmpty(bindUrl)) {
            SupportLogger.info("SinaWeiboShareActivity", "bind url is empty");
            ToastUtil.show(activity, "微博绑定地址为空");
            // Returns before any control is installed, so no web view is ever created on this
            // path.
            finishWithResult(-1, "bind url is empty");
            return;
        }
        SupportUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
        // The web view is built later in BindControl.onCreateControl, not here.
        try {
            ((ActivityControlHost) control).setActivityControl(new BindControl(control, bindUrl));
        } catch (Throwable e) {
            SupportLogger.error("SinaWeiboShareActivity", "", e);
        }
    }

    private void finishWithResult(int errno, String errmsg) {
        if (finished) {
            return;
        }
        finished = true;
        // Stays null if building the JSON fails; the callback then gets null, as it does from
        // onDestroyControl.
        String data = null;
        try {
            JSONObject json = new JSONObject();
            json.put("errno", errno);
            json.put("errmsg", errmsg);
            data = json.toString();
        } catch (Throwable e) {
            SupportLogger.error("SinaWeiboShareActivity", "", e);
        }
        ((ActivityControlHost) activity).execCallback(data);
        activity.finish();
    }

    private class BindControl extends BaseActivityControl {

        private final String bindUrl;

        public BindControl(ActivityControl activityControl, String bindUrl) {
            super(activityControl);
            this.bindUrl = bindUrl;
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            webView = new WebView(activity);
            webView.setBackgroundColor(Color.WHITE);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Passwords and form data typed on the bind page are not stored by the web view.
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            // The bind pages open their next steps in the same view.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            activity.setContentView(webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.loadUrl(bindUrl);
        }

        @Override
        public void onBackPressedControl() {
            // Back walks the page history first; only on the first page does it close and report
            // errno 0.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
                return;
            }
            finishWithResult(0, "closed");
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (null != webView) {
                WebViewUtil.destroyWebView(webView);
                // Cleared so a later back press does not reach a destroyed view.
                webView = null;
            }
            // Closed some other way: the checker must still hear about it.
            if (!finished) {
                finished = true;
                ((ActivityControlHost) activity).execCallback(null);
            }
        }
    }
}
