/*
 * Runnable that stops one keep-alive receiver: it unregisters the receiver from the context when
 * its registered flag is set, then cancels the alarm whose broadcast action ends with that
 * receiver's id. Errors while cancelling the alarm are printed, not rethrown.
 */
package com.taldelor.api.net.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

final class KeepAliveCancelTask implements Runnable {
    private final Context context;
    private KeepAliveReceiver receiver;
    KeepAliveCancelTask(KeepAliveReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.receiver.registered) {
            this.context.unregisterReceiver(this.receiver);
        }
        try {
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent t_intent;
            (t_intent = new Intent()).setAction("com.taldelor.sdk.action_keep_alive." + this.receiver.id);
            // AlarmManager cancels alarms whose intent matches this one and whose request code is
            // 0, so the action string and code must be the same as those used to schedule it.
            alarmManager.cancel(PendingIntent.getBroadcast(this.context,0, t_intent, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
