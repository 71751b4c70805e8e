/*
 * Builds one 70dp list row in code: a 50dp icon at the left, then a frame that layers a text
 * column, a 70x36dp button at the right and a two-line divider along the bottom. The frame's three
 * children overlap and are kept apart only by gravity and margins. Each create method returns a
 * new subtree built from the shared context field. Children carry ViewIds ids for lookup by id, so
 * every row built this way has views with the same ids.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

public class PersonalListItemLayout extends LinearLayout
{

    /**
     * Assigned only when the constructor receives a non-null context; every builder reads it.
     */
    Context context;

    public PersonalListItemLayout(Context context)
    {
        this(context, null);
    }

    public PersonalListItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A null context returns before initViews, leaving the row empty.
        if (null == context)
        {
            return;
        }
        this.context = context;

        // AbsListView.LayoutParams is the type a list view expects of its items. The height is
        // fixed at 70dp, and the 15dp side padding insets all content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 70)));
        setPadding(DisplayUtil.dpToPx(this.context, 15), 0, DisplayUtil.dpToPx(this.context, 15), 0);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.parseColor("#00000000"));

        initViews();

    }

    public void initViews()
    {

        // 游戏图标
        ImageView logoImg = new ImageView(context);
        logoImg.setId(ViewIds.logoImg);
        LinearLayout.LayoutParams logoImgParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 50), DisplayUtil.dpToPx(context, 50));
        logoImgParams.gravity = Gravity.CENTER_VERTICAL;
        logoImgParams.setMargins(0, DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 10));
        logoImg.setLayoutParams(logoImgParams);
        logoImg.setScaleType(ScaleType.FIT_XY);
        logoImg.setImageDrawable(DrawableManager.getInstance(context).getDrawable(67108952));
        // Index 0 puts the icon first, to the left of the frame added at the end of this method.
        this.addView(logoImg, 0);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(ViewIds.frameLayout1);
        // Added after the icon with MATCH_PARENT width, so it fills the rest of the row.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        frameLayout.addView(createTextColumn());
        frameLayout.addView(createActionButton());
        frameLayout.addView(createDivider());

        this.addView(frameLayout);

    }

    /**
     * Returns a 2dp strip of two 1dp lines, the upper at alpha 0x20 and the lower at 0x10. It is
     * pinned to the frame's bottom and lifted 2dp, so it ends 2dp above the row's lower edge.
     */
    public View createDivider()
    {
        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 2));
        linearLayoutParams.gravity = Gravity.BOTTOM;
        linearLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 2);
        linearLayout.setLayoutParams(linearLayoutParams);

        View view1 = new View(context);
        LinearLayout.LayoutParams viewparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view1.setLayoutParams(viewparams1);
        view1.setBackgroundColor(Color.parseColor("#20ffffff"));

        View view2 = new View(context);
        LinearLayout.LayoutParams viewparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view2.setLayoutParams(viewparams2);
        view2.setBackgroundColor(Color.parseColor("#10ffffff"));

        linearLayout.addView(view1);
        linearLayout.addView(view2);

        return linearLayout;
    }

    /**
     * Returns a one-line, end-ellipsized caption in semi-transparent white (alpha 0x70); its text
     * starts empty.
     */
    public View createSubtitleView()
    {
        LinearLayout UINameLayout = new LinearLayout(context);
        LinearLayout.LayoutParams UINameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UINameLayout.setLayoutParams(UINameLayoutParams);

        TextView subtitleTv = new TextView(context); // 提示语
        subtitleTv.setId(ViewIds.itemCommTv);
        subtitleTv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subtitleTv.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
        subtitleTv.setTextColor(Color.parseColor("#70ffffff"));
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 12));
        subtitleTv.setMaxLines(1);
        subtitleTv.setEllipsize(TruncateAt.END);

        UINameLayout.addView(subtitleTv);
        return UINameLayout;
    }

    /**
     * Stacks the title row over the subtitle, centered vertically. The 75dp right margin keeps the
     * text clear of the 70dp button that shares the frame, leaving a 5dp gap.
     */
    public View createTextColumn()
    {
        LinearLayout linearLayout = new LinearLayout(context); // 第一个内容Box
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        linearLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 75);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(createTitleRow());
        linearLayout.addView(createSubtitleView());
        return linearLayout;
    }

    public View createActionButton()
    {
        Button itemBtn = new Button(context);
        itemBtn.setId(ViewIds.itemBtn);

        // CENTER combined with RIGHT resolves to the right edge, vertically centered.
        FrameLayout.LayoutParams itemBtnParam = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 70), DisplayUtil.dpToPx(context, 36), Gravity.CENTER | Gravity.RIGHT);
        itemBtn.setLayoutParams(itemBtnParam);
        itemBtn.setGravity(Gravity.CENTER);
        itemBtn.setPadding(0, 0, 0, 0);
        itemBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 15));
        itemBtn.setText("查看");

        // The same drawable serves the first and third states; only the second differs.
        DrawableManager.getInstance(context).setStateBackground(itemBtn, 67108957, 67108958, 67108957);

        return itemBtn;
    }

    /**
     * Horizontal row of the title followed by a small badge image. The title is capped at 110dp
     * and one ellipsized line, so a long title cannot push the badge out of the row. The badge
     * starts GONE and takes no space until made visible.
     */
    public View createTitleRow()
    {
        LinearLayout linearLayout = new LinearLayout(context); // 游戏标题
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParams);

        TextView itemTitle = new TextView(context);
        itemTitle.setId(ViewIds.itemTitleTv);
        LinearLayout.LayoutParams itemTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemTitleParams.rightMargin = DisplayUtil.dpToPx(context, 5);
        itemTitle.setLayoutParams(itemTitleParams);
        itemTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 15));
        itemTitle.setShadowLayer(2, 1, 1, Color.parseColor("#90000000"));
        itemTitle.setMaxLines(1);
        itemTitle.setMaxWidth(DisplayUtil.dpToPx(context, 110));
        itemTitle.setEllipsize(TruncateAt.END);

        ImageView itemNiewView = new ImageView(context);
        itemNiewView.setId(ViewIds.itemNiewView);
        LinearLayout.LayoutParams itemNiewViewParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 23), DisplayUtil.dpToPx(context, 11));
        itemNiewViewParams.gravity = Gravity.CENTER_VERTICAL;
        itemNiewView.setLayoutParams(itemNiewViewParams);
        itemNiewView.setScaleType(ScaleType.FIT_XY);
        itemNiewView.setImageDrawable(DrawableManager.getInstance(context).getDrawable(67108960));
        itemNiewView.setVisibility(View.GONE);

        linearLayout.addView(itemTitle);
        linearLayout.addView(itemNiewView);
        return linearLayout;
    }

}
