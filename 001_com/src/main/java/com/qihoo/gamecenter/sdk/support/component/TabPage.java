package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

/**
 * 一个Tab页面，由CustomTabView切换显示
 *
 * <p>CustomTabView adds getView() to its content area and calls onDeselected() on the old page and
 * onSelected() on the new one. The host calls onPause() and onResume() when another view covers
 * the tabs and when it goes away again. Pages override only the hooks they need.</p>
 */
public interface TabPage {

    /**
     * @return the view shown in the tab content area
     */
    View getView();

    /**
     * The page became the current tab.
     */
    default void onSelected() {
    }

    /**
     * Another tab replaced this page.
     */
    default void onDeselected() {
    }

    /**
     * The current page is covered by another view.
     */
    default void onPause() {
    }

    /**
     * The current page is shown again after onPause().
     */
    default void onResume() {
    }
}
