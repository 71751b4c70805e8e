package com.zentero.qcoinpay.payview.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 页面内容的滚动框：可整体禁止手势滚动（setEnabled(false)），并可把一段区域滚到可见
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
        setFillViewport(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the view is disabled, touches are neither intercepted nor consumed. Children still
        // receive them, but the content never scrolls by gesture.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    /**
     * 在 durationMillis 毫秒内把内容滚到纵向位置 y（负数按 0），x 为横向位置
     */
    public void scrollToRange(int x, int y, int durationMillis) {
        // The horizontal position jumps at once and only the vertical move is animated. A negative
        // duration becomes 0, so the move finishes at once.
        if (getScrollX() != x) {
            scrollTo(x, getScrollY());
        }
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollY", Math.max(0, y));
        anim.setDuration(Math.max(0, durationMillis));
        anim.start();
    }
}
