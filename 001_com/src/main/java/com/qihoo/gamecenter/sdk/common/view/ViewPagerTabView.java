/*
 * Builds a vertical widget from a tab strip, an orange indicator bar under it, and a ViewPager
 * whose pages come from the same list of TabItem pairs. Callers add all tabs with addTab and set
 * the heights first, then call build once. build reads the list to lay out the strip and
 * indicator, and only then attaches the adapter and the page listener. Swiping moves the indicator
 * by the scroll offset and tells the TabListener about the old and new tab, while tapping a header
 * or calling selectTab moves the pager. selectedIndex is shared by the page listener and selectTab
 * to know which tab to report as unselected.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTabView extends LinearLayout
{
    private ViewPager pager;
    private List<TabItem> tabs = new ArrayList<ViewPagerTabView.TabItem>();
    private int tabWidth = 0;
    private TabListener callback;
    private int selectedIndex = 0;
    private int tabHeight = 0;
    private int separatorHeight = 0;
    /**
     * Serves each tab's own pageView as the page object, so the pager shows the views added with
     * addTab in list order.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public int getCount() {
            return tabs.size();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).pageView);
        }
        
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return "title" + position;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("ViewPagerTabView", "instantiateItem position = " + position);
            // Removing the view before adding it keeps it from being added to the container twice.
            // Any failure is logged and the view is still returned as the page key.
            View view = tabs.get(position).pageView;
            try {
                container.removeView(view);
                container.addView(view);
            }
            catch (Exception e) {
                CommonLogger.error("ViewPagerTabView", "", e);
            }
            return view;
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d("ViewPagerTabView", "onPageSelected : " + position);
            if (callback != null) {
                // Reports the previously selected tab first and then the new one, and only
                // afterwards records the new position.
                callback.onTabUnselected(selectedIndex, tabs.get(selectedIndex));
                callback.onTabSelected(position, tabs.get(position));
            }
            selectedIndex = position;
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // The indicator follows the scroll: with tabWidth 360, position 1 and offset 0.5,
            // leftMargin becomes 360 + 180 = 540, halfway between the second and third tabs.
            int x = (int)(position * tabWidth + tabWidth * positionOffset);
            LayoutParams layoutParams = (LayoutParams)indicator
                    .getLayoutParams();
            layoutParams.leftMargin = x;
            indicator.setLayoutParams(layoutParams);
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    private View indicator;
    
    public ViewPagerTabView(Context context, int id, TabListener listener) {
        super(context);
        if (id > 0) {
            setId(id);
        }
        setOrientation(VERTICAL);
        callback = listener;
    }
    
    public void setCallback(
    		TabListener callback) {
    	this.callback = callback;
    }
    
    public void addTab(TabItem tab) {
        if (tab == null || !tab.isValid()) {
            return;
        }
        tabs.add(tab);
        // The index is captured when the tab is added, so clicking that header jumps the pager to
        // its page; pager is only assigned in build.
        final int index = tabs.size() - 1;
        tab.tabView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(index);
            }
        });
    }
    
    /**
     * Must run once, after all tabs are added and the heights are set, because the layout depends
     * on the tab count; with no tabs the width division throws.
     */
    public void build() {
        initLayout();
        bindPager();
    }
    
    public void setTabHeight(int height) {
        tabHeight = height;
    }
    
    public void setSeperatorHeight(int height) {
        this.separatorHeight = height;
    }
    
    /**
     * Moves the pager, notifies the listener, and places the indicator directly at the tab's left
     * edge; for example, tab 2 with tabWidth 360 gives leftMargin 720.
     */
    public void selectTab(int selectedIndex) {
        pager.setCurrentItem(selectedIndex);
        if (callback != null) {
        	if (this.selectedIndex >= 0) {
        		callback.onTabUnselected(this.selectedIndex, tabs.get(this.selectedIndex));
        	}
            callback.onTabSelected(selectedIndex, tabs.get(selectedIndex));
        }
        this.selectedIndex = selectedIndex;
        int x = tabWidth * selectedIndex;
        LayoutParams layoutParams = (LayoutParams)indicator.getLayoutParams();
        layoutParams.leftMargin = x;
        indicator.setLayoutParams(layoutParams);
    }
    
    public TabItem getTab(int index) {
        return tabs.get(index);
    }

    public TabItem getTabItem(int index) {
        return getTab(index);
    }
    
    private void initLayout() {
        setBackgroundColor(Color.WHITE);
        // tabs
        addView(createTabStrip(getContext()));
        // indicator
        addView(createIndicatorLayout(getContext()));
        // pager
        addView(createPager(getContext()));
    }
    
    /**
     * Full width with an equal weight of 1 makes the headers share the strip width equally.
     */
    private LayoutParams createTabParams(Context context) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.weight = 1;
        return layoutParams;
    }
    
    private View createSeparator(Context context) {
        View view = new View(context);
        view.setBackgroundColor(0xffdddddd);
        LayoutParams layoutParams = new LayoutParams(2,
                LayoutParams.FILL_PARENT);
        // A zero or negative height falls back to 10dp margins above and below the 2px line, which
        // shrinks the line inside the strip height.
        if (separatorHeight <= 0) {
            separatorHeight = DisplayUtil.dipToPx(context, 10);
        }
        layoutParams.topMargin = layoutParams.bottomMargin = separatorHeight;
        view.setLayoutParams(layoutParams);
        return view;
    }
    
    private View createTabStrip(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // Without an earlier setTabHeight, the strip is 36dp tall.
        if (tabHeight <= 0) {
            tabHeight = DisplayUtil.dipToPx(context, 36);
        }
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                tabHeight));
        
        for (TabItem tab : tabs) {
            // Adds a separator only between headers, never before the first one.
            if (layout.getChildCount() > 0) {
                View separator = createSeparator(context);
                if (separator != null) {
                    layout.addView(separator);
                }
            }
            layout.addView(tab.tabView, createTabParams(context));
        }
        return layout;
    }
    
    private View createIndicatorLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        indicator = new View(context);
        // A first guess from the screen width; for example, 1080px over 3 tabs gives 360px per
        // tab.
        tabWidth = context.getResources().getDisplayMetrics().widthPixels
                / tabs.size();
        indicator.setLayoutParams(new LayoutParams(tabWidth, DisplayUtil.dipToPx(
                context, 3)));
        indicator.setBackgroundColor(0xffFB6A00);
        layout.addView(indicator);
        
        View border = new View(context);
        border.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPx(context, 1)));
        border.setBackgroundColor(0xffFB6A00);
        layout.addView(border);
        
        // After layout, the width is recomputed from this view's own width, so the indicator
        // matches the tabs even when the view is narrower than the screen.
        post(new Runnable() {
            
            @Override
            public void run() {
                tabWidth = getWidth() / tabs.size();
                LayoutParams layoutParams = (LayoutParams)indicator
                        .getLayoutParams();
                layoutParams.width = tabWidth;
                indicator.setLayoutParams(layoutParams);
            }
        });
        return layout;
    }
    
    private View createPager(Context context) {
        pager = new ViewPager(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        pager.setLayoutParams(params);
        return pager;
    }
    
    private void bindPager() {
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
    }
    
    public interface TabListener {
        
        void onTabSelected(int index, TabItem tab);
        
        void onTabUnselected(int index, TabItem tab);
        
    }
    
    public static class TabItem {
        
        public TabItem(View tabView, View pageView) {
            this.tabView = tabView;
            this.pageView = pageView;
        }
        
        public View tabView;
        
        public View pageView;
        
        /**
         * addTab drops any item where either view is null.
         */
        public boolean isValid() {
            return tabView != null && pageView != null;
        }
        
    }
}
