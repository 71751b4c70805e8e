/*
 * Polls a server on a background thread at random intervals and shows up to three award messages
 * from each reply as toasts on the Handler's thread. One shared instance is used: init stores the
 * context and creates a Handler on the calling thread. startPolling then sets the polling flag,
 * fetches the interval bounds into preferences on a separate thread, and starts the loop. Each
 * round sleeps a random time between the bounds and then rereads the stored bounds for the next
 * round. stopPollingAndDestroy clears the flag and interrupts the sleep, and the loop then clears
 * the context and thread fields before it exits.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 用户中心奖励获得回调轮询任务
 *
 */
public class GoldStorePollingTask {

    /**
     * Set by init and cleared by release when the loop ends.
     */
    private Context context;
    /**
     * Created in init on the calling thread; the toasts are posted to its Looper.
     */
    private Handler handler;
    /**
     * Seeded lazily by initRandom on the first interval.
     */
    private Random random;

    /**
     * Read by the polling thread and by the posted toast runnables; startPolling sets it and
     * stopPollingAndDestroy clears it.
     */
    private boolean polling = false;
    private Thread pollingThread;

    private static GoldStorePollingTask instance = new GoldStorePollingTask();

    public static GoldStorePollingTask getInstance() {
        return instance;
    }

    private GoldStorePollingTask() {
    }

    /**
     * Must be called on a thread with a Looper, since the new Handler binds to that thread.
     */
    public void init(Context context) {
        this.context = context;
        handler = new Handler();
    }

    //开始轮询
    public void startPolling() {

        SupportLogger.info("GoldStoreUserCenterPollingTask", "startPolling Entry!");

        // Without init, the method returns without polling.
        if (null == context) {
            return;
        }

        polling = true;

        updatePollingConfig();

        startPollingThread();

    }

    public void stopPollingAndDestroy() {

        SupportLogger.info("GoldStoreUserCenterPollingTask", "stopPollingAndDestroy Entry!");

        polling = false;

        // Interrupting ends the current sleep early, so the loop reaches its flag check without
        // waiting out an interval that can last minutes.
        if (pollingThread != null && pollingThread.isAlive() && !pollingThread.isInterrupted()) {
            try {
                pollingThread.interrupt();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void startPollingThread() {
        SupportLogger.info("GoldStoreUserCenterPollingTask", "doPolling Entry!");
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The first wait uses bounds of 2 to 3 minutes, in seconds; later waits use the
                // stored bounds, which default to 20 to 30 minutes.
                long max = 3 * 60;
                long min = 2 * 60;
                long interval;
                while (true) {
                    interval = nextInterval(max, min);
                    SupportLogger.info("GoldStoreUserCenterPollingTask", "sleep: ", interval);
                    try {
                        // Seconds are converted to milliseconds; an interrupt is swallowed, and
                        // the flag check below decides whether to stop.
                        Thread.sleep(interval * 1000);
                    } catch (Throwable e) {
                    }
                    if (!polling) {
                        SupportLogger.info("GoldStoreUserCenterPollingTask", "polling return!");
                        release();
                        return;
                    }
                    // The bounds are reread every round, so values saved by updatePollingConfig
                    // take effect from the second wait on.
                    max = getMaxInterval(context);
                    min = getMinInterval(context);
                    String resJo = "";
                    try {
                        resJo = HttpServerAgent.fetchResult(context, "http://profile.sj.example/task/awardnotify?app=sdk");
                        SupportLogger.info("GoldStoreUserCenterPollingTask", "polling res: ", resJo);
                        if (!TextUtils.isEmpty(resJo)) {
                            JSONObject jo = new JSONObject(resJo);
                            // Only errno 0 is handled, and its data array holds the message
                            // strings.
                            if (0 == jo.optInt("errno", -1)) {
                                JSONArray arr = jo.getJSONArray("data");
                                String txt = null;
                                int maxSize = arr.length();
                                ArrayList tList = new ArrayList();
                                for (int index = 0; index < maxSize; index++) {
                                    txt = arr.getString(index);
                                    if (!TextUtils.isEmpty(txt)) {
                                        tList.add(txt);
                                    }
                                    // At most three non-empty messages per reply are kept; empty
                                    // entries are skipped and don't count toward the three.
                                    if (tList.size() >= 3) {
                                        break;
                                    }
                                }
                                SupportLogger.info("GoldStoreUserCenterPollingTask", "toast txt size: ", tList.size());
                                for (Object obj : tList) {
                                    String toastTxt = (String) obj;
                                    showToast(toastTxt);
                                    // The flag is checked after each message, so a stop between
                                    // messages ends the thread.
                                    if (!polling) {
                                        SupportLogger.info("GoldStoreUserCenterPollingTask", "polling return!");
                                        release();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        pollingThread.start();
    }

    /**
     * Called only from the polling thread as it exits.
     */
    private void release() {

        SupportLogger.info("GoldStoreUserCenterPollingTask", "release Entry!");

        context = null;
        pollingThread = null;
    }

    private void showToast(final String toastTxt) {
        SupportLogger.info("GoldStoreUserCenterPollingTask", "toast msg: ", toastTxt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the Handler's thread, so messages queued before a
                // stop are dropped.
                if (!polling) {
                    SupportLogger.info("GoldStoreUserCenterPollingTask", "run flg false return in toast");
                    return;
                }
                ToastUtil.showToast(context, toastTxt);
            }
        });
    }

    /**
     * Seeds once from the current time, this object's identity hash and up to the last six
     * characters of the device id read as a number; if the id is missing or not numeric, that part
     * stays 0.
     */
    private void initRandom() {
        if (null != random) {
            return;
        }
        int deviceInt = 0;

        try {
            String deviceId = DisplayUtil.getDeviceId(context);
            int minLen = Math.min(deviceId.length(), 6);
            String subDeviceId = deviceId.substring(deviceId.length() - minLen, deviceId.length());
            deviceInt = Integer.parseInt(subDeviceId);
        } catch (Exception e) {
        }

        random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + deviceInt);
    }

    private long nextInterval(long max, long min) {
        initRandom();
        // Picks a value from the smaller bound up to one less than the larger: max 180 and min 120
        // give 120 to 179. Math.max(1, ...) keeps the modulus non-zero when the bounds are equal,
        // and the result is then exactly that value.
        long tt = Math.max(1, Math.abs(max - min));
        long i = Math.abs(random.nextLong()) % tt;
        long interval = Math.min(max, min) + i;
        return interval;
    }

    /**
     * Runs on its own thread so startPolling doesn't block; on any failure the stored values stay
     * as they were, or at their defaults.
     */
    private void updatePollingConfig() {

        SupportLogger.info("GoldStoreUserCenterPollingTask", "updatePollingTimeConfig Entry!");

        if (null == context) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String resJo = "";
                try {
                    resJo = HttpServerAgent.fetchResult(context, "http://profile.sj.example/task/notifytime?app=sdk");
                    SupportLogger.info("GoldStoreUserCenterPollingTask", "cfg res: ", resJo);
                    if (!TextUtils.isEmpty(resJo)) {
                        JSONObject jo = new JSONObject(resJo);
                        if (0 == jo.optInt("errno", -1)) {
                            JSONObject data = jo.getJSONObject("data");
                            // Missing fields fall back to 1800 and 1200 seconds.
                            long max = data.optLong("max", 30 * 60);
                            long min = data.optLong("min", 20 * 60);
                            setMaxInterval(context, max);
                            setMinInterval(context, min);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The defaults match those in updatePollingConfig, and all four accessors share one
     * preferences file.
     */
    private long getMaxInterval(Context context) {
        return PreferenceUtil.getLong2(context, "polling_max_interval", 30 * 60, "polling_cfg");
    }

    private void setMaxInterval(Context context, long max) {
        PreferenceUtil.putLong(context, "polling_max_interval", max, "polling_cfg");
    }

    private long getMinInterval(Context context) {
        return PreferenceUtil.getLong2(context, "polling_min_interval", 20 * 60, "polling_cfg");
    }

    private void setMinInterval(Context context, long min) {
        PreferenceUtil.putLong(context, "polling_min_interval", min, "polling_cfg");
    }

}
