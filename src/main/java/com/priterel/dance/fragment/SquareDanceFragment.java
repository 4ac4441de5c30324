/*
 * Shows a page whose layout comes from cached or fetched JSON, together with a video layout and a
 * sub-page area whose loop-tagged views are flipped one after another with 3D rotations.
 * onCreateView builds the page from the activity's pageJsonMap or requests it. initPageData then
 * loads the video layout and reads the reserve string, which names the sub-page, its position and
 * the flip duration; LoadView builds one two-half flip per loop view. While looping is on, a
 * Handler message (what 1) fires every five seconds, starts the next flip on sand_layout and
 * schedules the next message. Visibility, pause, resume and focus moves seen by dispatchKeyEvent
 * turn that timer on and off, and isReady, which is set once video data arrives, gates both key
 * handling and restarts.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.util.CoachViewUtil;
import com.priterel.dance.util.Rotate3DAnimation;

import com.priterel.dance.model.ConfigBean;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs an IndexActivity host: onCreateView casts getActivity() and reads its focusHelper and its
 * page and video JSON caches.
 */
public class SquareDanceFragment extends Fragment implements DanceFragment {

    private IndexActivity indexActivity = null;
    private PageLoader layoutViewUtil = null;
    private View mRootView = null;
    private RelativeLayout contentLayout, groupLayout;
    private FocusManager focusManager;
    private ImageView imageView;
    /**
     * Set true only by initVideoData, even if parsing the video uiData then fails; until then
     * every key except BACK is swallowed, and becoming visible does not start the loop.
     */
    private boolean isReady = false;
    public ConfigBean mConfigBean = null;
    private int pageId;
    /**
     * Last value passed to setUserVisibleHint; initPageData starts the loop on data arrival only
     * when this is true.
     */
    private boolean isShowFragment = false;
    private PageBean pageBean = null;
    /**
     * Tracks whether a loop message should be pending; dispatchKeyEvent restarts the loop only
     * when this is false.
     */
    private boolean isLooping = false;
    private RelativeLayout sand_layout;
    private Handler loopImagesHandler;
    /**
     * Taken from the reserve key pageid; element 0 is the page that LoadView loads into
     * sand_layout.
     */
    private String[] mPageid;
    /**
     * Taken from the reserve key left: elements 0 to 3 go to ViewUtil.setLayout for sand_layout
     * and element 4 is the flip duration in milliseconds. Fewer than five integers makes
     * initPageData throw at that point and skip its remaining steps.
     */
    private String[] leftParams;
    /**
     * Pivot of the flips; 210 and 280 stay in use when AppContext reports a fixed center,
     * otherwise LoadView resets them to half of sand_layout's measured size.
     */
    private int centerX = 210;
    private int centerY = 280;
    /**
     * Set when focus lands on a loop view, so that onResume does not restart flipping under it.
     */
    private boolean loopPausedByFocus = false;
    private int depthZ = 100;//这里改变z轴的位置，便可以改变翻转的效果
    /**
     * Holds the animation most recently built by newAnimation; each call overwrites it.
     */
    private Rotate3DAnimation openAnimation;
    /**
     * First half of the flip for each loop view, in the same order as loop3DView.
     */
    private ArrayList<Rotate3DAnimation> view3DAnimation;
    /**
     * Second half for side 1, turning 270 to 360 degrees; rotateAnimation1 is the side 0 half,
     * turning 90 to 0.
     */
    private Rotate3DAnimation rotateAnimation;
    private Rotate3DAnimation rotateAnimation1;
    private ArrayList<View> loop3DView;
    /**
     * Next entry of view3DAnimation to play; starting at 1 makes the first tick play position 1
     * rather than 0.
     */
    private int index = 1;
	private CoachViewUtil handleCoachViewUtil;
	private boolean mIsHaveZanView = false;
    private int duration;

    public SquareDanceFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            mRootView = inflater.inflate(R.layout.fragment_square_dance, container, false);
            layoutViewUtil = new PageLoader();
            handleCoachViewUtil = new CoachViewUtil();
            mConfigBean = AppContext.getInstance().getConfig();
            contentLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_index);
            groupLayout = (RelativeLayout) mRootView.findViewById(R.id.show_video_safe_layout);
            sand_layout = (RelativeLayout) mRootView.findViewById(R.id.sand_vedio);
            imageView = (ImageView) mRootView.findViewById(R.id.background);
            //第一步，获取Pageid
            final Bundle arguments = getArguments();
            // pageId arrives as a string argument; a missing or non-numeric value throws, and the
            // catch below returns the inflated but unfilled view.
            pageId = Integer.parseInt(arguments.getString("pageId"));

            Logger.debug(getClass().getName(), "进入了SquareDanceFragment,pageId=" + pageId);

            indexActivity = (IndexActivity) getActivity();
            focusManager = indexActivity.focusHelper;

            // Created before any data is loaded, so the changeLoopStatus call in initPageData
            // finds a handler.
            loopImagesHandler = new LoopHandler();

            // Cached JSON is rendered synchronously; otherwise layoutCallback renders and caches
            // the response.
            if (indexActivity.pageJsonMap.containsKey(pageId)) {
                JSONObject json = indexActivity.pageJsonMap.get(pageId);
                layoutViewUtil.buildPageLayout(indexActivity, contentLayout, imageView, focusManager, json);
                initPageData(json);

                Logger.debug(getClass().getName(), "json加载page数据成功  缓存");
            } else {
                Logger.debug(getClass().getName(), "json加载page数据成功 请求网络");
                layoutViewUtil.loadPage(indexActivity, contentLayout, focusManager, arguments, imageView, layoutCallback);
            }

        } catch (Exception e) {
            Logger.error(SquareDanceFragment.class.getName(), "onCreateView异常:" + e.getMessage());
        }
        return mRootView;
    }

    public void onPageSelected() {

    }

    /**
     * Splits the page's reserve string into its pageid and left values, then starts LoadView,
     * which reads mPageid[0].
     */
    private void getReserve() {

        Logger.debug(SquareDanceFragment.class.getName(), "进入:getReserve()");
        mPageid = ViewUtil.getValues(pageBean.getReserve(), "pageid");
        leftParams = ViewUtil.getValues(pageBean.getReserve(), "left");

        Log.d("============>", "" + leftParams[0] + "==" + leftParams[1] + "==" + mPageid);
        LoadView();
        try {
            String reserve = pageBean.getReserve();
            if (!reserve.equalsIgnoreCase("") && reserve != null) {
                if (ViewUtil.parseParams(reserve, "\\&") == null)
                    return;
            }
        } catch (Exception e){
            Logger.error(SquareDanceFragment.class.getName(), "initReserveData()异常:"+e.getMessage());
        }
    }

    /**
     * Renders the response first, then caches it under pageId only when errorCode is "0" and
     * nothing is cached yet, so a failed response is requested again the next time.
     */
    JsonCallback layoutCallback = new JsonCallback() {

        @Override
        public void onResult(JSONObject object) {
            initPageData(object);

            if (object.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.pageJsonMap.containsKey(pageId)) {
                indexActivity.pageJsonMap.put(pageId, object);
            }
        }
    };

    /**
     * Order matters: getReserve must fill leftParams before setLayout and the duration read, and
     * an exception at any step skips every later one, including the coach view and the loop start.
     */
    private void initPageData(JSONObject object) {
        try {
            String errorCode = object.optString("errorCode");
            if (errorCode.equalsIgnoreCase("0")) {
                JSONObject objPage = object.getJSONObject("pageData");//主体内容页面数据
                pageBean = new PageBean(objPage);

                JSONArray arrUi = object.getJSONArray("uiData");
                List<UiItem> uiItem = UiDataParser.parse(arrUi);

                loadVideo();
                getReserve();//初始化保留数据

	            // Remembers whether a coach view exists, so that becoming visible and onResume can
	            // show it.
	            mIsHaveZanView = handleCoachViewUtil.initCoachView(mRootView, uiItem);

                ViewUtil.setLayout(sand_layout, Integer.parseInt(leftParams[0]), Integer.parseInt(leftParams[1]), Integer.parseInt(leftParams[2]), Integer.parseInt(leftParams[3]));

                duration = Integer.parseInt(leftParams[4]);

                // Data that arrives while the fragment is already visible starts the loop here,
                // because setUserVisibleHint may have run before the page existed.
                if (isShowFragment) {
                    Logger.debug(getClass().getName(), "轮播 开始");
                    changeLoopStatus(true);
                }
            } else {
                Logger.error(getClass().getName(), "layoutCallback网络异常:errorCode=" + errorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(SquareDanceFragment.class.getName(), "layoutCallback出错" + e.getMessage());
        }
    }

    /**
     * isReady is flagged before parsing, so a malformed uiData array still leaves the fragment
     * ready.
     */
    private void initVideoData(JSONObject object) {
        try {

            isReady = true;
            JSONArray arrUi = object.getJSONArray("uiData");
            UiDataParser.parse(arrUi);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(SquareDanceFragment.class.getName(), "videoLayoutCallback出错" + e.getMessage());
        }
    }

    /**
     * Follows the page flow for the video layout in groupLayout: cached JSON is built and applied
     * at once, otherwise videoLayoutCallback does both.
     */
    private void loadVideo() {

        Logger.debug(SquareDanceFragment.class.getName(), "请求視頻數據,pageId=" + pageId);

        if (indexActivity.videoJsonMap.containsKey(pageId)) {
            JSONObject json = indexActivity.videoJsonMap.get(pageId);
            try {

                Logger.debug(getClass().getName(), "222223");
                // A build failure is only printed; initVideoData still runs and sets isReady.
                layoutViewUtil.buildVideoLayout(indexActivity, groupLayout, focusManager, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initVideoData(json);
            Logger.debug(SquareDanceFragment.class.getName(), "缓存json加载video数据成功");
        } else {
            Bundle args = new Bundle();
            args.putString("pageId", pageId + "");
            layoutViewUtil.requestVideoLayout(indexActivity, groupLayout, focusManager, args, videoLayoutCallback);
        }

    }

    /**
     * Uses the same caching rule as layoutCallback: the response is stored only on errorCode "0"
     * and only if nothing is stored yet.
     */
    JsonCallback videoLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject object) {
            initVideoData(object);

            if (object.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.videoJsonMap.containsKey(pageId)) {
                indexActivity.videoJsonMap.put(pageId, object);
            }
        }
    };

    /**
     * Hiding the fragment, or showing it before isReady, cancels the pending tick.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(SquareDanceFragment.class.getName(), "轮播 setUserVisibleHint() isVisibleToUser " + isVisibleToUser + "isReady " + isReady);
        isShowFragment = isVisibleToUser;
        if (isVisibleToUser && isReady) {
            Logger.debug(SquareDanceFragment.class.getName(), "轮播 setUserVisibleHint循环");
            changeLoopStatus(true);
            if (mIsHaveZanView){
	            handleCoachViewUtil.showCoachView();
            }
        } else {
            Logger.debug(SquareDanceFragment.class.getName(), "轮播 setUserVisibleHint停止");
            changeLoopStatus(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(SquareDanceFragment.class.getName(), "轮播 onPause停止");
        changeLoopStatus(false);
    }

    /**
     * While a loop view holds focus, flipping stays stopped across pause and resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(SquareDanceFragment.class.getName(), "进入onResume()");
        if (loopPausedByFocus) {
            changeLoopStatus(false);
        } else if (isShowFragment && isReady) {
            Logger.debug(SquareDanceFragment.class.getName(), "轮播 onResume循环");
            changeLoopStatus(true);
            if (mIsHaveZanView) {
                handleCoachViewUtil.showCoachView();
            }
        }
    }

    /**
     * Returns true to consume the event. Before isReady, every key except BACK is consumed. Only
     * ACTION_UP is acted on; other actions fall through and return false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {

        Logger.debug(SquareDanceFragment.class.getName(), "dispatchKeyEvent()  action=" + event.getAction() + " ," + "keyCode=" + event.getKeyCode());

        if (!isReady && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Logger.error(SquareDanceFragment.class.getName(), "页面配置未完成，不接受按键事件");
            return true;
        }

        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                View currentFocus = indexActivity.getCurrentFocus();

                //比如上下左右事件
                if (currentFocus != null && currentFocus.getTag(AppContext.getInstance().tagKey) != null) {
                    Logger.debug(getClass().getName(), "当前焦点:" + ((UiItem) currentFocus.getTag(AppContext.getInstance().tagKey)).getName());
                    UiItem data = (UiItem) currentFocus.getTag(AppContext.getInstance().tagKey);

                    // Focus on a loop view stops the timer so the focused view is not flipped
                    // away. Focus elsewhere restarts the timer only when it is not already
                    // running, which keeps each key press from resetting the five-second
                    // countdown.
                    if (!TextUtils.isEmpty(data.getGroupTag()) && data.getGroupTag().equalsIgnoreCase("loop")) {

                        Logger.debug(getClass().getName(), "轮播 dispatchKeyEvent停止");
                        changeLoopStatus(false);//如果移动到特定块上，需要停止动画
                        loopPausedByFocus = true;

                    } else if (!isLooping) {
                        Logger.debug(getClass().getName(), "轮播 dispatchKeyEvent循环");
                        changeLoopStatus(true);
                        loopPausedByFocus = false;
                    }

                    if (data.getGroupTag().equalsIgnoreCase("loop")) {
                        loopPausedByFocus = true;
                    }

                    //点击事件
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        indexActivity.isMainFragment = false;
                        indexActivity.BaseDoAction(indexActivity, data);//这里是处理点击事件的方法。
                    } else {
                        return false;
                    }
                }
                // An ACTION_UP with no tagged view in focus is also consumed.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(SquareDanceFragment.class.getName(), e.getMessage());
        }

        return false;
    }

    /**
     * Removing message 1 before posting keeps at most one tick pending; two starts in a row still
     * give a single tick, 5000 ms after the second. Once onDestroyView has nulled the handler,
     * both branches are skipped and isLooping keeps its old value.
     */
    private void changeLoopStatus(boolean isLooping) {
        try {
            if (loopImagesHandler != null) {
                if (isLooping) {
                    this.isLooping = true;
                    loopImagesHandler.removeMessages(1);
                    loopImagesHandler.sendEmptyMessageDelayed(1, 1000 * 5);
                } else {
                    this.isLooping = false;
                    loopImagesHandler.removeMessages(1);
                }
            }
        } catch (Exception e) {
            Logger.error(SquareDanceFragment.class.getName(), "changeLoopStatus()异常" + e.getMessage());
        }

    }

    /**
     * Removing message 1 and then nulling the handler stops further ticks and turns later
     * changeLoopStatus calls into no-ops.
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

            //还原图片
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                if (view instanceof FocusImageViewLayout) {
                    Logger.debug(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) view).getContentImageView());
                    recoverImage(((FocusImageViewLayout) view).getFocusImageView());
                }
            }
            System.gc();
        } catch (Exception e) {
            Logger.error(SquareDanceFragment.class.getName(), "onDestroyView()异常" + e.getMessage());
        }
    }

    /**
     * Clears Glide's load for the view only when it shows a BitmapDrawable whose bitmap is not yet
     * recycled; other drawables are left as they are.
     */
    private void recoverImage(ImageView imgView) {
        try {
            Logger.debug(getClass().getName(), "进入:recoverImage()");
            if (imgView != null) {
                Drawable drawable = imgView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Glide.clear(imgView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(SquareDanceFragment.class.getName(), "recoverImage()异常" + e.getMessage());
        }
    }

    public View getCommander() {
        return null;
    }

    public PageBean getPagebean() {
        return null;
    }

    /**
     * Each tick plays view3DAnimation[index] on sand_layout, advances index with wrap-around and
     * schedules the next tick. With three loop views the order is 1, 2, 0, 1 and so on. With one
     * view, index 1 fails the bounds check, so nothing plays and no tick is scheduled; a tick that
     * arrives before the list exists ends the chain the same way.
     */
    class LoopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (sand_layout != null && view3DAnimation != null && index < view3DAnimation.size() && view3DAnimation.get(index) != null) {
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
     * Loads the page named by mPageid[0] into sand_layout with its own PageLoader and no
     * background image. The callback gathers, in uiData order, the views of mRootView whose group
     * tag is loop.
     */
    public void LoadView() {

        final Bundle args = new Bundle();
        args.putString("pageId", mPageid[0]);
        PageLoader layoutViewUtil = new PageLoader();
        layoutViewUtil.loadPage(indexActivity, sand_layout, focusManager, args,
                null, new JsonCallback() {

                    @Override
                    public void onResult(JSONObject object) {

                        loop3DView = new ArrayList<View>();

                        try {
                            JSONArray arrUi = object.getJSONArray("uiData");
                            List<UiItem> uiData = UiDataParser.parse(arrUi);
                            for (int i = 0; i < uiData.size(); i++) {
                                if (!TextUtils.isEmpty(uiData.get(i).getGroupTag())) {
                                    if (uiData.get(i).getGroupTag().equalsIgnoreCase("loop")) {
                                        View childView = mRootView.findViewById(uiData.get(i).getViewId());

                                        loop3DView.add(childView);
                                    }

                                }
                            }
                            if (loop3DView.size() >= 1) {
                                view3DAnimation = new ArrayList<Rotate3DAnimation>();
                                for (int i = 0; i < loop3DView.size(); i++) {
                                    // Flips alternate by position: even positions turn 360 to 270
                                    // and finish with rotateAnimation1, odd positions turn 0 to 90
                                    // and finish with rotateAnimation; three views give sides 0,
                                    // 1, 0. These take centerX and centerY as they stand now,
                                    // before the recomputation below.
                                    if (i % 2 == 1) {
                                        view3DAnimation.add(newAnimation(0, 90, true, i, 1, 270, 360));
                                    } else if (i % 2 == 0) {
                                        view3DAnimation.add(newAnimation(360, 270, true, i, 0, 90, 0));
                                    }
                                }
                                if (openAnimation.hasStarted() && !openAnimation.hasEnded()) {
                                    return;
                                } else {
                                    // The measured size is read only when the callback runs, so
                                    // sand_layout must already have been measured by then for the
                                    // halves to get a real center.
                                    if (!AppContext.getInstance().isFixedCenter()) {
                                        centerX = sand_layout.getMeasuredWidth() / 2;
                                        centerY = sand_layout.getMeasuredHeight() / 2;
                                    }
                                    rotateAnimation = new Rotate3DAnimation(270, 360, centerX, centerY, depthZ, false, 1);
                                    rotateAnimation1 = new Rotate3DAnimation(90, 0, centerX, centerY, depthZ, false, 0);
                                    rotateAnimation.setDuration(duration);
                                    rotateAnimation.setFillAfter(true);
                                    rotateAnimation.setInterpolator(new DecelerateInterpolator());

                                    rotateAnimation1.setDuration(duration);
                                    rotateAnimation1.setFillAfter(true);
                                    rotateAnimation1.setInterpolator(new DecelerateInterpolator());
                                }// 3D 旋转动画，运行的时候看效果这个是正面
                            } else {
                                // With no loop views, only the second halves are rebuilt, and
                                // view3DAnimation keeps whatever it held before.
                                if (!AppContext.getInstance().isFixedCenter()) {
                                    centerX = sand_layout.getMeasuredWidth() / 2;
                                    centerY = sand_layout.getMeasuredHeight() / 2;
                                }
                                rotateAnimation = new Rotate3DAnimation(270, 360, centerX, centerY, depthZ, false, 1);
                                rotateAnimation1 = new Rotate3DAnimation(90, 0, centerX, centerY, depthZ, false, 0);
                                rotateAnimation.setDuration(duration);
                                rotateAnimation.setFillAfter(true);
                                rotateAnimation.setInterpolator(new DecelerateInterpolator());

                                rotateAnimation1.setDuration(duration);
                                rotateAnimation1.setFillAfter(true);
                                rotateAnimation1.setInterpolator(new DecelerateInterpolator());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //定义一个方法，用于创建旋转动画
    public Rotate3DAnimation newAnimation(float fromDegrees, final float toDegrees, boolean reverse, final int position, final int side, final int rotateY1, final int rotateY2) {
        // Builds the first half of a flip and stores it in openAnimation. When it ends, the view
        // at position becomes the only visible loop view, it takes focus if any loop view held
        // focus, and the matching second half starts on sand_layout.
        openAnimation = new Rotate3DAnimation(fromDegrees, toDegrees, //设置开始角度及结束角度
                centerX, //x轴的中心点
                centerY, //y轴的中心点
                depthZ, //z轴方向上的深度
                reverse //是否是反转
                , side //views表示正面还是反面
        );// 3D 旋转动画，运行的时候看效果这个是正面
        openAnimation.setDuration(duration);//动画时间
        openAnimation.setFillAfter(true);//保持动画结束时的状态
        // The first half speeds up into the edge-on angle, and the second halves slow down out of
        // it, so together they read as one turn.
        openAnimation.setInterpolator(new AccelerateInterpolator());//设置动画变化的速率
        //设置动画监听事件
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                //进行一个焦点的处理

                View view = loop3DView.get(position);
                view.setVisibility(View.VISIBLE);
                //动画结束后设置达到的座椅，如果不设置，则结束后当前View会消失
                for (int i = 0; i < loop3DView.size(); i++) {
                    // Focus moves to the new view only when one of the loop views held it, so
                    // focus elsewhere on the page stays put.
                    if (loop3DView.get(i) == indexActivity.getCurrentFocus()) {

                        loop3DView.get(position).requestFocus();

                    }

                    if (i != position)
                        loop3DView.get(i).setVisibility(View.GONE);
                }

                // The second half runs with the new view already visible, which completes the flip
                // from the edge-on angle back to facing the viewer.
                if (side == 0) {
                    sand_layout.startAnimation(rotateAnimation1);
                } else if (side == 1) {
                    sand_layout.startAnimation(rotateAnimation);
                }
            }
        });
        return openAnimation;
    }
}
