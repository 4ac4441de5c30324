/*
 * Optional hooks for a home-menu page. Every method has a default (null, false or no action), so a
 * page overrides only the ones it needs.
 */
package com.priterel.dance.base;

import android.view.KeyEvent;
import android.view.View;

import core.app.bean.PageBean;

/**
 * 首页菜单对应的页面(Fragment)，IndexActivityFragment 通过反射调用 dispatchKeyEvent / onPageSelected
 */
public interface DanceFragment {

    default View getCommander() {
        return null;
    }

    default PageBean getPagebean() {
        return null;
    }

    default void onPageSelected() {
    }

    /**
     * Returning false reports that the page did not consume the key.
     */
    default boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
