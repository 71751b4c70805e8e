/*
 * Polls a server for system messages on a Handler loop, queues the returned messages and shows
 * them one at a time in a popup window, and sends broadcasts when customer-service, benefit,
 * wallet or gift markers change. Two handler codes drive the loop: a query message runs
 * querySystemMessage, whose callback either queues messages and triggers a popup or schedules the
 * next query after a random interval. A popup message shows the next queued message, and the
 * window's dismiss listener asks for the next popup three seconds later. A background thread
 * broadcasts each second whether this app's own activity is on top, and the registered receiver
 * resumes or pauses the loop to match. Message ids whose read report to the server fails are kept
 * under a per-user preference key and sent again after each query.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKLifeCycleListenerManager;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnLogic;
import com.qihoo.gamecenter.sdk.support.session.SessionManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetRecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.SetSysMsgReaded2SvrTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Process-wide singleton; its fields are shared by the handler, the request callbacks, the
 * broadcast receiver and the watcher thread.
 */
public class SystemMessageManager {
    private Context context = null;
    private static SystemMessageManager instance = null;
    /**
     * Stays -1 until the first query callback runs; it is then set on every callback, whether or
     * not the request succeeded, and the remaining delay before the next query is measured from
     * it.
     */
    private long lastQueryTime = -1;
    private static final String LOG_TAG = "SystemMessageMgr";

    /**
     * FIFO of SystemMessage objects waiting to be shown: handleMessages appends at the tail and
     * pollPendingMessage takes from the head.
     */
    private List pendingMessages = new ArrayList();
    /**
     * Static, so the first context passed to getPreferences decides which preferences object every
     * later call uses.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * In-memory copy of the ids whose report has not been confirmed, loaded lazily by
     * loadReadedMsgIds; once loaded it is returned as is and preferences are not read again.
     */
    private Set readedMsgIds = null;

    private boolean hasPendingMessage = false;
    private Random random = null;
    private static final String SHARED_PREFERENCES_NAME = "qihoo_sdk_sysmsg_pre";
    private static final String KEY_READED_MESSAGE_IDS = "readed_message_id_";

    /**
     * Lazy singleton; only the context from the first call is kept, and later ctx arguments are
     * ignored.
     */
    public static synchronized SystemMessageManager getInstance(Context ctx) {
        if (null == instance) {
            instance = new SystemMessageManager(ctx);
        }
        return instance;
    }

    private SystemMessageManager(Context ctx) {
        // The application context is stored, so the singleton holds no reference to the caller's
        // activity.
        this.context = ctx.getApplicationContext();
        // Field initializers run before the constructor body, so popupWindow and popupListener
        // already exist here.
        popupWindow.setDismissListener(popupListener);
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that builds the
     * manager, so queries and popups run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_QUERY_SYS_MSG == msg.what) {
                querySystemMessage(context);
            } else if (MSG_POP_MSG_WND == msg.what) {
                popupMessageWindow(context);
            }
        }
    };

    /**
     * Static flag set when a query result reports customer service; it is cleared only through
     * setNewCustomerService.
     */
    private static boolean newCustomerService = false;
    public boolean getNewCustomerService() {
        return newCustomerService;
    }
    public void setNewCustomerService(boolean flag) {
        newCustomerService = flag;
    }

    /**
     * Non-null while a request is in flight; querySystemMessage will not start another until the
     * callback sets it back to null.
     */
    private GetRecentSysMsgTask queryTask = null;
    /**
     * True from the moment startQuery schedules a query until stopQueryTask; it keeps startQuery
     * from scheduling twice and stops the receiver from restarting a loop that is already running.
     */
    private boolean querying = false;

    private MessageWindowManager popupWindow = new MessageWindowManager();

    /**
     * After a popup closes, the next queued message is shown three seconds later; if the queue is
     * empty by then, popupMessageWindow schedules a query instead.
     */
    private MessageWindowManager.DismissListener popupListener = new MessageWindowManager.DismissListener() {
        @Override
        public void onDismiss(SystemMessage message) {
            Message msg = new Message();
            msg.what = MSG_POP_MSG_WND;
            sendDelayedMessage(msg, 3l * 1000l);
        }
    };

    private static final int MSG_QUERY_SYS_MSG = 1;
    private static final int MSG_POP_MSG_WND = 2;

    /**
     * While true, startQuery returns early and the foreground receiver does not restart the loop.
     */
    private boolean listShowing = false;

    /**
     * Showing the list stops the loop and, through stopQuery, also discards queued messages;
     * hiding it starts the loop again.
     */
    public void setListShowing(boolean show) {
        listShowing = show;
        if (listShowing) {
            stopQuery();
        } else {
            startQuery();
        }
    }

    public void startQuery() {
        SupportLogger.info(LOG_TAG, "startQuerySysMsg Entry!");
        // The receiver and the watcher are set up before any early return, so foreground tracking
        // runs even while the list is shown or querying is turned off.
        registerTaskOnTopReceiver();
        startTopActivityWatcher();
        if (listShowing) {
            SupportLogger.info(LOG_TAG, "startQuerySysMsg list showing return!");
            return;
        }
        if (querying) {
            SupportLogger.info(LOG_TAG, "startQuerySysMsg already started return!");
            return;
        }

        // When the config turns querying off, querying stays false, and a later foreground
        // broadcast will call startQuery again.
        if (!SupportChecker.isSysMsgQueryEnabled(context)) {
           return;
        }
        // Delay example: the last result arrived 60 s ago and the drawn interval is 300 s, so the
        // query is scheduled after 240 s; before any result (-1) it runs at once. getQueryInterval
        // draws a new random value on each call.
        long lastInterval = 0;
        if (lastQueryTime != -1) {
            long msgCostTime = System.currentTimeMillis() - lastQueryTime;
            long configInterval = getQueryInterval();
            lastInterval = msgCostTime < configInterval ? (configInterval - msgCostTime) : 0;
        }

        // Clears any scheduled query or popup but keeps queued messages, so the schedule set below
        // is the only one.
        stopQueryTask(false);

        Message msg = new Message();
        msg.what = MSG_QUERY_SYS_MSG;
        sendDelayedMessage(msg, lastInterval);
        querying = true;
    }

    /**
     * Unlike the background path, this also throws away messages still waiting to be shown.
     */
    public void stopQuery() {
        stopQueryTask(true);
    }

    /**
     * Joins the non-empty ids into one string, each followed by a comma, so ids a and b give
     * something like a,b,; sendReadedIdsToServer sends it and its callback caches or removes the
     * ids depending on the result.
     */
    public void reportReadedMsgIds(Set readedIds) {
        // A null context or a null or empty set sends nothing.
        if (null == context || null == readedIds || readedIds.isEmpty()) {
            return;
        }
        final int max_ids = 15;
        int current = 0;
        StringBuilder sBuilder = new StringBuilder();
        Iterator it = readedIds.iterator();
        while (it.hasNext()) {
            String id = (String)it.next();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            sBuilder.append(id);
            sBuilder.append(",");

            if (current >= max_ids) {
                String readIds = sBuilder.toString();
                sBuilder.delete(0, sBuilder.length());
                sendReadedIdsToServer(context, readIds);
            }
        }

        // Sends whatever the builder still holds as the final request.
        if (sBuilder.length() > 0) {
            String id = sBuilder.toString();
            sendReadedIdsToServer(context, id);
        }
    }

    /**
     * Answers only from the local cached set, which holds ids whose report failed and has not
     * since been confirmed; ids removed after a successful report are not in it.
     */
    public boolean isMsgReaded(String id) {
        Set cachedIds = loadReadedMsgIds();
        return cachedIds.contains(id);
    }

    private void querySystemMessage(final Context context) {
        // Only one request runs at a time; with no network or a request still in flight, the else
        // branch retries after a fresh interval.
        if (ConnectionTools.isNetworkAvailable(context)  &&  null == queryTask) {
            queryTask = new GetRecentSysMsgTask(context, new HttpAsyncTask.ResultCallback<GetRecentSysMsgTask.GetRecentResult>() {
                @Override
                public void onResult(int errorNO, String errorMsg, GetRecentSysMsgTask.GetRecentResult result) {
                    SupportLogger.info(LOG_TAG, "query recent msg resutl entry!");
                    // Recorded for every callback, errors included, so a failing server still
                    // moves the next query back by a full interval.
                    lastQueryTime = System.currentTimeMillis();
                    if (null != result) {
                        List<SystemMessage> newMessages = result.getMessages();
                        // New messages are queued and a popup is requested at once, which takes
                        // the place of any popup already scheduled.
                        if (null != newMessages && newMessages.size() > 0) {
                            hasPendingMessage = true;
                            handleMessages(newMessages);
                            Message msg = new Message();
                            msg.what = MSG_POP_MSG_WND;
                            sendDelayedMessage(msg, 0);

                            Intent intent = new Intent("action_receive_new_system_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SupportLogger.info(LOG_TAG, "new system message, send broadcast");
                        }
                        if (result.isCustomerService()) {
                            Intent intent = new Intent("action_receive_new_service_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            newCustomerService = true;
                            SupportLogger.info(LOG_TAG, "new customer service, send broadcast");
                        }

                        // A broadcast goes out only when the marker is non-empty and differs,
                        // ignoring case, from the stored one; the stored value is overwritten
                        // either way, with empty for null. This key is shared by all users, while
                        // the wallet and gift keys below add the user id.
                        String benefit = result.getWelfare();
                        if (!TextUtils.isEmpty(benefit)) {
                            String last_version =  PreferenceUtil.getString(context, "last_benefit_ver", "");
                            if (!last_version.equalsIgnoreCase(benefit)) {
                                Intent intent = new Intent("action_receive_new_benefit_message");
                                intent.putExtra("packagename", context.getPackageName());
                                context.sendBroadcast(intent);
                                SupportLogger.info(LOG_TAG, "new benefit message, send broadcast");
                            }
                        }
                        SupportLogger.info(LOG_TAG, "save new benefit version: ", benefit);
                        PreferenceUtil.putString(context, "last_benefit_ver", (null == benefit) ? "" : benefit);

                        // Same rule as the benefit marker, but stored per user, so switching users
                        // compares against that user's last value.
                        String wallet = result.getWallet();
                        if (!TextUtils.isEmpty(wallet)) {
                            String last_version =  PreferenceUtil.getString(context, "last_wallet_ver" + UserSession.getUserId(), "");
                            if (!last_version.equalsIgnoreCase(wallet)) {
                                Intent intent = new Intent("action_receive_new_paysale_message");
                                intent.putExtra("packagename", context.getPackageName());
                                context.sendBroadcast(intent);
                                SupportLogger.info(LOG_TAG, "new wallet message, send broadcast");
                            }
                        }
                        SupportLogger.info(LOG_TAG, "save new wallet version: ", wallet);
                        PreferenceUtil.putString(context, "last_wallet_ver" + UserSession.getUserId(), (null == wallet) ? "" : wallet);

                        // Same per-user compare, broadcast and store rule, here for the gift
                        // marker.
                        String gift = result.getGift();
                        if (!TextUtils.isEmpty(gift)) {
                            String last_version =  PreferenceUtil.getString(context, "last_gift_ver" + UserSession.getUserId(), "");
                            if (!last_version.equalsIgnoreCase(gift)) {
                                Intent intent = new Intent("action_receive_new_mygift_message");
                                intent.putExtra("packagename", context.getPackageName());
                                context.sendBroadcast(intent);
                                SupportLogger.info(LOG_TAG, "new gift message, send broadcast");
                            }
                        }

                        SupportLogger.info(LOG_TAG, "save new gift version: ", gift);
                        PreferenceUtil.putString(context, "last_gift_ver" + UserSession.getUserId(), (null == gift) ? "" : gift);
                    }
                    // The next query is scheduled here only when nothing waits to be shown;
                    // otherwise the popup chain drains the queue and popupMessageWindow schedules
                    // the query once it finds the queue empty.
                    if (pendingMessages.isEmpty()) {
                        hasPendingMessage = false;
                        Message msg = new Message();
                        msg.what = MSG_QUERY_SYS_MSG;
                        long interval = getQueryInterval();
                        SupportLogger.info(LOG_TAG, "new query sysmsg interval = ", interval);
                        sendDelayedMessage(msg, interval);
                    }

                    SupportLogger.info(LOG_TAG, "check readed msg id cache!");
                    // Ids whose earlier report failed are sent again after every query, whatever
                    // the query result.
                    Set cachedIds = loadReadedMsgIds();
                    if (null != cachedIds  &&  !cachedIds.isEmpty()) {
                        reportReadedMsgIds(cachedIds);
                    }

                    // Cleared last, so querySystemMessage can start a new request only after this
                    // callback has finished.
                    queryTask = null;
                }
            });
            // The current user id is the only parameter of the request.
            queryTask.execute(new String[]{UserSession.getUserId()});
        } else {
            SupportLogger.info(LOG_TAG, "doQuerySystemMessage net work not available or already send a query");
            Message msg = new Message();
            // sendDelayedMessage replaces any query already scheduled, so retries never pile up.
            msg.what = MSG_QUERY_SYS_MSG;
            long interval = getQueryInterval();
            SupportLogger.info(LOG_TAG, "new query sysmsg interval = ", interval);
            sendDelayedMessage(msg, interval);
        }
    }

    private void popupMessageWindow(Context ctx) {
        SupportLogger.info(LOG_TAG, "doPopupMessageWindow Entry!");
        // Shows one message per call; the next comes only through the dismiss listener, so
        // messages never overlap.
        SystemMessage message = pollPendingMessage();
        if (null != message) {
            popupWindow.showMessage(ctx, message);
        } else {
            Message msg = new Message();
            msg.what = MSG_QUERY_SYS_MSG;
            msg.obj = ctx;
            // If no query has finished yet, lastQueryTime is -1, the difference is huge and the
            // query runs at once. Example: interval 300000 ms with 100000 ms elapsed schedules the
            // query in 200000 ms.
            long msgCostTime = System.currentTimeMillis() - lastQueryTime;
            long configInterval = getQueryInterval();
            SupportLogger.info(LOG_TAG, "pop msg wnd cost = ", msgCostTime,  " config interval = ", configInterval);
            if (msgCostTime >= configInterval) {
                sendDelayedMessage(msg, 0);
            } else {
                long next_interval = configInterval - msgCostTime;
                SupportLogger.info(LOG_TAG, "next query sysmsg interval = ", next_interval);
                sendDelayedMessage(msg, next_interval);
            }
        }
    }

    /**
     * Removes scheduled messages of both codes, which also breaks the popup chain. A request
     * already in flight is not cancelled; its callback still runs and can schedule messages again.
     */
    private void stopQueryTask(boolean clear) {
        SupportLogger.info(LOG_TAG, "doStopQuery Entry! clear = ", clear);
        handler.removeMessages(MSG_QUERY_SYS_MSG);
        handler.removeMessages(MSG_POP_MSG_WND);
        if (clear) {
            clearPendingMessages();
        }
        // Resetting querying lets the next startQuery or foreground broadcast schedule a new loop.
        querying = false;
    }

    private void handleMessages(List list) {
        // Messages are appended in the order the server returned them, after any still queued.
        pendingMessages.addAll(list);
    }

    private void clearPendingMessages() {
        pendingMessages.clear();
    }

    private SystemMessage pollPendingMessage() {
        if (pendingMessages.isEmpty()) {
            return null;
        }
        // Takes the oldest message, so messages appear in arrival order.
        SystemMessage message = (SystemMessage)pendingMessages.get(0);
        pendingMessages.remove(0);
        return message;
    }

    /**
     * The request takes the user id and the comma-joined id string, and the callback settles what
     * becomes of those ids.
     */
    private void sendReadedIdsToServer(Context context, final String readedIds) {
        HttpAsyncTask.ResultCallback<SetSysMsgReaded2SvrTask.MarkReadedResult> callback = new HttpAsyncTask.ResultCallback<SetSysMsgReaded2SvrTask.MarkReadedResult>() {
            @Override
            public void onResult(int errorNO, String errorMsg, SetSysMsgReaded2SvrTask.MarkReadedResult result) {
                boolean success = false;
                // Success needs a non-null result with error code 0; a null result, as on a
                // transport failure, counts as failure.
                if (null != result  &&  result.getErrorCode() == 0) {
                    success = true;
                }

                if (!success) {
                    // On failure the ids are merged into the persisted set so the next query
                    // callback sends them again; on success they are taken out of it.
                    cacheReadedMsgIds(readedIds);
                } else {
                    removeReadedMsgIds(readedIds);
                }
            }
        };
        SetSysMsgReaded2SvrTask task = new SetSysMsgReaded2SvrTask(context, callback);
        task.execute(new String[]{UserSession.getUserId(), readedIds});
    }

    /**
     * Returns the same mutable set every time; cacheReadedMsgIds and removeReadedMsgIds change it
     * in place and then persist it.
     */
    private Set loadReadedMsgIds() {
        SupportLogger.info(LOG_TAG, "loadCachedReadedMsgId Entry!");
        if (readedMsgIds != null) {
            return readedMsgIds;
        }

        Set set = new HashSet();
        String readed_ids = readPreference(KEY_READED_MESSAGE_IDS + UserSession.getUserId());
        SupportLogger.info(LOG_TAG, "loadCachedReadedMsgId load from file ids = ", readed_ids);
        if (!TextUtils.isEmpty(readed_ids)) {
            // Stored values look like a,b, and String.split drops trailing empty strings, giving
            // [a, b]; empty parts from doubled commas are skipped below.
            String[] parts = readed_ids.split(",");
            if (null != parts  &&  parts.length > 0) {
                for (String id : parts) {
                    if (!TextUtils.isEmpty(id)) {
                        set.add(id);
                    }
                }
            }
        }
        readedMsgIds = set;
        return readedMsgIds;
    }

    /**
     * Adds ids to the persisted set and writes preferences only when at least one id was not there
     * already, so duplicates cost no write.
     */
    private void cacheReadedMsgIds(String readedIds) {
        SupportLogger.info(LOG_TAG, "cacheReadedMsgId Entry! ids = ", readedIds);
        if (TextUtils.isEmpty(readedIds)) {
            return;
        }
        String[] ids = readedIds.split(",");
        if (null == ids  || ids.length <= 0) {
            return;
        }

        boolean dirty = false;
        Set cached = loadReadedMsgIds();
        int length = ids.length;
        for (int i = 0; i < length; ++i) {
            String id = ids[i];
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (!cached.contains(id)) {
                cached.add(id);
                dirty = true;
            }
        }

        if (dirty) {
            saveReadedMsgIds(cached);
        }
    }

    /**
     * Removes confirmed ids and writes only when something was removed; ids not in the set are
     * ignored.
     */
    private void removeReadedMsgIds(String readedIds) {
        SupportLogger.info(LOG_TAG, "removeReadedMsgId entry! ids = ", readedIds);
        if (TextUtils.isEmpty(readedIds)) {
            return;
        }
        String[] ids = readedIds.split(",");
        if (null == ids  || ids.length <= 0) {
            return;
        }

        boolean dirty = false;
        Set cached = loadReadedMsgIds();
        int length = ids.length;
        for (int i = 0; i < length; ++i) {
            String id = ids[i];
            if (cached.contains(id)) {
                cached.remove(id);
                dirty = true;
            }
        }

        if (dirty) {
            saveReadedMsgIds(cached);
        }
    }

    /**
     * Writes each id followed by a comma, the form loadReadedMsgIds parses back; a null set is
     * saved as an empty string and becomes the new in-memory set.
     */
    private void saveReadedMsgIds(Set set) {
        if (null == set) {
            set = new HashSet();
        }
        StringBuilder builder = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String id = (String)it.next();
            builder.append(id);
            builder.append(",");
        }
        readedMsgIds = set;
        // The key takes the user id current at write time, so ids are kept apart per user.
        String key = KEY_READED_MESSAGE_IDS + UserSession.getUserId() ;
        savePreference(key, builder.toString());
    }

    private SharedPreferences getPreferences(Context context) {
        if (null == sharedPreferences) {
            // MODE_PRIVATE limits the file to this app's uid.
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private String readPreference(String key) {
        SharedPreferences savedPreference = getPreferences(context);
        return savedPreference.getString(key, "");
    }

    private void savePreference(String key, String value) {
        SharedPreferences savedPreference = getPreferences(context);
        SharedPreferences.Editor editor = savedPreference.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns only when the
        // write is done.
        editor.commit();
    }

    // Random delay between the configured minimum and maximum query intervals
    private long getQueryInterval() {
        // Example: min 60000 and max 300000 give diff 240000, so tick falls in [0, 240000) and the
        // result in [60000, 300000). Equal bounds force diff to 1, so tick is 0 and the result is
        // the minimum; swapped bounds still work through abs and min.
        long max_interval = SupportChecker.getMaxQueryInterval(context);
        long min_interval = SupportChecker.getMinQueryInterval(context);

        initRandom();
        long tick = 0;
        long diff = Math.abs(max_interval - min_interval);
       diff = Math.max(1l, diff);
        tick = Math.abs(random.nextLong()) % diff;
        return Math.min(max_interval, min_interval) + tick;
    }

    /**
     * Builds the generator only once; the seed mixes the current time, this instance's identity
     * hash and a number parsed from the last up to six characters of the device id.
     */
    private void initRandom() {
        if (random != null) {
            return;
        }

        int c = 0;
        try {
            String imei = DisplayUtil.getDeviceId(context);
            int length = Math.min(imei.length(), 6);
            String tmp = imei.substring(imei.length() - length, imei.length());
            c = Integer.parseInt(tmp);
        } catch (Exception ex) {}

       random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + c);
    }

    /**
     * Null before the first start and after stopTopActivityWatcher, so the next start builds a
     * fresh thread.
     */
    private TopActivityWatcher watcherThread;

    private void startTopActivityWatcher() {
        if (watcherThread == null) {
            watcherThread = new TopActivityWatcher();
        }
        // A Thread can be started only once, so an already running watcher is left alone.
        if (!watcherThread.isAlive()) {
            watcherThread.start();
        }
    }

    private void stopTopActivityWatcher() {
        if (watcherThread != null) {
            try {
                // Only sets the stop flag; the thread ends on its next loop check, within about a
                // second.
                watcherThread.requestStop();
                watcherThread = null;
            } catch (Exception e) {
                SupportLogger.error(LOG_TAG, e.toString());
            }

        }
    }

    /**
     * Non-null while registered; registerTaskOnTopReceiver uses this to avoid registering twice.
     */
    private BroadcastReceiver taskReceiver = null;
    private SDKLifeCycleListenerManager.LifeCycleListener sdkDestroyListener;

    // Broadcasts every second whether the app is in the foreground or background
    private class TopActivityWatcher extends Thread {
        /**
         * Checked once per pass, so a stop takes effect after the current sleep.
         */
        private boolean stopRequested = false;
        @Override
        public void run() {
            while (!stopRequested && context != null) {
                try {
                    if (isAppOnTop()) {
                        Intent intent = new Intent(ACTION_APP_ON_TOP);
                        intent.setPackage(context.getPackageName());
                        // The per-instance token lets isTopStateIntent tell these broadcasts from
                        // others using the same action strings.
                        intent.putExtra(EXTRA_TOP_STATE_TOKEN, topStateToken);
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(ACTION_APP_ON_BACKGROUND);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(EXTRA_TOP_STATE_TOKEN, topStateToken);
                        context.sendBroadcast(intent);
                    }
                } catch (Throwable t) {
                    SupportLogger.error(LOG_TAG, t.getLocalizedMessage());
                }

                try {
                    // Polls once a second, and a broadcast goes out on every pass, not only when
                    // the state changes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SupportLogger.error(LOG_TAG, e.toString());
                }
            }
        }

        public void requestStop() {
            stopRequested = true;
        }
    }

    public static final String ACTION_APP_ON_TOP = "action_app_on_top";
    public static final String ACTION_APP_ON_BACKGROUND = "action_app_on_background";
    private static final String EXTRA_TOP_STATE_TOKEN = "top_state_token";
    /**
     * A random UUID per instance, so a foreground or background broadcast without it is ignored.
     */
    private final String topStateToken = UUID.randomUUID().toString();

    /** True only for the foreground/background broadcasts this manager's watcher sent. */
    public boolean isTopStateIntent(Intent intent) {
        return null != intent && topStateToken.equals(intent.getStringExtra(EXTRA_TOP_STATE_TOKEN));
    }

    /**
     * Safe to call repeatedly: registration and the destroy listener are set up only while
     * taskReceiver is null.
     */
    public void registerTaskOnTopReceiver() {
        SupportLogger.info(LOG_TAG, "regiterTaskOnTopReceiver entry!");
        if (null == taskReceiver) {
            taskReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!isTopStateIntent(intent)) {
                        return;
                    }

                    String action = intent.getAction();
                    if (ACTION_APP_ON_TOP.equals(action)) {
                        // In the foreground, an idle loop with the list hidden first shows any
                        // queued message; with an empty queue it restarts polling.
                        if (!querying  &&  !listShowing) {
                            if (!pendingMessages.isEmpty()) {
                                Message msg = new Message();
                                msg.what = MSG_POP_MSG_WND;
                                sendDelayedMessage(msg, 0);
                            } else {
                                startQuery();
                            }
                        }
                    } else if (ACTION_APP_ON_BACKGROUND.equals(action)) {
                        // In the background, scheduling stops but queued messages are kept for the
                        // next foreground broadcast, and the open popup is closed.
                        stopQueryTask(false);
                        popupWindow.dismiss();
                    }
                }
            };

            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_APP_ON_TOP);
                filter.addAction(ACTION_APP_ON_BACKGROUND);
                context.registerReceiver(taskReceiver, filter);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // The destroy listener is added once; onDestroy sets it back to null so a later
            // registration can add a new one.
            if (null == sdkDestroyListener) {
                sdkDestroyListener = new SDKLifeCycleListenerManager.LifeCycleListener() {
                    @Override
                    public void onDestroy() {
                        SupportLogger.info(LOG_TAG, "=== SDK destory ===");
                        sdkDestroyListener = null;

                        SessionManager.getInstance(context).setActive(false);
                        stopTopActivityWatcher();
                        stopQueryTask(true);
                        GoldEarnLogic.onGameExit(context);
                        UserSession.setLoggedIn(false);

                        unregisterTaskOnTopReceiver();
                    }
                };
                SDKLifeCycleListenerManager.getInstance().addListener(sdkDestroyListener);
            }

        }
    }

    /**
     * Errors are only printed; taskReceiver is set to null only after unregisterReceiver succeeds.
     */
    public void unregisterTaskOnTopReceiver() {
        try {
            if (null != taskReceiver) {
                context.unregisterReceiver(taskReceiver);
                taskReceiver = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Removing queued messages with the same code first keeps at most one of each code pending, so
     * a new request takes the place of an older scheduled one.
     */
    private void sendDelayedMessage(Message msg, long delay) {
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Takes the top task via getRunningTasks(1); it is true only when the top activity belongs to
     * this package and is neither the named container activity nor a class whose name contains
     * either excluded prefix.
     */
    private boolean isAppOnTop() {
        if (null != context) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != am) {
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                if (null != list  &&  list.size() > 0) {
                    ActivityManager.RunningTaskInfo lastActInfo = list.get(0);
                    if (null != lastActInfo) {
                        ComponentName componentName = lastActInfo.topActivity;
                        String packageName = componentName.getPackageName();
                        String className = componentName.getClassName();
                        if (context.getPackageName().equals(packageName) ) {
                            if (!"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className)) {
                              if (!className.contains("com.zentero.qcoinpay.")
                                      && !className.contains("com.zalrelor.uac.android")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
