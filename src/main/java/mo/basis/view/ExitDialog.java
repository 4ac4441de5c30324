/*
 * Stacks a stretched background image, a content layout and a focus frame in one full-screen
 * layout. PageLoader then fills the content and background, and its reply sets focus on the page's
 * default control. The frame follows focus through a listener on the dialog's own view tree.
 * dispatchKeyEvent hands each key to the callback first and falls back to Dialog's normal
 * dispatch.
 */
package mo.basis.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priterel.dance.tv.BaseActivity;

import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import core.app.bean.PageBean;
import core.app.bean.UiItem;
import core.app.callback.JsonCallback;
import core.app.callback.KeyCallback;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;

import org.json.JSONObject;

/**
 * 全屏对话框，内容是页面 dialogPageId 的布局(PageLoader 加载)。
 * 按键先交给 KeyCallback，未处理的确认键执行焦点控件的动作并关闭对话框。
 */
public class ExitDialog extends Dialog {
    private Activity activity;
    private KeyCallback callback;
    private RelativeLayout contentLayout;

    public ExitDialog(Activity activity, int dialogPageId, int focusDrawable, boolean cancelable, KeyCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.callback = callback;
        setCancelable(cancelable);

        RelativeLayout rootLayout = new RelativeLayout(activity);
        ImageView background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first, so it is drawn behind the content. PageLoader receives it to show the
        // page's background.
        rootLayout.addView(background, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new RelativeLayout(activity);
        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View focusView = new View(activity);
        // Starts at 0x0. FocusManager sizes it and places it on the focused control.
        rootLayout.addView(focusView, new RelativeLayout.LayoutParams(0, 0));
        setContentView(rootLayout);

        // 焦点框随对话框内的焦点移动
        final FocusManager focusManager = new FocusManager(activity, focusView);
        focusManager.setFocusDrawable(focusDrawable);
        rootLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                focusManager.setFocusView(newFocus);
            }
        });

        Bundle params = new Bundle();
        // The page id is passed as a string in the Bundle.
        params.putString("pageId", Integer.toString(dialogPageId));
        new PageLoader().loadPage(activity, contentLayout, null, params, background, new JsonCallback() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    PageBean page = new PageBean(response.getJSONObject("pageData"));
                    View defaultView = contentLayout.findViewById(page.getDefaultFocusId());
                    // When no view carries the default id, nothing is focused here.
                    if (defaultView != null) {
                        defaultView.requestFocus();
                    }
                } catch (Exception e) {
                    // A response without pageData is logged, and the dialog stays open without a
                    // default focus.
                    Logger.error(ExitDialog.class.getName(), "对话框页面加载异常:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focusView = getCurrentFocus();
        // The callback sees both the down and up events of every key, before any default handling.
        if (callback != null && callback.onKey(this, event, focusView)) {
            return true;
        }
        // Only the release of centre or enter triggers the action, and only when the focused view
        // carries a UiItem tag. The press itself goes on to default handling.
        if (event.getAction() == KeyEvent.ACTION_UP
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && focusView != null && focusView.getTag(AppContext.getInstance().tagKey) instanceof UiItem) {
            // The dialog is closed before the action runs.
            dismiss();
            UiItem item = (UiItem) focusView.getTag(AppContext.getInstance().tagKey);
            if (activity instanceof BaseActivity) {// 页面的动作，含订购(params action=order)
                ((BaseActivity) activity).BaseDoAction(activity, item);
            } else {
                // Outside a BaseActivity the item goes straight to ActionDispatcher, with null for
                // the two remaining arguments.
                ActionDispatcher.dispatch(activity, item, null, null);
            }
            return true;
        }
        // All other keys, arrows included, take Dialog's normal route to the focused view.
        return super.dispatchKeyEvent(event);
    }
}
