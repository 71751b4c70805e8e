/*
 * Removes a view from DanmuPopup's container on behalf of ViewAnimationListener, reached through
 * its task's host.
 */
package com.taldelor.qihoo.chatui;

import android.view.View;

final class RemoveViewTask implements Runnable {

    private ViewAnimationListener task;

    private final View view;

    RemoveViewTask(final ViewAnimationListener task, final View view) {
        this.task = task;
        this.view = view;
    }

    public final void run() {
        task.task.host.danmuContainer.removeView(view);
    }

}
