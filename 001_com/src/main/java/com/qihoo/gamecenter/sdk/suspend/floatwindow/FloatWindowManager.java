/*
 * Decides whether the floating icon's menu is shown for a running game, and fills it. start()
 * first shows the menu from the locally stored switch, then asks the server through a single
 * StatusTask that is reused. A Handler delays requests, both while an earlier request is still
 * running and for up to three retries when there is no network. handleServerResult turns the fixed
 * menu from buildMenuItems into FloatingIconItem entries and gives them to FloatManager and the
 * FloatingIconView. The context and icon view kept by start() are shared with the Handler path, so
 * start() must run before any delayed request fires.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.core.RunningAppInfo;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.request.StatusCallback;
import com.qihoo.gamecenter.sdk.suspend.request.StatusTask;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.CacheCheckCallback;
import com.qihoo.gamecenter.sdk.support.qinjia.QinJiaController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowManager {

    /**
     * Created lazily on the first getInstance call and kept for the process; the constructor is
     * private.
     */
    private static FloatWindowManager instance;
    public static int RESULT_OK = 1;
    private final int MSG_RETRY = 1;
    private final int MSG_PROCESS = 2;
    /**
     * Counts every retry scheduled because there was no network. It is never reset here, so the
     * instance makes at most three such retries in its lifetime.
     */
    private int retryCount;

    public static FloatWindowManager getInstance() {
        if (null == instance) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private Context context;

    private FloatWindowManager() {}

    /**
     * True only when qid, token and timestamp are all non-empty; any empty or null value means
     * there is no usable login.
     */
    boolean hasAccountInfo() {
        String qid = AccountInfo.getQid();
        String token = AccountInfo.getToken();
        String timeStamp = AccountInfo.getTimeStamp();
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(timeStamp)) {
            return true;
        }
        return false;
    }

    /**
     * Always returns the speed-up and welfare items in that order. A third chat item is added only
     * when hasAccountInfo() is true and QinJiaController is disabled, so the list has 2 or 3
     * entries. Each item's extra data is a JSON object with empty "sms", "app_name" and "url" and
     * a per-item function_code.
     */
    public List buildMenuItems(String packageName) {
        List<FloatMenuItemInfo> infos = new ArrayList<FloatMenuItemInfo>();
        FloatMenuItemInfo accelerateItemInfo = new FloatMenuItemInfo();
        accelerateItemInfo.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        accelerateItemInfo.setItemKey("float_speedup");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sms", "");
            jsonObject.put("app_name", "");
            jsonObject.put("url", "");
            // If put throws, the exception is printed and the item keeps no extra data, but it is
            // still added to the list.
            jsonObject.put("function_code", 2068);
            accelerateItemInfo.setExtraData(jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        accelerateItemInfo.setTitle("\u52a0\u901f");
        accelerateItemInfo.setItemId(264);
        accelerateItemInfo.setLabel("\u52a0\u901f");
        accelerateItemInfo.setPackageName(packageName);
        accelerateItemInfo.setOwnerPackage(packageName);
        accelerateItemInfo.setIconResId(67108974);
        infos.add(accelerateItemInfo);

        FloatMenuItemInfo qihoouserinfo = new FloatMenuItemInfo();
        qihoouserinfo.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        qihoouserinfo.setItemKey("float_personal");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sms", "");
            jsonObject.put("app_name", "");
            jsonObject.put("url", "");
            jsonObject.put("function_code", 2081);
            qihoouserinfo.setExtraData(jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        qihoouserinfo.setTitle("\u798f\u5229");
        qihoouserinfo.setItemId(269);
        qihoouserinfo.setLabel("\u798f\u5229");
        qihoouserinfo.setPackageName(packageName);
        qihoouserinfo.setOwnerPackage(packageName);
        qihoouserinfo.setIconResId(67108971);
        infos.add(qihoouserinfo);

        // chat item
        if (hasAccountInfo() && !QinJiaController.getEnabled()) {
            // Reached only for a logged-in user while QinJia is off, making this the third and
            // last item.
            FloatMenuItemInfo chartIteminfo = new FloatMenuItemInfo();
            chartIteminfo.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            chartIteminfo.setItemKey("float_qinjia");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sms", "");
                jsonObject.put("app_name", "");
                jsonObject.put("url", "");
                jsonObject.put("function_code", 2083);
                chartIteminfo.setExtraData(jsonObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            chartIteminfo.setTitle("\u804a\u5929");
            chartIteminfo.setItemId(270);
            chartIteminfo.setLabel("\u804a\u5929");
            chartIteminfo.setPackageName(packageName);
            chartIteminfo.setOwnerPackage(packageName);
            chartIteminfo.setIconResId(67108970);
            infos.add(chartIteminfo);
        }

        return infos;
    }

    /**
     * Handler made with the no-argument constructor, so it is bound to the Looper of the thread
     * that first creates the singleton.
     */
    Handler handler = new Handler() {
        // Handles retry and process messages the same way. While a status request is still
        // running, the same RunningAppInfo is posted again as MSG_PROCESS every 2000ms until the
        // task is idle; then requestStatus runs with the context stored by start().
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY:
                case MSG_PROCESS:
                    // wait while a status request is still running
                    if (null != statusTask && statusTask.isRunning()) {
                        final RunningAppInfo info = (RunningAppInfo) msg.obj;
                        SuspendLogger.log("FloatInitConf", "mTask.isExcuting() ---"
                                + statusTask.isRunning());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = MSG_PROCESS;
                                msg.obj = info;
                                handler.sendMessage(msg);
                            }
                        }, 2000);
                        return;
                    }
                    // Uses the context field, not one carried in the message, so this path depends
                    // on start() having set it.
                    requestStatus((RunningAppInfo) msg.obj, context);
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Set only by start() after its null checks; handleServerResult does nothing while it is null.
     */
    private FloatingIconView iconView;
    //request server status
    StatusTask statusTask = null;

    /**
     * Sends the status query when the network is up, and otherwise schedules a retry 15 seconds
     * later through the handler. Example: with no network on the first three calls, retryCount
     * goes 0 to 1 to 2 to 3, and those three retries are posted; a fourth call finds 3 < 3 false
     * and stops retrying.
     */
    public void requestStatus(final RunningAppInfo info, Context context) {
        SuspendLogger.log("FloatInitConf", "prepare to getStatusFromServer.");
        if (RequestParams.isNetworkAvailable(context)) {
            // The task and its callback are created once and reused. A call while that task is
            // running returns without a new query, so queries never overlap.
            if (null == statusTask) {
                statusTask = new StatusTask(context, new StatusCallback() {

                    @Override
                    public void onResult(int statusCode, String message, int status) {
                        // Only a status code of 0 updates the stored switch, while lastOrientation
                        // takes the returned status in every case.
                        if (statusCode == 0) {
                            FloatPreferences.setSwitch(context, status);
                        }
                        SuspendService.lastOrientation = status;
                    }
                });
            } else if (statusTask.isRunning()) {
                return;
            }
            // info must be non-null here; it comes from start(), which checks it, or from a
            // handler message that carries the same object.
            statusTask.queryFloatOpen(info.getPackageName());
        } else {
            SuspendLogger.log("FloatInitConf", "has  no network.");
            if (retryCount++ < 3) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_RETRY;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    }
                }, 15 * 1000);
            }
        }
    }

    /**
     * Returns without changes if any argument is null or the package name is empty; otherwise it
     * keeps iconView and context for later calls.
     */
    public void start(Context context, RunningAppInfo info,
                      FloatingIconView iconView) {
        if (context == null || info == null
                || TextUtils.isEmpty(info.getPackageName()) || iconView == null) {
            return;
        }
        this.iconView = iconView;
        this.context = context;
        // show the locally stored state first, then ask the server
        SuspendService.lastOrientation = FloatPreferences.getSwitch(context);
        // A stored switch of 1 shows the menu at once from local state. Any other value waits for
        // the server, and the request below is sent in both cases.
        if (1 == SuspendService.lastOrientation) {
            handleServerResult(SuspendService.lastOrientation, info, context);

        }
        requestStatus(info, context);

    }

    /**
     * Shows the menu only when the status is 1, the icon view and package name are present, and
     * FloatManager reports the float as shown; otherwise it logs and returns.
     */
    public void handleServerResult(int statusOrientation,
                                   RunningAppInfo appInfo, Context context) {
        if (null == iconView || statusOrientation != 1
                || null == appInfo || TextUtils.isEmpty(appInfo.getPackageName())) {
            SuspendLogger.log("FloatInitConf",
                    "Server result code:" + statusOrientation);
            return;
        }
        if (!FloatManager.getInstance().isFloatShown()) {
            SuspendLogger.log("FloatInitConf", "in localMenuItem need show ui is false!");
            return;
        }
        List<FloatingIconItem> iconItems = new ArrayList<FloatingIconItem>();
        List<FloatMenuItemInfo> infos = buildMenuItems(appInfo.getPackageName());
        int count = infos.size();
        FloatingIconItem iconItem = null;
        FloatMenuItemInfo itemInfo = null;
        for (int i = 0; i < count; i++) {
            itemInfo = infos.get(i);
            // Overwrites each item's package name with the running app's, even though
            // buildMenuItems already set it from the same value.
            itemInfo.setPackageName(appInfo.getPackageName());
            // Items keyed "float_setting" are left out of the icon list and send no show message,
            // but they stay in the list passed to FloatManager.
            if ("float_setting".equals(itemInfo.getItemKey())) {
                continue;
            }
            iconItem = new FloatingIconItem();
            iconItem.title = itemInfo.getTitle();
            iconItem.itemId = itemInfo.getItemId();
            iconItem.icon = itemInfo.getIconResId();
            iconItem.data = itemInfo;
            iconItem.label = itemInfo.getLabel();
            iconItems.add(iconItem);
            // Sends one show event per item added to the icon list, keyed by the item key.
            MessageHelper.showMessage("360FloatSdk_show_" + itemInfo.getItemKey(), itemInfo.getPackageName(), this.context);
        }
        // FloatManager receives the full item list, while the icon view receives only the
        // converted icon items.
        FloatManager.getInstance().setMenuItems(infos);
        if (null != iconView) {
            iconView.onLoaded(iconItems, appInfo);
        }

    }

    /**
     * Accepts an entry only when its status is 0 and its appkey is non-empty; the package name is
     * ignored.
     */
    CacheCheckCallback itemFilter = new CacheCheckCallback() {

        @Override
        public boolean check(String appkey, String packageName, int status) {
            if (status == 0 && !TextUtils.isEmpty(appkey)) {
                return true;
            }
            return false;
        }
    };
}
