/*
 * Builds a dark title bar with a back button on the left and a centered title. The one-argument
 * constructor sets up the skin helper and then the child views. Tapping the back area calls the
 * registered OnBackPressedListener, or finishes the hosting Activity when none is set. The context
 * must be an Activity, since it is cast.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

/**
 * 标题栏公用控件
 *
 */
public class CustomTitleBar extends FrameLayout {

    /**
     * Replaces the default back behaviour, which finishes the activity.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private Activity activity;

    private RelativeLayout backContainer;
    private ImageView backIcon;
    private OnBackPressedListener backListener;

    private TextView titleView;

    // style helper
	private SkinManager styleHelper;

    /**
     * Builds no child views and sets no activity; setTitle relies on titleView, which only the
     * one-argument constructor creates.
     */
    public CustomTitleBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public CustomTitleBar(Context context) {
		super(context);
        this.activity = (Activity) context;
        // Must run before initLayout, which reads styleHelper when it skins the back icon.
        applyTheme();
		initLayout();
	}

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backListener = listener;
    }

    /**
     * Replaces the default title that initLayout loads from StringResolver.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void applyTheme() {
        styleHelper = SkinManager.getInstance(activity);
        setBackgroundColor(0xff383736);
    }

	private void initLayout() {
        // Pads 3dp at the top and bottom and 6dp on the right, with none on the left, so the back
        // area touches the left edge.
        int globalPaddingVertical = 3 + 0;
        int globalPaddingHorizontal = 6;

		// initial layout and colors
        setPadding(0, DisplayUtil.dip2px(activity, globalPaddingVertical),
                DisplayUtil.dip2px(activity, globalPaddingHorizontal), DisplayUtil.dip2px(activity, globalPaddingVertical));

        // The back area is 42dp wide and full height, larger than the 12 by 20dp icon centered in
        // it, so a tap anywhere in it counts.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 42), -1);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        backContainer = new RelativeLayout(activity);
        backContainer.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 12), DisplayUtil.dip2px(activity, 20));
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        backIcon = new ImageView(activity);
        backIcon.setLayoutParams(params2);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        styleHelper.setStateBackground((View) backIcon,
                1073741837,
                1073741838,
                1073741838);
        backContainer.addView(backIcon);

        backContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A registered listener takes over completely; finish() is called only when no
                // listener is set.
                if (null != backListener) backListener.onBackPressed();
                else activity.finish();
            }
        });

        addView(backContainer);

        LinearLayout linearLayout = new LinearLayout(activity);
        // These params are replaced when the layout is added below with titleParams: wrapped
        // width, 34dp high, centered in the bar.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, DisplayUtil.dip2px(activity, 45)));
        linearLayout.setGravity(Gravity.CENTER);

        ImageView imageView1 = new ImageView(activity);
        int ivSize = DisplayUtil.dip2px(activity, 18);
        imageView1.setLayoutParams(new FrameLayout.LayoutParams(ivSize, ivSize));
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView1.setBackgroundDrawable(styleHelper.getDrawable(1073741878));

        TextView textView0 = new TextView(activity);
        textView0.setGravity(Gravity.CENTER);
        textView0.setTextColor(Color.WHITE);
        textView0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 20));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(StringResolver.getString(StringResolver.StringKey.page_title_reg));

        // Kept so that setTitle can change this text later.
        titleView = textView0;

        linearLayout.addView(textView0);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, DisplayUtil.dip2px(activity, 34));
        titleParams.gravity = Gravity.CENTER;
        addView(linearLayout, titleParams);
	}
}
