/*
 * Transparent, non-interactive popup that covers the screen and shows danmu messages in a 300dp
 * column on the right. addDanmu builds a NormalDanmu with smileys parsed and posts AddDanmuTask to
 * the anchor view; showing, hiding and sizing are also posted tasks. dismiss does nothing, so the
 * popup only closes through hide, which reaches superDismiss via DismissTask.
 */
package com.taldelor.qihoo.chatui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.ui.SmileyParser;
import com.taldelor.qihoo.view.NormalDanmu;

public class DanmuPopup extends PopupWindow implements OnDismissListener {

    View anchorView;

    LinearLayout danmuContainer;

    Activity activity;

    public DanmuPopup(final Activity activity, final FrameLayout anchorView) {
        super(activity);
        this.activity = activity;
        this.setOnDismissListener(this);
        new ResourceLoader();
        // It is neither touchable nor focusable, so touches and keys go to the windows beneath it.
        this.setTouchable(false);
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        RelativeLayout container = new RelativeLayout(this.activity);

        danmuContainer = new LinearLayout(this.activity);
        danmuContainer.setOrientation(LinearLayout.VERTICAL);
        danmuContainer.setAnimationCacheEnabled(false);
        danmuContainer.setDrawingCacheEnabled(false);
        danmuContainer.setGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(300), ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        container.addView(danmuContainer, containerParams);
        this.setContentView(container);
        View emptyView = new View(this.activity);
        // The spacer at index 0, 10 px wide and 30dp tall, keeps new danmu below the top edge;
        // AddDanmuTask inserts at index 1 and relies on it.
        danmuContainer.addView(emptyView, 10, DensityUtil.dp2px(30));
        danmuContainer.setPadding(0, 0, DensityUtil.dp2px(10), 0);
        this.anchorView = anchorView;
        // The size is set to the full screen once the anchor's queue runs UpdateSizeTask.
        anchorView.post(new UpdateSizeTask(this));
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show() {
        Rect visibleFrame = new Rect();
        anchorView.getWindowVisibleDisplayFrame(visibleFrame);
        int x = 0;
        // Shows the popup 20dp down from the top-left of the anchor's window, or moves it there if
        // it is already showing.
        int y = DensityUtil.dp2px(20);

        anchorView.post(new ShowAtLocationTask(this, x, y));
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Empty so that outside calls cannot close the popup; hide is the path that really dismisses.
     */
    @Override
    public void dismiss() {

    }

    public void hide() {
        anchorView.post(new DismissTask(this));
    }

    public void addDanmu(CharSequence text) {
        NormalDanmu danmu = new NormalDanmu(activity);
        danmu.getTextView().setText(SmileyParser.parseSmileys(activity, text));
        anchorView.post(new AddDanmuTask(this, danmu));
    }

    /**
     * Only DismissTask calls this, to reach PopupWindow's own dismiss.
     */
    void superDismiss() {
        super.dismiss();
    }
}
