/*
 * Counts, for each signed-in account, how many one-minute ticks have passed today, and claims any
 * task whose minute threshold has been reached. start stores the context and task list and posts
 * timerTask to a Handler. Each run adds one to the account's daily count in a preferences file
 * through accumulateTimeLen, calls checkTasks, then reposts itself a minute later until stop
 * removes it. checkTasks compares the count with each TaskModel's condition and submits unfinished
 * tasks through RewardClaimer, marking one done when errno is 0. All state is static, and a change
 * of calendar day wipes the whole file, so counts and done flags start over each day.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.LocalCache;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

// 定时上报组件：
//      启动方法：由外面启动start
//      停止方法：由外面关闭stop
//      累计方法：内部定时器1分钟回调一次
//      检查方法：累计方法回调后检查任务列表 checkTasks
// 还有任务列表 外面刷新 setTaskList
public class TimerTaskHandler {


    /**
     * Created on the first start and kept through stop. new Handler() binds to the looper of the
     * thread that calls start, so timerTask runs on that thread.
     */
    private static Handler handler = null;
    /**
     * Set by start and cleared by stop. While it is null, every storage helper below returns early
     * or yields 0 or false.
     */
    private static Context context = null;
    /**
     * Raw list whose elements checkTasks casts to TaskModel.
     */
    private static List taskList = null;

    private static Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // stop never clears handler, so after stop it is the removed callback, not this check,
            // that ends the loop.
            if (handler != null) {
                String userName = AccountInfo.getUserName();
                String token = AccountInfo.getToken();
                String qid = AccountInfo.getQid();
                // Without a full login the minute is not counted, but the runnable still
                // reschedules itself below.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(qid)) {
                    long timelen = accumulateTimeLen(timeLenKey(qid));
                    SupportLogger.info("TimerTaskHandler", "add timelen=" + timelen + ", qid=" + qid);
                    // The count is in minutes, which checkTasks compares directly against each
                    // task's timeLenMinutes.
                    checkTasks(qid, timelen);
                }

                // Reposting at the end keeps the timer going, so one call of start gives one run
                // per minute until removeCallbacks.
                handler.postDelayed(timerTask, 1 * 60 * 1000);
            }
        }
    };

    // 启动上报
    public static boolean start(Context ctx, List modelList) {
        SupportLogger.info("TimerTaskHandler", "start");

        if (ctx == null) return false;

        // 先停止，再开始
        stop();

        // stop has just nulled both fields, so they must be assigned after it, not before.
        taskList = modelList;
        context = ctx;
        if (handler == null) {
            handler = new Handler();
        }
        // The first tick fires a full minute after start, so the first stored count is 1 after one
        // minute of running.
        handler.postDelayed(timerTask, 1 * 60 * 1000);
        return true;
    }

    // 停止上报
    public static void stop() {
        SupportLogger.info("TimerTaskHandler", "stop");
        if (handler != null && timerTask != null) {
            handler.removeCallbacks(timerTask);
        }
        if (context != null) {
            context = null;
        }

        if (taskList != null) {
            taskList = null;
        }
    }

    // 设置新的任务列表
    public static void setTaskList(List modelList) {
        // A null list is ignored, so only stop can drop the tasks.
        if (modelList == null) return;
        taskList = modelList;
    }

    // 取任务列表和时长对比，满足条件发送上报请求
    protected static void checkTasks(String qid, long dayTimeLenMinutes) {
        if (taskList == null || TextUtils.isEmpty(qid)) return;

        Iterator iterator = taskList.iterator();
        while (iterator.hasNext()) {
            TaskModel model = (TaskModel) iterator.next();
            if (model == null || TextUtils.isEmpty(model.id)) continue;

            final String taskId = model.id;
            // condition holds the threshold in minutes as text; for example, "30" means claim once
            // today's count reaches 30.
            String timeLenMinutes = model.condition;
            if (TextUtils.isEmpty(timeLenMinutes)) continue;

            // A non-numeric timeLenMinutes throws NumberFormatException and ends this tick's check
            // and its reschedule.
            long timeLen = Long.parseLong(timeLenMinutes);
            final String taskIdKey = taskIdKey(taskId, qid);
            SupportLogger.info("TimerTaskHandler", "have task taskIdKey=" + taskIdKey + ", timelen=" + timeLen);
            // With a count of 30 and a threshold of 30 the task is submitted. Once its done flag
            // is 1, later ticks skip it for the rest of the day.
            if (dayTimeLenMinutes >= timeLen && !isTaskDone(taskIdKey)) { // 满足条件 发送请求
                SupportLogger.info("TimerTaskHandler", "time condition TaskSubmitRequest taskIdKey=" + taskIdKey + "");
                // Submission is asynchronous and nothing is marked until the callback sees errno
                // 0. A failed or null result leaves the task to be tried again on the next tick.
                RewardClaimer.submitTaskAsync(context, taskId, new RewardClaimer.ClaimCallback() {
                    @Override
                    public void onSubmitResult(RewardClaimer.ClaimResult result) {
                        if (result != null) {
                            SupportLogger.info("TimerTaskHandler", "TaskSubmitRequest complete taskIdKey=" + taskIdKey + ", result=" + result.award);
                        } else {
                            SupportLogger.info("TimerTaskHandler", "TaskSubmitRequest complete taskIdKey=" + taskIdKey + ", result=null");
                        }
                        if (result != null && result.errno == 0) {
                            markTaskDone(taskIdKey);

                            // 显示后台提示信息
                            if (!TextUtils.isEmpty(result.award)) {
                                ToastUtil.show(context, result.award);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the incremented count, or 0 without touching storage when context or key is missing.
     * The day check must come before reading the count so that a new day starts again from 1.
     */
    protected static long accumulateTimeLen(String key) {
        if (context == null || TextUtils.isEmpty(key)) return 0;

        // 时间发生变化，先清楚数据
        if (isDifferentDay()) {
            SupportLogger.info("TimerTaskHandler", "diffrent day, clear data");
            // clearData empties the whole file: every account's count, every done flag and the
            // last tick. The increment below then gives 0 + 1 = 1.
            clearData();
        }

        // 计数累加保存
        long timeLen = getDayCount(key) + 1;
        LocalCache.setLongIn(context, key, timeLen, KEY_CONFIG_FILE_NAME);

        // 保存最后的tick
        saveLastTick();

        return timeLen;
    }

    protected static long getDayCount(String key) {
        if (context == null || TextUtils.isEmpty(key)) return 0;
        return LocalCache.getLongFrom(context, key, 0, KEY_CONFIG_FILE_NAME);
    }

    protected static void clearData() {
        if (context == null) return;
        LocalCache.clearPrefs(context, KEY_CONFIG_FILE_NAME);
    }

    /**
     * getLastTick is 0 before any tick has been saved, so the first tick compares today with the
     * epoch and clears the file.
     */
    protected static boolean isDifferentDay() {
        long daysBetween = daysBetween(0, getLastTick());
        if (0 == daysBetween) return false;
        return true;
    }

    protected static void saveLastTick() {
        if (context == null) return;
        LocalCache.setLongIn(context, KEY_LAST_TICK, System.currentTimeMillis(), KEY_CONFIG_FILE_NAME);
    }

    protected static long getLastTick() {
        if (context == null) return 0;
        return LocalCache.getLongFrom(context, KEY_LAST_TICK, 0, KEY_CONFIG_FILE_NAME);
    }

    /**
     * cur of 0 means now. Both instants are cut back to local midnight and the difference is
     * divided into whole days. For example, 23:59 on one day and 00:01 the next give 1, and 00:01
     * and 23:59 of the same day give 0.
     */
    protected static long daysBetween(long cur, long last) {
        if (cur == 0) {
            cur = System.currentTimeMillis();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(cur));
        cal1.set(Calendar.MILLISECOND, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.HOUR_OF_DAY, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(last));
        cal2.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);

        long timeInMillis1 = cal1.getTimeInMillis();
        long timeInMillis2 = cal2.getTimeInMillis();
        long timeBetween = (timeInMillis1 - timeInMillis2) / 1000;
        return timeBetween / 60 / 60 / 24;
    }

    /**
     * The done flag is stored as the long 1 under the task key, in the same file as the minute
     * counts, so clearData also resets it.
     */
    protected static boolean markTaskDone(String key) {
        if (TextUtils.isEmpty(key)) return false;
        if (context == null) return false;
        LocalCache.setLongIn(context, key, 1, KEY_CONFIG_FILE_NAME);
        return true;
    }

    protected static boolean isTaskDone(String key) {
        if (TextUtils.isEmpty(key)) return false;
        if (context == null) return false;
        long flag = LocalCache.getLongFrom(context, key, 0, KEY_CONFIG_FILE_NAME);
        return flag == 1;
    }

    /**
     * For qid "123" this gives "key_timelen_123". A null qid yields a null key, which
     * accumulateTimeLen answers with 0.
     */
    protected static String timeLenKey(String qid) {
        if (TextUtils.isEmpty(qid)) return null;
        return KEY_TIMELEN + "_" + qid;
    }

    /**
     * For task "7" and qid "123" this gives "key_taskid_7_123", so each account has its own done
     * flag per task.
     */
    protected static String taskIdKey(String taskId, String qid) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(qid)) return null;
        return KEY_TASKID + "_" + taskId + "_" + qid;
    }

    /**
     * Every value this class stores shares this one preferences file, which is why clearData
     * resets all of them together.
     */
    private static final String KEY_CONFIG_FILE_NAME = "goldstore_config_file";
    private static final String KEY_LAST_TICK = "key_last_tick";
    private static final String KEY_TIMELEN = "key_timelen";
    private static final String KEY_TASKID = "key_taskid";
}
