package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 兑换成功的通知，金币商店首页据此刷新金币数和商品页面
 *
 * <p>The notice is a broadcast limited to the game's own package.</p>
 */
public class ExchangeNotifier {

    private static String getAction(Context context) {
        return context.getPackageName() + ".goldstore.ACTION_EXCHANGE_SUCCESS";
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            return;
        }
        try {
            context.registerReceiver(receiver, new IntentFilter(getAction(context)));
        } catch (Throwable e) {
            SupportLogger.error("ExchangeNotifier", "register error!", e);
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
            SupportLogger.error("ExchangeNotifier", "unregister error!", e);
        }
    }

    /**
     * 兑换成功，通知接收者
     */
    public static void onExchangeSuccess(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(getAction(context));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
