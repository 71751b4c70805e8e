package com.taldelor.qihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldelor.qihoo.ChatStyle;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.ui.ViewHelper;

//悬浮录音按钮，录音时向外扩散三道波纹
// @see WaveButtonHandler
public class WaveButton extends FrameLayout implements ChatStyle {
    /**
     * Delay between the waves; the second and third start 400ms and 800ms after the first.
     */
    private static final int WAVE_DELAY = 400;

    View waveZero;
    View waveOne;
    View waveTwo;
    Animation firstWaveAnimation;
    Animation secondWaveAnimation;
    Animation thirdWaveAnimation;
    private Handler handler;

    public WaveButton(Context context) {
        super(context);
        handler = new WaveButtonHandler(this);
        waveZero = createWave(context);
        waveOne = createWave(context);
        waveTwo = createWave(context);
        firstWaveAnimation = createWaveAnimation();
        secondWaveAnimation = createWaveAnimation();
        thirdWaveAnimation = createWaveAnimation();

        // The button is added after the three waves, so it draws on top of them.
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageDrawable(new ResourceLoader().loadPressedDrawable(context, "btn_rec_selected.png", "btn_rec_normal.png"));
        // The image shows its pressed drawable whenever the whole WaveButton is pressed.
        button.setDuplicateParentStateEnabled(true);
        addView(button, new LayoutParams(sizeButton, sizeButton, Gravity.CENTER));
    }

    private View createWave(Context context) {
        View wave = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Alpha 96 of 255 is about 38% opacity, in the accent color.
        circle.setColor(Color.argb(96, Color.red(colorAccent), Color.green(colorAccent), Color.blue(colorAccent)));
        ViewHelper.setBackgroundCompat(context, wave, circle);
        // Waves stay invisible until start().
        wave.setVisibility(View.INVISIBLE);
        addView(wave, new LayoutParams(sizeButton, sizeButton, Gravity.CENTER));
        return wave;
    }

    // 从按钮大小放大到两倍并淡出，循环播放
    private static Animation createWaveAnimation() {
        // true makes the scale and the fade share one interpolator.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setRepeatCount(Animation.INFINITE);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        // Each cycle lasts 1200ms, three delays long, so waves offset by 400ms stay evenly spaced
        // through it.
        set.setDuration(WAVE_DELAY * 3);
        return set;
    }

    /**
     * Starts the first wave now and the other two one and two delays later.
     */
    public void start() {
        // Any earlier run is cleared first, so a second start() leaves no stale pending waves.
        stopWave();
        waveZero.setVisibility(View.VISIBLE);
        waveOne.setVisibility(View.VISIBLE);
        waveTwo.setVisibility(View.VISIBLE);
        waveZero.startAnimation(firstWaveAnimation);
        // stopWave removes the same message codes 2 and 3, so the two must stay in step.
        handler.sendEmptyMessageDelayed(2, WAVE_DELAY);
        handler.sendEmptyMessageDelayed(3, WAVE_DELAY * 2);
    }

    /**
     * Stops every wave, including those still waiting to start.
     */
    public void stopWave() {
        handler.removeMessages(2);
        handler.removeMessages(3);
        // clearAnimation ends the infinitely repeating animations before the waves are hidden.
        waveZero.clearAnimation();
        waveOne.clearAnimation();
        waveTwo.clearAnimation();
        waveZero.setVisibility(View.INVISIBLE);
        waveOne.setVisibility(View.INVISIBLE);
        waveTwo.setVisibility(View.INVISIBLE);
    }
}
