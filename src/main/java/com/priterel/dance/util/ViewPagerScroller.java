/*
 * Makes ViewPager page changes take a fixed time. attach swaps this Scroller into the pager's
 * private mScroller field by reflection. Both startScroll overloads then use scrollDuration, 1500
 * ms unless set.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

import app.basis.util.Logger;

/**
 * 固定时长的 ViewPager 滚动器，用于控制页面切换的速度
 */
public class ViewPagerScroller extends Scroller {
    private int scrollDuration = 1500;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is dropped, so swipes and programmatic page changes both run for
        // scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * 替换 ViewPager 内部的滚动器
     */
    public void attach(ViewPager viewPager) {
        // If the field cannot be found or set, the error is logged and the pager keeps its own
        // scroller.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            Logger.error(ViewPagerScroller.class.getName(), "attach()异常:" + e.getMessage());
        }
    }
}
