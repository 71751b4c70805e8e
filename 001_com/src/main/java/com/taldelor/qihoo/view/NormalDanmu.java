package com.taldelor.qihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;
import com.taldelor.qihoo.ui.ViewHelper;

//弹幕条目：半透明底上的一行白字，最多两行
// @see com.taldelor.qihoo.chatui.DanmuPopup
public class NormalDanmu extends LinearLayout {
    private TextView textView;

    public NormalDanmu(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The nine-patch background stretches around the text, and the padding keeps the text off
        // its edges.
        ViewHelper.setBackgroundCompat(context, this, new ResourceLoader().loadDrawable(context, "bg_danmu.9.png"));
        setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(4), DensityUtil.dp2px(10), DensityUtil.dp2px(4));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        // The danmu takes at most two lines and 280dp of width, so a long message ends in an
        // ellipsis instead of growing the danmu.
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxWidth(DensityUtil.dp2px(280));
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public TextView getTextView() {
        return textView;
    }
}
