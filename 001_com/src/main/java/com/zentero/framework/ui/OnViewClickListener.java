package com.zentero.framework.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击监听：同一监听在 500 毫秒内的重复点击只响应第一次，避免连点重复提交
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500L;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        // elapsedRealtime does not change when the user sets the clock, so wall-clock changes
        // cannot block or unblock clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        // The time is kept per listener instance, so one listener shared by several views
        // throttles all of them together.
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
