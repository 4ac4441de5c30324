/*
 * Plays a short shake on a view and keeps two public static flags, each true while a shake in its
 * direction runs.
 */
package com.priterel.dance.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 焦点到边时抖动控件，抖动中标志为 true
 */
public class AnimationHelper {
    public static boolean horizontalShaking = false;
    public static boolean verticalShaking = false;

    public static void shakeHorizontally(View view) {
        if (view == null) {
            // 页面关闭时以 null 调用：抖动不会再结束，清除标志
            horizontalShaking = false;
            return;
        }
        horizontalShaking = true;
        // 10 px offset on the x axis; with CycleInterpolator(2) the view swings out and back twice
        // over 300 ms and ends at rest.
        shake(view, new TranslateAnimation(0, 10, 0, 0));
    }

    public static void shakeVertically(View view) {
        if (view == null) {
            // A null view clears only its own flag, while the end of any animation clears both.
            verticalShaking = false;
            return;
        }
        verticalShaking = true;
        shake(view, new TranslateAnimation(0, 0, 0, 10));
    }

    private static void shake(View view, Animation animation) {
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Either shake ending resets both flags, even if a shake in the other direction is
                // still running.
                horizontalShaking = false;
                verticalShaking = false;
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }
}
