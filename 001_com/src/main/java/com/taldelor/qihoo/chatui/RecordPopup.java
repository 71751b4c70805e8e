/*
 * Floating, draggable WaveButton popup used for voice recording while the chat window is closed.
 * RecordTouchListener drives the gesture state kept in these fields. It moves the popup on drag,
 * schedules longPressTask after a press, and on release either sends the recording or reopens the
 * chat window. Showing and resizing are posted to the anchor view's queue, and dismiss does
 * nothing, so closing goes through superDismiss.
 */
package com.taldelor.qihoo.chatui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.model.RoomInfo;
import com.taldelor.qihoo.view.WaveButton;

import java.io.File;

public class RecordPopup extends PopupWindow implements OnDismissListener {

    Activity activity;

    View anchorView;

    /**
     * Checked by RecordTouchListener: while set, drags are ignored and a release sends the
     * recording.
     */
    boolean dragLocked = false;

    boolean moved;

    int downX, downY;

    int curX, curY;

    /**
     * Set after a tap reopens the chat window; from then on every touch on the button is
     * swallowed.
     */
    boolean recordFinished = false;

    /**
     * Static, so each new RecordPopup opens where the previous one was last dragged.
     */
    static int lastX, lastY;

    WaveButton waveButton;

    /**
     * Popup position minus the raw touch position at press, added back during drags.
     */
    float touchOffsetX, touchOffsetY;

    RoomInfo target;

    File file;

    RoomManager session;

    Toast toast;

    /**
     * Bound to the looper of the thread that builds the popup; runs longPressTask.
     */
    Handler handler = new Handler();

    /**
     * Posted 300 ms after a press and cancelled on drag or release.
     */
    StartRecordTask longPressTask = new StartRecordTask(this, (byte) 0);

    void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {

    }

    public RecordPopup(final Activity activity, final FrameLayout anchorView, RoomManager session) {
        super(activity);
        this.activity = activity;
        this.session = session;
        this.anchorView = anchorView;
        this.setOnDismissListener(this);
        new ResourceLoader();
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(layout);
        waveButton = new WaveButton(this.activity);

        layout.addView(waveButton, DensityUtil.dp2px(70), DensityUtil.dp2px(70));
        this.setContentView(layout);
        waveButton.setOnTouchListener(new RecordTouchListener(this, session));
        anchorView.post(new ResizePopupTask(this));
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show() {
        Rect visibleFrame = new Rect();
        anchorView.getWindowVisibleDisplayFrame(visibleFrame);
        int x = lastX, y = lastY;
        anchorView.post(new ShowPopupTask2(this, x, y));
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public void onDismiss() {

    }

    public void hide() {
        anchorView.post(new PopupRefreshTask(this));
    }

}
