/*
 * Stacks a text label and a progress bar in one frame that switches between them on tap. In normal
 * mode, tapping the label hides it, shows the bar and reports "load_btn_to_load" to the listener.
 * Tapping the bar reverses this and reports "load_btn_to_stop". In compact mode no label is built
 * and the bar gets no click handler, so only hideLabel and tryStartLoading act on it.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class LoadButton extends FrameLayout {

    private TextView labelView;
    private CustProgressBar progressBar;
    private Context context;
    /**
     * When true, labelView stays null, so each label method must guard for it.
     */
    private boolean compact;
    private OnLoadButtonClickListener clickListener;

    public interface OnLoadButtonClickListener {

        void onLoadAction(View view, String controlName);
    }

    public LoadButton(Context context) {
        this(context, false);
    }

    public LoadButton(Context context, boolean compact) {
        super(context);
        this.context = context;
        this.compact = compact;
        setEnabled(false);
        initViews();
    }

    private void initViews() {

        if (!compact) {
            LayoutParams labelViewLp = new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(context, 30));
            labelViewLp.gravity = Gravity.CENTER;

            labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(Color.BLACK);
            labelView.setLayoutParams(labelViewLp);
            labelView.setBackgroundColor(Color.LTGRAY);
            labelView.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // The bar is brought to the front so its click listener receives the next tap.
                    // The label is made INVISIBLE rather than GONE, so showLabel can bring it
                    // back.
                    bringChildToFront(progressBar);
                    v.setVisibility(View.INVISIBLE);
                    progressBar.show();

                    if (clickListener != null) {
                        clickListener.onLoadAction(v, "load_btn_to_load");
                    }
                }
            });
            addView(labelView);
        }

        LayoutParams loadingWidgetLp = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 25),
                DisplayUtil.dipToPx(context, 25));
        loadingWidgetLp.gravity = Gravity.CENTER;

        progressBar = new CustProgressBar(context, "qihoo_loadingmotion.png");
        progressBar.setLayoutParams(loadingWidgetLp);
        if (!compact) {
            // In normal mode the bar starts hidden behind the label. In compact mode its
            // visibility is left as the bar sets it.
            progressBar.setVisibility(View.INVISIBLE);

            progressBar.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    bringChildToFront(labelView);
                    progressBar.hide();
                    labelView.setVisibility(View.VISIBLE);
                    if (clickListener != null) {
                        clickListener.onLoadAction(v, "load_btn_to_stop");
                    }
                }
            });
        }
        addView(progressBar);
    }

    public void setBtnLabel(String value) {
        if (labelView != null) {
            labelView.setText(value);
        }
    }

    /**
     * The spinner is hidden and a label left INVISIBLE by a tap is shown again. This does not undo
     * hideLabel, which sets the label to GONE.
     */
    public void showLabel() {
        if (!compact) {
            bringChildToFront(labelView);
            progressBar.hide();
            if (labelView.getVisibility() == View.INVISIBLE) {
                labelView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideLabel() {
        if (labelView != null) {
            labelView.setVisibility(View.GONE);
        }
        // This works in both modes: labelView is null in compact mode, but progressBar always
        // exists.
        progressBar.hide();
    }

    public boolean tryStartLoading() {
        // Returns false and changes nothing unless the bar is GONE. In normal mode the constructor
        // leaves the bar INVISIBLE, not GONE.
        if (progressBar.getVisibility() != View.GONE) {
            return false;
        }
        progressBar.show();
        return true;
    }

    public void setOnBtnClickListener(OnLoadButtonClickListener listener) {
        clickListener = listener;
    }

}
