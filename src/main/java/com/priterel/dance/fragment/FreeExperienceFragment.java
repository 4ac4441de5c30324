/*
 * Shows a paged video list page whose layout JSON is cached per pageId in IndexActivity's
 * pageJsonMap or loaded from the network. From that layout, initPageData finds the page-number
 * text view and the "order" view, then requests the video page for currentPageIndex. Each video
 * response sets pageTotal, writes "current/total", fills the video area and keeps the parsed
 * VideoItems. Key events are dropped until the first video response unless they are back or
 * escape. Enter flips pages through pageUp and pageDown, which call loadVideo again, or hands the
 * focused item to indexActivity.BaseDoAction. mLastViewId remembers the last list item so that up
 * and right keys can return focus to it.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.util.ItemParser;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONObject;

public class FreeExperienceFragment extends Fragment implements DanceFragment {
    private IndexActivity indexActivity = null;
    private PageLoader layoutViewUtil = null;
    private View mRootView = null;
    private ImageView imageView;
    private RelativeLayout contentLayout;
    private boolean isReady = false;
    private PageBean mPageBean = null;

    /**
     * Taken from indexActivity.focusHelper and passed to every PageLoader call.
     */
    private FocusManager mFocusManager;// 页面焦点辅助类

    private int pageId;
    /**
     * Starts at 1 in onCreateView and is kept within 1..pageTotal by pageUp and pageDown.
     */
    private int currentPageIndex; // 页码
    /**
     * Zero until the first successful video response; while it is zero, both page-flip methods do
     * nothing.
     */
    private int pageTotal = 0; // 总页数

    /**
     * Action values matched case-insensitively against UiItem.getAction().
     */
    public static final String PAGE_UP = "pageup";
    public static final String PAGE_DOWN = "pagedown";

    // 记录翻页前最后焦点view的id
    private int mLastViewId = -1;

    /**
     * Null until a successful video response; on each page load it is replaced by that page's
     * items.
     */
    private ArrayList<VideoItem> mVideoList = null;

    // 本地控件
    private RelativeLayout mVideoLayout; // 视频容器
    private TextView mPageIndexView; // 页码
    private FocusImageViewLayout mOrderView;


    /**
     * 页面配置信息加载完成回调
     */
    JsonCallback layoutCallback = new JsonCallback() {
        // The layout is cached only when it was loaded for page 1, errorCode is "0" and pageId is
        // not already cached.
        @Override
        public void onResult(JSONObject json) {
            initPageData(json);

            if (currentPageIndex == 1 && json.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.pageJsonMap.containsKey(pageId)) {
                indexActivity.pageJsonMap.put(pageId, json);
            }
        }
    };

    /**
     * 视屏流数据加载完成回调
     */
    JsonCallback videoLayoutCallback = new JsonCallback() {
        // Video responses are not cached, so each page flip issues a new request.
        @Override
        public void onResult(JSONObject json) {
            initVideoData(json);
        }
    };

    /**
     * 获取到控件
     */
    private void getViewFromFocusBeans(List<UiItem> list) {
        // For each item, viewType "text" sets mPageIndexView, and if several match, the last one
        // wins. Items of type "order" set mOrderView, and all others are skipped. The lookups use
        // mRootView, so views are found only once the page layout has added views with those ids.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getViewType().equalsIgnoreCase("text")) {
                    mPageIndexView = (TextView) mRootView.findViewById(list.get(i).getViewId());
                } else {
                    if (list.get(i).getType().equalsIgnoreCase("order")) {
                        mOrderView = (FocusImageViewLayout) mRootView.findViewById(list.get(i).getViewId());
                    } else {
                        continue;
                    }
                }
            }
        }

    }

    /**
     * 初始化页面数据
     */
    private void initPageData(JSONObject json) {
        // A missing pageData or uiData throws JSONException, which is logged and skips the video
        // request, so isReady stays false.
        try {
            String errorCode = json.optString("errorCode");
            if (errorCode.equalsIgnoreCase("0")) {
                JSONObject pageData = json.getJSONObject("pageData");
                mPageBean = new PageBean(pageData);
                // 获取控件
                List<UiItem> listFocus = UiDataParser.parse(json.getJSONArray("uiData"));
                getViewFromFocusBeans(listFocus);
                // 加载视频列表数据
                loadVideo();
            } else {
                Logger.error(this.getClass().getName(), "layoutCallback网络异常:errorCode=" + errorCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(FreeExperienceFragment.class.getName(), "layoutCallback出错" + ex.getMessage());
        }
    }

    /**
     * 初始化视频数据
     */
    private void initVideoData(JSONObject json) {
        // isReady is set before the errorCode check, so even a failed response unlocks key
        // handling. On success, a page index of 2 with pageTotal 5 shows "2/5". A missing
        // pagination or uiData throws and is logged, leaving the previous video list in place.
        try {
            isReady = true;
            String errorCode = json.optString("errorCode");
            if (errorCode.equalsIgnoreCase("0")) {
                JSONObject pagination = json.getJSONObject("pagination");
                pageTotal = pagination.getInt("pageTotal");
                mPageIndexView.setText(currentPageIndex + "/" + pageTotal);

                // 加载控件图片
                List<UiItem> bgList = UiDataParser.parse(json.getJSONArray("uiData"));
                layoutViewUtil.fillLayout(mVideoLayout, bgList);

                mVideoList = ItemParser.parseVideoItems(json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(FreeExperienceFragment.class.getName(), "videoLayoutCallback出错" + ex.getMessage());
        }
    }

    /**
     * 加载视频列表数据
     */
    private void loadVideo() {
        // Sends pageId and the current page index as strings, and videoLayoutCallback handles the
        // response.
        Logger.debug(FreeExperienceFragment.class.getName(), "请求下一页数据,pageId=" + pageId + ",pageIndex=" + currentPageIndex);

        Bundle parameters = new Bundle();
        parameters.putString("pageId", Integer.toString(pageId));
        parameters.putString("pageIndex", Integer.toString(currentPageIndex));
        layoutViewUtil.requestVideoLayout(indexActivity, mVideoLayout, mFocusManager, parameters, videoLayoutCallback);

    }

    /**
     * 翻页
     */

    private void pageDown() {
        // Does nothing on the last page or before pageTotal is known. The clamp covers an index
        // above pageTotal: with index 5 and total 3, it becomes 6 and is clamped back to 3, then
        // page 3 is reloaded.
        Logger.debug(FreeExperienceFragment.class.getName(), "进入:pageDown()");

        if ((currentPageIndex == pageTotal) || (pageTotal == 0)) {
            return;
        }

        currentPageIndex++;

        if (currentPageIndex > pageTotal) {
            currentPageIndex = pageTotal;
        }

        loadVideo();

    }

    /**
     * Mirrors pageDown: it stops at page 1 or when pageTotal is 0, and the clamp keeps the index
     * at 1 or more.
     */
    private void pageUp() {
        Logger.debug(FreeExperienceFragment.class.getName(), "进入:pageUp");

        if ((currentPageIndex == 1) || (pageTotal == 0)) {
            return;
        }

        currentPageIndex--;

        if (currentPageIndex < 1) {
            currentPageIndex = 1;
        }

        loadVideo();

    }


    /**
     * 释放内存
     */
    private void recoverImage(ImageView image) {
        // Clears the view through Glide only for a BitmapDrawable whose bitmap exists and is not
        // yet recycled.
        try {
            Logger.debug(this.getClass().getName(), "进入:recoverImage()");
            if (image != null) {

                Drawable drawable = image.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Glide.clear(image);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(FreeExperienceFragment.class.getName(), "recoverImage()异常" + ex.getMessage());
        }

    }

    /**
     * 按下方向键时把焦点移回最后记录的列表项
     */
    private boolean setListRequest(KeyEvent event, UiItem buttonBean) {
        // Acts only on ACTION_DOWN. The "order" item sends right or up back to the last list item,
        // and a pageup item sends only up there. It returns false when no view has mLastViewId,
        // including the initial -1, so the key falls through to normal focus handling.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (buttonBean.getType().equalsIgnoreCase("order")) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
                    View viewFromId = mRootView.findViewById(mLastViewId);

                    if (viewFromId != null) {
                        viewFromId.requestFocus();
                        result = true;
                    }
                }
            } else {
                if (buttonBean.getAction().equalsIgnoreCase(PAGE_UP)) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        View viewFromId = mRootView.findViewById(mLastViewId);
                        if (viewFromId != null) {
                            viewFromId.requestFocus();
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 焦点监听
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true when the key is consumed. Keys are consumed before readiness, unless they
        // are back or escape, and also when nothing is focused or the focused view has no UiItem
        // tag. Running focus and blur animators are ended first, so the views settle before focus
        // moves. ACTION_DOWN keys that setListRequest does not claim return false for default
        // navigation. On ACTION_UP, a focused list item is recorded, and enter or center flips the
        // page or runs the item's action through BaseDoAction. For "play", mVideoList becomes the
        // play list first.
        Logger.debug(FreeExperienceFragment.class.getName(),
                "dispatchKeyEvent()" + "  action=" + event.getAction() + " ,keyCode=" + event.getKeyCode());

        if (!isReady && !(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            Logger.error(FreeExperienceFragment.class.getName(), "页面配置未完成，不接受按键事件");
            return true;
        }
        UiItem buttonBean = null;
        boolean result = false;
        try {
            View view = indexActivity.getCurrentFocus();

            if (view == null) {
                return true;
            }
            if (view.getTag(AppContext.getInstance().tagKey) == null) {
                return true;
            }
            Logger.debug(this.getClass().getName(), "当前焦点:" + ((UiItem) view.getTag(AppContext.getInstance().tagKey)).getName());

            buttonBean = (UiItem) view.getTag(AppContext.getInstance().tagKey);
            if (buttonBean.getFocusAnimator() != null) {
                buttonBean.getFocusAnimator().end(true);
            }
            if (buttonBean.getBlurAnimator() != null) {
                buttonBean.getBlurAnimator().end(true);
            }
            result = setListRequest(event, buttonBean);
            if (result) {
                return result;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (buttonBean.getType().equalsIgnoreCase("list")) {
                    mLastViewId = buttonBean.getViewId();
                }
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    result = true;
                    // 向下翻页
                    if (buttonBean.getAction().equalsIgnoreCase(PAGE_DOWN)) {
                        pageDown();
                    } else if (buttonBean.getAction().equalsIgnoreCase(PAGE_UP)) {
                        pageUp();
                    } else {
                        if (buttonBean.getAction().equalsIgnoreCase("play")) {
                            AppContext.getInstance().setPlayList(mVideoList);
                        }
                        indexActivity.isMainFragment = false;
                        indexActivity.BaseDoAction(indexActivity, buttonBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(FreeExperienceFragment.class.getName(), e.getMessage());
        }
        return result;
    }

    public void onPageSelected() {

    }

    public PageBean getPagebean() {
        return null;
    }

    public View getCommander() {
        return null;
    }

    /**
     * currentPageIndex is set to 1 before any loading, so the first video request and the page-1
     * caching rule in layoutCallback both use the first page. A missing or non-numeric pageId
     * argument is logged, and mRootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.fragment_free_no, container, false);
            layoutViewUtil = new PageLoader();
            contentLayout = (RelativeLayout) mRootView.findViewById(R.id.content_layout);
            imageView = (ImageView) mRootView.findViewById(R.id.background_image_view);
            // 本地控件
            mVideoLayout = (RelativeLayout) mRootView.findViewById(R.id.video_wrapper);

            currentPageIndex = 1;

            Bundle parameters = getArguments();
            pageId = Integer.parseInt(parameters.getString("pageId"));
            Logger.debug(this.getClass().getName(), "进入了FreeExperienceFragment,pageId=" + pageId);
            indexActivity = (IndexActivity) getActivity();
            mFocusManager = indexActivity.focusHelper;
            // 以下代码为同时配置页面布局和视频数据
            // 只有页面配置加载完成，list数据请求才能发生
            if (indexActivity.pageJsonMap.containsKey(pageId)) {
                JSONObject layoutJson = indexActivity.pageJsonMap.get(pageId);

                layoutViewUtil.buildPageLayout(indexActivity, contentLayout, imageView, mFocusManager, layoutJson);

                initPageData(layoutJson);
                Logger.debug(this.getClass().getName(), "json加载page数据成功  缓存");
            } else {
                Logger.debug(this.getClass().getName(), "json加载page数据成功 请求网络");
                layoutViewUtil.loadPage(indexActivity, contentLayout, mFocusManager, parameters, imageView, layoutCallback);
            }

        } catch (Exception ex) {
            Logger.error(FreeExperienceFragment.class.getName(), "onCreateView异常:" + ex.getMessage());
        }
        return mRootView;
    }

    /**
     * 相关资源回收
     */

    @Override
    public void onDestroyView() {
        // Walks only the direct children of contentLayout and clears the content and focus images
        // of each FocusImageViewLayout.
        super.onDestroyView();

        try {
            Logger.debug(this.getClass().getName(), "进入:onDestroyView()");
            View childView;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                childView = contentLayout.getChildAt(i);
                if (childView instanceof FocusImageViewLayout) {
                    Logger.debug(this.getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) childView).getContentImageView());
                    recoverImage(((FocusImageViewLayout) childView).getFocusImageView());
                }
            }

            System.gc();
        } catch (Exception exception) {
            Logger.error(FreeExperienceFragment.class.getName(), "onDestroyView()异常" + exception.getMessage());

        }

    }

}
