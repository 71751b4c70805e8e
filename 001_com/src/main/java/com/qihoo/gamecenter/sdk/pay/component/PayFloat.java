/*
 * Abstract payment panel shown as a PayDialog around a PayPwdInputorView whose middle area comes
 * from a subclass. buildContent calls the subclass hooks createContent, createPayListener and
 * onContentBuilt in that order, wrapping the supplied view in padded containers inside the input
 * view. show builds that content lazily, detaches the input view from any earlier parent and
 * places it in a new dialog wired to the cancel, dismiss and key listeners. Those listeners
 * forward to the PayActionListener the cancel code and result flag that the dismiss and setter
 * methods stored beforehand.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 支付面板
 */
public abstract class PayFloat {

    /**
     * Runs only when the dialog is cancelled, for example by a touch outside when that is enabled;
     * the dialog is then also dismissed, so dismissListener follows with the same code.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (payAction != null) {
                payAction.onFloatCancel(cancelCode, inputView);
            }
        }
    };

    /**
     * Reports each dismissal with the stored code and result flag unless dismissSilently(false)
     * turned the flag off; the flag is set back to true afterwards, so only that one dismissal is
     * silent.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            if (notifyOnDismiss && payAction != null) {
                payAction.onFloatDismiss(cancelCode, inputView, resultFlag);
            }

            notifyOnDismiss = true;
        }
    };

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
            PayLogger.log("APayFloat", "mKeyListener");

            // When cancelable is false, Back is still swallowed and the panel stays open.
            if (arg1 == KeyEvent.KEYCODE_BACK) {
                if (cancelable) {
                    dismiss();
                }
                return true;
            }

            // BACK is consumed above so the dialog does not also cancel itself. dismiss() first
            // stores the default code 65285.
            return false;
        }
    };

    protected PayResources resourceHelper;
    protected Intent intent;
    protected PayActionListener payAction;
    protected Activity activity;
    /**
     * Screen mode set by setPayMode; used both to build the content and to initialise each dialog.
     */
    protected int payChannel;
    /**
     * Created in buildContent and kept across shows; while it is null, most setters do nothing.
     */
    private PayPwdInputorView inputView;
    private PayDialog dialog;
    private View titleView;

    /**
     * Passed to onFloatCancel and onFloatDismiss; 65285 unless dismissWithCode stored another
     * value, and reset to 65285 by each dismiss().
     */
    private int cancelCode;
    /**
     * Forwarded unchanged with onFloatDismiss.
     */
    private boolean resultFlag;
    /**
     * Kept here, like canceledOnTouchOutside, so the setting survives between dialogs and is
     * applied to each new one in show.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    /**
     * One-shot switch: false suppresses the next onFloatDismiss only.
     */
    private boolean notifyOnDismiss = true;

    /**
     * Starts restrictive: not cancelable, no touch-outside cancel, result flag false and the
     * default code 65285.
     */
    public PayFloat(Activity activity, Intent intent) {
        this.resourceHelper = PayResources.getInstance(activity);
        this.intent = intent;
        this.activity = activity;
        this.cancelCode = 65285;
        this.resultFlag = false;
        this.cancelable = false;
        this.canceledOnTouchOutside = false;
    }

    /**
     * Throws IllegalArgumentException when createContent returns null; show only calls this while
     * the input view is still null.
     */
    public void buildContent(int payChannel) {
        inputView = new PayPwdInputorView(activity, payChannel);
        FrameLayout customView = new FrameLayout(activity);

        View innerView = createContent(payChannel);
        // 10 dp of padding on every side of the outer frame around the subclass content.
        int pading = DisplayUtil.dipToPx(activity, 10);
        customView.setPadding(pading,pading,pading,pading);
        if (innerView == null) {
            throw new IllegalArgumentException("@APayFloat: Float's content can't be null.");
        }

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        // Vertical container centered in the frame with 2 px more top padding than its default; it
        // holds the subclass view at full width and wrap-content height.
        LinearLayout bgContainer = new LinearLayout(activity);
        bgContainer.setOrientation(LinearLayout.VERTICAL);
        bgContainer.setPadding(bgContainer.getPaddingLeft(),bgContainer.getPaddingTop()+2,bgContainer.getPaddingRight(),bgContainer.getPaddingBottom());
        customView.addView(bgContainer, containerParams);

        // set center view
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bgContainer.addView(innerView, ViewGroup.LayoutParams.MATCH_PARENT, height);

        // The pay button listener and wrapped content are handed over before buildLayout, which
        // assembles the input view from them.
        View.OnClickListener payListener = createPayListener();
        inputView.setPayBtnListener(payListener);
        inputView.setCustomView(customView);
        inputView.buildLayout();

        // Subclass hook runs last, once the whole input view exists.
        onContentBuilt();

        // layout params for a close button; the button is never attached
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(activity, 32),
                DisplayUtil.dipToPx(activity, 32));
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
    }

    /**
     * 设置标题可见性
     * @param visible
     */
    public void setTitleVisible(boolean visible) {
        // Applies to the input view's title and to titleView, each only when present.
        if (inputView != null) {
            inputView.setTitleEnable(visible);
        }
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPwdEnable(boolean enabled) {
        if (inputView != null) {
            inputView.setPwdEnable(enabled);
        }
    }

    protected abstract View createContent(int payChannel);

    protected abstract View.OnClickListener createPayListener();

    protected abstract void onContentBuilt();

    /**
     * Stored even before content exists; show passes it to the input view once the content has
     * been built.
     */
    public void setPayAction(PayActionListener action) {
        payAction = action;
        if (inputView != null) {
            inputView.setPayAction(action);
        }
    }

    public void forwardIntent(Activity activity, Intent intent){
        if(inputView != null){
            inputView.forwardActivityResult(activity, intent);
        }
    }

    /**
     * true switches the input view to payment mode; setProcessing calls this with the inverse of
     * its argument.
     */
    protected void setButtonEnabled(boolean enable) {
        if (inputView == null) return;

        inputView.setPaymentMode(enable);
    }

    protected void setButtonTip(String tip) {
        if (inputView == null) return;
        inputView.setBtnTip(tip);
    }


    /**
     * Any open dialog is dismissed first, using the default code. The content is built on the first
     * show (and given the action set before); the input view is taken out of its previous parent so
     * it can be reattached to the new dialog.
     */
    public void show(int width, int height) {
        // Closing an open dialog here reports that dismissal to the action listener with the
        // default code.
        dismiss();
        if (inputView == null) {
            // payChannel must be set through setPayMode before the first show, since it decides
            // the content built here.
            buildContent(payChannel);
            setPayAction(payAction);
        }

        // A view can have only one parent and the input view is reused across dialogs, so it is
        // removed from its previous container before being attached again.
        ViewParent parent = inputView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(inputView);
        }

        dialog = new PayDialog(activity);
        dialog.initialize2(payChannel);
        dialog.setDefaultSize(false);
        inputView.setBackGroundColor(0x00000000);
        dialog.setBackgroundStyle(-1073741729);
        dialog.setContentViewSize(inputView, width, height);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnKeyListener(keyListener);
        // Settings stored by the setters are applied to every new dialog here, since earlier
        // dialogs were discarded.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Hands the built input view to the caller for embedding elsewhere, after closing the dialog
     * and removing the view from its parent; throws IllegalArgumentException if no content was
     * built yet.
     */
    public View detachContent() {
        dismiss();
        if (inputView == null) {
            throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
        }
        ViewParent parent = inputView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(inputView);
        }

        return inputView;
    }

    /**
     * Making the view visible also calls resetInput each time.
     */
    public void setInputVisible(boolean show) {
        if (inputView == null) return;

        if(show){
            inputView.setVisibility(View.VISIBLE);
            inputView.resetInput();
        }else{
            inputView.setVisibility(View.GONE);
        }
    }

    public final boolean dismiss() {
        return dismissWithCode(65285);
    }

    /**
     * Stores the code even when no dialog is showing; returns true only if a showing dialog was
     * closed, and that close reports the code through dismissListener.
     */
    public final boolean dismissWithCode(int code) {
        cancelCode = code;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }else{
            return false;
        }
    }

    /**
     * notify false suppresses the dismiss callback for the next dismissal only; if nothing is
     * showing, the suppression waits for a later dismissal. The input view is hidden either way.
     */
    public final void dismissSilently(boolean notify) {
        notifyOnDismiss = notify;
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        setInputVisible(false);
    }

    /**
     * keyListener reads this on each Back press, so a change also affects an open dialog at once.
     */
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(this.cancelable);
        }
    }

    public final void setResultFlag(boolean resultFlag) {
        this.resultFlag = resultFlag;
    }

    /**
     * 屏幕模式（65281 横屏、65282 竖屏），在 buildContent 之前设置
     */
    public void setPayMode(int mode) {
        this.payChannel = mode;
    }

    /**
     * Both setShowTitle and setShowHeader map to setTitleVisible, so they act on the same title.
     */
    public void setShowTitle(boolean show) {
        setTitleVisible(show);
    }

    public void setShowHeader(boolean show) {
        setTitleVisible(show);
    }

    /**
     * 不显示返回时，返回键不能取消浮层
     */
    public void setShowBack(boolean show) {
        setCancelable(show);
    }

    public void setTouchOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * 不显示底部时隐藏客服入口
     */
    public void setShowFooter(boolean show) {
        // Passing true leaves the view as it is; only hiding the service entry is done here.
        if (!show && inputView != null) {
            inputView.setCServiceIsGone();
        }
    }

    /**
     * 处理中时支付按钮不可用
     */
    public void setProcessing(boolean processing) {
        setButtonEnabled(!processing);
    }

    /**
     * Stored for later dialogs and applied to the current one if any; when enabled, a touch
     * outside cancels and cancelListener runs.
     */
    public final void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }
    }
}
