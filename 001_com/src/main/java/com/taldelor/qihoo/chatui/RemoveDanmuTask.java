/*
 * Removes a danmu from DanmuPopup's container, reached through the animation listener's
 * AddDanmuTask host.
 */
package com.taldelor.qihoo.chatui;

import com.taldelor.qihoo.view.NormalDanmu;

final class RemoveDanmuTask implements Runnable {

    private DanmuAnimationListener task;

    private final NormalDanmu danmu;

    RemoveDanmuTask(final DanmuAnimationListener task, final NormalDanmu danmu) {
        this.task = task;
        this.danmu = danmu;
    }

    public final void run() {
        task.task.host.danmuContainer.removeView(danmu);
    }
}
