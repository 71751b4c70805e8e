package com.qihoo.gamecenter.sdk.support.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import org.json.JSONObject;

/**
 * 重定向到浏览器
 *
 * <p>Opens the http(s) address of the extra "url" (or "page_url") in the phone's browser and closes
 * the host at once. The caller gets {"errno":0} when a browser was started, otherwise
 * {"errno":-1,"errmsg":...}.</p>
 */
public class BrowserRedirectLauncher implements PluginDispatcher.ActivityRunnable {

    /**
     * The control is cast to Activity and later to ActivityControlHost, so the host must be both.
     * Exactly one callback is sent, then the host finishes, on every path.
     */
    @Override
    public void run(ActivityControl control, Intent intent) {
        Activity activity = (Activity) control;

        String url = null;
        if (null != intent) {
            url = intent.getStringExtra("url");
            // "page_url" is read only when "url" is missing or empty.
            if (TextUtils.isEmpty(url)) {
                url = intent.getStringExtra("page_url");
            }
        }
        SupportLogger.info("BrowserRedirectLauncher", "url = ", url);

        String error = null;
        // Only http and https addresses are opened. A null or empty extra, or any other scheme,
        // reports "invalid url" without starting anything.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            error = "invalid url";
        } else {
            try {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The browser opens in a task of its own instead of on top of the host, which
                // finishes right after.
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // No app answers the VIEW intent. Checking first turns that case into an "errmsg"
                // instead of an ActivityNotFoundException from startActivity.
                if (null == view.resolveActivity(activity.getPackageManager())) {
                    error = "no browser";
                    ToastUtil.show(activity, "找不到浏览器，无法打开网页~");
                } else {
                    activity.startActivity(view);
                }
            } catch (Throwable e) {
                SupportLogger.error("BrowserRedirectLauncher", "open browser error!", e);
                error = "open browser failed";
            }
        }

        ((ActivityControlHost) activity).execCallback(buildResult(error));
        // This runs after the callback, so the caller has the result before the host goes away.
        activity.finish();
    }

    private static String buildResult(String error) {
        try {
            JSONObject json = new JSONObject();
            json.put("errno", null == error ? 0 : -1);
            if (null != error) {
                json.put("errmsg", error);
            }
            return json.toString();
        } catch (Throwable e) {
            // If building the JSON fails, the callback gets null.
            return null;
        }
    }
}
