package com.taldelor.qihoo.chatui;

import android.view.animation.Animation;

import com.taldelor.qihoo.view.NormalDanmu;

/**
 * Listens on the slide animation of one danmu. Only the end matters, so the start and repeat
 * callbacks stay empty.
 */
final class DanmuAnimationListener implements Animation.AnimationListener {

    final AddDanmuTask task;

    private final NormalDanmu danmu;

    DanmuAnimationListener(final AddDanmuTask task, final NormalDanmu danmu) {
        this.task = task;
        this.danmu = danmu;
    }

    public final void onAnimationStart(final Animation animation) {
    }

    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * The danmu has slid out; it is removed after the current drawing pass, since a view must not
     * leave its parent while the parent is drawing it.
     */
    public final void onAnimationEnd(final Animation animation) {
        // The removal goes to the container of the popup whose task added this danmu.
        task.host.danmuContainer.post(new RemoveDanmuTask(this, danmu));
    }
}
