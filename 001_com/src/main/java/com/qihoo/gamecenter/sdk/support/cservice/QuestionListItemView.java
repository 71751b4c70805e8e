/*
 * Renders one row of the question list. A top row holds the last-update time, which takes the
 * spare width, with a status label to its right. Below it sit up to two lines of content followed
 * by a skin image at the right end. The constructor builds the views once, and bind fills them
 * from a Reply; it can be called again on the same instance when the list recycles the row.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

public class QuestionListItemView extends LinearLayout {
    private TextView statusView;
    private TextView timeView;
    private TextView contentView;
    private Context context;
    private SkinManager resourceHelper;

    public QuestionListItemView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
        // This must run after initViews, because initViews is where resourceHelper is assigned.
        resourceHelper.setStateBackground(this, -1073741789, -1073741790, -1073741789);
        setPadding(DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10),
                DisplayUtil.dp(this.context, 10));
    }

    private void initViews() {
        resourceHelper = SkinManager.getInstance(context);
        timeView = new TextView(context);
        timeView.setSingleLine();
        timeView.setTextColor(0xFFcccccc);
        timeView.setPadding(0, 0, 0, DisplayUtil.dp(context, 10));
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 13.3f));

        statusView = new TextView(context);
        statusView.setSingleLine();
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));

        LinearLayout row3 = new LinearLayout(context);
        row3.setGravity(Gravity.CENTER);
        row3.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = createWrapParams();
        // Weight 1 lets the content text take the width left over by the image at the row's right
        // end.
        params.weight = 1.0f;
        contentView = new TextView(context);
        contentView.setMaxLines(2);
        contentView.setEllipsize(TextUtils.TruncateAt.END);// 表示多出的字符用...代替
        contentView.setLineSpacing(20.0f, 1.0f); // 设置行间距
        contentView.setTextColor(0xFF000000);
        contentView.setPadding(0, DisplayUtil.dp(context, 5), DisplayUtil.dp(context, 5), 0);
        contentView.setLayoutParams(params);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 13.3f));
        row3.addView(contentView);

        ImageView nextView = new ImageView(context);
        nextView.setImageDrawable(resourceHelper.getDrawable(1073741857));
        row3.addView(nextView, createWrapParams());

        // Children are added in the order row1 then row3, so the time/status row sits on top even
        // though row3 is built first.
        LinearLayout row1 = new LinearLayout(context);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        addView(row1, generateDefaultLayoutParams());

        params = createWrapParams();
        // Weight 1 makes the time fill the row and pushes the status label to the right edge.
        params.weight = 1.0f;
        row1.addView(timeView, params);

        params = createWrapParams();
        row1.addView(statusView, params);

        addView(row3, generateDefaultLayoutParams());
    }

    private LinearLayout.LayoutParams createWrapParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns this so that the adapter can create and bind a row in one expression.
     */
    public QuestionListItemView bind(Reply reply) {
        timeView.setText("最后更新：" + reply.time);
        // Status 2 gets a skin background with white text. Status 3 and every other value share a
        // plain grey label and differ only in wording.
        if (reply.status == 2) {
            resourceHelper.loadBackground(statusView, -1073741767);
            statusView.setText(StringResolver.resolve(StringResolver.StringKey.cservice_new_replied));
            statusView.setTextColor(0xFFFFFFFF);
        } else {
            // The background is cleared explicitly because a recycled row may still carry the
            // status-2 background.
            statusView.setBackgroundDrawable(null);
            statusView.setTextColor(0xFFCCCCCC);
            if (reply.status == 3) {
                statusView.setText(StringResolver.resolve(StringResolver.StringKey.cservice_had_reply));
            } else {
                statusView.setText(StringResolver.resolve(StringResolver.StringKey.cservice_had_send));
            }
        }
        // Padding is set again after the background on every bind, because setting a background
        // drawable can replace a view's padding.
        statusView.setPadding(DisplayUtil.dp(context, 4), 0, DisplayUtil.dp(context, 4), 0);
        contentView.setText(reply.content);
        return this;
    }
}
