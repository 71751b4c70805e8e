/*
 * Full-size popup that hosts the chat room layout with a close button, placed over the host
 * activity's parent view. The constructor builds the views, then relayout sizes them by
 * orientation, and show posts ShowPopupTask to open or move it. When the popup is dismissed other
 * than through close, it hands off to a floating RecordPopup and a DanmuPopup and registers them
 * with QihooChatSdk as input panel and message listener. Chat then continues in compact form while
 * a room is still available.
 */
package com.taldelor.qihoo.chatui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.net.RoomManager;
import com.taldelor.qihoo.ui.ViewHelper;

/**
 * 作为整个聊天Sdk的容器，实现Popup的容器化
 */
public class ChatRoomPopup extends PopupWindow implements OnDismissListener {

    /**
     * Set by close before it dismisses, so onDismiss skips creating the floating popups.
     */
    private boolean closing = false;

    /**
     * Set by relayout from the current configuration and read through isLandscape.
     */
    private boolean landscape;

    private static ColorDrawable background = new ColorDrawable(17170445);

    private Activity activity;

    private RoomManager session;

    private ResourceLoader resourceLoader;

    View parentView;

    com.taldelor.qihoo.layout.ChatRoomLayout chatRoom;

    public ChatRoomPopup(final Activity activity, final View parentView, final RoomManager session) {
        super(activity);
        this.activity = activity;
        this.session = session;
        this.setOnDismissListener(this);
        this.setAnimationStyle(16973826);
        resourceLoader = new ResourceLoader();
        chatRoom = new ChatRoomLayout(activity, session, this);
        chatRoom.setId(ViewHelper.nextId());

        RelativeLayout.LayoutParams params;
        // Holds the chat room at full size with the close button drawn over its right edge; it is
        // focusable so it can take focus inside the popup.
        RelativeLayout closeAerea = new RecordOverlayLayout(this, this.activity);
        closeAerea.setFocusable(true);
        closeAerea.setFocusableInTouchMode(true);
        // 退出按钮
        Button closeButton = new Button(this.activity);
        closeButton.setId(ViewHelper.nextId());
        ViewHelper.setBackgroundCompat(this.activity, closeButton,
                resourceLoader.loadPressedDrawable(this.activity, "btn_close_selected.png", "btn_close_normal.png"));
        // 监听事件
        closeButton.setOnClickListener(new ActionClickListener(this));
        // Must come before relayout, which casts chatRoom's layout params to RelativeLayout params
        // that only exist once the view is added here.
        closeAerea.addView(chatRoom, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A 25dp square button whose right edge lines up with the chat room's right edge.
        params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25), DensityUtil.dp2px(25));
        params.addRule(RelativeLayout.ALIGN_RIGHT, chatRoom.getId());

        closeAerea.addView(closeButton, params);
        this.setContentView(closeAerea);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Assigned before relayout because relayout reads its measured size; if the parent has not
        // been measured yet, the sizes computed there start from zero.
        this.parentView = parentView;

        relayout();
        this.setBackgroundDrawable(background);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        // Keeps the keyboard hidden when the popup opens and lets the window resize when the
        // keyboard appears.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 按屏幕方向调整聊天室布局和弹层尺寸
     */
    private void relayout() {
        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // The top of the visible frame is the space above the window, such as the status bar, and
        // it is subtracted from the usable height.
        int top = visibleFrame.top;
        int parentWidth = parentView.getMeasuredWidth();
        int availableHeight = parentView.getMeasuredHeight() - top;
        // Landscape: the chat room takes three fifths of the parent width and the full usable
        // height, e.g. a parent 1920 px wide gives 1152 px; the popup spans the parent width.
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            landscape = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRoom.getLayoutParams();
            layoutParams.width = (int) (parentWidth * 3 / 5.0F);
            layoutParams.height = LayoutParams.MATCH_PARENT;
            chatRoom.setWidth(layoutParams.width - DensityUtil.dp2px(0));
            chatRoom.setHeight(availableHeight - DensityUtil.dp2px(0));
            chatRoom.setLayoutParams(layoutParams);
            setWidth(parentWidth);
            setHeight(LayoutParams.MATCH_PARENT);
        } else {
            landscape = false;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRoom.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = parentWidth - DensityUtil.dp2px(35);
            chatRoom.setWidth(parentWidth);
            chatRoom.setHeight(layoutParams.height - DensityUtil.dp2px(35));
            chatRoom.setLayoutParams(layoutParams);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Any exception from closing the window is printed instead of reaching the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Computes y as the visible frame's bottom minus the parent's measured height, e.g. top 60,
     * frame height 1860 and parent 1920 give 0, then posts ShowPopupTask to the parent so showing
     * or moving runs on its UI queue.
     */
    public void show() {
        Logger.writeLog("", "show layout");
        View parent = this.parentView;
        Rect visibleFrame = new Rect();
        parent.getWindowVisibleDisplayFrame(visibleFrame);

        int x = 0, y = visibleFrame.top + visibleFrame.height() - parent.getMeasuredHeight();
        this.parentView.post(new ShowPopupTask(this, x, y));
    }

    /**
     * Refreshes private chat state on every dismissal. Unless close started it, compact mode
     * reopens when there is a current room or, failing that, the world room, and nothing is shown
     * if neither exists. Both branches do the same work; the current room only decides which check
     * passes.
     */
    @Override
    public void onDismiss() {
        chatRoom.refreshPrivate();
        if (closing) {
            return;
        }
        com.taldelor.qihoo.model.RoomInfo room;
        if ((room = session.getCurrentRoom()) != null) {
            RecordPopup rec = new RecordPopup(activity, (FrameLayout) parentView, session);
            rec.show();
            DanmuPopup danmu = new DanmuPopup(activity, (FrameLayout) parentView);
            onNewTarget(rec);
            danmu.show();
            QihooChatSdk.getInstance().setInputPanel(rec);
            QihooChatSdk.getInstance().setMessageListener(danmu);
        } else if ((room = session.getWorldRoom()) != null) {
            RecordPopup rec = new RecordPopup(activity, (FrameLayout) parentView, session);
            rec.show();
            DanmuPopup danmu = new DanmuPopup(activity, (FrameLayout) parentView);
            onNewTarget(rec);
            danmu.show();
            QihooChatSdk.getInstance().setInputPanel(rec);
            QihooChatSdk.getInstance().setMessageListener(danmu);
        }
    }

    /**
     * Hook called with each RecordPopup created in onDismiss, after it is shown; it is empty here,
     * so subclasses override it to react.
     */
    public void onNewTarget(RecordPopup rec) {
        // NO OP
    }

    /**
     * Releases the chat room and dismisses without the compact-mode handoff; closing must be set
     * before dismiss because onDismiss reads it.
     */
    public void close() {
        closing = true;
        chatRoom.release();
        dismiss();
    }

    /**
     * 是否为横屏布局
     */
    public boolean isLandscape() {
        return landscape;
    }

}
