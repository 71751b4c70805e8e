package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.payview.customview.LoadingView;
import com.zentero.qcoinpay.payview.customview.MessageDialog;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 带标题栏的页面：根视图是一个 FrameLayout（安全键盘等浮层加在它上面），其中上为子类给出的标题栏，
 * 下为内容区，内容由子类的 layoutContent 按当前方向填入。另提供加载遮罩与提示对话框。
 */
public abstract class TitledPayPage {

    protected Activity activity;

    // 子类可自用的标记，如当前布局的方向
    protected String title;

    protected TitleBar titleBar;

    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LoadingView loadingView;
    private MessageDialog overlayDialog;

    public TitledPayPage(Activity activity) {
        this.activity = activity;
    }

    protected abstract TitleBar createTitleBar();

    /**
     * 把内容加到 content 中
     */
    public abstract void layoutContent(RelativeLayout content, Configuration config);

    /**
     * 提示对话框中确认退出（结果模式 "3"）时调用
     */
    protected abstract void onConfirm();

    /**
     * 提示对话框关闭后留在本页（结果模式 "2"）时调用
     */
    protected void onCancelClicked() {
    }

    /**
     * 建立根视图、标题栏与内容（只建一次）
     */
    public void initViews() {
        // Builds only once. Later layout changes go through initLayout or onConfigurationChanged.
        if (rootLayout != null) {
            return;
        }
        rootLayout = new FrameLayout(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column fills the root, so views added to the root later (loading view, secure
        // keyboard) lie on top of it.
        rootLayout.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A null title bar is allowed, and then the content takes the whole column.
        titleBar = createTitleBar();
        if (titleBar != null) {
            column.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PayUtils.dpToPx(activity, 48)));
        }
        contentLayout = new RelativeLayout(activity);
        // Height 0 with weight 1 gives the content all the height left below the 48dp title bar.
        column.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layoutContent(contentLayout, PayUtils.getOrientedConfiguration(activity));
    }

    /**
     * 按当前方向重新填入内容
     */
    public void initLayout() {
        // initViews already fills the content, so returning here avoids laying it out twice.
        if (rootLayout == null) {
            initViews();
            return;
        }
        // The old views are cleared first, so views for the previous orientation do not remain.
        contentLayout.removeAllViews();
        layoutContent(contentLayout, PayUtils.getOrientedConfiguration(activity));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Does nothing until the views are built. It uses newConfig rather than
        // getOrientedConfiguration.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            layoutContent(contentLayout, newConfig);
        }
    }

    public ViewGroup getRootLayout() {
        if (rootLayout == null) {
            initViews();
        }
        return rootLayout;
    }

    /* 加载遮罩 */

    public void showDefaultProgress() {
        showProgress(TextResources.getString(StringKey.process_loading));
    }

    public void showProgress(String text) {
        if (loadingView == null) {
            loadingView = new LoadingView(activity);
            // 遮罩拦下触摸，加载时不能操作下面的内容
            loadingView.setClickable(true);
        }
        loadingView.setLoadingText(text);
        // The one LoadingView is reused and added only when it is detached.
        if (loadingView.getParent() == null) {
            getRootLayout().addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(View.VISIBLE);
        // Keeps the mask above views added to the root after it.
        loadingView.bringToFront();
    }

    public void dismissProgress() {
        // The mask is removed rather than hidden, which is why isProgressShowing checks the
        // parent.
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    public boolean isProgressShowing() {
        return loadingView != null && loadingView.getParent() != null;
    }

    /* 提示对话框 */

    /**
     * 按服务器给出的显示方式（为空时用 defType）提示 msg："1" 为 toast；"2" 为对话框，关闭后留在本页；
     * "3" 为对话框，确认后结束流程（onConfirm）
     */
    public void handleResult(String showType, String defType, String msg) {
        // An empty showType falls back to defType. Any type other than "1" or "3", even unknown or
        // null, gets the stay-on-page dialog.
        String type = TextUtils.isEmpty(showType) ? defType : showType;
        if ("1".equals(type)) {
            ToastUtil.showShortToast(activity, msg);
            return;
        }
        final boolean exit = "3".equals(type);
        // Only one dialog is kept. A replaced dialog closes without calling onConfirm or
        // onCancelClicked.
        dismissDialog();
        overlayDialog = new MessageDialog.MessageDialogBuilder(activity).setMessage(msg)
                .setPositiveButton(TextResources.getString(StringKey.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exit) {
                            onConfirm();
                        } else {
                            onCancelClicked();
                        }
                    }
                }).create();
        // The back key cannot close it, so closing goes through the button (or hideOverlay), which
        // calls onConfirm or onCancelClicked.
        overlayDialog.setCancelable(false);
        overlayDialog.show();
    }

    public boolean isOverlayShown() {
        return overlayDialog != null && overlayDialog.isShowing();
    }

    /**
     * 关闭提示对话框，留在本页
     */
    public void hideOverlay() {
        // Calls onCancelClicked even for a "3" dialog, so closing it this way never ends the flow.
        if (isOverlayShown()) {
            overlayDialog.dismiss();
            onCancelClicked();
        }
    }

    public void dismissDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isOverlayShown is false afterwards.
        overlayDialog = null;
    }
}
