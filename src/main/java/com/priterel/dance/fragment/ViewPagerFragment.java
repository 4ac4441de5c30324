/*
 * Calls lazyLoad(true) when a ViewPager page becomes visible and lazyLoad(false) when a loaded
 * page is hidden; onViewCreated and setUserVisibleHint share userHintSet and loaded so the first
 * visible page loads once.
 */
package com.priterel.dance.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 配合ViewPager使用，ViewPagerFragment,切换页面时使用
 */

public abstract class ViewPagerFragment extends Fragment {
    /**
     * 是否已调用过 setUserVisibleHint
     */
    public boolean userHintSet;

    /**
     * 是否已执行可见时的加载
     */
    public boolean loaded;

    /**
     * 视图
     */
    public View rootView;

    public final void resetState() {
        this.userHintSet = false;
        this.loaded = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //在页面可见的时候 调用懒加载方法
        if (!userHintSet && getUserVisibleHint()) {
            // Runs only if setUserVisibleHint has not yet handled a hint, which covers a page that
            // is already visible when its view is built.
            lazyLoad(true);
            loaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before rootView is set are not recorded, which leaves the first load
        // to onViewCreated.
        if (rootView == null) {
            //如果没有加载到view,这里不处理
            return;
        }
        //如果调用过了，就会为true
        userHintSet = true;
        if (isVisibleToUser) {
            //设置可见的时候做的操作
            lazyLoad(true);
            loaded = true;
        } else {
            // Hiding a page that never loaded does nothing.
            if (loaded) {
                lazyLoad(false);
                loaded = false;
            }
        }
    }

    /**
     * 懒加载的逻辑
     */
    public void lazyLoad(boolean isFirst) {

    }

}
