/*
 * Full-size overlay with a translucent black background, a centered progress spinner and a white
 * tip line under it; every touch it receives is consumed so the views below get none while it
 * shows.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.qihoo.ui.ViewHelper;

public class Loading extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView tipView;

    public Loading(Context context) {
        super(context);
        ColorDrawable background = new ColorDrawable(0xff000000);
        // Alpha 0x32 is 50 of 255, about 20% opacity over opaque black.
        background.setAlpha(0x32);
        ViewHelper.setBackgroundCompat(getContext(), this, background);


        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(layout, params);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        tipView = new TextView(getContext());
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER);
        // The default tip is set through setTip so it gets the same text appearance as later tips.
        setTip("正在加载，请稍候...");
        layout.addView(tipView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // swallow touches so views underneath stay inactive while loading
        return true;
    }

    /**
     * Each call replaces the text and applies the Medium text appearance again.
     */
    public void setTip(CharSequence text) {
        tipView.setText(text);
        tipView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
    }
}
