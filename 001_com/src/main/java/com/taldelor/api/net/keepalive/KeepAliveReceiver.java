package com.taldelor.api.net.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.util.UUID;

public final class KeepAliveReceiver extends BroadcastReceiver {
    public String id;

    private ChatConnection connection;
    boolean registered;

    /**
     * 心跳，每60秒向服务器发送一次在线通知
     *
     * @param connection ChatConnection对象
     */
    public KeepAliveReceiver(ChatConnection connection) {
        // A random id per instance gives each connection its own alarm action, so two connections
        // do not fire or cancel each other's alarms.
        this.id = UUID.randomUUID().toString();
        registered = false;
        this.connection = connection;
    }

    public final void startKeepAlive(final Context context) {
        ChatConnection.handler.post(new Runnable() {
            @Override
            public void run() {
                // registered is read and written only on the main handler's thread, so a second
                // start does not register twice.
                if (!registered) {
                    IntentFilter filter = new IntentFilter("com.taldelor.sdk.action_keep_alive." + id);
                    context.registerReceiver(KeepAliveReceiver.this, filter);
                    registered = true;
                }
                // Each alarm is one-shot; the next one is set when this one arrives, in onReceive.
                scheduleAlarm();
            }
        });
    }

    // 60秒后触发下一次心跳
    final void scheduleAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) this.connection.context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.taldelor.sdk.action_keep_alive." + this.id);
            // The same action and request code 0 map to one PendingIntent, so setting a new alarm
            // replaces the old one instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.connection.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat set() may be delayed and batched, so setExact keeps the 60-second
                // interval.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopKeepAlive(Context context) {
        // Posted to the same handler as startKeepAlive, so a stop always runs after a start posted
        // before it.
        ChatConnection.handler.post(new KeepAliveCancelTask(this, context));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (("com.taldelor.sdk.action_keep_alive." + this.id).equals(intent.getAction())) {
            // A closed connection sets no new alarm, so the chain of alarms ends.
            if (this.connection.isClosed()) {
                return;
            }
            this.connection.sendHeartbeat();
            this.scheduleAlarm();
        }
    }
}
