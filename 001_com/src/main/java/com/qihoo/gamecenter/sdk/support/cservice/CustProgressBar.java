/*
 * A small, centered loading indicator: a 20dp square frame with a skin background image and a
 * spinner ImageView on top. show loads the spinner artwork and attaches a fresh endless rotation
 * before making both views visible. hide reverses this by clearing the animation and hiding the
 * views, so the two calls can alternate freely.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class CustProgressBar extends FrameLayout {


    private Context context;
    private ImageView spinner;

    public CustProgressBar(Context context, String text) {
        super(context);
        this.context = context;
        //设置居中
        FrameLayout lLayout = new FrameLayout(context);
        // The 20dp square with CENTER gravity keeps the indicator small and in the middle of this
        // frame.
        LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 20.0f), DisplayUtil.dipToPx(context, 20.0f));
        params.gravity = Gravity.CENTER;
        lLayout.setLayoutParams(params);


        ImageView background = new ImageView(context);
        background.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        SkinManager.getInstance(context).loadImage(background, 1073741874);
        lLayout.addView(background);

        // The spinner gets its image only in startSpinning, so it stays blank until the first
        // show.
        spinner = new ImageView(context);
        FrameLayout.LayoutParams spinParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        spinner.setLayoutParams(spinParams);
        lLayout.addView(spinner);

        addView(lLayout);
    }

    private void startSpinning() {
        SkinManager.getInstance(context).loadBackground(spinner, 1073741873);
        // Rotates a full turn around the view's own center.
        RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        // One turn per second, with a linear interpolator for even speed and endless repeats.
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(rotateAnim);
    }

    public void show() {
        startSpinning();
        spinner.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        spinner.setVisibility(GONE);
        // Clearing the animation stops the rotation while hidden. The next show builds a new one.
        spinner.clearAnimation();
        setVisibility(GONE);
    }

}
