/*
 * Builds a white panel, pinned to the bottom of its parent, that shows one task's details: a
 * header row built by the owning window, a one-pixel divider, and a scrollable list of the task's
 * detail strings as numbered steps. The constructor stores the window and task before initView
 * runs, because every content builder reads those fields. createScrollView creates mContentLayout
 * and then calls refreshTaskList, so refreshTaskList does nothing until that step has run. Later
 * calls to it clear the list and rebuild it from the current task. Each step row ties a numbered
 * badge, its text and a connector image together through ids inside a RelativeLayout.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

@SuppressLint("ViewConstructor")
public class GoldEarnDetailView extends FrameLayout {

    /**
     * Builds the header view; when this is null the header is left out.
     */
    private GoldEarnWindow mWindow = null;
    /**
     * Task whose details fill the list; when it is null or its details are null, only the title is
     * shown.
     */
    private TaskModel mTask = null;

    /**
     * Container inside the scroll view that refreshTaskList rebuilds; it stays null until
     * createScrollView has run.
     */
    private LinearLayout mContentLayout = null;

    public GoldEarnDetailView(Context context, GoldEarnWindow window, TaskModel task) {
        super(context);
        mWindow = window;
        mTask = task;
        initView();
    }

    protected void initView() {
        setBackgroundColor(Color.WHITE);
        // Width fills the parent and height wraps the content, while bottom gravity pins the panel
        // to the bottom of a FrameLayout parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        View contentView = createContentLayout();
        if (null != contentView) {
            addView(contentView);
        }
    }

    /**
     * Returns null only when there is no context; otherwise it returns a vertical column of fixed
     * 275 dip height holding the header, divider and scroll area in that order.
     */
    protected View createContentLayout() {
        Context context = getContext();
        if (null == context) {
            return null;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 275));
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        SkinManager.getInstance(context).loadBackground(layout, 12583078);

        View topView = createTopView();
        if (null != topView) {
            layout.addView(topView);
        }

        View divider = createDividerView();
        if (null != divider) {
            layout.addView(divider);
        }

        // The divider variable is reused here to hold the scroll view.
        divider = createScrollView();
        if (null != divider) {
            layout.addView(divider);
        }

        return layout;
    }

    /**
     * Hands header building to the window; returns null if either the context or the window is
     * missing, and the caller then skips the header.
     */
    protected View createTopView() {
        Context context = getContext();
        if (null != context && null != mWindow) {
            return mWindow.createTaskInfoView(context, mTask);
        }
        return null;
    }

    protected View createDividerView() {
        Context context = getContext();
        if (null == context) {
            return null;
        }
        // Height is 1 raw pixel, not 1 dip, so the line stays one pixel thick on every screen
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        View divider = new View(context);
        divider.setLayoutParams(lp);
        SkinManager.getInstance(context).loadBackground(divider, 4194474);
        return divider;
    }

    protected View createScrollView() {
        Context context = getContext();
        if (null == context) {
            return null;
        }
        LinearLayout.LayoutParams lp;
        FrameLayout.LayoutParams fp;

        // Zero height with weight 1 gives the scroll area whatever height is left in the 275 dip
        // column after the header and divider.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(lp);

        fp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setLayoutParams(fp);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        // The list is filled before the container goes into the scroll view; mContentLayout must
        // already be set here or refreshTaskList returns early.
        refreshTaskList();
        scrollView.addView(mContentLayout);
        return scrollView;
    }

    /**
     * Public so the list can be rebuilt after the task's details change; it returns without effect
     * when there is no context or createScrollView has not run yet.
     */
    public void refreshTaskList() {
        Context context = getContext();
        if (null == context || null == mContentLayout) {
            return;
        }
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        mContentLayout.removeAllViews();
        View titleView = createTitleView();
        if (null != titleView) {
            mContentLayout.addView(titleView);
        }
        if (null != mTask && null != mTask.details) {
            int count = mTask.details.size();
            String str = null;
            View content = null;
            for (int index = 0; index < count; index++) {
                // Entries are cast to String, so a detail list holding any other type would throw
                // here.
                str = (String) mTask.details.get(index);
                // The last flag leaves out the connector under the final step; with 3 details,
                // only rows 0 and 1 get one.
                content = createTaskRow(index, str, (index == count - 1));
                if (null != content) {
                    mContentLayout.addView(content);
                }
            }
        }
    }

    protected View createTitleView() {
        Context context = getContext();
        if (null == context) {
            return null;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dip2px(context, 21);
        lp.topMargin = DisplayUtil.dip2px(context, 15);
        lp.bottomMargin = DisplayUtil.dip2px(context, 15);
        TextView title = new TextView(context);
        title.setLayoutParams(lp);
        title.setText("任务详情说明");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 18));
        title.setTextColor(0xff333333);
        return title;
    }

    /**
     * Returns null without a context; otherwise one step row whose three children find each other
     * through the ids set below.
     */
    protected View createTaskRow(int index, String itemStr, boolean isLast) {
        Context context = getContext();
        if (null == context) {
            return null;
        }

        // each row uses three consecutive view ids
        final int diff = 3;
        // Ids start at 1 so none is zero, and rows don't share ids: index 0 gives 1, 2, 3 and
        // index 2 gives 7, 8, 9.
        final int numberId = 0 + index * diff + 1;
        final int infoId = numberId + 1;
        final int dottedId = numberId + 2;

        LinearLayout.LayoutParams llp = null;
        RelativeLayout.LayoutParams rlp = null;

        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = DisplayUtil.dip2px(context, 21);
        llp.rightMargin = DisplayUtil.dip2px(context, 18);
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(llp);

        rlp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
        TextView number = new TextView(context);
        number.setLayoutParams(rlp);
        // The badge shows index plus one, so the first step reads 1.
        number.setText((1 + index) + "");
        number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12));
        number.setTextColor(Color.WHITE);
        number.setGravity(Gravity.CENTER);
        SkinManager.getInstance(context).loadBackground(number, 4194482);
        number.setId(numberId);
        mainLayout.addView(number);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.leftMargin = DisplayUtil.dip2px(context, 6);
        rlp.addRule(RelativeLayout.RIGHT_OF, numberId);
        TextView info = new TextView(context);
        info.setLayoutParams(rlp);
        // The 25 dip bottom padding spaces the rows apart and gives the connector room to run down
        // past the text.
        info.setPadding(0, 0, 0, DisplayUtil.dip2px(context, 25));
        info.setText(itemStr);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
        info.setTextColor(0xff666666);
        info.setId(infoId);
        info.setIncludeFontPadding(false);
        mainLayout.addView(info);

        if (!isLast) {
            // The connector starts under the badge and stretches to the bottom of the text through
            // ALIGN_BOTTOM, with FIT_XY scaling the image to that height; the 9 dip margin is half
            // the 18 dip badge width.
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rlp.leftMargin = DisplayUtil.dip2px(context, 9);
            rlp.addRule(RelativeLayout.BELOW, numberId);
            rlp.addRule(RelativeLayout.ALIGN_BOTTOM, infoId);
            ImageView dotted = new ImageView(context);
            dotted.setLayoutParams(rlp);
            SkinManager.getInstance(context).loadImage(dotted, 4194483);
            dotted.setScaleType(ImageView.ScaleType.FIT_XY);
            dotted.setId(dottedId);
            mainLayout.addView(dotted);
        }

        return mainLayout;
    }

}
