/*
 * Shows a customizable page inside the index activity: onCreateView builds the page layout from
 * JSON, either cached in the activity's pageJsonMap or fetched by PageLoader, and initPageData
 * then builds the video layout the same way through videoJsonMap. Both steps record the enabled
 * views in viewList. When a focused item of type "list" is clicked, a CustomizeSubFragment is
 * added over the page and the main views are made unfocusable until back closes it. Key events go
 * first to the open sub fragment and only reach this fragment's own handling when it does not
 * consume them. onDestroyView closes any sub fragment and releases Glide images held by the page's
 * items.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.FocusFinder;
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

import core.app.bean.PageBean;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定制页面fragment，独立类、用于加载个人定制页面
 */
public class CustomizeFragment extends Fragment implements
        DanceFragment {
    /**
     * Container that PageLoader fills with the video layout once the page data has loaded.
     */
    private RelativeLayout videoLayout;
    /**
     * Container for the page body; onDestroyView walks its direct children to release images.
     */
    private RelativeLayout pageLayout = null;
    /**
     * Root inflated in onCreateView; findViewById lookups for ids from the JSON, including those
     * in addToViewList, search under it.
     */
    private View view;
    private RelativeLayout fragmentContainer;//fragmenttransaction容器
    private CustomizeSubFragment customizeSubFragment;//定制Fragment分页
    /**
     * Views of every "enable" item from the page and video JSON; setViewFocusable toggles all of
     * them together when the sub fragment opens or closes.
     */
    private List<View> viewList;
    /**
     * Focus helper shared with the owning activity and passed to every layout build.
     */
    private FocusManager focusManager;
    private IndexActivity indexActivity;
    /**
     * Parsed from the "pageId" argument and used as the key for both the page and the video JSON
     * caches.
     */
    private int pageId;
    /**
     * Stays 0 until a list item opens a sub fragment; back looks it up under the root view and
     * refocuses it if it exists.
     */
    private int defaultViewId = 0;//定制Fragment分页显示时，主Fragment的默认显示焦点
    /**
     * Copied from the clicked item's page id and handed to the sub fragment as its own "pageId"
     * argument.
     */
    private int subFragmentId = 0;//定制Fragment分页显示时，分页Fragment的ID

    /**
     * Returns null; no page bean is kept by this fragment.
     */
    public PageBean getPagebean() {
        return null;
    }

    /**
     * Returns null; no commander view is exposed.
     */
    public View getCommander() {
        return null;
    }

    /**
     * Nothing happens when this page is selected.
     */
    public void onPageSelected() {
    }

    /**
     * 构建pageLayout，加载关联的video布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.custom_fragment, container, false);
        Logger.debug(CustomizeFragment.class.getName(), "进入了CustomizeFragment,pageId=" + pageId);
        videoLayout = (RelativeLayout) view.findViewById(R.id.video_layout);
        pageLayout = (RelativeLayout) view.findViewById(R.id.video_all_layout);
        fragmentContainer = (RelativeLayout) view.findViewById(R.id.fragment_container);
        viewList = new ArrayList<View>();
        // The argument must be a decimal integer string, or parsing throws and the view is not
        // created.
        pageId = Integer.parseInt(this.getArguments().getString("pageId"));
        // The host activity must be an IndexActivity, because its caches and focus helper are read
        // directly.
        indexActivity = (IndexActivity) getActivity();
        focusManager = indexActivity.focusHelper;
        ImageView ivBg = (ImageView) view.findViewById(R.id.background);
        PageLoader loader = new PageLoader();
        // A cached response is built synchronously and passed straight to initPageData; otherwise
        // loading is asynchronous and continues in buildPageLayoutCallback.
        if (indexActivity.pageJsonMap.containsKey(pageId)) {
            JSONObject pageJson = indexActivity.pageJsonMap.get(pageId);
            loader.buildPageLayout(indexActivity, pageLayout, ivBg, focusManager
                    , pageJson);
            initPageData(pageJson);
            Logger.debug(CustomizeFragment.class.getName(), "json加载page数据成功  缓存");
        } else {
            Bundle paramBundle = new Bundle();
            paramBundle.putString("pageId", Integer.toString(pageId));
            loader.loadPage(indexActivity, pageLayout, focusManager
                    , paramBundle, ivBg, buildPageLayoutCallback);
        }
        return view;
    }

    /**
     * 检查当前是否在customSubfragment分页界面
     * 分页显示时，返回键关闭分页
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "进入:dispatchKeyEvent()");
            // The sub fragment gets the first chance at every key, both down and up actions.
            int keyCode = event.getKeyCode();
            if (dispatchKeyEventToFragment(event)) {
                return true;
            }
            View focusedView = indexActivity.getCurrentFocus();
            //处理完SubFragment的按键，并没有返回true为未处理，自己再处理。
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Up and down fall through with direction 0 and are not consumed here; only a
                    // horizontal move that finds no next focus inside the sub page's container is
                    // swallowed, so focus cannot escape it sideways.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && customizeSubFragment != null &&
                            customizeSubFragment.isVisible()) {
                        int direction = 0;
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                direction = View.FOCUS_LEFT;
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                direction = View.FOCUS_RIGHT;
                                break;
                        }
                        // 分页显示时，左右方向没有下一个焦点则拦截按键
                        if (direction != 0 && FocusFinder.getInstance().findNextFocus((ViewGroup) view.findViewById(R.id.fragment_container), focusedView, direction) == null) {
                            return true;
                        }
                    }
            }
            // Back and click are handled on key release, so the matching down event has already
            // passed through the checks above.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                //返回键，关闭展示SubFragment，主Fragment获取焦点
                if (customizeSubFragment != null && customizeSubFragment.isVisible()
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Closing re-enables focus on the main views before focus is restored to the
                    // item that opened the sub page.
                    subFragmentManager(false, null);
                    if (view.findViewById(defaultViewId) != null) {
                        view.findViewById(defaultViewId).requestFocus();
                    }
                    return true;
                }

                UiItem uiItem = null;

                // An up event without a focused, tagged view is consumed rather than passed on.
                if (focusedView == null || focusedView.getTag(AppContext.getInstance().tagKey) == null) {
                    Logger.error(getClass().getName(), "view=null");
                    return true;
                } else {
                    uiItem = (UiItem) focusedView.getTag(AppContext.getInstance().tagKey);
                }


                //view点击事件=,拦截处理
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    Logger.debug(getClass().getName(), "dispatchKeyEvent,当前焦点:" + ((UiItem) focusedView.getTag(AppContext.getInstance().tagKey)).getName());
                    Logger.debug(getClass().getName(), "dispatchKeyEvent,当前焦点:" + focusedView.getClass().getName());

                    // Only "list" items open a sub page, and only when none is open yet; other
                    // items fall through and return false.
                    if (uiItem.getType().equalsIgnoreCase("list")) {
                        //当前分页没有显示
                        if (customizeSubFragment == null) {
                            //更改默认焦点view id
                            defaultViewId = focusedView.getId();
                            //修改该分页id，修改宽高，加载该分页的页面数据
                            subFragmentManager(true, uiItem);
                            return true;
                        }

                    }
                }
            }

        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "dispatchKeyEvent()异常" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 分页展示时,调用SubFragment
     */
    private Boolean dispatchKeyEventToFragment(KeyEvent event) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod looks up dispatchKeyEvent declared on the sub fragment's runtime class
        // and invokes it with the same event; its Boolean result decides whether this fragment
        // handles the key itself.
        if (customizeSubFragment != null) {
            //通过反射Method，调用SubFragment的dispatchKeyEvent方法，进行按键处理，根据返回值（是否被SubFragment处理）判断是否再次调用CustomizedFragment的按键方法
            Boolean handled = (Boolean) customizeSubFragment.getClass().getDeclaredMethod("dispatchKeyEvent", KeyEvent.class).invoke(customizeSubFragment, event);
            Logger.error(CustomizeFragment.class.getName(), "boolean=" + handled);
            return handled;
        }
        return false;
    }

    /**
     * 加载page数据
     */
    JsonCallback buildPageLayoutCallback = new JsonCallback() {
        // The page is built from the response even when it carries an error, since initPageData
        // checks the code itself; only responses with errorCode "0" are cached, and an existing
        // cache entry is never overwritten.
        @Override
        public void onResult(JSONObject response) {
            initPageData(response);
            if (response.optString("errorCode", "").equalsIgnoreCase("0") && !indexActivity.pageJsonMap.containsKey(pageId)) {
                indexActivity.pageJsonMap.put(pageId, response);
            }
        }
    };

    /**
     * 处理指定的布局树。指定的布局树只能由pageLayout、videoLayout的顶层树，处理页面主体
     */
    private void initPageData(JSONObject response) {
        // A missing errorCode reads as an empty string and counts as a failure, so neither the
        // view list nor the video layout is built.
        String ret = response.optString("errorCode", "");
        if (!ret.equalsIgnoreCase("0")) {
            Logger.error(CustomizeFragment.class.getName(), "buildPageLayoutCallback()||errorCode=" + ret);
            return;
        }
        addToViewList(response);
        PageLoader loader = new PageLoader();
        // Mirrors the page step: cached video JSON is built at once, otherwise it is requested and
        // finished in buildVideoLayoutCallback.
        if (indexActivity.videoJsonMap.containsKey(pageId)) {
            JSONObject videoJson = indexActivity.videoJsonMap.get(pageId);
            loader.buildVideoLayout(indexActivity, videoLayout
                    , focusManager, videoJson);
            initVideoData(videoJson);

            Logger.debug(CustomizeFragment.class.getName(), "json加载video数据成功  缓存");
        } else {
            Bundle paramBundle = new Bundle();
            paramBundle.putString("pageId", Integer.toString(pageId));
            loader.requestVideoLayout(indexActivity, videoLayout,
                    focusManager, paramBundle, buildVideoLayoutCallback);
        }
    }

    /**
     * 加载video数据
     */
    JsonCallback buildVideoLayoutCallback = new JsonCallback() {
        // Caching follows the same rule as the page callback: only errorCode "0" is stored, and
        // only for a pageId not cached yet.
        @Override
        public void onResult(JSONObject response) {
            initVideoData(response);
            if (response.optString("errorCode", "").equalsIgnoreCase("0") && !indexActivity.videoJsonMap.containsKey(pageId)) {
                indexActivity.videoJsonMap.put(pageId, response);
            }
        }
    };

    private void initVideoData(JSONObject response) {
        // Adds the video items' enabled views to viewList when the response succeeded, so they are
        // locked together with the page items.
        String ret = response.optString("errorCode", "");
        if (!ret.equalsIgnoreCase("0")) {
            Logger.error(CustomizeFragment.class.getName(), "buildVideoLayoutCallback()||errorCode=" + ret);
            return;
        }
        addToViewList(response);
    }

    /**
     * 显示或关闭分页Fragment
     */
    private void subFragmentManager(boolean show, UiItem uiItem) {
        try {
            Logger.debug(getClass().getName(), "进入:subFragmentManager()");
            if (show) {
                //锁定主页的按钮
                setViewFocusable(false);

                customizeSubFragment = new CustomizeSubFragment();
                // The item's params string is split on "&" into the starting bundle; pageId,
                // showUrl and the item's position and size are then added, for example a clicked
                // item with page id 12 gives "pageId" = "12".
                Bundle bundle = ViewUtil.parseParams(uiItem.getParams(), "\\&");
                subFragmentId = uiItem.getPageId();
                bundle.putString("pageId", String.valueOf(subFragmentId));
                bundle.putString("showUrl", uiItem.getShowUrl());
                bundle.putInt("viewLeft", uiItem.getLeft());
                bundle.putInt("viewTop", uiItem.getTop());
                bundle.putInt("viewWidth", uiItem.getWidth());
                bundle.putInt("viewHeight", uiItem.getHeight());
                customizeSubFragment.setArguments(bundle);

                FragmentTransaction ft = indexActivity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, customizeSubFragment);
                ft.show(customizeSubFragment);
                // Raising the container puts the sub page above the page and video layouts that
                // share the same parent.
                fragmentContainer.bringToFront();
                ft.commit();
            } else {
                setViewFocusable(true);
                FragmentTransaction ft = indexActivity.getSupportFragmentManager().beginTransaction();
                // The field is cleared after the removal is committed, which lets a later list
                // click open a new sub fragment.
                ft.remove(customizeSubFragment);
                ft.commit();
                customizeSubFragment = null;
            }
        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "subFragmentManager()异常" + e.getMessage());
        }
    }

    /**
     * Applies the same flag to both focus modes of every view in viewList; an exception stops the
     * loop and is only logged.
     */
    private void setViewFocusable(boolean mFocusable) {
        try {
            Logger.debug(getClass().getName(), "进入:setViewFocusable()");
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).setFocusable(mFocusable);
                viewList.get(i).setFocusableInTouchMode(mFocusable);
            }
        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "setViewFocusable()异常" + e.getMessage());
        }
    }

    /**
     * 回收图片资源
     */
    @Override
    public void onDestroyView() {
        Logger.error(CustomizeFragment.class.getName(), " onDestroyView()");
        try {
            // An open sub fragment is removed first so its transaction and focus lock do not
            // outlive this view.
            if (customizeSubFragment != null) {
                subFragmentManager(false, null);
                setViewFocusable(true);
            }
            // Only direct children of pageLayout that are FocusImageViewLayout are visited, and
            // both their content and focus images are released.
            for (int i = 0; i < pageLayout.getChildCount(); i++) {
                View view = pageLayout.getChildAt(i);
                if (view instanceof FocusImageViewLayout) {
                    Logger.debug(getClass().getName(), "第" + i + "个FocusImageViewLayout");

                    recoverImage(((FocusImageViewLayout) view).getContentImageView());
                    recoverImage(((FocusImageViewLayout) view).getFocusImageView());
                }
            }
            // Asks the runtime for a collection once the image references have been cleared; the
            // request may be ignored.
            System.gc();
        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "onDestroyView()异常" + e.getMessage());
        }


        super.onDestroyView();
    }

    /**
     * Releases Glide's hold on the view only when it shows a BitmapDrawable whose bitmap is still
     * live; other drawables are left alone.
     */
    private void recoverImage(ImageView imageView) {
        try {
            Logger.debug(getClass().getName(), "进入:recoverImage()");
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Glide.clear(imageView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "recoverImage()异常" + e.getMessage());
        }

    }

    private void addToViewList(JSONObject response) {
        try {
            Logger.debug(getClass().getName(), "进入:addToViewList()");
            // Each entry of "uiData" becomes a UiItem, and its view is looked up by the item's
            // view id under the root view.
            JSONArray jsonArrays = response.getJSONArray("uiData");
            for (int i = 0; i < jsonArrays.length(); i++) {
                JSONObject uidata = jsonArrays.getJSONObject(i);
                UiItem uiItem = new UiItem(uidata);
                // The state comparison ignores case, so "Enable" also counts; a parse error ends
                // the loop but keeps the views already added.
                if (uiItem.getState().equalsIgnoreCase("enable")) {//可以点击
                    viewList.add(view.findViewById(uiItem.getViewId()));
                }
            }
        } catch (Exception e) {
            Logger.error(CustomizeFragment.class.getName(), "addToViewList()异常" + e.getMessage());
        }

    }


}
