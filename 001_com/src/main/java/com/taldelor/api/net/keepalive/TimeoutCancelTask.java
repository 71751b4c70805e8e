/*
 * Runnable that stops timeout checking for one TimeoutReceiver: it unregisters the receiver if
 * registered, clears the flag, and cancels the pending check alarm tied to the receiver's id.
 */
package com.taldelor.api.net.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

final class TimeoutCancelTask implements Runnable {
    private final Context context;
    private TimeoutReceiver receiver;
    TimeoutCancelTask(TimeoutReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.receiver.registered) {
            this.context.unregisterReceiver(this.receiver);
        }
        // Clearing the flag lets a later TimeoutStartTask register the receiver again.
        this.receiver.registered = false;
        try {
            AlarmManager t_alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent t_intent;
            (t_intent = new Intent()).setAction("com.taldelor.sdk.action_timeout_check." + this.receiver.id);
            // The intent and request code match those in scheduleAlarm, which is what lets cancel
            // find the alarm.
            t_alarm.cancel(PendingIntent.getBroadcast(this.context, 0, t_intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
