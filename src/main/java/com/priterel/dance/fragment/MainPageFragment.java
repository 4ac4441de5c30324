/*
 * Builds a TV home page from a page-layout JSON, taken from the host IndexActivity's pageJsonMap
 * cache or fetched, then loads the page's video layout and a second page into sand_layout whose
 * views tagged "loop" are cycled with two-stage 3D flip animations. Five focusable TextViews laid
 * over sand_layout show video titles from a separate request, and each flip swaps them to the list
 * that matches the group now shown. A LoopHandler message with what 1 drives the cycle every five
 * seconds; visibility, lifecycle callbacks, focus changes and key events start and stop it. The
 * call order is onCreateView, then initPageData (getReserve, addText, loadVideo, LoadView), then
 * getPhbData and the animation setup inside LoadView's callback. Keys other than BACK are
 * swallowed until initVideoData sets isReady, and ENTER plays the focused item's video or
 * dispatches its action through the activity.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.util.CoachViewUtil;
import com.priterel.dance.util.Rotate3DAnimation;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.ActionDispatcher;
import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageFragment extends Fragment implements DanceFragment {

    private IndexActivity indexActivity = null;
    private PageLoader layoutViewUtil = null;
    private View mRootView = null;
    private FocusManager focusManager;
    private RelativeLayout contentLayout;
    private RelativeLayout groupLayout;
    /**
     * Set to true only by initVideoData, once the video layout is built or its request returns; it
     * gates key handling and loop restarts in onResume and setUserVisibleHint.
     */
    private boolean isReady = false;
    /**
     * Kept so that a showVideoView call made before the layout arrives still applies when
     * initPageData later finds the video view.
     */
    private boolean isShowVideoView = true;
    private View videoView;
    /**
     * Read by dispatchKeyEvent to decide whether to reschedule; the overlay focus listener also
     * writes it directly.
     */
    private boolean isLooping = false;
    /**
     * Mirrors the last setUserVisibleHint value; initPageData starts the loop only when this is
     * true.
     */
    private boolean isShowFragment = false;
    private int pageId;
    private PageBean pageBean = null;
    private String[] leftParams;
    private String url;
    private String playPageId;
    private String playPageUrl;
    /**
     * Default rotation pivot in pixels; LoadView replaces both with half of sand_layout's measured
     * size unless the app config asks for a fixed center.
     */
    private int centerX = 210;
    private int centerY = 280;
    /**
     * Views from the group page whose group tag is "loop", in uiData order; a position in this
     * list is the index passed to newAnimation and bound in its end listener.
     */
    private ArrayList<View> loop3DView;
    private Rotate3DAnimation rotateAnimation1;

    /**
     * Second half of the flip for odd-positioned groups (270 to 360); rotateAnimation1 is the
     * second half for even ones (90 to 0).
     */
    private Rotate3DAnimation rotateAnimation;
    /**
     * Holds the animation most recently built by newAnimation, which is the one for the last loop
     * view.
     */
    private Rotate3DAnimation openAnimation;
    /**
     * Flip duration in milliseconds, taken from the fifth "left" reserve value and applied to both
     * halves of each flip.
     */
    private int duration;
    private CoachViewUtil handleCoachViewUtil;
    private RelativeLayout sand_layout;
    /**
     * True after focus lands on an overlay text or a "gd" item; onResume then keeps the loop
     * stopped instead of restarting it.
     */
    private boolean loopPausedByFocus = false;
    private int depthZ = 100;
    /**
     * One first-half flip per loop view, in the same order as loop3DView.
     */
    private ArrayList<Rotate3DAnimation> view3DAnimation;
    /**
     * Position of the next flip to play. It starts at 1 because group 0 is shown first, and
     * getPhbData fills the overlay with the clw list, which matches index 0.
     */
    private int index = 1;
    /**
     * Values under "pageid" in the page reserve; only the first entry is used, as the page loaded
     * into sand_layout and sent with the title request.
     */
    private String[] mPageid;
    private Handler loopImagesHandler;
    /**
     * Title lists filled by getPhbData; the flip end listener reads items 0 to 4 of one list, so
     * each list needs at least five entries.
     */
    private ArrayList<UiItem> clwItems;
    private ArrayList<UiItem> etwItems;
    private ArrayList<UiItem> gcwItems;
    private ArrayList<UiItem> jsPlusItems;

    /**
     * 定时播放下一个分组的翻转动画
     */
    class LoopHandler extends Handler {
        /**
         * Plays the flip for the current index, advances it cyclically and schedules the next
         * tick. With three loop views, index goes 1, 2, 0, 1. If the list is missing or the index
         * is out of range, it returns without rescheduling, so the loop stays stopped until
         * changeLoopStatus(true) is called again.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sand_layout != null) {
                if (view3DAnimation == null || index >= view3DAnimation.size() || view3DAnimation.get(index) == null)
                    return;
                sand_layout.startAnimation(view3DAnimation.get(index));
                index++;
                if (index >= view3DAnimation.size()) {
                    index = 0;
                }
                changeLoopStatus(true);
            }
        }
    }

    /**
     * On errorCode "0" this builds the page data and caches the response under pageId; an existing
     * cache entry is not overwritten.
     */
    JsonCallback layoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject response) {
            String code = response.optString("errorCode");
            if (code.equalsIgnoreCase("0")) {
                initPageData(response);
                if (!indexActivity.pageJsonMap.containsKey(pageId)) {
                    indexActivity.pageJsonMap.put(pageId, response);
                }
            } else {
                Logger.error(getClass().getName(), "errorCode="
                        + code);
            }
        }
    };

    /**
     * Calls initVideoData whatever the errorCode, so the page becomes ready to take keys even
     * after a failed video request; only successful responses are cached.
     */
    JsonCallback videoLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject response) {
            initVideoData();
            if (response.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.videoJsonMap.containsKey(pageId)) {
                indexActivity.videoJsonMap.put(pageId, response);
            }
        }
    };

    /**
     * Overlay title rows created in onCreateView, positioned and added to sand_layout by addText,
     * and filled by setVideoName.
     */
    TextView textView1, textView2, textView3, textView4,
            textView5;


    public PageBean getPagebean() {
        return null;
    }

    public void onPageSelected() {

    }

    /**
     * 隐藏场景中视频的切换
     *
     * @param isShow true显示，false隐藏
     */
    public void showVideoView(boolean isShow) {
        try {
            Logger.debug(getClass().getName(), "进入:showVideoView() isShow=" + isShow);
            this.isShowVideoView = isShow;
            if (videoView == null)
                return;
            if (isShow) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(), "showVideoView()异常"
                    + e.getMessage());
        }
    }

    /**
     * 修改轮播图状态
     *
     * @param isStart true 开始、false 停止
     */
    private void changeLoopStatus(boolean isStart) {
        try {
            if (loopImagesHandler == null)
                return;
            if (isStart) {
                isLooping = true;
                loopImagesHandler.removeMessages(1);
                loopImagesHandler.sendEmptyMessageDelayed(1, 5000);
            } else {
                isLooping = false;
                loopImagesHandler.removeMessages(1);
            }
        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(),
                    "changeLoopStatus()异常" + e.getMessage());
        }
    }

    /**
     * Splits the page reserve into the pageid and left arrays and the play page settings, and
     * hands the whole string to the activity. The first two parses run outside the try, so a
     * failure there reaches initPageData's catch. An empty reserve skips the bundle parsing,
     * leaving playPageId and playPageUrl unset.
     */
    private void getReserve() {
        Logger.debug(MainPageFragment.class.getName(), "进入:getReserve()");
        mPageid = ViewUtil.getValues(pageBean.getReserve(), "pageid");
        leftParams = ViewUtil.getValues(pageBean.getReserve(), "left");
        try {
            String reserve = pageBean.getReserve();
            if (!reserve.equalsIgnoreCase("")) {
                // The reserve is treated as "&"-separated key=value pairs; a null bundle ends the
                // method before applyReserve is called.
                Bundle bundle = ViewUtil.parseParams(reserve, "\\&");
                if (bundle == null)
                    return;
                indexActivity
                        .applyReserve(pageBean.getReserve());
                if (bundle.getString("playPageid") != null) {
                    playPageId = bundle
                            .getString("playPageid");
                }
                if (bundle.getString("playPageUrl") != null) {
                    playPageUrl = bundle
                            .getString("playPageUrl");
                }
            }
        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(),
                    "initReserveData()异常:" + e.getMessage());
        }
    }

    /**
     * 获取播放视频的VideoView
     */
    private void getViewByUiData(List<UiItem> uiData) {
        Logger.debug(MainPageFragment.class.getName(), "进入:getViewByGroup()");
        try {
            for (int i = 0; i < uiData.size(); i++) {
                UiItem bean = uiData.get(i);
                if (bean.getName().equalsIgnoreCase("mainpagevideo1")) {
                    videoView = mRootView.findViewById(bean.getViewId());
                    videoView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(MainPageFragment.class.getName(),
                    "getViewByGroup解析异常:" + e.getMessage());
        }

    }

    /**
     * 初始化页面数据
     */

    private void initPageData(JSONObject response) {
        try {
            Logger.debug(getClass().getName(), "进入:initPageData()");
            String code = response.optString("errorCode");
            if (code.equalsIgnoreCase("0")) {
                JSONObject pageData = response.getJSONObject("pageData");
                pageBean = new PageBean(pageData);
                JSONArray uiArray = response.getJSONArray("uiData");
                List<UiItem> uiData = UiDataParser.parse(uiArray);
                getReserve();
                // Rows start at y 72 and step by 40 scaled units (72, 112, 152, 192, 232), all at
                // x 45.
                addText(textView1, DensityUtil.scaleWidth(45), DensityUtil.scaleHeight(72));
                addText(textView2, DensityUtil.scaleWidth(45), DensityUtil.scaleHeight(112));
                addText(textView3, DensityUtil.scaleWidth(45), DensityUtil.scaleHeight(152));
                addText(textView4, DensityUtil.scaleWidth(45), DensityUtil.scaleHeight(192));
                addText(textView5, DensityUtil.scaleWidth(45), DensityUtil.scaleHeight(232));

                // leftParams needs at least five numeric entries: the first four go to
                // ViewUtil.setLayout for sand_layout and the fifth becomes the flip duration.
                // Fewer or non-numeric entries throw into the catch below.
                ViewUtil.setLayout(sand_layout,
                        Integer.parseInt(leftParams[0]),
                        Integer.parseInt(leftParams[1]),
                        Integer.parseInt(leftParams[2]),
                        Integer.parseInt(leftParams[3]));
                duration = Integer.parseInt(leftParams[4]);
                getViewByUiData(uiData);

                // 绑定数据到页面上
                handleCoachViewUtil.initCoachView(mRootView, uiData);
                if (videoView != null) {
                    if (!isShowVideoView) {
                        videoView.setVisibility(View.GONE);
                    }
                }
                //加载视频数据
                loadVideo();
                //中间分组数据
                LoadView();
                // The loop starts only if the fragment is already visible; otherwise
                // setUserVisibleHint or onResume starts it once isReady is set.
                if (isShowFragment)
                    changeLoopStatus(true);

            } else {
                Logger.error(getClass().getName(), "errorCode=" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(MainPageFragment.class.getName(), "initPageData()异常:" + e.getMessage());
        }
    }

    /**
     * 视频数据加载完成后，回调此方法,设置布局可接收按键等状态
     */
    private void initVideoData() {
        try {
            Logger.debug(getClass().getName(), "进入:initVideoData()");
            isReady = true;
            if (pageBean != null && pageBean.getDefaultFocusId() != 0) {
                if (indexActivity.needFocusDefault
                        && indexActivity.currentPage == indexActivity.selectedPage) {
                    View view = indexActivity.findViewById(pageBean.getDefaultFocusId());
                    if (view != null) {
                        view.requestFocus();
                        indexActivity.focusedView = view;
                    }
                }
            }
            indexActivity.needFocusDefault = false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(MainPageFragment.class.getName(), "initVideoData()异常" + e.getMessage());
        }
    }

    /**
     * 加载页面视频焦点数据
     */
    private void loadVideo() {
        Logger.debug(MainPageFragment.class.getName(), "进入:loadVideo()");
        if (indexActivity.videoJsonMap.containsKey(pageId)) {
            JSONObject response = indexActivity.videoJsonMap.get(pageId);
            try {
                layoutViewUtil.buildVideoLayout(indexActivity, groupLayout,
                        focusManager, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initVideoData();
            Logger.debug(MainPageFragment.class.getName(), "缓存json加载video数据成功");
        } else {
            Bundle videoParam = new Bundle();
            videoParam.putString("pageId", pageId + "");
            layoutViewUtil.requestVideoLayout(indexActivity, groupLayout,
                    focusManager, videoParam, videoLayoutCallback);
        }
    }

    /**
     * 销毁页面时，做相关数据清除动作
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Logger.debug(getClass().getName(), "进入:onDestroyView()");
            if (loopImagesHandler != null) {
                loopImagesHandler.removeMessages(1);
                loopImagesHandler = null;
            }
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                if (view instanceof FocusImageViewLayout) {
                    FocusImageViewLayout layout = (FocusImageViewLayout) view;
                    recoverImage(layout.getContentImageView());
                    recoverImage(layout.getFocusImageView());
                }
            }
            System.gc();
        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(), "onDestroy()异常"
                    + e.getMessage());
        }

    }

    /**
     * 回收控件中的图片
     */
    private void recoverImage(ImageView imageView) {
        try {
            Logger.debug(getClass().getName(), "进入:recoverImage()");
            if (imageView != null) {
                Drawable d = imageView.getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap bp = ((BitmapDrawable) d).getBitmap();
                    if (bp != null && !bp.isRecycled()) {
                        Glide.clear(imageView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(), "recoverImage()异常"
                    + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Logger.debug(getClass().getName(), "进入:onCreateView()");
            mRootView = inflater.inflate(
                    R.layout.app_layout_mainpage, container, false);
            layoutViewUtil = new PageLoader();
            handleCoachViewUtil = new CoachViewUtil();
            contentLayout = (RelativeLayout) mRootView
                    .findViewById(R.id.layout);
            groupLayout = (RelativeLayout) mRootView
                    .findViewById(R.id.layout_group);
            ImageView headImageView = (ImageView) mRootView
                    .findViewById(R.id.umage_head);
            sand_layout = (RelativeLayout) mRootView.findViewById(R.id.sand_layout);

            Bundle params = getArguments();
            pageId = Integer.parseInt(params.getString("pageId"));
            Logger.debug(getClass().getName(), "进入了" + MainPageFragment.class.getSimpleName() + ",pageId="
                    + pageId);

            indexActivity = (IndexActivity) getActivity();
            focusManager = indexActivity.focusHelper;
            textView1 = new TextView(indexActivity);
            textView2 = new TextView(indexActivity);
            textView3 = new TextView(indexActivity);
            textView4 = new TextView(indexActivity);
            textView5 = new TextView(indexActivity);
            url = AppContext.getInstance().getConfig()
                    .getEpgBaseUrl()
                    + "ott_loadvideodata.jsp";
            loopImagesHandler = new LoopHandler();
            indexActivity.setCurrentFragment(this);

            // A cached page response is built and initialized synchronously; otherwise loadPage
            // fetches it and layoutCallback does the same work later.
            if (indexActivity.pageJsonMap.containsKey(pageId)) {

                JSONObject pageResponse = indexActivity.pageJsonMap.get(pageId);
                layoutViewUtil.buildPageLayout(indexActivity, contentLayout,
                        headImageView, focusManager, pageResponse);
                initPageData(pageResponse);
                Logger.debug(getClass().getName(), "json加载page数据成功  缓存");
            } else {
                Logger.debug(getClass().getName(), "json加载page数据成功 请求网络");
                layoutViewUtil.loadPage(indexActivity, contentLayout,
                        focusManager, params, headImageView, layoutCallback);
            }


        } catch (Exception e) {
            Logger.error(MainPageFragment.class.getName(), "onCreateView()异常:" + e.getMessage());
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(MainPageFragment.class.getName(), "进入:onResume()");

        if (loopPausedByFocus) {
            changeLoopStatus(false);
        } else {
            if (isShowFragment && isReady) {
                changeLoopStatus(true);
                handleCoachViewUtil.showCoachView();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(MainPageFragment.class.getName(), "轮播 setUserVisibleHint() isVisibleToUser " + isVisibleToUser + "isReady " + isReady);
        this.isShowFragment = isVisibleToUser;
        if (isVisibleToUser && isReady) {
            Logger.debug(MainPageFragment.class.getName(), "轮播 setUserVisibleHint循环");
            changeLoopStatus(true);
            handleCoachViewUtil.showCoachView();
        } else {
            Logger.debug(MainPageFragment.class.getName(), "轮播 setUserVisibleHint停止");
            changeLoopStatus(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(MainPageFragment.class.getName(), "轮播 onPause停止");
        changeLoopStatus(false);
    }

    @Override
    public View getCommander() {
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Logger.debug(MainPageFragment.class.getName(),
                "dispatchKeyEvent()  action=" + keyEvent.getAction()
                        + " ,keyCode=" + keyEvent.getKeyCode());
        if (!isReady && keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Logger.error(MainPageFragment.class.getName(), "页面配置未完成，不接受按键事件");
            return true;
        }
        try {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                View nextView = indexActivity.getCurrentFocus();
                if (nextView != null
                        && nextView.getTag(AppContext
                        .getInstance().tagKey) != null) {
                    Logger.debug(getClass().getName(),
                            "当前焦点:"
                                    + ((UiItem) nextView
                                    .getTag(AppContext
                                            .getInstance().tagKey))
                                    .getName());
                    UiItem item = (UiItem) nextView
                            .getTag(AppContext
                                    .getInstance().tagKey);
                    // Focus on an overlay text stops the loop, focus on an item whose group tag is
                    // not "gd" restarts it if isLooping is false, and focus on a "gd" item stops
                    // it. Each case also records whether the pause came from focus.
                    if (nextView instanceof TextView) {
                        loopPausedByFocus = true;
                        Logger.debug(getClass().getName(), "轮播== dispatchKeyEvent停止");
                        changeLoopStatus(false);
                    } else if (!item.getGroupTag()
                            .equals("gd")) {
                        if (!isLooping) {
                            Logger.debug(getClass().getName(), "轮播 dispatchKeyEvent循环");
                            changeLoopStatus(true);
                            loopPausedByFocus = false;
                        }
                    } else {
                        loopPausedByFocus = true;
                        Logger.debug(getClass().getName(), "更多view获取焦点 dispatchKeyEvent停止");
                        changeLoopStatus(false);
                    }
                    if (nextView == textView1) {
                        textView1.setNextFocusUpId(1);
                    }
                    // Keys other than ENTER and DPAD_CENTER return false, so directional
                    // navigation goes on to the framework.
                    if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER
                            && keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
                        return false;
                    }
                    // Overlay texts play their main video, or the backup when there is none,
                    // through the play page from the reserve. An unset or non-numeric playPageId
                    // makes parseInt throw into the catch, which returns false.
                    if (nextView instanceof TextView) {

                        if (item.getVideo() != null) {
                            ActionDispatcher.playVideo(indexActivity,
                                    Integer.parseInt(playPageId),
                                    playPageUrl,
                                    pageId,
                                    item.getVideo());
                        } else {
                            ActionDispatcher.playVideo(indexActivity,
                                    Integer.parseInt(playPageId),
                                    playPageUrl,
                                    pageId,
                                    item.getBackupVideo());
                        }
                        return true;
                    }
                    // For "towinplay", a clone with action "playall" is dispatched, so the item
                    // stored in the view's tag keeps its original action.
                    if (item.getAction().equalsIgnoreCase("towinplay")) {
                        UiItem item1 = (UiItem) item.clone();
                        item1.setAction("playall");
                        indexActivity.BaseDoAction(indexActivity, item1);
                        Logger.debug(getClass().getName(),
                                "mediaPlayer 全屏播放");
                        return true;
                    }
                    // Any other action clears the activity's isMainFragment flag before the
                    // activity dispatches the item.
                    indexActivity.isMainFragment = false;
                    indexActivity.BaseDoAction(indexActivity, item);
                }
                // ACTION_UP is consumed even when the focused view has no item tag.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(MainPageFragment.class.getName(), e.getMessage());
        }
        return false;
    }

    /**
     * 中间分组数据
     */
    public void LoadView() {
        Bundle params = new Bundle();
        params.putString("pageId", mPageid[0]);
        PageLoader layoutViewUtil = new PageLoader();
        layoutViewUtil.loadPage(indexActivity, sand_layout, focusManager,
                params, null, new JsonCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        getPhbData();
                        loop3DView = new ArrayList<View>();
                        try {
                            List<UiItem> uidata = UiDataParser.parse(response
                                    .getJSONArray("uiData"));
                            //收集tag==loop的view，放在ArrayList集合中
                            for (int i = 0; i < uidata.size(); i++) {
                                if (!TextUtils.isEmpty(uidata.get(i).getGroupTag())) {
                                    if (uidata.get(i).getGroupTag()
                                            .equalsIgnoreCase("loop")) {
                                        loop3DView.add(mRootView.findViewById(uidata
                                                .get(i).getViewId()));
                                    }
                                }
                            }
                            if (loop3DView != null && loop3DView.size() >= 1) {
                                // 生产转动的动画
                                view3DAnimation = new ArrayList<Rotate3DAnimation>();
                                for (int i = 0; i < loop3DView.size(); i++) {
                                    // Odd positions flip 0 to 90 and finish with rotateAnimation
                                    // (270 to 360, flag 1); even positions flip 360 to 270 and
                                    // finish with rotateAnimation1 (90 to 0, flag 0).
                                    if (i % 2 == 1) {
                                        view3DAnimation.add(newAnimation(0,
                                                90, true, i, 1, 270, 360));
                                    } else if (i % 2 == 0) {
                                        view3DAnimation.add(newAnimation(360,
                                                270, true, i, 0, 90, 0));
                                    }
                                }
                                // openAnimation refers to the flip built last in the loop above;
                                // if it is mid-run, the method returns before the pivot and
                                // second-half animations are set up.
                                if (openAnimation.hasStarted()
                                        && !openAnimation.hasEnded()) {
                                    // 动画正在播放时不再继续初始化
                                    return;
                                }
                            }
                            // 旋转中心默认取固定值，否则改为布局中点
                            if (!AppContext.getInstance().isFixedCenter()) {
                                centerX = sand_layout.getMeasuredWidth() / 2;
                                centerY = sand_layout
                                        .getMeasuredHeight() / 2;
                            }
                            //使文本显示在最前面
                            textView1.bringToFront();
                            textView2.bringToFront();
                            textView3.bringToFront();
                            textView4.bringToFront();
                            textView5.bringToFront();

                            rotateAnimation = new Rotate3DAnimation(270, 360,
                                    centerX, centerY, depthZ, false, 1);
                            rotateAnimation1 = new Rotate3DAnimation(90, 0,
                                    centerX, centerY, depthZ, false, 0);
                            // Second halves decelerate while first halves accelerate, so each flip
                            // speeds into the edge-on angle and slows out of it.
                            rotateAnimation.setDuration(duration);
                            rotateAnimation.setFillAfter(true);
                            rotateAnimation
                                    .setInterpolator(new DecelerateInterpolator());
                            rotateAnimation1.setDuration(duration);
                            rotateAnimation1.setFillAfter(true);
                            rotateAnimation1
                                    .setInterpolator(new DecelerateInterpolator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 创建3D翻转动画，结束时显示对应分组并绑定其数据
     */
    public Rotate3DAnimation newAnimation(float start, float end,
                                          final boolean isOpen, final int index, final int flag,
                                          int rotateY1, int rotateY2) {
        openAnimation = new Rotate3DAnimation(start, end,
                centerX, centerY, depthZ, isOpen, flag);
        openAnimation.setDuration(duration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    View loop3Dview1 = loop3DView.get(index);
                    loop3Dview1.setVisibility(View.VISIBLE);
                    //设置他们在最前面
                    textView1.bringToFront();
                    textView2.bringToFront();
                    textView3.bringToFront();
                    textView4.bringToFront();
                    textView5.bringToFront();
                    //绑定数据
                    if (index == 0) {
                        setVideoName(textView1, clwItems.get(0));
                        setVideoName(textView2, clwItems.get(1));
                        setVideoName(textView3, clwItems.get(2));
                        setVideoName(textView4, clwItems.get(3));
                        setVideoName(textView5, clwItems.get(4));
                    } else if (index == 1) {
                        setVideoName(textView1, etwItems.get(0));
                        setVideoName(textView2, etwItems.get(1));
                        setVideoName(textView3, etwItems.get(2));
                        setVideoName(textView4, etwItems.get(3));
                        setVideoName(textView5, etwItems.get(4));
                    } else if (index == 2) {
                        setVideoName(textView1, jsPlusItems.get(0));
                        setVideoName(textView2, jsPlusItems.get(1));
                        setVideoName(textView3, jsPlusItems.get(2));
                        setVideoName(textView4, jsPlusItems.get(3));
                        setVideoName(textView5, jsPlusItems.get(4));
                    } else {
                        setVideoName(textView1, gcwItems.get(0));
                        setVideoName(textView2, gcwItems.get(1));
                        setVideoName(textView3, gcwItems.get(2));
                        setVideoName(textView4, gcwItems.get(3));
                        setVideoName(textView5, gcwItems.get(4));
                    }

                    // Focus is moved only when it sits on one of the loop views, so focus on the
                    // overlay texts or elsewhere is left alone.
                    for (int i = 0; i < loop3DView.size(); i++) {
                        //焦点在某个轮播分组上时，转移到当前分组

                        if(loop3DView.get(i) == indexActivity.getCurrentFocus())
                        {
                            loop3DView.get(index).requestFocus();
                        }
                        //只显示当前翻转的分组
                        if (i != index) {
                            loop3DView.get(i).setVisibility(View.GONE);
                        }
                    }
                    // Flag 0 came from an even index and flag 1 from an odd one, matching the
                    // second-half pairings set up in LoadView.
                    if (flag == 0) {
                        sand_layout.startAnimation(rotateAnimation1);

                    } else if (flag == 1) {

                        sand_layout.startAnimation(rotateAnimation);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
        return openAnimation;
    }

    /**
     * Sends the user id and the group page id to url, built in onCreateView as the EPG base URL
     * plus "ott_loadvideodata.jsp". The response's uiData object must hold arrays under clw, etw,
     * gcw and js+; a missing key throws before any list is assigned. The clw list fills the
     * overlay first because group 0 is visible before the first flip.
     */
    private void getPhbData() {
        Bundle params = new Bundle();
        params.putString("userid", AppContext.getInstance().getUser().getUserId());
        params.putString("pageId", mPageid[0]);
        HttpClient.request(url, params, new DataCallback() {

            @Override
            public void onResult(JSONObject obj) {
                try {
                    JSONObject uiData = obj.getJSONObject("uiData");
                    JSONArray clwArray = uiData.getJSONArray("clw");
                    JSONArray etwArray = uiData.getJSONArray("etw");
                    JSONArray gcwArray = uiData.getJSONArray("gcw");
                    JSONArray jsPlusArray = uiData.getJSONArray("js+");

                    clwItems = UiDataParser.parse(clwArray);
                    etwItems = UiDataParser.parse(etwArray);
                    gcwItems = UiDataParser.parse(gcwArray);
                    jsPlusItems = UiDataParser.parse(jsPlusArray);

                    setVideoName(textView1, clwItems.get(0));
                    setVideoName(textView2, clwItems.get(1));
                    setVideoName(textView3, clwItems.get(2));
                    setVideoName(textView4, clwItems.get(3));
                    setVideoName(textView5, clwItems.get(4));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 设置悬浮文本视频名称, 并把item放到TextView中
     *
     * @param textView 悬浮文本
     * @param uiItem   item
     */
    private void setVideoName(TextView textView, UiItem uiItem) {
        if (uiItem == null) {
            return;
        }
        textView.setTag(AppContext.getInstance().tagKey, uiItem);
        VideoItem videoItem;
        if (uiItem.getVideo() == null) {
            if (uiItem.getBackupVideo() == null) {
                return;
            } else {
                videoItem = uiItem.getBackupVideo();
            }
        } else {
            videoItem = uiItem.getVideo();
        }
        textView.setText(videoItem.getTitle());
    }

    /**
     * Places a text row in sand_layout using top-left margins, with white 20-unit text converted
     * to pixels. The row is made focusable and clickable so the D-pad can reach it and ENTER can
     * play its tagged item.
     */
    public void addText(TextView textView, int left, int top) {

        // 创建LayoutParams对象，注意，这里使用了RelativeLayout的内部类。
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 定义组件坐标
        params.setMargins(left, top, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPx(20));
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setLayoutParams(params);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setEnabled(true);
        textView.setPadding(DensityUtil.toPx(5), DensityUtil.toPx(8), 0,
                DensityUtil.toPx(1));

        textView.setFocusableInTouchMode(true);
        // Focus stops the loop and shows the highlight; losing focus restarts the loop. isLooping
        // is written after changeLoopStatus, so it reads true while a row has focus and false once
        // it loses focus, whatever message is pending.
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.bg_focus);
                    changeLoopStatus(false);
                    isLooping = true;
                } else {
                    view.setBackgroundResource(0);
                    changeLoopStatus(true);
                    isLooping = false;
                }

            }
        });
        // 把TextView控件添加到布局管理器中。
        sand_layout.addView(textView, params);
    }

}
