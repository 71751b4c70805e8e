/*
 * Registers a broadcast receiver for eleven fixed message actions that report new or no-new
 * system, service, strategy, benefit, pay-sale and gift messages, and removes it again. Both
 * methods return without effect on a null context or receiver. A receiver registered with
 * registerMessageReceiver should be removed through unregisterMessageReceiver with the same
 * context.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class MessageReceiverRegistrar {

    public static void registerMessageReceiver(Context context, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_receive_new_system_message");
        filter.addAction("action_no_new_system_message");
        filter.addAction("action_receive_new_service_message");
        filter.addAction("action_no_new_service_message");
        filter.addAction("action_receive_new_strategy_message");
        filter.addAction("action_receive_new_benefit_message");
        filter.addAction("action_receive_new_paysale_message");
        filter.addAction("action_no_new_paysale_message");
        filter.addAction("action_receive_new_mygift_message");
        filter.addAction("action_no_new_mygift_message");
        filter.addAction("action_no_new_mygift_message_more");
        // Registering the same receiver again adds these actions to a new filter, and
        // unregisterReceiver then removes every one of its registrations.
        context.registerReceiver(receiver, filter);
    }


    public static void unregisterMessageReceiver(Context context, BroadcastReceiver receiver) {
        if (null == context || null == receiver) {
            return;
        }
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
        // currently registered, so callers must pair each call with a successful registration.
        context.unregisterReceiver(receiver);
    }

}
