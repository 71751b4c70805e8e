/*
 * Ties the gold-earning features to the session. After login it starts the award-notification
 * poller and fetches tasks, then passes the result to dispatchTasks. On game exit it stops the
 * poller and the timer handler. dispatchTasks merges the daily and game lists, keeps the valid
 * tasks that isMoneyTask accepts, and either starts the timer with them or only replaces the
 * timer's task list.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;

public class GoldEarnLogic {

    public static void onLoginSuccess(Context context) {
        SupportLogger.info("GoldEarnLogic", "onLoginSuccess entry!");

        // The poller and the fetch outlive the caller, so they get the application context.
        Context ctx = context.getApplicationContext();

        // init must come before startPolling, because startPolling returns at once when no context
        // has been set.
        GoldStorePollingTask.getInstance().init(ctx);
        GoldStorePollingTask.getInstance().startPolling();
        // force set to true skips the repository cache; the callback runs through a Handler
        // created here, so this must be called on a thread with a Looper.
        TaskRepository.fetchTasksAsync(ctx, true, result -> dispatchTasks(ctx, result, true));
    }

    public static void onGameExit(Context context) {
        SupportLogger.info("GoldEarnLogic", "onGameExit entry!");
        GoldStorePollingTask.getInstance().stopPollingAndDestroy();
        TimerTaskHandler.stop();
    }

    @SuppressWarnings("unchecked")
    public static void dispatchTasks(Context context, TaskRepository.TaskResult result, boolean isStartTimer) {
        if (null != result && result.isSuccess()) {
            ArrayList listAll = new ArrayList();
            ArrayList list1 = result.getDailyTasks();
            ArrayList list2 = result.getGameTasks();
            if (null != list1 && list1.size() > 0) {
                listAll.addAll(list1);
            }
            if (null != list2 && list2.size() > 0) {
                listAll.addAll(list2);
            }
            TaskModel task = null;
            ArrayList moneyTaskList = new ArrayList();
            ArrayList listTask = listAll;
            for (Object obj : listTask) {
                task = (TaskModel) obj;
                if (null != task && task.isValid()) {
                    if (task.isMoneyTask()) {
                        moneyTaskList.add(task);
                    } else if (task.isEasyTask()) {
                        // easy tasks are not handed to the timer
                    }
                }
            }
            ArrayList acceptedTasks = moneyTaskList;
            String systemToast = result.getAward();
            // Only the start path shows the award message; the other path just swaps the timer's
            // task list.
            if (isStartTimer) {
                TimerTaskHandler.start(context, acceptedTasks);
                if (!TextUtils.isEmpty(systemToast)) {
                    ToastUtil.showToast(context, systemToast);
                }
            } else {
                TimerTaskHandler.setTaskList(acceptedTasks);
            }
        }
    }

}
