/*
 * Finds the view of the UiItem named "coach" and pops it in with a half-second scale-from-zero
 * animation. initCoachView must run first; otherwise showCoachView does nothing.
 */
package com.priterel.dance.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import core.app.bean.UiItem;

import java.util.List;

/**
 * 页面上的教练(点赞)控件：页面显示时以缩放动画弹出
 */
public class CoachViewUtil {
    private View coachView;

    /**
     * 在页面控件中找到名为 coach 的控件
     *
     * @return 页面是否有该控件
     */
    public boolean initCoachView(View root, List<UiItem> items) {
        // Reset so that a page without a coach item does not keep the previous page's view.
        coachView = null;
        // The loop does not stop at a match, so with duplicates the last one wins; an id not found
        // under root also leaves the view null.
        for (UiItem item : items) {
            if ("coach".equalsIgnoreCase(item.getName())) {
                coachView = root.findViewById(item.getViewId());
            }
        }
        return coachView != null;
    }

    public void showCoachView() {
        if (coachView == null) {
            return;
        }
        // Scales both axes from 0 to 1 around the view's centre (pivot 0.5, 0.5 relative to
        // itself).
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        coachView.setVisibility(View.VISIBLE);
        coachView.startAnimation(animation);
    }
}
