package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 任务奖励领取成功的通知，金币商店首页据此刷新金币数
 *
 * <p>The notice is a broadcast limited to the game's own package.</p>
 */
public class TaskSubmitNotifier {

    private static String getAction(Context context) {
        return context.getPackageName() + ".goldstore.ACTION_TASK_AWARD_CLAIMED";
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            return;
        }
        try {
            context.registerReceiver(receiver, new IntentFilter(getAction(context)));
        } catch (Throwable e) {
            SupportLogger.error("TaskSubmitNotifier", "register error!", e);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            // not registered, or already unregistered
            SupportLogger.error("TaskSubmitNotifier", "unregister error!", e);
        }
    }

    /**
     * 奖励已领取，通知接收者
     */
    public static void onAwardClaimed(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(getAction(context));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
