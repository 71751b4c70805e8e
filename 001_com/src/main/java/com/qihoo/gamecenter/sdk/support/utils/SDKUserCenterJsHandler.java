/*
 * Exposes methods to JavaScript in a WebView page so the page can launch, download or check
 * installed apps, copy text, and receive status back. Parsing happens on the thread that calls the
 * JavaScript interface, and work that touches apps or the WebView is posted to the WebView's
 * thread. Tasks that need a helper app first call checkDownloadGameunion. It picks an installed
 * helper package, the getQikuPackageName one when ZalreLorLoginManager is enabled and otherwise
 * the getUnionPackageName one. It starts a download when none is installed and rejects versions
 * that fail isGameUnionSupportTask. Status replies reach the page through callJSUpdateStatus,
 * which calls window.updateStatus.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardShare;

import org.json.JSONObject;

public class SDKUserCenterJsHandler {
    // Log
    private static final String TAG = "SDKUserCenterJsHandler";
    // WebView
    private WebView mWebView;

    // Constructor
    public SDKUserCenterJsHandler(WebView webView) {
        mWebView = webView;
    }

    /**
     * 该功能用于Web页面通知前往目标应用完成相关任务
     *
     * @param json 任务参数，包含type、pname、mgame_down_url、no_support_tip
     */
    @JavascriptInterface
    public void doTaskCallback(final String json) {
        // "type" is read with getString, so a missing type throws and is caught below, and nothing
        // happens; the other fields default to empty strings. Unknown types are ignored.
        SupportLogger.info(TAG, "dotaskCallback: ", json);
        if (null == mWebView) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            final String type = jo.getString("type");
            final String pname = jo.optString("pname", "");
            final String downUrl = jo.optString("mgame_down_url", "");
            final String noSupportTip = jo.optString("no_support_tip", "");
            // JavaScript interface methods run off the UI thread, so the task is posted to the
            // WebView's handler before anything is launched or downloaded.
            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // These four types need a helper package from checkDownloadGameunion; when it
                    // returns empty, a download or a toast has already been triggered and the task
                    // stops here.
                    if ("signin".equals(type) //签到交由游戏联盟处理
                            || "download_app".equals(type) // 下载游戏
                            || "update_app".equals(type) // 更新游戏
                            || "open_app".equals(type)) { // 启动游戏
                        String promoterpkg = checkDownloadGameunion(mWebView.getContext(), downUrl, noSupportTip);
                        if (TextUtils.isEmpty(promoterpkg)) {
                            return;
                        }
                        // Sign-in, or any task without a target package, just opens the helper
                        // app; otherwise the helper's detail page is opened for pname.
                        if ("signin".equals(type) || TextUtils.isEmpty(pname)) {
                            doOpenGameunion(promoterpkg);
                        } else {
                            doGameTaskInGameunion(promoterpkg, pname);
                        }
                    } else if ("loginapp_first".equals(type) || "loginapp_accum".equals(type)
                            || "payapp_first".equals(type) || "payapp_accum".equals(type)) {
                        // Login and payment tasks handle the target app directly. Nothing happens
                        // for an empty name or for the host app itself, and an installed app is
                        // launched. Otherwise tryHandleDownloaded is tried, then the app store,
                        // then the browser URL.
                        if (TextUtils.isEmpty(pname)) {
                            return;
                        }
                        if (pname.equals(mWebView.getContext().getPackageName())) {
                            return;
                        }
                        if (SupportUtils.isPackageInstalled(mWebView.getContext(), pname)) {
                            SupportUtils.launchPackage(mWebView.getContext(), pname);
                            return;
                        }
                        boolean downloaded = GoldStoreHelper.tryHandleDownloaded(mWebView.getContext(), pname, true);
                        if (!downloaded) {
                            if (GoldStoreHelper.isAppStoreAvailable((mWebView.getContext()))) {
                                GoldStoreHelper.downloadInAppStore(mWebView.getContext(), pname, true, 107);
                            } else {
                                GoldStoreHelper.downloadInBrowser(mWebView.getContext(), downUrl);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 该功能用于启动或下载指定游戏
     */
    @JavascriptInterface
    public void downloadForGameUnion(final String json) {
        // Same install-or-download flow as the login and payment tasks in doTaskCallback, keyed by
        // "apkid", but without the empty-name or host-app checks.
        SupportLogger.info(TAG, "downloadForGameUnion: ", json);
        if (null == mWebView) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            final String apkid = jo.optString("apkid", "");
            final String downUrl = jo.optString("mgame_down_url", "");
            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // check install
                    if (SupportUtils.isPackageInstalled(mWebView.getContext(), apkid)) {
                        SupportUtils.launchPackage(mWebView.getContext(), apkid);
                        return;
                    }
                    // download
                    boolean downloaded = GoldStoreHelper.tryHandleDownloaded(mWebView.getContext(), apkid, true);
                    if (!downloaded) {
                        if (GoldStoreHelper.isAppStoreAvailable((mWebView.getContext()))) {
                            GoldStoreHelper.downloadInAppStore(mWebView.getContext(), apkid, true, 107);
                        } else {
                            GoldStoreHelper.downloadInBrowser(mWebView.getContext(), downUrl);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 该功能用于复制文本到剪切板
     */
    @JavascriptInterface
    public void setClipBoard(String url) {
        // Shows a success or failure toast according to the boolean returned by copyText.
        boolean success = ClipboardShare.copyText(mWebView.getContext(), url);
        if (success) {
            ToastUtil.show(mWebView.getContext(), "复制成功！");
        } else {
            ToastUtil.show(mWebView.getContext(), "复制失败！");
        }
    }


    /**
     * 通知App信息，用来判断App是否已安装
     */
    @JavascriptInterface
    public void notifyAppinfoCallback(String json) {
        // Replies to the page in only two cases: "current" when apkid is the host app's own
        // package, and "installed" when that package is installed. A missing or uninstalled
        // package gets no reply.
        SupportLogger.info(TAG, "notifyAppinfoCallback: ", json);
        if (null == mWebView) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            String packageName = jo.optString("apkid", "");
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (packageName.equals(mWebView.getContext().getPackageName())) {
                callJSUpdateStatus("current");
                return;
            }
            if (!SupportUtils.isPackageInstalled(mWebView.getContext(), packageName)) {
                return;
            }
            callJSUpdateStatus("installed");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知H5页面App最新状态
     */
    private void callJSUpdateStatus(final String status) {
        // Example: status "installed" produces
        // javascript:try{window.updateStatus("installed")}catch(e){}, and the JavaScript try block
        // keeps a page without updateStatus from raising an error. The status is inserted without
        // escaping; the callers here pass only "current" and "installed".
        SupportLogger.info(TAG, "callJSUpdateStatus: ", status);
        if (null == mWebView) {
            return;
        }
        // loadUrl is posted because this method is reached from the JavaScript interface thread,
        // while WebView calls belong on its UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String notifyUrl = "window.updateStatus(\"" + status + "\")";
                String loadUrl = "javascript:try{" + notifyUrl + "}catch(e){}";
                SupportLogger.info(TAG, "notify url: ", loadUrl);
                try {
                    mWebView.loadUrl(loadUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                    SupportLogger.error(TAG, "notify load url error: ", e);
                }
            }
        });
    }

    /**
     * 启动游戏联盟
     */
    private void doOpenGameunion(String pkg) {
        // Exceptions from launching are caught and printed so a failure does not escape from the
        // posted task.
        try {
            SupportUtils.launchPackage(mWebView.getContext(), pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在游戏联盟中打开游戏详情页执行任务
     */
    private void doGameTaskInGameunion(String pkg, String apkid) {
        // Starts an explicit activity inside the helper package, named from the package plus fixed
        // suffixes, and passes the target package as "apkid". NEW_TASK is added because the
        // WebView's Context need not be an Activity. The intent goes through
        // SupportUtils.addLoginState before it is started.
        try {
            Intent intent = new Intent(pkg + ".gamedetailactivity.open");
            intent.setComponent(new ComponentName(pkg, pkg + ".activity.detailtab.detailmainactivity.GameDetailMianActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("soft_id", "");
            intent.putExtra("apkid", apkid);
            intent.putExtra("run_down", 1);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkg);
            mWebView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在应用市场下载游戏联盟
     */
    private boolean downloadGameUnionInAppStore(Context context) {
        // Requests the same helper package that checkDownloadGameunion prefers. Returns false only
        // when the app store is unavailable, so the caller can fall back to the browser.
        if (GoldStoreHelper.isAppStoreAvailable(context)) {
            GoldStoreHelper.downloadInAppStore(context, ZalreLorLoginManager.getInstance().isEnabled() ?
                    SupportUtils.getQikuPackageName() :
                    SupportUtils.getUnionPackageName(),
                    true,
                    107);
            return true;
        }
        return false;
    }

    /**
     * 在浏览器下载游戏联盟
     */
    private boolean downloadGameUnionInBrowser(Context context, String downUrl) {
        // Returns false without trying when canDownloadInBrowser rejects the URL; otherwise
        // returns the result of downloadInBrowser.
        if (GoldStoreHelper.canDownloadInBrowser(context, downUrl)) {
            return GoldStoreHelper.downloadInBrowser(context, downUrl);
        }
        return false;
    }

    /**
     * 检测游戏联盟是否已安装并支持任务，未安装时触发下载
     */
    private String checkDownloadGameunion(Context context, String downUrl, String noSupportTip) {
        // Returns the helper package to use, or null. Example: with ZalreLorLoginManager disabled
        // and the union package installed at version 30400, the version check fails, noSupportTip
        // is shown as a toast, and null is returned. When neither package is installed, a download
        // starts and null is returned, so the task has to be repeated once installation finishes.
        String promoterpkg = null;
        if (ZalreLorLoginManager.getInstance().isEnabled()) {
            String strategyWatch = SupportUtils.getQikuPackageName();
            if (SupportUtils.isPackageInstalled(context, strategyWatch)) {
                promoterpkg = strategyWatch;
            }
        }
        if (TextUtils.isEmpty(promoterpkg)) {
            //game union
            String gameUnion = SupportUtils.getUnionPackageName();
            if (SupportUtils.isPackageInstalled(context, gameUnion)) {
                promoterpkg = gameUnion;
            }
        }
        if (TextUtils.isEmpty(promoterpkg)) {
            if (!downloadGameUnionInAppStore(mWebView.getContext())) {
                downloadGameUnionInBrowser(mWebView.getContext(), downUrl);
            }
        } else {
            if (!isGameUnionSupportTask(context, promoterpkg)) {
                promoterpkg = null;
                ToastUtil.show(mWebView.getContext(), noSupportTip);
            }
        }
        SupportLogger.info(TAG, "checkDownloadGameunion: ", promoterpkg);
        return promoterpkg;
    }

    /**
     * Game Union是否支持游戏任务
     */
    private boolean isGameUnionSupportTask(Context context, String pkg) {
        // Accepts version codes from 30501 upward except exactly 40001; for example 30500 and
        // 40001 are rejected, while 30501 and 40002 are accepted.
        int versionCode = SupportUtils.getPkgVersionCode(context, pkg);
        if (versionCode >= 30501 && versionCode != 40001) {
            return true;
        } else {
            return false;
        }
    }

}
