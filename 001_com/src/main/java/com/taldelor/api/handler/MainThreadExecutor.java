package com.taldelor.api.handler;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.api.app.EventQueue;

/**
 * This executor posts events to the looper of this handler.
 */
public final class MainThreadExecutor extends Handler implements EventQueue {
    /**
     * This constructor binds to the looper of the calling thread, so it has to be created on a
     * thread that already has a looper.
     */
    public MainThreadExecutor() {
        // uses the looper of the current thread
    }

    public MainThreadExecutor(final Looper looper) {
        super(looper);
    }

    @Override
    public final void execute(final Runnable runnable) {
        // The runnable runs later on this handler's looper thread, never inline, and the result of
        // post is dropped.
        post(runnable);
    }
}
