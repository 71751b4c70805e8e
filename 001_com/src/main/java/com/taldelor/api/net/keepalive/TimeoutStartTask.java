/*
 * Runnable that starts timeout checking: it registers the receiver for its id-specific action
 * once, then schedules the next check alarm.
 */
package com.taldelor.api.net.keepalive;

import android.content.Context;
import android.content.IntentFilter;

final class TimeoutStartTask implements Runnable {
    private final Context context;
    private TimeoutReceiver receiver;
    TimeoutStartTask(TimeoutReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        if (!this.receiver.registered) {
            IntentFilter t_filter = new IntentFilter("com.taldelor.sdk.action_timeout_check." + this.receiver.id);
            this.context.registerReceiver(this.receiver, t_filter);
            this.receiver.registered = true;
        }
        // Runs even if already registered; FLAG_UPDATE_CURRENT reuses the same PendingIntent, so
        // the new alarm replaces any pending one.
        this.receiver.scheduleAlarm();
    }
}
