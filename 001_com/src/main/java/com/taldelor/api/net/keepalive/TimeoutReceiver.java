/*
 * Watches for packets that wait too long for a response. A wakeup alarm fires every 20 seconds and
 * broadcasts an action unique to this receiver. On each broadcast the receiver scans the session's
 * pending packets. If any has waited over 30 seconds, it reports a timeout, deactivates the
 * connection and stops. Otherwise it schedules the next alarm. Registration and unregistration run
 * as tasks posted to ChatConnection.handler, and the registered flag they share prevents double
 * registration.
 */
package com.taldelor.api.net.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.taldelor.api.net.Packet;
import com.taldelor.api.utils.Logger;

import java.util.Set;
import java.util.UUID;

public final class TimeoutReceiver extends BroadcastReceiver {
    /**
     * Random per instance, so several receivers never react to each other's alarms.
     */
    public String id;

    private ChatConnection connection;
    /**
     * Set and cleared only by the start and cancel tasks.
     */
    boolean registered;

    /**
     * 超时检测，每20秒检查一次等待响应的数据包，若有超过30秒未响应的则断开连接
     *
     * @param connection ChatConnection对象
     */
    public TimeoutReceiver(ChatConnection connection) {
        this.id = UUID.randomUUID().toString();
        registered = false;
        this.connection = connection;
    }

    public final void startTimeoutCheck(Context context) {
        // Posted to the handler, so registration happens on that handler's thread rather than the
        // caller's.
        ChatConnection.handler.post(new TimeoutStartTask(this, context));
    }

    // 20秒后触发下一次超时检查
    final void scheduleAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) this.connection.context.getSystemService(Context.ALARM_SERVICE);
            Intent intent;
            (intent = new Intent()).setAction("com.taldelor.sdk.action_timeout_check." + this.id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.connection.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set() may be deferred by the system, so setExact keeps the 20-second
            // interval; older versions are already exact with set().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopTimeoutCheck(Context context) {
        ChatConnection.handler.post(new TimeoutCancelTask(this, context));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (("com.taldelor.sdk.action_timeout_check." + this.id).equals(intent.getAction())) {
            long t_wait;
            // Locks the pending-packet map so that it cannot change while it is being iterated.
            synchronized (this.connection.session.pendingPackets) {
                Logger.writeLog("", "timeout check -> " + this.connection.session.pendingPackets.size() + " package waiting.");
                boolean t_timeout = false;
                for (String t_key : this.connection.session.pendingPackets.keySet()) {
                    Packet t_pkt = this.connection.session.pendingPackets.get(t_key);
                    t_wait = System.currentTimeMillis() - t_pkt.getTimestamp();
                    Logger.writeLog("", t_pkt + " waite resp : " + t_wait + " ms.");
                    // Strictly greater than 30000 ms: a packet sent 30.5 s ago times out, while
                    // one sent exactly 30 s ago waits for the next check, 20 s later.
                    if (t_wait > 30000) {
                        t_timeout = true;
                    }
                }
                if (t_timeout) {
                    this.connection.onTimeout(true);
                    this.connection.setActive(false);
                    // No further alarm is scheduled on this branch, so checking ends until
                    // startTimeoutCheck is called again.
                    this.stopTimeoutCheck(this.connection.context);
                } else {
                    Logger.writeLog("", "timeout check - > notimeout");
                    this.scheduleAlarm();
                }
            }
        }
    }
}
