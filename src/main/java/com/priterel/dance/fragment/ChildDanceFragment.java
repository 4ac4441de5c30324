/*
 * Shows one page inside IndexActivity: a page layout built into a focus container with a
 * background image view, followed by a video strip at the bottom. Page JSON is cached per page id
 * in the host activity, so a recreated fragment builds from the cache instead of requesting the
 * page again. Either path leads to initPageData, which starts the video request; its callback
 * shows or hides the bottom strip. When the view is destroyed, images held by focusable tiles are
 * released.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.callback.JsonCallback;
import core.app.manager.FocusManager;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONObject;

public class ChildDanceFragment extends Fragment implements DanceFragment {
    private RelativeLayout bottomLayout;
    /**
     * Set as soon as the video response arrives, whatever its error code.
     */
    private boolean dataLoaded;
    private RelativeLayout focusLayout;
    private FocusManager focusManager;
    private IndexActivity indexActivity = null;
    private PageLoader layoutViewUtil = null;
    private int pageId;
    private ImageView backgroundImageView;
    /**
     * Handles the network page response. On errorCode "0" it starts the video request and stores
     * the JSON in the activity cache; an existing entry for the same page id is left in place, so
     * the first stored response wins. Other codes do nothing, and no video request is made.
     */
    JsonCallback pageDataCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject json) {
            try {
                if (json.optString("errorCode").equalsIgnoreCase("0")) {
                    ChildDanceFragment.this.initPageData(json);
                    if (!ChildDanceFragment.this.indexActivity.pageJsonMap.containsKey(ChildDanceFragment.this.pageId)) {
                        ChildDanceFragment.this.indexActivity.pageJsonMap.put(ChildDanceFragment.this.pageId, json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    JsonCallback videoCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject json) {
            try {
                ChildDanceFragment.this.dataLoaded = true;
                if (json.optString("errorCode").equalsIgnoreCase("0")) {
                    // An empty uiData array hides the bottom strip instead of leaving an empty
                    // area; a missing array throws, and the visibility is left as it was.
                    if (UiDataParser.parse(json.getJSONArray("uiData")).size() == 0) {
                        ChildDanceFragment.this.bottomLayout.setVisibility(View.GONE);
                    } else {
                        ChildDanceFragment.this.bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initPageData(JSONObject json) {
        try {
            // The PageBean is not kept. If pageData is missing, getJSONObject throws, the
            // exception is caught, and no video request is made.
            new PageBean(json.getJSONObject("pageData"));
            loadVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVideo() {
        Logger.info(ChildDanceFragment.class.getName(), "请求視頻數據,pageId=" + this.pageId);
        Bundle bundle = new Bundle();
        bundle.putString("pageId", Integer.toString(this.pageId));
        this.layoutViewUtil.requestVideoLayout(this.indexActivity, this.bottomLayout, this.focusManager, bundle, this.videoCallback);
    }

    /**
     * Releases only views that currently show a non-recycled bitmap, by clearing the Glide request
     * bound to the view; other drawables and null views are skipped.
     */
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
            Logger.error(ChildDanceFragment.class.getName(), "recoverImage()异常" + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_common, viewGroup, false);
        this.layoutViewUtil = new PageLoader();
        this.focusLayout = (RelativeLayout) inflate.findViewById(R.id.outerWorldContainer);
        this.bottomLayout = (RelativeLayout) inflate.findViewById(R.id.bottom_layout);
        this.backgroundImageView = (ImageView) inflate.findViewById(R.id.blurRoot);
        Bundle arguments = getArguments();
        // The pageId argument is a decimal string; a missing or non-numeric value makes parseInt
        // throw, and view creation fails.
        this.pageId = Integer.parseInt(arguments.getString("pageId"));
        Logger.info(ChildDanceFragment.class.getName(), "进入了ChildDanceFragment,pageId=" + this.pageId);
        // The host must be IndexActivity, since its focus helper and page cache are used directly.
        this.indexActivity = (IndexActivity) getActivity();
        this.focusManager = this.indexActivity.focusHelper;
        // Cached path: the layout, including the background view, is built synchronously from the
        // stored JSON, and the video request follows at once.
        if (this.indexActivity.pageJsonMap.containsKey(this.pageId)) {
            JSONObject json = this.indexActivity.pageJsonMap.get(this.pageId);
            this.layoutViewUtil.buildPageLayout(this.indexActivity, this.focusLayout, this.backgroundImageView, this.focusManager, json);
            initPageData(json);
            Logger.info(ChildDanceFragment.class.getName(), "json加载page数据成功  缓存");
        } else {
            Logger.info(ChildDanceFragment.class.getName(), "json加载page数据成功 请求网络");
            // Network path: the loader builds the layout, and pageDataCallback receives the
            // response.
            this.layoutViewUtil.loadPage(this.indexActivity, this.focusLayout, this.focusManager, arguments, this.backgroundImageView, this.pageDataCallback);
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Logger.info(getClass().getName(), "进入:onDestroyView()");
            // Only direct children of the focus container are checked; tiles nested deeper keep
            // their images.
            for (int i = 0; i < this.focusLayout.getChildCount(); i++) {
                View childAt = this.focusLayout.getChildAt(i);
                if (childAt instanceof FocusImageViewLayout) {
                    Logger.info(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) childAt).getContentImageView());
                    recoverImage(((FocusImageViewLayout) childAt).getFocusImageView());
                }
            }
            System.gc();
        } catch (Exception e) {
            Logger.error(ChildDanceFragment.class.getName(), "onDestroyView()异常" + e.getMessage());
        }
    }
}
