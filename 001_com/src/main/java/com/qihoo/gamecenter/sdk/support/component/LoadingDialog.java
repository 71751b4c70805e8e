/*
 * Keeps a single loading dialog on screen: a spinning image beside a message, centred in a box of
 * at least 300 by 90 dp. show first dismisses any dialog still up, builds a new PayDialog,
 * attaches the reused or rebuilt LoadingView, and only then sets the text and starts the spinner.
 * All dialogs share the listener field. The cancel and dismiss callbacks read it when they run,
 * and dismissInternal replaces it before dismissing, so what a caller is told depends on which
 * dismiss path was taken.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

/**
 * The single enum constant makes this a process-wide singleton, so all callers share one dialog,
 * one listener and one LoadingView.
 */
public enum LoadingDialog {

    INSTANCE;

    public interface DismissListener {
        void onDismissed(boolean cancel);
    }

    /**
     * Null when no dialog is showing through this class; dismissInternal sets it back to null, and
     * isShowing relies on that.
     */
    private PayDialog dialog;
    private DismissListener listener;
    private LoadingView loadingView;

    public LoadingDialog show(Context context, CharSequence message) {
        return show(context, message, false);
    }

    public LoadingDialog show(Context context, CharSequence message,
            boolean cancelable) {
        // Passing the current listener keeps it, so a dialog still on screen is dismissed and the
        // listener hears onDismissed(false) for it.
        dismissInternal(listener);
        dialog = new PayDialog(context);
        dialog.initialize(65281);
        // A cancel reports true; Android also dismisses a canceled dialog, so the dismiss listener
        // below then fires as well and reports false.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(true);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(false);
                }
            }
        });
        // The LoadingView and its widgets are reused across shows and rebuilt whenever the
        // context changes.
        if (loadingView == null || loadingView.root == null
                || loadingView.root.getContext() != context) {
            loadingView = new LoadingView();
        }
        dialog.setDefaultSize(false);
        dialog.setCancelable(cancelable);
        dialog.setBackgroundColor(Color.TRANSPARENT);
        // The detached root is sized to wrap its content; its minimum size comes from layoutRoot.
        dialog.setContentViewSize(loadingView.getView(context),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message and spinner are set after show, so each show restarts the rotation on the
        // reused spinner view.
        dialog.show();
        loadingView.showMessage(message);
        return INSTANCE;
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        dismiss(false);
    }

    /**
     * With cancel true the listener is kept and receives onDismissed(false), because the dialog is
     * dismissed rather than canceled; with false the listener is cleared first and hears nothing.
     */
    public void dismiss(boolean cancel) {
        dismissInternal(cancel ? listener : null);
    }

    /**
     * Does nothing when no dialog is showing; the argument is then ignored and the field keeps its
     * value. Otherwise the field is overwritten, the spinner stopped and the dialog dropped, so
     * isShowing turns false.
     */
    public void dismissInternal(DismissListener listener) {
        if (isShowing()) {
            this.listener = listener;
            loadingView.stopSpinner();
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the widget tree for the dialog body; it belongs to the enum and outlives each dialog
     * until the context changes.
     */
    private class LoadingView {

        private LinearLayout root;

        private ImageView spinner;

        private TextView textView;

        private SkinManager themeHelper;

        public View getView(Context context) {
            // A view can have only one parent, so a reused root is detached from the previous
            // dialog before it is handed on; adding it while still attached would throw.
            if (root == null) {
                buildView(context);
            } else {
                ViewParent parent = root.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
            }
            return root;
        }

        private void buildView(Context context) {
            root = new LinearLayout(context);
            // themeHelper must be set before layoutRoot, which loads the root background through
            // it.
            themeHelper = SkinManager.getInstance(context);
            layoutRoot(context);

            // A 25 dp square frame with an 8 dp gap to the text stacks the static background image
            // under the rotating spinner; the root LinearLayout is horizontal by default, so the
            // frame sits left of the text.
            FrameLayout spinnerFrame = new FrameLayout(context);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dipToPx(context, 25.0F),
                    DisplayUtil.dipToPx(context, 25.0F));
            frameLayoutParams.rightMargin = DisplayUtil.dipToPx(context, 8.0F);
            spinnerFrame.setLayoutParams(frameLayoutParams);

            ImageView spinnerBg = new ImageView(context);
            spinnerBg.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            spinnerBg.setScaleType(ImageView.ScaleType.FIT_XY);
            SkinManager.getInstance(context).loadImage(spinnerBg, 0x40000032);

            spinnerFrame.addView(spinnerBg);

            FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            spinner = new ImageView(context);
            spinner.setLayoutParams(spinnerParams);
            spinnerFrame.addView(spinner);

            root.addView(spinnerFrame);

            textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.BLACK);
            // The size is converted to pixels by dipToFloat and then passed as a PX unit; a change
            // to either one changes the final text size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil
                    .dipToFloat(context, 13.3f));
            root.addView(textView);
        }

        private void layoutRoot(Context context) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);
            root.setGravity(Gravity.CENTER);
            int width = DisplayUtil.dipToPx(context, 300.0F);
            int height = DisplayUtil.dipToPx(context, 90.0F);
            root.setMinimumWidth(width);
            root.setMinimumHeight(height);
            themeHelper.loadBackground(root, 0xc0000035);
        }

        private void startSpinner(ImageView spinner) {
            // The spinner image is reloaded on every start.
            themeHelper.loadImage(spinner, 0x40000031);
            // One full turn about the image centre per 1000 ms, repeated without end; the linear
            // interpolator keeps the speed constant.
            RotateAnimation animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(animation);
        }

        public void showMessage(CharSequence message) {
            if (textView != null) {
                textView.setText(message);
            }
            if (spinner != null) {
                startSpinner(spinner);
            }
        }

        public void stopSpinner() {
            if (spinner == null) {
                return;
            }
            // The animation is reset and then detached from the view, which stops the rotation;
            // nothing happens when no spinner has been built.
            if (spinner.getAnimation() != null) {
                spinner.getAnimation().reset();
            }
            spinner.clearAnimation();
        }
    }
}
