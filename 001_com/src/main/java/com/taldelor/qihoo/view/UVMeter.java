package com.taldelor.qihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ChatStyle;

//录音音量条，录音时每50毫秒刷新一次
// @see MeterPollTask
// @see UVMeterHandler
public class UVMeter extends LinearLayout implements ChatStyle {
    /**
     * The recorder being measured; MeterPollTask stops once this is null.
     */
    volatile MediaRecorder recorder;
    /**
     * Shows the level as its secondary progress, from 0 to its max.
     */
    ProgressBar meter;
    Handler handler;

    public UVMeter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        // 0x99000000 is black at alpha 0x99, about 60% opaque.
        setBackgroundColor(0x99000000);
        handler = new UVMeterHandler(this);

        meter = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Level values run from 0 to 100.
        meter.setMax(100);
        meter.setProgress(0);
        meter.setSecondaryProgress(0);
        // background track with the level clipped from the left on top of it
        Drawable track = new ColorDrawable(Color.DKGRAY);
        Drawable level = new ClipDrawable(new ColorDrawable(colorAccent), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // The top layer is transparent, so primary progress, left at 0, draws nothing, and the
        // level shows through the secondary layer.
        LayerDrawable layers = new LayerDrawable(new Drawable[] { track, level, new ColorDrawable(Color.TRANSPARENT) });
        // The ids tell ProgressBar which layer is the track, which is the secondary progress and
        // which is the primary. Without them, the level would not be clipped.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        meter.setProgressDrawable(layers);
        addView(meter, new LayoutParams(DensityUtil.dp2px(120), DensityUtil.dp2px(8)));

        TextView hint = new TextView(context);
        hint.setText("松开发送");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(12);
        hint.setGravity(Gravity.CENTER);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = DensityUtil.dp2px(8);
        addView(hint, hintParams);
    }

    /**
     * Starts measuring the recorder's volume on a background thread; null stops it and empties the
     * bar.
     */
    public void setSource(MediaRecorder recorder) {
        // Only the change from no recorder to one starts a thread, so repeated calls with a
        // recorder never start a second poll.
        boolean start = this.recorder == null && recorder != null;
        this.recorder = recorder;
        if (start) {
            new Thread(new MeterPollTask(this, (byte) 0)).start();
        }
        if (recorder == null) {
            // The bar is emptied at once rather than waiting for the poll to end.
            meter.setSecondaryProgress(0);
        }
    }
}
