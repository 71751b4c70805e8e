package com.qihoo.gamecenter.sdk.support.exit;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 退出界面打开时的处理
 */
public class ExitHelper {

    /**
     * Stops the system-message polling, so no message pops up over the quit screen; pending
     * messages are dropped. Whatever the user chooses there, the quit screen reports it and stops
     * the polling again.
     */
    public static void exit(Activity activity) {
        // A null activity does nothing, so polling keeps running.
        if (null == activity) {
            return;
        }
        SupportLogger.info("ExitHelper", "exit entry!");
        // Nothing here restarts the polling. That is left to the quit screen.
        SystemMessageManager.getInstance(activity).stopQuery();
    }
}
