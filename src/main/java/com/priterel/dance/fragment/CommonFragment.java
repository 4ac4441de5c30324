/*
 * Drives a page inside IndexActivity with two stacked areas: a content layout filled from page
 * data and a video layout filled from a second request. onCreateView starts the page request;
 * layoutCallback keeps the PageBean and starts the video request; videoLayoutCallback fills the
 * video area and marks the fragment ready. Until then, dispatchKeyEvent swallows every key except
 * Back. After that, it uses the focused view's UiItem tag to pick which area goes in front and to
 * run the item's action on Center or Enter. onPageSelected restores focus, and onDestroyView
 * releases tile images.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;

import com.priterel.dance.model.ConfigBean;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.callback.JsonCallback;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONObject;

public class CommonFragment extends Fragment implements DanceFragment {
    /**
     * Action value that marks an item as belonging to the content area; dispatchKeyEvent compares
     * it case-insensitively.
     */
    public static final String ACTION = "href";
    private ConfigBean configBean;
    private RelativeLayout contentLayout;
    private ArrayList<Map<String, Object>> focusImageList;
    private FocusManager focusManager;
    private IndexActivity indexActivity = null;
    /**
     * Becomes true once the video response arrives, even when its error code is not "0"; before
     * that, keys other than Back are consumed and ignored.
     */
    private boolean isReady = false;
    private PageLoader layoutViewUtil = null;
    /**
     * On errorCode "0" the page bean is stored for onPageSelected and the video request is made.
     * Other codes leave pageBean null, and since no video request follows, the fragment never
     * becomes ready.
     */
    JsonCallback layoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject json) {
            try {
                if (json.optString("errorCode").equalsIgnoreCase("0")) {
                    CommonFragment.this.pageBean = new PageBean(json.getJSONObject("pageData"));
                    CommonFragment.this.loadVideo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private PageBean pageBean = null;
    private int pageId;
    JsonCallback videoLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject json) {
            try {
                CommonFragment.this.isReady = true;
                if (json.optString("errorCode").equalsIgnoreCase("0")) {
                    // Visibility is set before filling, so an empty list hides the area and
                    // fillLayout still receives the empty list.
                    List<UiItem> items = UiDataParser.parse(json.getJSONArray("uiData"));
                    if (items.size() == 0) {
                        CommonFragment.this.videoLayout.setVisibility(View.GONE);
                    } else {
                        CommonFragment.this.videoLayout.setVisibility(View.VISIBLE);
                    }
                    CommonFragment.this.layoutViewUtil.fillLayout(CommonFragment.this.videoLayout, items);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private RelativeLayout videoLayout;

    private void doAction(UiItem uiItem) {
        Logger.info(CommonFragment.class.getName(), "你点击了" + uiItem.getTitle());
        // The host is told it is no longer on the main fragment before the shared action handler
        // runs.
        this.indexActivity.isMainFragment = false;
        this.indexActivity.BaseDoAction(this.indexActivity, uiItem);
    }

    private void loadVideo() {
        Logger.info(CommonFragment.class.getName(), "请求視頻數據,pageId=" + this.pageId);
        Bundle bundle = new Bundle();
        bundle.putString("pageId", Integer.toString(this.pageId));
        this.layoutViewUtil.requestVideoLayout(this.indexActivity, this.videoLayout, this.focusManager, bundle, this.videoLayoutCallback);
    }

    private void recoverImage(ImageView imageView) {
        Bitmap bitmap;
        try {
            Logger.info(getClass().getName(), "进入:recoverImage()");
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if ((drawable instanceof BitmapDrawable) && (bitmap = ((BitmapDrawable) drawable).getBitmap()) != null && !bitmap.isRecycled()) {
                    Glide.clear(imageView);
                }
            }
        } catch (Exception e) {
            Logger.error(CommonFragment.class.getName(), "recoverImage()异常" + e.getMessage());
        }
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Logger.info(CommonFragment.class.getName(), "dispatchKeyEvent()  action=" + keyEvent.getAction() + " ,keyCode=" + keyEvent.getKeyCode());
        // Back is let through so the user can leave while the page is still loading; every other
        // key returns true here and is consumed.
        if (!this.isReady && keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Logger.error(CommonFragment.class.getName(), "页面配置未完成，不接受按键事件");
            return true;
        }
        try {
            // Only key releases are acted on. Presses return false, so the activity's default
            // handling, such as moving focus, still happens.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            View currentFocus = this.indexActivity.getCurrentFocus();
            // A focused view without a UiItem tag is ignored, and the event is still reported as
            // handled.
            if (currentFocus != null && currentFocus.getTag(AppContext.getInstance().tagKey) != null) {
                UiItem uiItem = (UiItem) currentFocus.getTag(AppContext.getInstance().tagKey);
                Logger.info(getClass().getName(), "当前焦点:" + uiItem.getTitle());
                // Example: a focused item with action "HREF" brings the content layout forward,
                // and any other action brings the video layout forward. This runs on every key
                // release, not just on confirm keys.
                if (uiItem.getAction().equalsIgnoreCase(ACTION)) {
                    this.contentLayout.bringToFront();
                } else {
                    this.videoLayout.bringToFront();
                }
                Logger.info(getClass().getName(), "event.getKeyCode()=" + keyEvent.getKeyCode());
                Logger.info(getClass().getName(), " KeyEvent.KEYCODE_DPAD_CENTER=23");
                // Keys other than Center (23) and Enter return false after the layering change;
                // only those two run the item's action.
                if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                }
                doAction(uiItem);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(CommonFragment.class.getName(), e.getMessage());
            return false;
        }
    }

    public View getCommander() {
        return null;
    }

    public PageBean getPagebean() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
        this.layoutViewUtil = new PageLoader();
        this.configBean = AppContext.getInstance().getConfig();
        this.contentLayout = (RelativeLayout) inflate.findViewById(R.id.contentLayout);
        this.videoLayout = (RelativeLayout) inflate.findViewById(R.id.rv_video);
        Bundle arguments = getArguments();
        // The pageId argument is a decimal string; a missing or non-numeric value makes parseInt
        // throw, and view creation fails.
        this.pageId = Integer.parseInt(arguments.getString("pageId"));
        Logger.info(CommonFragment.class.getName(), "进入了fragmentCommon,pageId=" + this.pageId);
        this.indexActivity = (IndexActivity) getActivity();
        this.focusManager = this.indexActivity.focusHelper;
        // Unlike the child page fragment, no background view is passed; the response goes to
        // layoutCallback.
        this.layoutViewUtil.loadPage(this.indexActivity, this.contentLayout, this.focusManager, arguments, null, this.layoutCallback);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Logger.info(getClass().getName(), "进入:onDestroyView()");
            // Only direct children of the content layout are checked for tiles whose images are
            // released.
            for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
                View childAt = this.contentLayout.getChildAt(i);
                if (childAt instanceof FocusImageViewLayout) {
                    Logger.info(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) childAt).getContentImageView());
                    recoverImage(((FocusImageViewLayout) childAt).getFocusImageView());
                }
            }
            System.gc();
        } catch (Exception e) {
            Logger.error(CommonFragment.class.getName(), "onDestroyView()异常" + e.getMessage());
        }
    }

    public void onPageSelected() {
        try {
            View currentFocus = this.indexActivity.getCurrentFocus();
            // With nothing focused, the page's default focus id is looked up in the activity and
            // focused. If pageBean is still null because the page response has not arrived, the
            // call throws and the error is only logged.
            if (currentFocus == null) {
                this.indexActivity.findViewById(this.pageBean.getDefaultFocusId()).requestFocus();
            } else {
                // Otherwise the existing focus is handed to the focus helper, so it tracks the
                // current view.
                this.indexActivity.focusHelper.setFocusView(currentFocus);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(CommonFragment.class.getName(), "onPageSelected:就是这里了commonABC" + e.getMessage());
        }
    }
}
