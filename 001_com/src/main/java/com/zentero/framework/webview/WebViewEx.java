package com.zentero.framework.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

/**
 * 支付网页用的 WebView：网页每次变化时移除系统在旧版本上自动注入的 JavaScript 对象，
 * 使网页只能调用明确加入的接口。
 */
public class WebViewEx extends WebView {

    /**
     * Objects that older WebView versions add by themselves. Removing them leaves only interfaces
     * added with addJavascriptInterface.
     */
    private static final String[] SYSTEM_INTERFACES = { "searchBoxJavaBridge_", "accessibility",
            "accessibilityTraversal" };

    public WebViewEx(Context context) {
        super(context);
        removeSystemInterfaces(this);
    }

    /**
     * 网页开始加载、加载资源、加载完成或历史变化时由 WapPayWebViewClient 调用
     */
    public void onWebViewChanged(WebView view) {
        removeSystemInterfaces(view);
    }

    private static void removeSystemInterfaces(WebView view) {
        // This runs only below API 17. A null view is ignored.
        if (view == null || Build.VERSION.SDK_INT >= 17) {
            // From API 17 only methods annotated @JavascriptInterface are exposed.
            return;
        }
        for (String name : SYSTEM_INTERFACES) {
            // Each name is removed separately, so one failure does not stop the rest.
            try {
                view.removeJavascriptInterface(name);
            } catch (Throwable t) {
                // not present on this version
            }
        }
    }
}
