package com.taldelor.qihoo.chatui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens on the fade of a danmu pushed down by a newer one. Start and repeat need nothing.
 */
final class ViewAnimationListener implements Animation.AnimationListener {

    final AddDanmuTask task;

    private final View view;

    ViewAnimationListener(final AddDanmuTask task, final View view) {
        this.task = task;
        this.view = view;
    }

    public final void onAnimationStart(final Animation animation) {
    }

    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * The pushed-down danmu has faded out; it is removed after the current drawing pass.
     */
    public final void onAnimationEnd(final Animation animation) {
        task.host.danmuContainer.post(new RemoveViewTask(this, view));
    }
}
