/*
 * Bridges JavaScript in a WebView to native SDK actions: sharing, opening an app store or a
 * game-union app, copying text, and binding a phone number. Page script calls the annotated
 * methods, and most of them post their work to the WebView's UI thread before they touch its
 * Context. Game-union actions first pick an installed target package. They then try an explicit
 * activity launch inside it, retry once with the normal union package, and finally open a page
 * through GoldStoreHelper. Phone binding registers a broadcast receiver that removes itself on
 * delivery and calls JSProxy.refresh when the reported bind state matches.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.support.goldstore.image.GoldStoreHelper;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class SDKJsHandler {
    private static final String TAG = "";
    
    /**
     * Supplies the Context for every launch and the thread target for post; most entry points
     * return early when it is null.
     */
    private WebView mWebView;
    /**
     * Only bindPhoneBroadcastReceiver uses this, and it checks for null first, so a handler built
     * without a proxy still binds but never refreshes.
     */
    private JSProxy mJSProxy = null;
    
    public SDKJsHandler(WebView webView, JSProxy jsProxy) {
        mWebView = webView;
        mJSProxy = jsProxy;
    }
    
    /**
     * WebView invokes JavascriptInterface methods on a background thread, so the share is posted
     * to the UI thread; the two nulls and the fixed "7" go to SupportUtils.startShare unchanged,
     * and the callback only logs the result.
     */
    @JavascriptInterface
    public void shareInSDK(final String url, final String title, final String desc, final String shareId, final String extra) {
        SupportLogger.info(TAG, "shareInSDK entry! url: ", url, " title: ", title, " desc: ", desc, " shareid: ", shareId, " extra: ", extra);
        if (null == mWebView) return;
        
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                SupportUtils.startShare(
                        mWebView.getContext(), 
                        url, 
                        title,
                        desc, 
                        null, 
                        null, 
                        "7",
                        shareId, 
                        new IDispatcherCallback() {
                            @Override
                            public void onFinished(String data) {
                                SupportLogger.info(TAG, "share res: ", data);
                            }
                        });
            }
        });
    }
    
    /**
     * Long-id overload for script callers; the work is posted to the UI thread and delegated to
     * doOpenQhAppStore.
     */
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean autoDown, final long appId) {
        SupportLogger.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ", autoDown, "", appId);
        if (null == mWebView) return;
        
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                doOpenQhAppStore(pname, autoDown, appId);
            }
        });
    }
    
    /**
     * Int overload; appId widens to long when passed to doOpenQhAppStore, so both overloads take
     * the same path.
     */
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean autoDown, final int appId) {
        SupportLogger.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ", autoDown, "", appId);
        if (null == mWebView) return;
        
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                doOpenQhAppStore(pname, autoDown, appId);
            }
        });
    }
    
    /**
     * Dispatches on id ("down", "gift", "weblink", "dlink"); every matched branch posts a runnable
     * and returns, while an unmatched id or a missing package falls through to the plain page open
     * at the end.
     */
    @JavascriptInterface
    public void openGameUnion(final String id, final String param, final String url) {
        SupportLogger.info(TAG, "openGameUnion called! id: ", id, " param: ", param, " url: ", url);
        
        try {
            // Package resolution runs on the calling thread before any post; a null or empty
            // result skips all four id branches.
            final String pkgName = getAvaliableGameUnionPackage(mWebView.getContext());
            if (!TextUtils.isEmpty(pkgName)) {
                if ("down".equals(id)) {
                    mWebView.post(new Runnable() {

                        @Override
                        public void run() {
                            boolean ok = callGameUnionDownload(pkgName, param);
                            // The retry with the normal union package happens only when the first
                            // target was a different package, for example the qiku one, so the
                            // same launch is never attempted twice.
                            if(!ok && !SupportUtils.getUnionPackageName().equals(pkgName)){
                                String nrPkgName = checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if(!TextUtils.isEmpty(nrPkgName)){
                                    ok = callGameUnionDownload(nrPkgName,param);
                                }
                            }
                            // Last resort after both launches failed: open url as a
                            // GoldStoreHelper page, but only if canOpenPage accepts it.
                            if (!ok && GoldStoreHelper.canOpenPage(mWebView.getContext(), url)) {
                                GoldStoreHelper.openPage(mWebView.getContext(), url);
                            }
                        }

                    });

                    return;
                }

                if ("gift".equals(id)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = callGameUnionGiftDetail(pkgName, param);
                            if(!ok && !SupportUtils.getUnionPackageName().equals(pkgName)){
                                String nrPkgName = checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if(!TextUtils.isEmpty(nrPkgName)){
                                    ok = callGameUnionGiftDetail(nrPkgName,param);
                                }
                            }
                            if (!ok && GoldStoreHelper.canOpenPage(mWebView.getContext(), url)) {
                                GoldStoreHelper.openPage(mWebView.getContext(), url);
                            }
                        }
                    });
                    return;
                }

                if ("weblink".equals(id)) {
                    // The JSON is parsed before posting, so malformed param throws here into the
                    // outer catch and no launch or fallback page happens at all.
                    final JSONObject object = new JSONObject(param);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = callGameUnionWebLink(pkgName, object);
                            if(!ok && !SupportUtils.getUnionPackageName().equals(pkgName)){
                                String nrPkgName = checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if(!TextUtils.isEmpty(nrPkgName)){
                                    ok = callGameUnionWebLink(nrPkgName,object);
                                }
                            }
                            if (!ok && GoldStoreHelper.canOpenPage(mWebView.getContext(), url)) {
                                GoldStoreHelper.openPage(mWebView.getContext(), url);
                            }
                        }
                    });
                    return;
                }

                if ("dlink".equals(id)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = callGameUnionDLink(pkgName, param);
                            if(!ok && !SupportUtils.getUnionPackageName().equals(pkgName)){
                                String nrPkgName = checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if(!TextUtils.isEmpty(nrPkgName)){
                                    ok = callGameUnionDLink(nrPkgName,param);
                                }
                            }
                            if (!ok && GoldStoreHelper.canOpenPage(mWebView.getContext(), url)) {
                                GoldStoreHelper.openPage(mWebView.getContext(), url);
                            }
                        }
                    });
                    return;
                }
            }
            
            // Reached when no union package is available or id matched no branch; url is the only
            // target tried.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (GoldStoreHelper.canOpenPage(mWebView.getContext(), url)) {
                        GoldStoreHelper.openPage(mWebView.getContext(), url);
                    }
                }
            });
            
        } catch (Throwable e) {
            // Catches everything thrown on the calling thread, including the JSON parse error
            // above; exceptions inside posted runnables are not caught here.
            e.printStackTrace();
        }
    }
    
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void copyTextToClipBoard(String text) {
        try {
            if (mWebView == null) return ;
            Context context = mWebView.getContext();
            if (TextUtils.isEmpty(text) || context == null) return ;
            // API 11 and later use android.content.ClipboardManager; older releases only provide
            // the deprecated android.text version under the same service name.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(text);
            } else {
                android.text.ClipboardManager clip = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(text);
            }
            
            // The toast is shown only after setText returns; empty text or a missing context
            // returns earlier with no toast.
            ToastUtil.showToast(context, "已复制到剪切板");
        } catch (Throwable e) {
            SupportLogger.error(TAG, "send to clipboard error!", e);
        }
    }
    
    @JavascriptInterface
    public void bindMobilePhone() {
        if(mWebView == null){
            return;
        }
        // Everything runs on the UI thread because it registers a receiver and starts a flow that
        // needs an Activity.
        mWebView.post(new Runnable(){
            @Override
            public void run() {
                try {
                    Context context = mWebView.getContext();
                    
                    // The bind call needs an Activity, so a WebView created with an application or
                    // wrapped context silently does nothing.
                    if(context == null || !(context instanceof Activity)){
                        return;
                    }
                    
                    Activity activity = (Activity) context;
                    
                    if(!RequestParams.isNetworkAvailable(context)){
                        ToastUtil.showToast(context, "网络环境不通，请检查后重试",
                                Gravity.BOTTOM);
                        return;
                    }
                    
                    // The receiver is registered before QcoinUtil.bindPhoneNunmber is called so
                    // that the result broadcast, whose action is the package name plus
                    // "mg_is_caller", cannot arrive unheard.
                    IntentFilter intentFilter = new IntentFilter(context.getPackageName()+ "mg_is_caller");
                    context.registerReceiver(bindPhoneBroadcastReceiver, intentFilter);

                    String tel_number = "";
                    String tel = "";
                    String[] phoneArray = AccountCache.getAccounts();
                    // At least two cached account entries are required: index 0 supplies the
                    // masked phone and index 1 the phone.
                    if(null == phoneArray || phoneArray.length < 2){
                        return;
                    }
                    
                    String maskPhone = null;
                    String phone = null;
                    // Each entry has its first two characters dropped, e.g. "ab1234" becomes
                    // "1234"; an entry that is empty or two characters or shorter is passed as
                    // null.
                    if (!TextUtils.isEmpty(phoneArray[0]) && phoneArray[0].length()>2){
                        maskPhone = phoneArray[0].substring(2);
                    }
                    if (!TextUtils.isEmpty(phoneArray[1]) && phoneArray[1].length()>2){
                        phone = phoneArray[1].substring(2);
                    }
                    
                    QcoinUtil.bindPhoneNunmber(activity,
                            AccountInfo.getQihooId(),
                            maskPhone,
                            phone,
                            "mg_is_caller",
                            tel_number,
                            tel,
                            null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    /**
     * Starts the union app's game-detail activity with soft_id and run_down; it returns true once
     * startActivity does not throw, so an ActivityNotFoundException or a SecurityException yields
     * false and lets the caller fall back.
     */
    private boolean callGameUnionDownload(String pkgName, String gameId) {
        SupportLogger.info(TAG, "callGameUnionDownload, pn: ", pkgName, " param: ", gameId);
        try {
            Intent intent = new Intent(pkgName + ".gamedetailactivity.open");
            ComponentName componentName = new ComponentName(pkgName, pkgName
                    + ".activity.detailtab.detailmainactivity.GameDetailMianActivity");
            intent.setComponent(componentName);
            // NEW_TASK is required because the WebView's Context may not be an Activity, and
            // starting an activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("soft_id", gameId);
            intent.putExtra("run_down", 1);
            intent.putExtra("isopenmain", true);
            // The login state is attached to the intent before launch, keyed by the target
            // package.
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern for the gift detail screen, passing giftId under "giftid"; any launch failure
     * returns false.
     */
    private boolean callGameUnionGiftDetail(String pkgName, String giftId) {
        SupportLogger.info(TAG, "callGameUnionGiftDetail pn: ", pkgName, " param: ", giftId);
        try {
            Intent intent = new Intent(pkgName + ".giftdetail.open");
            ComponentName componentName = new ComponentName(pkgName, pkgName
                    + ".activity.gift.giftdetail.GiftDetailActivity");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("giftid", giftId);
            intent.putExtra("isopenmain", true);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
        
    }

    /**
     * Opens a web view inside the union app; getString throws when "web_url" or "title" is absent,
     * which is caught and reported as false before any activity starts.
     */
    private boolean callGameUnionWebLink(String pkgName, JSONObject jsObj) {
        try {
            Intent intent = new Intent(pkgName + ".simplewebview.open");
            ComponentName componentName = new ComponentName(pkgName, pkgName
                    + ".activity.simplewebview.SimpleWebView");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_url", jsObj.getString("web_url"));
            intent.putExtra("web_title", jsObj.getString("title"));
            intent.putExtra("open_main", true);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
        
    }

    /**
     * Opens the union app's download manager, passing the raw param string as "download_json"
     * without parsing it.
     */
    private boolean callGameUnionDLink(String pkgName, String param) {
        try {
            Intent intent = new Intent(pkgName + ".download.open");
            ComponentName componentName = new ComponentName(pkgName, pkgName
                    + ".activity.downloadmanager.AppDownloadActivity");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("backtomain", 1);
            intent.putExtra("download_json", param);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The do/while(false) block gives the body a single exit through break; the result is logged
     * and returned either way.
     */
    private String getAvaliableAppStorePkgNameForGameCate(Context context) {
        String result = null;
        do{
            if (!TextUtils.isEmpty(result)) {
                break;
            }
            int currentVersion = 109017501;
            int downVersion = 109019801;

            String currentPn = "";
            int curVersionCode = SupportUtils.getPkgVersionCode(context, currentPn);
            // Accepted when the installed code is at most 109017501, or at least 109019801 on a
            // non-M9 device: 109017501 passes, 109018000 fails, and 109019801 passes unless
            // isM9Device is true.
            if (curVersionCode <= currentVersion
                    || (curVersionCode >= downVersion && !SupportUtils.isM9Device())) {
                result = currentPn;
            }
        }while(false);

        SupportLogger.info(TAG, "getAvaliableAppStorePkgNameForDownload: ", result);
        return result;
    }

    /**
     * A non-empty pname opens the app store with source 107 if it is available; an empty pname
     * launches the package found by getAvaliableAppStorePkgNameForGameCate.
     */
    private void doOpenQhAppStore(String pname, boolean autoDown, long appId) {
        boolean actionOk = false;
        try {
            if (!TextUtils.isEmpty(pname)) {
                if (GoldStoreHelper.isAppStoreAvailable(mWebView.getContext())) {
                    GoldStoreHelper.openAppStore(mWebView.getContext(), pname, autoDown, 107);
                    actionOk = true;
                }
            } else {
                String pkgName = getAvaliableAppStorePkgNameForGameCate(mWebView.getContext());
                if (!TextUtils.isEmpty(pkgName)) {
                    SupportUtils.launchPackage(mWebView.getContext(), pkgName);
                    actionOk = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SupportLogger.error(TAG, "open appstore error", e.getLocalizedMessage());
        }

        // The fallback passes the numeric id as a page target, e.g. appId 12345 becomes "12345",
        // and opens it only if canOpenPage accepts it.
        if (!actionOk && GoldStoreHelper.canOpenPage(mWebView.getContext(), String.valueOf(appId))) {
            GoldStoreHelper.openPage(mWebView.getContext(), String.valueOf(appId));
        }
    }

    /**
     * Prefers the qiku package and falls back to the normal union package; it returns null when
     * neither qualifies.
     */
    private String getAvaliableGameUnionPackage(Context context) {
        String qikuPkgName = checkGetQikuGameUnionPackageName(context);
        if(TextUtils.isEmpty(qikuPkgName)){
            qikuPkgName = checkGetNormalGameUnionPackageName(context);
        }
        SupportLogger.info(TAG, "getAvaliableGameUnionPackage : ", qikuPkgName);
        return qikuPkgName;
    }

    /**
     * The qiku package counts only while ZalreLorLoginManager is enabled and the package is
     * installed; otherwise this returns null.
     */
    private String checkGetQikuGameUnionPackageName(Context context){
        String unionPkgName = null;
        if(ZalreLorLoginManager.getInstance().isEnabled()){
            final String qikuPkgName = SupportUtils.getQikuPackageName();
            if(SupportUtils.isPackageInstalled(context, qikuPkgName)){
                unionPkgName= qikuPkgName;
            }
        }
        return unionPkgName;
    }

    private String checkGetNormalGameUnionPackageName(Context context){
        String unionPkgName = null;
        final String pkgName = SupportUtils.getUnionPackageName();
        // The version gate works out as follows: 30600 is rejected, 30601 accepted, 40001
        // rejected, 40002 accepted; a failed lookup is accepted only if getPkgVersionCode returns
        // a value that passes the same test.
        int versionCode = SupportUtils.getPkgVersionCode(context, pkgName);
        // minimum version 30601, with a few version codes excluded
        if(versionCode>=30601 && versionCode!=40001 && versionCode!=40101 && versionCode!=50001){
            unionPkgName= pkgName;
        }
        return unionPkgName;
    }
    
    /**
     * Callback supplied by the page host; refresh is invoked only after a phone-bind broadcast
     * carrying bind_state 1700.
     */
    public static interface JSProxy {
        public void refresh();
    }

    /**
     * A single shared instance registered by bindMobilePhone each time it runs; it unregisters
     * itself as soon as any matching broadcast arrives.
     */
    protected BroadcastReceiver bindPhoneBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                // Unregistering first makes each registration deliver at most once, even if
                // reading the extras below throws.
                if(context!=null)context.unregisterReceiver(this);
                SupportLogger.info(TAG, "receive broadcast from bind mobilephone");
                // A broadcast without extras makes getExtras return null; the resulting exception
                // is caught and the proxy is not refreshed.
                Bundle sender = intent.getExtras();
                @SuppressWarnings("unused")
                String mCode = sender.getString("pc_error_code");
                @SuppressWarnings("unused")
                String oCode = sender.getString("uc_error_code");
                @SuppressWarnings("unused")
                String error_msg = sender.getString("error_msg");
                // Only state 1700, logged as bind success, triggers the refresh; the three error
                // strings are read but not used.
                int bindState = sender.getInt("bind_state");
                if (bindState == 1700) {
                    if (mJSProxy != null) {
                        SupportLogger.info(TAG, "BIND_MOBILE_SUCCESS refresh");
                        mJSProxy.refresh();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

}
