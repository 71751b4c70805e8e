/*
 * A list footer that switches between a clickable "load more" prompt and a spinning loading
 * indicator. A small state field records which of the two is showing, so repeated calls to the
 * same show method do nothing. A tap only counts while the prompt is showing: it calls the
 * LoadMoreCallback and then switches to loading. The owner must call showLoadMore again once
 * loading finishes, or further taps are ignored.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class SystemMessageListFooterView extends LinearLayout {
    /**
     * -1 before any show call, 1 while loading, 2 while offering load more; the show methods and
     * the click handler compare against these values.
     */
    private int state = -1;
    private ProgressBar progressBar;
    private TextView loadingText;
    private LoadMoreCallback callback;
    
    public interface LoadMoreCallback {
        /**
         * call when user press this layout
         */
        void onLoadMore();
    }
    
    /**
     * w and h become AbsListView layout params, so the view is sized for use as an item or footer
     * in a list.
     */
    public SystemMessageListFooterView(Context context, int w, int h) {
        super(context);
        initView(w, h);
    }
    
    public void setCallback(LoadMoreCallback callback) {
        this.callback = callback;
    }
    
    public void showLoading() {
        if (1 == state) {
            return;
        }
        
        setVisibility(VISIBLE);
        
        // Any earlier animation is dropped first, so a fresh rotation never stacks on an old one.
        progressBar.clearAnimation();
        // Rotates a full 360 degrees about the bar's own centre (0.5 of its width and height),
        // once every 1000 ms at constant speed, repeating forever.
        RotateAnimation animation = new RotateAnimation(0, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        progressBar.setIndeterminate(true);
        progressBar.setAnimation(animation);
        progressBar.setVisibility(progressBar.VISIBLE);
        loadingText.setText("加载中");
        loadingText.setVisibility(VISIBLE);
        state = 1;
    }
    
    public void showLoadMore() {
        if (2 == state) {
            return;
        }
        
        setVisibility(VISIBLE);
        
        // Hides the spinner and stops its rotation so that only the prompt text stays visible.
        progressBar.setVisibility(progressBar.GONE);
        progressBar.clearAnimation();
        loadingText.setVisibility(VISIBLE);
        loadingText.setText("加载更多");
        state = 2;
    }
    
    private void initView(final int w, final int h) {
        Context context = getContext();
        setLayoutParams(new AbsListView.LayoutParams(w, h));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        
        // A 25 dp square frame that stacks the skin background image under the progress bar, both
        // filling it, 10 dp to the left of the text.
        FrameLayout progressLayout = new FrameLayout(context);
        LayoutParams progressLayoutParams = new LayoutParams(DisplayUtil.dipToPx(context, 25), DisplayUtil.dipToPx(context, 25));
        progressLayoutParams.rightMargin = DisplayUtil.dipToPx(context, 10);
        progressLayout.setLayoutParams(progressLayoutParams);
        
        ImageView progressBg = new ImageView(context);
        progressBg.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        progressBg.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(progressBg, 1073741874);
        progressLayout.addView(progressBg);
        
        progressBar = new ProgressBar(context);
        android.widget.FrameLayout.LayoutParams progressBarParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        Drawable icon = SkinManager.getInstance(context).getDrawable(1073741873);
        progressBar.setIndeterminateDrawable(icon);
        progressLayout.addView(progressBar);
        
        addView(progressLayout);
        
        // The text stays empty until showLoading or showLoadMore sets it.
        loadingText = new TextView(context);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingText.setLayoutParams(loadingParams);
        addView(loadingText);
        
        // clickListener is a field initializer, so it has already been assigned by the time the
        // constructor calls initView.
        setOnClickListener(clickListener);
    }
    
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            // Taps while loading or before any show call are ignored, so one tap triggers at most
            // one load. The callback runs while state is still 2, and showLoading then moves it to
            // 1.
            if (2 == state) {
                if (null != callback) {
                    callback.onLoadMore();
                }
                showLoading();
            }
        }
    };
}
