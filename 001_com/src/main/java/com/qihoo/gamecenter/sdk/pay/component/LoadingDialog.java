/*
 * Shows one modal loading indicator at a time through a single enum instance: a PayDialog whose
 * content is a reused row with a rotating spinner image beside a message. showCancelable closes
 * any earlier dialog, builds a new PayDialog, attaches the shared content view and then starts the
 * spinner through setMessage. The dismiss methods stop the spinner, store the callback that the
 * dialog's listeners will consult, and drop the dialog reference. Because the dialog, view and
 * callback are fields of the one instance, each new show replaces whatever indicator another
 * caller had open.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * loading框
 */
public enum LoadingDialog {
    /**
     * The only instance; every method works on the same dialog, view and callback fields.
     */
    INSTANCE;

    /**
     * The dialog currently open, or null once dismiss has closed it.
     */
    private PayDialog dialog;

    private LoadingView contentHolder;
    /**
     * Both dialog listeners read this when they fire, not when they are registered, so whatever
     * dismiss last stored decides who is notified; only dismiss writes it.
     */
    private DismissCallback dismissCallback;

    /**
     * Same as showCancelable with cancelable false, so the Back key cannot close the indicator.
     */
    public LoadingDialog show(Context context, CharSequence message) {
        return showCancelable(context, message, false);
    }

    public LoadingDialog showCancelable(Context context, CharSequence message, boolean cancelable) {
        // Closes a dialog that is still open; its dismiss listener then tells the stored callback
        // onLoadingDismiss(false).
        dismiss(dismissCallback);
        dialog = new PayDialog(context);
        dialog.initialize2(65281);

        // A user cancel also dismisses the dialog, so the callback receives true from here and
        // then false from the dismiss listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onLoadingDismiss(true);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (dismissCallback != null) {
                    dismissCallback.onLoadingDismiss(false);
                }
            }
        });

        // The content view is reused across dialogs and rebuilt whenever the context changes.
        // getView() detaches it from the previous dialog first.
        if (contentHolder == null || contentHolder.rootView == null
                || contentHolder.rootView.getContext() != context) {
            contentHolder = new LoadingView();
        }

        dialog.setDefaultSize(false);

        dialog.setCancelable(cancelable);
        // Transparent so only the content view's own background shows.
        dialog.setContentBackgroundColor(0x00000000);
        dialog.setContentViewSize(contentHolder.getView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Shown before setMessage so the spinner animation is set on a view that is already in a
        // visible window.
        dialog.show();

        contentHolder.setMessage(message);

        // Returns the singleton so calls can be chained.
        return INSTANCE;
    }

    /**
     * Asks the dialog itself, so after a user cancel, which does not go through dismiss, this
     * turns false even though the field still holds the dialog.
     */
    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Closes without notifying; since dismiss stores its argument, this also clears the stored
     * callback when a dialog was open.
     */
    public void hide() {
        dismissAndNotify(false);
    }

    /**
     * With true the current callback is kept and told onLoadingDismiss(false); with false it is
     * replaced by null and nobody is told.
     */
    public void dismissAndNotify(boolean notify) {
        dismiss(notify ? dismissCallback : null);
    }

    /**
     * Does nothing when no dialog is showing, so the stored callback then stays unchanged.
     */
    public void dismiss(DismissCallback callback) {
        if (isShowing()) {
            // Stored before dialog.dismiss() so the dismiss listener reports to this callback;
            // null silences it.
            dismissCallback = callback;
            contentHolder.stopSpinner();
            dialog.dismiss();
            // Dropping the reference makes isShowing false until the next show.
            dialog = null;
        }
    }

    /**
     * cancelByUser is true from the cancel listener and false from every dismissal, whether the
     * user or code started it.
     */
    public interface DismissCallback {
        void onLoadingDismiss(boolean cancelByUser);
    }

    /**
     * Builds the indicator layout once per context and keeps references to the message text and
     * spinner image so later shows only update them.
     */
    private class LoadingView {
        private LinearLayout rootView;
        private PayResources resourceHelper;
        private TextView messageView;
        private FrameLayout spinnerHolder;
        private ImageView spinner;

        /**
         * The view is built on first use with the given context, and later calls reuse it. It is
         * detached from any old parent, because a view can only have one parent.
         */
        public View getView(Context context) {
            if (rootView == null) {
                buildView(context);
            } else {
                ViewParent parent = rootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(rootView);
                }
            }

            return rootView;
        }

        /**
         * A horizontal row: a 25x25 dp frame holding a background image with the spinner image
         * stacked on it, then the message text, all centered within a minimum of 300x90 dp.
         */
        private void buildView(Context context) {
            rootView = new LinearLayout(context);
            resourceHelper = PayResources.getInstance(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            rootView.setGravity(Gravity.CENTER);
            rootView.setMinimumWidth(DisplayUtil.dipToPx(context, 300));
            rootView.setMinimumHeight(DisplayUtil.dipToPx(context, 90));
            resourceHelper.setViewBackground(rootView, -1073741649);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 25),
                    DisplayUtil.dipToPx(context, 25));
            layoutParams.rightMargin = DisplayUtil.dipToPx(context, 8);

            spinnerHolder = new FrameLayout(context);
            spinnerHolder.setLayoutParams(layoutParams);
            rootView.addView(spinnerHolder);

            // Drawn underneath the spinner because a FrameLayout stacks children in the order they
            // are added.
            ImageView holderBg = new ImageView(context);
            FrameLayout.LayoutParams holderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            holderBg.setLayoutParams(holderParams);
            holderBg.setScaleType(ImageView.ScaleType.FIT_XY);
            resourceHelper.setImageRes(holderBg, 1073741996);
            spinnerHolder.addView(holderBg);

            FrameLayout.LayoutParams spinnerLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            spinner = new ImageView(context);
            spinner.setLayoutParams(spinnerLayoutParams);
            spinnerHolder.addView(spinner);

            messageView = new TextView(context);
            messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            messageView.setTextColor(Color.BLACK);
            // The 13.3 dp size is converted to pixels here and passed with COMPLEX_UNIT_PX so it
            // is not scaled a second time.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPxFloat(context, 13.3f));
            rootView.addView(messageView);
        }

        /**
         * Sets the spinner image and an endless linear rotation about its own center, 0 to 360
         * degrees in 1000 ms, so one full turn per second.
         */
        private void startSpinner(ImageView spinner) {
            resourceHelper.setViewBackground(spinner, 1073741995);

            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(animation);
        }

        /**
         * Each show calls this, which sets a fresh rotation on the spinner.
         */
        public void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
            if (spinner != null) {
                startSpinner(spinner);
            }
        }

        /**
         * reset() rewinds the running animation and clearAnimation() detaches it, so the spinner
         * stops turning once the dialog closes.
         */
        public void stopSpinner() {
            if (spinner == null) return;

            if (spinner.getAnimation() != null) {
                spinner.getAnimation().reset();
            }
            spinner.clearAnimation();
        }
    }

}
