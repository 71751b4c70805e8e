/*
 * Static helpers around the platform WebView cookie store and the WebView lifecycle. setCookies
 * adds any missing expires, path and domain attributes to each cookie string, stores the cookie
 * for a url and syncs. hasCookie and getCookie2 read back what the store holds, and
 * clearAllCookies wipes it. destroyWebView detaches and destroys a WebView, and loadUrl runs a
 * script step before loading a page; both swallow exceptions.
 */
package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

public class WebViewUtil
{
    public static boolean setCookies(Context context, String url,
            String[] cookies, String expires, String path, String domain) {

        // Returns false without touching the store unless there is a non-empty url and at least
        // one cookie entry. Otherwise it returns true, even if every entry was empty and skipped.
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.length >= 1) {
            // createInstance must come before the CookieSyncManager.getInstance call used for the
            // sync below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie)) {
                     cookie = cookie.trim(); 
                     // An attribute is appended only when the cookie lacks it, using a
                     // case-sensitive substring check. Trace: "a=1" with expires "X" and path "/"
                     // becomes "a=1; expires=X" and then "a=1; expires=X; path=/".
                     if (!TextUtils.isEmpty(expires) && cookie.indexOf("expires=") == -1) {
                         if (!cookie.endsWith(";")) {
                             cookie = cookie + "; ";
                         }
                         cookie = cookie + "expires=" + expires.trim();
                     }
                     if (!TextUtils.isEmpty(path) && cookie.indexOf("path=") == -1) {
                         if (!cookie.endsWith(";")) {
                             cookie = cookie + "; ";
                         }
                         cookie = cookie + "path=" + path.trim();
                     }
                     if (!TextUtils.isEmpty(domain) && cookie.indexOf("domain=") == -1) {
                         // Unlike the two checks above, this one tests for the two-character
                         // ending "; ".
                         if (!cookie.endsWith("; ")) {
                             cookie = cookie + "; ";
                         }
                         cookie = cookie + "domain=" + domain.trim();
                     }
                     CommonLogger.debug("WebViewUtil", "set cookie");
                     cookieManager.setCookie(url, cookie);
                }
            }
            // Flushes the stored cookies once, after the whole batch.
            CookieSyncManager.getInstance().sync();
            return true;
        } else {
            CommonLogger.debug("WebViewUtil","The url or cookie is undefined");
        } 
        return false;
    }
    
    public static boolean hasCookie(String url) {

        if (TextUtils.isEmpty(url)) {
            CommonLogger.debug("WebViewUtil","The url is undefined");
            return false;
        }
        String cookie = getCookie2(url);

        CommonLogger.debug("WebViewUtil","The Synced Cookie checked");
        // True only when the store returns a non-empty cookie string for the url.
        if (!TextUtils.isEmpty(cookie)) {
            return true;
        }
        return false;
    }
    
    public static String getCookie2(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }
    
    public static void clearAllCookies(Context context) {
        CommonLogger.debug("WebViewUtil", "clear all cookies");
        try {
            // The sync manager is created here as well, so that its getInstance call below works;
            // any exception is only logged.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }catch (Exception e) {
            CommonLogger.error("WebViewUtil", e.toString());
        }
    }
    
    public static void destroyWebView(WebView webview) {
        CommonLogger.debug("WebViewUtil", "destroy webView");
        if (webview == null) {
            return;
        }
        try {
            ViewParent parent = webview.getParent();
            // The WebView is detached from its parent before destroy, with the parent cast to
            // ViewGroup; any exception in this block is ignored.
            if (parent != null) {
                ((ViewGroup)parent).removeView(webview);
            }
            webview.removeAllViews();
            webview.clearHistory();
            webview.destroy();
        } catch (Exception e) {
        }
    }
    
    public static void loadUrl(WebView webView, String url) {
        CommonLogger.debug("WebViewUtil", "webView=", null == webView ? "null" : webView.toString());
        CommonLogger.debug("WebViewUtil", "loadUrl=", url);
        // A null WebView or an empty url is ignored silently.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // overwrite the page's searchBoxJavaBridge_ global before loading
          webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
            webView.loadUrl(url);
            
        } catch (Exception e) {
        }
    }
    
}
