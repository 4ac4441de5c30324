/*
 * Shows one configurable page. It loads the page layout and its settings by page id, then requests
 * a paged list of video tiles into a horizontal scroll area and moves through those pages from
 * focused page-down and page-up items. pageLayoutCallback stores pageData, applies the reserve
 * settings and binds the page counter view before it calls loadVideo, so videoLayoutCallback and
 * applyVideoPage can rely on pageData and pageText. dispatchKeyEvent reads the UiItem tagged on
 * the focused view on each key release, crossfades the background when a changebg item gains
 * focus, and routes confirm keys to paging, the play list or BaseDoAction.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.basis.util.ActionDispatcher;
import app.basis.util.DensityUtil;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.ExitDialog;
import mo.basis.view.FocusImageViewLayout;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import com.priterel.dance.util.ItemParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用页面
 */
public class CommonActivity extends BaseActivity {
    /**
     * PageLoader fills both layouts: pageLayout with the page UI from loadPage, and videoLayout
     * with the tiles of the current video page. onDestroy walks their direct children to recycle
     * bitmaps.
     */
    private RelativeLayout videoLayout, pageLayout;  //正文视频布局和页面布局
    private HorizontalScrollView scrollView;  //正文显示的容器
    private int pageId;  //页面id
    /**
     * Counts from 1. pageDown and pageUp keep it within 1..pageCount, and every video request
     * sends it as pageIndex.
     */
    private int pageIndex;  //正文当前操作页面,默认为1
    private FocusManager focusManager;
    private PageLoader pageLoader;
    private PageBean pageData;
    private ImageView backgroundView;  //背景图片
    private boolean focusEnabled = true;  //焦点是否可用，在切换背景时会锁定焦点
    private TextView pageText;  //显示正文页数 eg: 1/5
    /**
     * Holds the image the next crossfade starts from. The page background load sets it first, and
     * each focus background in setFocusViewBg replaces it.
     */
    private Drawable previousBackground;  //过度背景图片
    private Drawable focusBackground;  //过度背景图片
    /**
     * Read from pagination.pageTotal of each video response. It stays 0 until the first response
     * arrives, and while it is 0 pageDown and pageUp do nothing.
     */
    private int pageCount = 0;  //正文总页数
    /**
     * Set from the reserve key returnLock; when true, Back opens IndexActivity before finishing
     * this page.
     */
    private boolean returnLock = false;  //返回锁
    /**
     * Compared with the focused item's view id, so repeated key releases on the same view do not
     * restart the background crossfade.
     */
    private int lastFocusId = -1;  //定义一个交点id，用于跟当前焦点id比较，如果有变才设置背景图片
    private UiItem lastFocusItem;  //上一个焦点
    /**
     * Replaced by each successful video response and handed to AppContext as the play list when a
     * play item is confirmed.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();  //视频item集合
    /**
     * Read from the reserve key tkid; any value other than -1 makes pageLayoutCallback show an
     * ExitDialog with this id.
     */
    private int targetId = -1;  //tkid参数,不为-1时弹出对话框
    /**
     * Becomes false only when the reserve key tkc equals "1"; its value is passed to the
     * ExitDialog.
     */
    private boolean tkcFlag = true;  //tkc参数标记

    /**
     * 设置正文背景图片
     *
     * @param imageUrl
     */
    private void setFocusViewBg(String imageUrl) {
        try {
            Logger.debug(getClass().getName(), "进入:setFocusViewBg()");
            focusEnabled = false;
            // The image comes from the resource base URL plus imageUrl; an empty url leaves the
            // background unchanged.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().load(this, configBean.getResourceUrl() + imageUrl, new ImageLoader.LoadCallback<Bitmap>() {
                    @Override
                    public void onLoaded(@NonNull Bitmap bitmap) {
                        focusBackground = new BitmapDrawable(bitmap);
                        // When a previous image exists, the new one fades in over 500 ms through a
                        // two-layer TransitionDrawable; on the first change the bitmap is shown
                        // directly.
                        if (previousBackground != null) {
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previousBackground, focusBackground});
                            transitionDrawable.startTransition(500);
                            backgroundView.setImageDrawable(transitionDrawable);
                        } else {  //第一次初始化没有过度图片
                            backgroundView.setImageBitmap(bitmap);
                        }
                        // A fresh Drawable is made from the constant state so the next transition
                        // starts from this image without reusing the instance now held inside the
                        // TransitionDrawable.
                        previousBackground = focusBackground.getConstantState().newDrawable();
                        Logger.debug(getClass().getName(), "背景图片设置完成");
                    }

                    @Override
                    public void onFailed(@Nullable Drawable errorDrawable) {
                        Logger.debug(getClass().getName(), "背景图片设置失败");
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "setFocusViewBg()异常:" + e.getMessage());
        }
        focusEnabled = true;
    }

    /**
     * 回收图片
     *
     * @param imageView 去回收图内存的imageView
     */
    private void recycleImage(ImageView imageView) {
        try {
            Logger.debug(getClass().getName(), "进入:recoverImage()");
            // Only bitmaps behind a BitmapDrawable are recycled, and already recycled ones are
            // skipped; a null view and other drawable types are left alone.
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "recoverImage()异常" + e.getMessage());
        }
    }

    /**
     * 解析保留字段的值为一个bundle
     */
    private Bundle formatReserveToBundle(UiItem item) {
        try {
            Logger.debug(getClass().getName(), "进入:formatReserveToBundle()");
            String reserve = item.getReserve();
            // A null reserve throws on equalsIgnoreCase and the catch handles it, so a null
            // reserve and an empty one both give an empty Bundle. Otherwise ViewUtil.parseParams
            // splits the text on the & separator.
            if (!reserve.equalsIgnoreCase("")) {
                return ViewUtil.parseParams(reserve, "\\&");
            }
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "formatReserveToBundle()异常:" + e.getMessage());
        }
        return new Bundle();
    }

    /**
     * 绑定正文哪一个view为分页view
     */
    private void bindPageText(List<UiItem> uiDataList) {
        if (uiDataList != null && uiDataList.size() > 0) {
            // The loop has no break, so if several items have type pagetext the last one in the
            // list wins; with none, pageText keeps its earlier value.
            for (int j = 0; j < uiDataList.size(); j++) {
                if (uiDataList.get(j).getType().equalsIgnoreCase("pagetext")) {
                    pageText = (TextView) findViewById(uiDataList.get(j).getViewId());
                }
            }
        }
    }

    /**
     * 应用正文显示视频和图片集合
     *
     * @param responseObject
     */
    private void applyVideoPage(JSONObject responseObject) {
        try {
            String errorCode = responseObject.optString("errorCode");
            if (errorCode.equalsIgnoreCase("0")) {
                JSONObject pageObject = responseObject.getJSONObject("pagination");
                // pageTotal is read before the tiles are built. A missing pagination object
                // throws, the catch below handles it, and the layout is left unchanged.
                pageCount = pageObject.getInt("pageTotal");
                if (pageText != null) {  //说明有绑定的分页
                    // Shows, for example, "2/5" for pageIndex 2 with pageCount 5.
                    pageText.setText(pageIndex + "/" + pageCount);
                }

                //UI数据
                JSONArray uiDataArray = responseObject.getJSONArray("uiData");
                List<UiItem> uiDataList = UiDataParser.parse(uiDataArray);
                // PageLoader builds this page's tiles into videoLayout from the parsed items.
                pageLoader.fillLayout(videoLayout, uiDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(CommonActivity.class.getName(), "videoLayoutCallback出错" + e.getMessage());
        }
    }

    /**
     * 判断一个动作是否是切换背景
     */
    private boolean isChangeBgAction(Bundle bundle) {
        // Both keys must be present and type must equal changebg, ignoring case; a bundle with
        // only bg or only type returns false.
        if (bundle.getString("type") != null && bundle.getString("bg") != null) {
            if (bundle.getString("type").equalsIgnoreCase("changebg")) {
                Logger.debug(CommonActivity.class.getName(), "背景图片type " + bundle.getString("type") + "bg " + bundle.getString("bg"));
                return true;
            }
        }
        return false;
    }

    /**
     * 处理保留字段(位置参数)
     */
    private void initReserveData() {
        try {
            Logger.debug(getClass().getName(), "进入:initReserveData()");
            // Needs pageData from pageLayoutCallback; if pageData is null, the catch absorbs the
            // exception and all defaults stay.
            String reserve = pageData.getReserve();
            Logger.error(getClass().getName(), "getReserve()");
            if (reserve != null && !reserve.equalsIgnoreCase("")) {
                Logger.error(getClass().getName(), "1()");
                Bundle bundle = ViewUtil.parseParams(reserve, "\\&");
                Logger.error(getClass().getName(), "2()");
                if (bundle == null) {
                    Logger.error(getClass().getName(), "3()");
                    return;
                }
                // Each margin stays 0 when its key is absent.
                int left = 0, top = 0, right = 0, bottom = 0;

                Logger.error(getClass().getName(), "4()");
                if (bundle.getString("left") != null) {
                    // A non-numeric value throws NumberFormatException, which skips every later
                    // setting in this method, including the scroll view margins.
                    left = Integer.parseInt(bundle.getString("left"));
                    Logger.error(getClass().getName(), "5()");
                }

                if (bundle.getString("top") != null) {
                    Logger.error(getClass().getName(), "6()");
                    top = Integer.parseInt(bundle.getString("top"));
                }

                if (bundle.getString("right") != null) {
                    right = Integer.parseInt(bundle.getString("right"));
                }

                if (bundle.getString("bottom") != null) {
                    bottom = Integer.parseInt(bundle.getString("bottom"));
                }

                //返回锁，返回时跳转首页
                if (bundle.getString("returnLock") != null) {
                    String rl = bundle.getString("returnLock");
                    if (rl != null) {
                        // Any value other than true, in any case, clears the lock.
                        returnLock = rl.equalsIgnoreCase("true");
                    }
                }

                //对话框使用的id
                if (bundle.getString("tkid") != null) {
                    targetId = Integer.parseInt(bundle.getString("tkid"));
                }

                //处理tkc标记
                if (bundle.getString("tkc") != null && bundle.getString("tkc").equals("1")) {
                    tkcFlag = false;
                }

                Logger.error(getClass().getName(), "" + top);
                // Margins are given in design units and scaled per axis by DensityUtil; for
                // example left=100 becomes DensityUtil.scaleX(100) pixels. The scroll view then
                // fills its parent inside those margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(DensityUtil.scaleX(left), DensityUtil.scaleY(top),
                        DensityUtil.scaleX(right), DensityUtil.scaleY(bottom));

                scrollView.setLayoutParams(params);
                Logger.error(getClass().getName(), "initScrollViewLayout()");
            }
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "initReserveData()异常:" + e.getMessage());
        }
    }

    //---------------------------UI数据加载和回调处理--------------------------------
    protected JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject responseObject) {
            try {
                Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
                String errorCode = responseObject.optString("errorCode");

                // Order matters here: initReserveData needs pageData, and bindPageText must run
                // before loadVideo so applyVideoPage can update the counter.
                if (errorCode.equalsIgnoreCase("0")) {
                    //UI数据
                    JSONArray uiDataArray = responseObject.getJSONArray("uiData");
                    List<UiItem> uiDataList = UiDataParser.parse(uiDataArray);
                    //pageData
                    pageData = new PageBean(responseObject.getJSONObject("pageData"));

                    //获取背景图片
                    ImageLoader.getInstance().load(CommonActivity.this, configBean.getResourceUrl() + pageData.getBackgroundUrl(), new ImageLoader.LoadCallback<Bitmap>() {
                        @Override
                        public void onLoaded(@NonNull Bitmap bitmap) {
                            previousBackground = new BitmapDrawable(bitmap);
                            Logger.debug(getClass().getName(), "已获得背景图片的bitmap");
                        }

                        @Override
                        public void onFailed(@Nullable Drawable errorDrawable) {

                        }
                    });

                    initReserveData();
                    bindPageText(uiDataList);
                    loadVideo();
                    showLoading(false);
                    if (targetId != -1) {  //有tkid时弹出对话框
                        new ExitDialog(CommonActivity.this, targetId, R.drawable.item_focus, tkcFlag, null).show();
                    }
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "pageLayoutAfter():" + e.getLocalizedMessage());
            }
        }
    };

    JsonCallback videoLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject responseObject) {
            try {
                String errorCode = responseObject.optString("errorCode");
                if (errorCode.equalsIgnoreCase("0")) {
                    // videoItems is replaced before the tiles are built, so a play action after
                    // this point uses the list of the page being shown.
                    videoItems = ItemParser.parseVideoItems(responseObject);
                    applyVideoPage(responseObject);
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
                // This runs even when errorCode is not 0. Default focus is requested only on page
                // 1, so paging to later pages does not pull focus back to that view.
                if (pageData.getDefaultFocusId() != 0 && pageIndex == 1) {
                    View view = findViewById(pageData.getDefaultFocusId());
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "videoLayoutCallback出错" + e.getMessage());
            }

        }
    };

    /**
     * 加载UI数据
     */
    private void loadPage() {
        // The page id is sent as a string. PageLoader fills pageLayout and the background view,
        // then calls pageLayoutCallback.
        Bundle bundle = new Bundle();
        bundle.putString("pageId", Integer.toString(pageId));
        pageLoader.loadPage(this, pageLayout, focusManager, bundle, (ImageView) findViewById(R.id.activity_common_background), pageLayoutCallback);
    }


    //---------------------------视频滚动--------------------------------------
    private void pageDown() {
        Logger.debug(CommonActivity.class.getName(), "进入:pageDown()");
        // With pageCount 5, pageIndex 3 moves to 4 and reloads; at 5, or while pageCount is still
        // 0, nothing is requested. The clamp keeps the index from passing pageCount.
        if (pageIndex != pageCount && pageCount != 0) {
            pageIndex++;
            if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }
            loadVideo();
        }
    }

    private void pageUp() {
        Logger.debug(CommonActivity.class.getName(), "进入:pageUp");
        // Mirrors pageDown: at page 1, or before pageCount is known, nothing is requested.
        if (pageIndex != 1 && pageCount != 0) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
            loadVideo();
        }
    }

    private void loadVideo() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Logger.debug(getClass().getName(), "请求下一页数据,pageId=" + pageId + ",pageIndex=" + pageIndex);

            // Each request carries the page id and the current pageIndex, and the reply arrives in
            // videoLayoutCallback.
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            bundle.putString("pageIndex", Integer.toString(pageIndex));

            pageLoader.requestVideoLayout(this, videoLayout, focusManager, bundle, videoLayoutCallback);
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
        }
    }

    /**
     * 切换焦点背景图片，并处理返回和确认按键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug(CommonActivity.class.getName(), "进入:dispatchKeyEvent");
        View currentFocusView = getCurrentFocus();
        try {
            // Only key releases are acted on here; presses go straight to the superclass.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Back is consumed and finishes the page even while focusEnabled is false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (returnLock) {
                        Intent intent = new Intent(CommonActivity.this, IndexActivity.class);
                        intent.putExtra("pageId", 1);
                        startActivity(intent);
                    }
                    finish();
                    return true;
                }

                // While focus is locked for a background change, the release is swallowed, so no
                // action or paging runs.
                if (!focusEnabled) return true;

                if (currentFocusView != null && currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {
                    lastFocusItem = (UiItem) currentFocusView.getTag(AppContext.getInstance().tagKey);
                    Bundle bundle = formatReserveToBundle(lastFocusItem);

                    // lastFocusId is updated after this check on every release, so a view triggers
                    // a background change only once until focus moves to another id.
                    if (isChangeBgAction(bundle) && lastFocusId != lastFocusItem.getViewId()) {  //没有相同焦点的才能设置背景图片
                        setFocusViewBg(bundle.getString("bg"));
                    }
                    lastFocusId = lastFocusItem.getViewId();

                    Logger.debug(getClass().getName(), "dispatchKeyEvent,当前焦点:" + ((UiItem) currentFocusView.getTag(AppContext.getInstance().tagKey)).getName());
                    // For confirm keys, pagedown and pageup are consumed here. Every other action
                    // goes to BaseDoAction and then also to the superclass; play first publishes
                    // videoItems as the play list.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (lastFocusItem.getAction().equalsIgnoreCase("pagedown")) {
                            pageDown();
                            return true;
                        } else if (lastFocusItem.getAction().equalsIgnoreCase("pageup")) {
                            pageUp();
                            return true;
                        } else {
                            if (lastFocusItem.getAction().equalsIgnoreCase("play")) {
                                AppContext.getInstance().setPlayList(videoItems);
                            }
                            BaseDoAction(CommonActivity.this, lastFocusItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(CommonActivity.class.getName(), e.getMessage());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_common);
        Logger.log("进入 CommonActivity");
        // Loading stays visible until pageLayoutCallback hides it after a successful page
        // response.
        showLoading(true);
        //初始化数据
        if (getIntent() == null) return;
        String pageIdString = getIntent().getStringExtra("pageId");
        if (pageIdString != null) {
            // A missing extra falls back to page id 0, but a non-numeric one throws out of
            // onCreate.
            pageId = Integer.parseInt(pageIdString);
        } else {
            pageId = 0;
            Logger.error(CommonActivity.class.getName(), "getIntent().getStringExtra(\"pageId\")=null");
        }

        Logger.log("pageid=" + pageId);
        pageLayout = (RelativeLayout) findViewById(R.id.activity_common_page);
        videoLayout = (RelativeLayout) findViewById(R.id.activity_common_list);
        scrollView = (HorizontalScrollView) findViewById(R.id.activity_common_scroll_view);
        backgroundView = (ImageView) findViewById(R.id.activity_common_background);
        // Every visit starts on the first video page.
        pageIndex = 1;

        // configBean must be set before loadPage, because both callbacks build resource URLs from
        // it.
        configBean = AppContext.getInstance().getConfig();
        AppContext.getInstance().setDefaultDrawable(R.drawable.default_focus);

        focusManager = new FocusManager(this, focusView);
        focusManager.setFocusDrawable(R.drawable.item_focus);

        //数据加载
        pageLoader = new PageLoader();
        loadPage();

        ActionDispatcher.setPageId(pageId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.debug(getClass().getName(), "进入:onDestroyView()");
            // Only direct children are checked. For each FocusImageViewLayout, both the content
            // image and the focus image have their bitmaps recycled.
            for (int i = 0; i < pageLayout.getChildCount(); ++i) {
                View view = pageLayout.getChildAt(i);
                if (view instanceof FocusImageViewLayout) {
                    Logger.debug(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recycleImage(((FocusImageViewLayout) view).getContentImageView());
                    recycleImage(((FocusImageViewLayout) view).getFocusImageView());
                }
            }

            //清理内存
            for (int i = 0; i < videoLayout.getChildCount(); ++i) {
                View view = videoLayout.getChildAt(i);
                if (view instanceof FocusImageViewLayout) {
                    Logger.debug(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recycleImage(((FocusImageViewLayout) view).getContentImageView());
                    recycleImage(((FocusImageViewLayout) view).getFocusImageView());
                }
            }
            System.gc();
        } catch (Exception e) {
            Logger.error(CommonActivity.class.getName(), "onDestroy()异常" + e.getMessage());
        }
    }
}
