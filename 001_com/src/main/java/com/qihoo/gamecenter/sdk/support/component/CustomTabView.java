/*
 * Builds a tab control: a 40dp row of equal-width text tabs above a content area that fills the
 * rest. setTabs creates one TextView per TabEntry and selects the default tab. A click or a
 * selectTab call swaps the chosen entry's page view into the content area, recolors both tabs, and
 * calls onDeselected on the old page and onSelected on the new one. The context must be an
 * Activity, since the constructor casts it.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;

/**
 * Tab控件封装类
 *
 */
public class CustomTabView extends LinearLayout {

    private Activity activity;

    private LinearLayout tabContainer;
    private FrameLayout contentContainer;

    private TextView[] tabViews;
    private TabEntry[] tabs;
    private SkinManager styleHelper;

    private int selectedIndex;

    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the tab's position, set in setTabs.
            int index = (Integer) v.getTag();
            selectTab(index, false);
        }

    };

    public CustomTabView(Context context) {
        super(context);
        this.activity = (Activity) context;
        styleHelper = SkinManager.getInstance(activity);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        tabContainer = new LinearLayout(activity);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 40)));

        contentContainer = new FrameLayout(activity);
        // A height of 0 with weight 1 gives the content all the height left under the tab row.
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Null or empty arrays are ignored. The array itself is copied, but the entries are shared
     * with the caller, and an out-of-range default falls back to 0.
     */
    public void setTabs(TabEntry[] tabs, int defTabIndex) {
        if (null == tabs || tabs.length <= 0) return;

        int length = tabs.length;
        this.tabs = new TabEntry[length];
        this.tabViews = new TextView[length];
        System.arraycopy(tabs, 0, this.tabs, 0, length);

        if (defTabIndex < 0 || defTabIndex >= length) defTabIndex = 0;

        // Every tab gets the same weight, so the row is split evenly; all tabs share this one
        // params object.
        LayoutParams tabParams = new LayoutParams(0, -1, 1.0f / length);
        tabParams.gravity = Gravity.CENTER_VERTICAL;

        int index = 0;
        for (TabEntry entry : this.tabs) {
            TextView tv = new TextView(activity);
            tv.setText(entry.title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#979797"));
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14.7f));
            tv.setTag(index);
            tv.setOnClickListener(tabClickListener);

            // colors[0] and colors[1] are used again in selectTab as the unselected and selected
            // backgrounds, so each entry needs at least two colors.
            styleHelper.setStateBackground(
                    tv,
                    entry.colors[0],
                    entry.colors[1],
                    0);

            tabContainer.addView(tv, tabParams);
            this.tabViews[index] = tv;
            index++;
        }

        selectTab(defTabIndex, true);
    }

    /**
     * Valid only after setTabs, since tabs is null before.
     */
    public TabEntry getCurrentTab() {
        return tabs[selectedIndex];
    }

    /**
     * Returns early when the tab is already current, unless forced. index must lie within the tabs
     * array. The forced call from setTabs runs while selectedIndex is still 0, so tab 0 is reset
     * and gets onDeselected before the chosen tab gets onSelected, even when tab 0 is the chosen
     * tab.
     */
    public void selectTab(int index, boolean forceRefresh) {
        if (selectedIndex == index && !forceRefresh) return;

        DisplayUtil.hideSoftInput(activity);
        contentContainer.removeAllViews();

        tabViews[selectedIndex].setTextColor(Color.parseColor("#979797"));
        tabViews[index].setTextColor(Color.parseColor("#FF8A00"));
        styleHelper.loadBackground(tabViews[selectedIndex], tabs[selectedIndex].colors[0]);
        styleHelper.loadBackground(tabViews[index], tabs[index].colors[1]);

        contentContainer.addView(tabs[index].page.getView(), new FrameLayout.LayoutParams(-1, -1));

        tabs[selectedIndex].page.onDeselected();
        tabs[index].page.onSelected();
        selectedIndex = index;
    }

    /**
     * A non-static inner class, so entries must be created through an existing CustomTabView
     * instance.
     */
    public class TabEntry {
        public int[] colors;

        public TabPage page;

        public String title;
    }
}
