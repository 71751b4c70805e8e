/*
 * Shows a list footer with a spinner and a line of text in one of three states: loading, load more
 * and load failed. Each show method returns early when the footer is already in its state, so
 * repeated calls do nothing. A tap in the load-more or failed state calls the OnLoadMoreListener
 * and switches to loading. Taps while loading, or before any state is shown, are ignored, so a tap
 * during a load starts no second request.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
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

/**
 * 底部的loading控件 通用
 *   包括 加载中 加载更多 点击加载更多等功能
 *
 */
public class ListLoadingFooterView extends LinearLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private TextView loadingText; //加载文字提示 加载更多 或者 加载中等

    private ProgressBar progressBar; //加载中的转圈圈

    /**
     * -1 matches none of the LoadStat values, so every show method proceeds on its first call and
     * taps do nothing until one has run.
     */
    private int state = -1; // -1为任何状态都不需要显示

    private OnLoadMoreListener callback;

    public void setCallback(OnLoadMoreListener callback) {
        this.callback = callback;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The callback runs before showLoading. If it calls showLoadMore or showLoadFailed
            // synchronously, the showLoading that follows switches the footer back to loading.
            if (LoadStat.HASRESULT == state || LoadStat.FAILED == state) {
                if (callback != null) callback.onLoadMore();
                showLoading(); // show loading view
            }
        }
    };

    /**
     * Starts an endless rotation of the spinner about its center, one turn per 1000 ms at constant
     * speed, and shows the loading text.
     */
    public void showLoading() {
        if (LoadStat.LOADING == state) return; // already loading

        setVisibility(VISIBLE);
        // Clears any earlier animation before the new one is set.
        progressBar.clearAnimation();
        // Create a rotate animation
        RotateAnimation loadingAnimation = new RotateAnimation(
                0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );

        // -1 is Animation.INFINITE.
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setDuration(1000L);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        progressBar.setIndeterminate(true);
        progressBar.setAnimation(loadingAnimation);
        progressBar.setVisibility(VISIBLE);
        loadingText.setText("加载中");
        loadingText.setVisibility(VISIBLE);
        state = LoadStat.LOADING;
    }

    /**
     * Hides the spinner and stops its animation, leaving only the prompt text, which a tap turns
     * into a new load.
     */
    public void showLoadMore() {
        if (LoadStat.HASRESULT == state) return; // already showing load more

        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();
        loadingText.setVisibility(VISIBLE);
        loadingText.setText("加载更多");
        state = LoadStat.HASRESULT;
    }

    /**
     * Shows that the last load failed; a click then asks for the page again, as "load more" does.
     */
    public void showLoadFailed() {
        if (LoadStat.FAILED == state) return; // already showing the failure

        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();
        loadingText.setVisibility(VISIBLE);
        loadingText.setText("加载失败，点击重试");
        state = LoadStat.FAILED;
    }

    /**
     * width and height go into AbsListView.LayoutParams, so the view is sized as a child of a list
     * view, such as its footer.
     */
    public ListLoadingFooterView(Context context, int width, int height) {
        super(context);

        initViews(width, height);
    }

    private void initViews(int width, int height){
        Context context = getContext();

        setLayoutParams(new AbsListView.LayoutParams(width, height));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // A 25dp square frame stacks the skin icon under the progress bar, with 10dp of margin
        // before the text.
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 25),
                DisplayUtil.dip2px(context, 25));
        layoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
        frameLayout.setLayoutParams(layoutParams);

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(icon,
                1073741874);
        frameLayout.addView(icon);

        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, -1);
        progressBar.setLayoutParams(progressParams);

        Drawable drawable = SkinManager.getInstance(context).getDrawable(1073741873);
        progressBar.setIndeterminateDrawable(drawable);
        frameLayout.addView(progressBar);
        addView(frameLayout);

        loadingText = new TextView(context);
        loadingText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        addView(loadingText);

        setOnClickListener(clickListener); // 点击事件
    }

    /**
     * Values 1 to 3; state starts at -1, outside this set.
     */
    interface LoadStat {
        int LOADING = 1;
        int HASRESULT = 2;
        int FAILED = 3;
    }

}
