/*
 * Drives D-pad focus and a shared highlight frame for registered views. Views passed to addView
 * get this class as their key listener, so arrow presses reach moveFocus, which asks FocusFinder
 * for the nearest view in that direction. The window-wide focus listener then zooms the old view
 * back to scale 1, zooms the new one to the configured scale, swaps the text colours and moves the
 * frame over the new view. Scale and duration are read from AppContext's config on each call.
 */
package core.app.manager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.priterel.dance.model.ConfigBean;

import java.util.ArrayList;

import app.basis.util.Logger;
import core.app.bean.UiItem;

/**
 * 页面焦点管理：方向键把焦点移到该方向最近的控件，焦点框(focusView)显示在获得焦点的控件上，
 * 获得焦点的控件按配置放大
 */
public class FocusManager implements View.OnKeyListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    private static final String TAG = FocusManager.class.getName();

    private Activity activity;
    private View focusView;
    /**
     * Views registered through addView. Focus moving to any other view hides the frame and leaves
     * that view's scale and colour alone.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * A colour resource id. 0, the default, means a view that loses focus keeps its text colour.
     */
    private int unfocusedColor;

    public FocusManager(Activity activity, View focusView) {
        this.activity = activity;
        this.focusView = focusView;
        if (focusView != null) {
            focusView.setVisibility(View.INVISIBLE);
        }
        // Listening on the decor view's tree reports every focus change in this activity window,
        // not only those that moveFocus starts.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /**
     * 设置焦点框图片
     */
    public void setFocusDrawable(int resId) {
        if (focusView != null) {
            focusView.setBackgroundResource(resId);
        }
    }

    /**
     * 文字控件失去焦点时的颜色(获得焦点时的颜色见 AppContext.setSelectColor)
     */
    public void setUnfocusedColor(int colorRes) {
        this.unfocusedColor = colorRes;
    }

    /**
     * 登记页面上可获得焦点的控件(PageLoader创建的控件)
     */
    public void addView(View view) {
        view.setFocusable(true);
        view.setOnKeyListener(this);
        // A view added twice is registered once, though its focusable flag and listener are set
        // again.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * 把焦点框移到控件上
     */
    public void setFocusView(final View view) {
        if (focusView == null || view == null) {
            return;
        }
        // A 0x0 view has not been laid out yet. One retry is posted to the view's queue, and it is
        // dropped if the view is still 0x0 by then.
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getWidth() > 0 || view.getHeight() > 0) {
                        setFocusView(view);
                    }
                }
            });
            return;
        }
        // The frame matches the zoomed size: a 200x100 view at scale 1.1 gives a 220x110 frame.
        float scale = zoomScale();
        int width = Math.round(view.getWidth() * scale);
        int height = Math.round(view.getHeight() * scale);
        int[] target = new int[2];
        int[] parent = new int[2];
        view.getLocationInWindow(target);
        ((View) focusView.getParent()).getLocationInWindow(parent);
        ViewGroup.LayoutParams params = focusView.getLayoutParams();
        params.width = width;
        params.height = height;
        focusView.setLayoutParams(params);
        // Shifting by half the growth centres the frame. In the 200x100 example it moves 10 px
        // left and 5 px up, matching a zoom around the view's default centre pivot.
        focusView.setX(target[0] - parent[0] - (width - view.getWidth()) / 2);
        focusView.setY(target[1] - parent[1] - (height - view.getHeight()) / 2);
        focusView.setVisibility(View.VISIBLE);
        // Raises the frame above its siblings so that the highlighted view does not cover it.
        focusView.bringToFront();
    }

    /**
     * 按方向(View.FOCUS_LEFT/RIGHT/UP/DOWN)把焦点移到最近的控件，控件设置了nextFocusXXId时按它移动
     */
    public boolean moveFocus(View from, int direction) {
        // The search covers the whole activity window, not only the registered views.
        View next = FocusFinder.getInstance().findNextFocus(
                (ViewGroup) activity.getWindow().getDecorView(), from, direction);
        // Returning false when no other view is found lets the key fall through to the default
        // handling.
        if (next != null && next != from) {
            return next.requestFocus(direction);
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events return false, so each press moves focus on its down event alone.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return moveFocus(v, View.FOCUS_LEFT);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveFocus(v, View.FOCUS_RIGHT);
            case KeyEvent.KEYCODE_DPAD_UP:
                return moveFocus(v, View.FOCUS_UP);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveFocus(v, View.FOCUS_DOWN);
            default:
                return false;
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        try {
            if (oldFocus != null && views.contains(oldFocus)) {
                zoom(oldFocus, false);
                setTextColor(oldFocus, unfocusedColor);
            }
            // New focus outside the registered views hides the frame instead of moving it.
            if (newFocus != null && views.contains(newFocus)) {
                zoom(newFocus, true);
                setTextColor(newFocus, AppContext.getInstance().getSelectColor());
                setFocusView(newFocus);
            } else if (focusView != null) {
                focusView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so it does not escape the framework's focus
            // callback.
            Logger.error(TAG, "onGlobalFocusChanged()异常:" + e.getMessage());
        }
    }

    private float zoomScale() {
        ConfigBean config = AppContext.getInstance().getConfig();
        // Without a config the scale is 1, so views do not grow and the frame matches their size.
        return config == null ? 1f : config.getZoomScale();
    }

    private void zoom(View view, boolean focused) {
        ConfigBean config = AppContext.getInstance().getConfig();
        float scale = focused ? zoomScale() : 1f;
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale),
                ObjectAnimator.ofFloat(view, "scaleY", scale));
        // Without a config the duration is 0, so the scale changes at once.
        animator.setDuration(config == null ? 0 : config.getZoomDuration());
        // The animator is stored on the tagged UiItem so that other code can stop it through
        // ItemAnimator.
        Object tag = view.getTag(AppContext.getInstance().tagKey);
        if (tag instanceof UiItem) {
            if (focused) {
                ((UiItem) tag).setFocusAnimator(new UiItem.ItemAnimator(animator));
            } else {
                ((UiItem) tag).setBlurAnimator(new UiItem.ItemAnimator(animator));
            }
        }
        animator.start();
    }

    private void setTextColor(View view, int colorRes) {
        // A colour of 0, or a view that is not a TextView, leaves the colour untouched.
        if (colorRes != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(view.getResources().getColor(colorRes));
        }
    }
}
