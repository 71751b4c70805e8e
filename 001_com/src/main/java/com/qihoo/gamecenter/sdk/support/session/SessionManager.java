package com.qihoo.gamecenter.sdk.support.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 支持插件的会话状态：登录后的准备工作完成时为活动，退出游戏或SDK销毁时结束
 *
 * <p>The state is kept in preferences with the time it last changed, so it outlives the objects
 * of one activity.</p>
 */
public class SessionManager {

    private static final String PREF_NAME = "support_session";
    private static final String PREF_KEY_ACTIVE = "session_active";
    private static final String PREF_KEY_CHANGED = "session_changed_time";

    private static SessionManager instance = null;

    private final Context appContext;

    private SessionManager(Context context) {
        // The application context is kept, so this process-wide instance never holds an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * synchronized makes concurrent first calls build only one instance. The context passed to
     * later calls is ignored.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (null == instance) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * 设置会话是否活动
     */
    public void setActive(boolean active) {
        SupportLogger.info("SessionManager", "setActive: ", active);
        SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit() writes on the calling thread and returns once the state and its time are
        // stored.
        sp.edit().putBoolean(PREF_KEY_ACTIVE, active)
                .putLong(PREF_KEY_CHANGED, System.currentTimeMillis()).commit();
    }
}
