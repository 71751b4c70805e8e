package com.taldelor.qihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ui.ViewHelper;

//消息发送失败标记：红底圆形中的白色感叹号，由ChatLayout按消息状态显示或隐藏
public class MessageStateView extends TextView {

    public MessageStateView(Context context) {
        super(context);
        setText("!");
        setTextColor(Color.WHITE);
        setTextSize(12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        // An oval on a square view gives a circle, and the equal 16dp width and height keep the
        // view square.
        ViewHelper.setBackgroundCompat(context, this, circle);
        int size = DensityUtil.dp2px(16);
        setMinWidth(size);
        setMinHeight(size);
        setWidth(size);
        setHeight(size);
        // Zero padding lets the 12sp mark fit centered inside the 16dp circle.
        setPadding(0, 0, 0, 0);
    }
}
