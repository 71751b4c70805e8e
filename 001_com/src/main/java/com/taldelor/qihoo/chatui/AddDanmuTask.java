/*
 * Runs on the anchor view's UI queue to insert one new danmu at the top of DanmuPopup's vertical
 * container and animate the stack. The new view slides down from one own-height above while fading
 * in, holds, then slides down and fades out. The danmu it pushes to the next slot replays a
 * shorter slide-in and exit, and any child beyond the visible slots is dropped. The two animations
 * get DanmuAnimationListener and ViewAnimationListener, which reach the container through this
 * task's host.
 */
package com.taldelor.qihoo.chatui;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout.LayoutParams;

import com.taldelor.qihoo.view.NormalDanmu;

final class AddDanmuTask implements Runnable {

    /**
     * Read by the animation listeners through this task to reach the container they remove views
     * from.
     */
    final DanmuPopup host;

    private final NormalDanmu danmu;

    AddDanmuTask(final DanmuPopup host, final NormalDanmu danmu) {
        this.host = host;
        this.danmu = danmu;
    }

    public final void run() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        // Index 0 holds the spacer view that DanmuPopup adds at construction, so index 1 is the
        // topmost danmu slot and every older danmu shifts down by one.
        host.danmuContainer.addView(danmu, 1, params);

        // Exit used for the child pushed past the last slot: it moves down by its own height and
        // fades to clear in 300 ms.
        AnimationSet over4Set = new AnimationSet(true);
        TranslateAnimation over4Move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, 
                TranslateAnimation.ABSOLUTE, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, 0f, 
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        AlphaAnimation over4Alpha = new AlphaAnimation(1.0f, 0);
        over4Set.addAnimation(over4Move);
        over4Set.addAnimation(over4Alpha);
        over4Set.setInterpolator(new AccelerateInterpolator());
        over4Set.setDuration(300);

        // Timeline of the new danmu: 0-300 ms slide in and fade in, 300-3300 ms hold still,
        // 3300-3600 ms slide down and fade out, 3600 ms in all.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha;
        (alpha = new AlphaAnimation(0, 1.0f)).setDuration(300);
        alpha.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation slideIn = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(300);
        slideIn.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(slideIn);
        set.addAnimation(alpha);

        TranslateAnimation stay = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0,TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF
                , 0);
        stay.setDuration(3000);
        stay.setStartOffset(300);
        set.addAnimation(stay);

        TranslateAnimation slideOut = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                1);
        slideOut.setDuration(300);
        slideOut.setStartOffset(3300);
        slideOut.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(slideOut);

        AlphaAnimation alpha2;
        (alpha2 = new AlphaAnimation(1.0f, 0)).setDuration(300);
        alpha2.setStartOffset(3300);
        alpha2.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(alpha2);

        // Timeline for the danmu that is now at index 2: it restarts from about one row above so
        // it seems to glide down into its new slot instead of jumping, holds until 2300 ms, then
        // slides down and fades out by 2600 ms.
        AnimationSet set2 = new AnimationSet(true);
        TranslateAnimation set2T1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                -1, TranslateAnimation.RELATIVE_TO_SELF, 
                0);
        set2.addAnimation(set2T1);
        set2T1.setStartOffset(0);
        set2T1.setDuration(300);

        TranslateAnimation set2T2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                0);
        set2T2.setStartOffset(300);
        set2T2.setDuration(2000);
        set2.addAnimation(set2T2);
        AnimationSet s3 = new AnimationSet(true);
        TranslateAnimation t3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.ABSOLUTE, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                0, TranslateAnimation.RELATIVE_TO_SELF, 
                1);
        AlphaAnimation a3 = new AlphaAnimation(1.0f, 0);
        s3.addAnimation(t3);
        s3.addAnimation(a3);
        s3.setInterpolator(new AccelerateInterpolator());
        s3.setDuration(300);
        s3.setInterpolator(new AccelerateInterpolator());
        set2.addAnimation(s3);
        s3.setStartOffset(2300);

        set.setAnimationListener(new DanmuAnimationListener(this, danmu));
        danmu.startAnimation(set);
        View v;
        // Starting set2 replaces the 3600 ms animation this danmu got when it was added, so a
        // pushed-down danmu follows the shorter timeline.
        if ((v = host.danmuContainer.getChildAt(2)) != null) {
            set2.setAnimationListener(new ViewAnimationListener(this, v));
            v.startAnimation(set2);
        }
        // The spacer plus two danmu make 3 children, so a fourth means the oldest danmu at the end
        // is evicted at once. Example: spacer, A, B, then C is inserted at index 1, giving spacer,
        // C, A, B; A gets set2 and B is removed.
        if (host.danmuContainer.getChildCount() > 3) {
            v = host.danmuContainer.getChildAt(host.danmuContainer.getChildCount() - 1);
            v.startAnimation(over4Set);
            host.danmuContainer.removeViewAt(host.danmuContainer.getChildCount() - 1);
        }
    }

}
