/*
 * Shows a fitness sub page: a schedule image or title and a single-column list of seven lessons,
 * each marked done, watching, locked or first. onCreate reads the page id, played count and extra
 * data from the intent, sets up the views, then calls setSchedule and loadPage. The layout
 * callback calls loadVideo, which requests the lesson data, sets each lesson's status from
 * videoCount and gives the first seven to the adapter. Focus then goes either to the schedule
 * image or, through a polling thread and mSetFocusHandler, to the first list child. Clicking the
 * image runs startWatching, which marks the first lesson and refreshes the list.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;

import com.priterel.dance.util.UiBeanAdapter;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import mo.basis.view.TVRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健身+二级页面activity
 *
 */
public class FitnessPlusSubPage extends BaseActivity {

    /**
     * The lessons with statuses set by loadVideo; startWatching needs at least seven entries here,
     * and only the first seven ever reach the adapter.
     */
    private List<UiItem> pageBeans = null;

    private RelativeLayout contentLayout;
    private TVRecyclerView recyclerView;
    private ImageView loadingImage;
    private PageLoader pageLoader;
    private FocusManager focusManager;
    private UiBeanAdapter uiBeanAdapter;
    private ImageView progressImage;
    private TextView titleTxt;

    // 二级页面id
    private int pageId;
    // 排课日播放的视频数量
    private int videoCount;
    // 二级页面入口组件携带的扩展数据
    private String extraData;

    /**
     * Runs once pageLoader has built the layout; only an errorCode equal to "0", ignoring case,
     * leads to loadVideo, so lesson data is never requested after a failed layout, and any other
     * code is only logged.
     */
    protected JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject json) {
            try {
                Logger.debug(this.getClass().getName(), "进入:pageLayoutCallback()");

                String errorCode = json.optString("errorCode");
                if (errorCode.equalsIgnoreCase("0")) {
                    loadVideo();
                } else {
                    Logger.error(this.getClass().getName(),"errorCode="+errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(this.getClass().getName(),"pageLayoutAfter():"+e.getLocalizedMessage());
            }
        }
    };
    /**
     * 当前页面包含的课程，包含完成课程，在学课程，未学课程
     */
    private List<UiItem> uiBeans;


    /**
     * 加载页面布局
     */
    private void loadPage() {
        try {
            Logger.debug(this.getClass().getName(),"进入:loadPage()");
            Bundle bundle = new Bundle();
            // pageId is sent as a string and is 0 when the intent carried no "pageId" extra.
            bundle.putString("pageId", Integer.toString(pageId));
            // 加载课程列表页的布局json
            pageLoader.loadPage(this, contentLayout, focusManager,
                    bundle,loadingImage, pageLayoutCallback);
        } catch (Exception e) {
            Logger.error(FitnessPlusSubPage.class.getName(),"loadPage()异常:"+e.getMessage());
        }
    }

    /**
     * 二级页面课程信息
     */
    private void loadVideo()
    {
        try {
            Logger.debug(this.getClass().getName(),"进入:loadVideo()");

            Bundle bundle = new Bundle();
            bundle.putString("pageId",Integer.toString(pageId));
            // If AppContext holds no user, the getUserId call throws, the outer catch logs it and
            // no request is sent.
            bundle.putString("userId", AppContext.getInstance().getUser().getUserId());

            // 获得课程列表页的课程数据表
            HttpClient.request(AppContext.getInstance().getConfig().getLoadVideoUrl(),bundle,
                    new DataCallback() {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        Logger.debug(this.getClass().getName(), "进入:loadVideoCallback()");
                        String errorCode = json.optString("errorCode");
                        // On a non-zero errorCode the method returns before showLoading(false), so
                        // the loading image stays visible.
                        if (!errorCode.equalsIgnoreCase("0")) {
                            return;
                        }
                        JSONArray expandUiBeans = json.getJSONArray("uiData");
                        uiBeans = UiDataParser.parse(expandUiBeans);
                        int count = 0;
                        pageBeans = new ArrayList<>();

                        // The index i is 1-based and compared with videoCount. Example with
                        // videoCount 3 and 10 lessons: lessons 1 and 2 are "done", lesson 3 is
                        // "watching", lessons 4 to 10 are "locked", so count ends at 7. With
                        // videoCount 0 nothing matches the first two branches, so every lesson is
                        // locked and count equals the list size.
                        for(int i=1;i<=uiBeans.size();i++) {
                            UiItem uiBean = uiBeans.get(i-1);
                            if (i == videoCount && videoCount != 0) {
                                uiBean.setStatus("watching");
                            } else if (i < videoCount) {
                                uiBean.setStatus("done");
                            } else  {
                                uiBean.setStatus("locked");
                                count++;
                            }
                            pageBeans.add(uiBean);
                        }
                        // count is the number of locked lessons. Below seven, the focus listener
                        // from setSchedule is removed, and handleMessage later makes the image
                        // unfocusable. At seven or more, a click on the image switches its
                        // drawable and starts watching.
                        if (count < 7) {
                            progressImage.setOnFocusChangeListener(null);
                        } else {
                            progressImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressImage.setImageResource(R.drawable.progress_button3);
                                    progressImage.setOnFocusChangeListener(null);
                                    startWatching();
                                }
                            });
                        }
                        // The adapter gets a subList view of the first seven lessons only. With
                        // fewer than seven lessons the adapter and focus are left as they were.
                        if (pageBeans.size() >= 7) {
                            uiBeanAdapter.setData(pageBeans.subList(0,7));
                            // setSchedule makes the image focusable when videoCount is 0; in that
                            // case it takes focus and shows the focused drawable, otherwise focus
                            // waits for the list's first child.
                            if (progressImage.isFocusable()) {
                                progressImage.requestFocus();
                                progressImage.setImageResource(R.drawable.progress_button2);
                            } else {
                                setFocusViewDelay();
                            }
                        }
                        // This is the only place the loading image set in onCreate is hidden.
                        showLoading(false);

                    } catch (Exception ex) {
                        Logger.error(this.getClass().getName(),"getSubClassInfo():"+ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(FitnessPlusSubPage.class.getName(), "getSubClassInfo()异常:"+ex.getMessage());
        }
    }

    /**
     *延迟设置焦点线程
     */
    private Thread mSetFocusThread;

    /**
     *延迟设置焦点线程 执行完需要执行的操作
     */
    Handler mSetFocusHandler = new Handler()
    {
        // The Handler was created without a Looper argument while the activity was being built, so
        // this runs on the main thread, where changing focus and views is allowed.
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Logger.debug(this.getClass().getName(), "进入:handleMessage()");

                // Child 0 is the first item view currently laid out in the list; the message is
                // only sent after at least one child exists.
                recyclerView.getChildAt(0).requestFocus();
                // 排课日图片没有焦点监听时，取消其可获取焦点
                if (progressImage.getOnFocusChangeListener() == null) {
                    // The image is still focusable when loadVideo removed its listener, so it is
                    // made unfocusable here to keep D-pad focus off it.
                    progressImage.setFocusable(false);
                    progressImage.setFocusableInTouchMode(false);
                }
                Logger.debug(this.getClass().getName(),"setRecyclerViewFocusThread完成焦点设置");
            } catch (Exception e)
            {
                Logger.error(this.getClass().getName(), "handleMessage()异常:" + e.getMessage());
            }
        }
    };

    /**
     *等待课程列表出现子视图后，将焦点设到第一项
     */
    private void setFocusViewDelay()
    {
        try {
            Logger.debug(this.getClass().getName(),"进入:setFocusViewDelay()");

            // Each call starts a new thread that checks up to 10 times, 500 ms apart (about five
            // seconds in all). If the list never gets a child, no message is sent and focus stays
            // where it is.
            mSetFocusThread = new Thread(){
                public void run() {
                    try {
                        for (int i = 0; i < 10; i++) {
                            Logger.debug(this.getClass().getName(),"setRecyclerViewFocusThread查找焦点中");

                            // The background thread only reads the child count; the focus change
                            // itself is left to mSetFocusHandler on the main thread.
                            if(recyclerView != null && recyclerView.getChildCount() > 0) {
                                Message msg = new Message();
                                mSetFocusHandler.sendMessage(msg);
                                break;
                            }
                            Thread.sleep(500);
                        }
                    } catch (Exception e)
                    {
                        Logger.error(this.getClass().getName(), "setRecyclerViewFocusThread()异常:" + e.getLocalizedMessage());
                    }
                }
            };
            mSetFocusThread.start();
        } catch (Exception e)
        {
            Logger.error(FitnessPlusSubPage.class.getName(),"setFocusViewDelay()异常:"+e.getMessage());
        }
    }

    /**
     * Picks the schedule drawable from videoCount, the number of lessons already played. When
     * videoCount has no drawable it shows the title text instead.
     */
    private void setSchedule()
    {
        try {
            Logger.debug(this.getClass().getName(),"进入:setSchedule()");
            int resId = 0;
            switch (videoCount)
            {
                // With nothing played yet, the image is made focusable and selected, and it swaps
                // between progress_button2 and progress_button1 as focus arrives and leaves;
                // loadVideo later relies on this focusable state and listener.
                case 0: {
                    resId = R.drawable.progress_button1;
                    progressImage.setFocusable(true);
                    progressImage.setSelected(true);
                    progressImage.setFocusableInTouchMode(true);
                    progressImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            ((ImageView)view).setImageResource(b ? R.drawable.progress_button2 : R.drawable.progress_button1);
                        }
                    });
                    break;
                }
                // Played counts 1 to 6 map to progress_button3 to progress_button8 without a focus
                // listener, so the image is only a progress display.
                case 1: resId = R.drawable.progress_button3; break;
                case 2: resId = R.drawable.progress_button4; break;
                case 3: resId = R.drawable.progress_button5; break;
                case 4: resId = R.drawable.progress_button6; break;
                case 5: resId = R.drawable.progress_button7; break;
                case 6: resId = R.drawable.progress_button8; break;
            }
            // Any videoCount outside 0 to 6, such as 7 or a negative value, leaves resId at 0 and
            // shows the title.
            if (resId != 0) {
                // 如果有排课日图片资源，则显示排课日；否则直接显示标题
                progressImage.setVisibility(View.VISIBLE);
                progressImage.setImageResource(resId);
            } else {
                if (extraData != null && !extraData.equalsIgnoreCase("")) {
                    // The extra data is prefixed with two tab characters; when it is null or empty
                    // the title keeps its existing text.
                    titleTxt.setText("\t\t" + extraData);
                }
                titleTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(FitnessPlusSubPage.class.getName(),"setSchedule()异常:"+e.getMessage());
        }
    }
    /**
     * 用户点击排课日后，标记第一课并刷新课程列表
     */
    private void startWatching() {
        try {
            Logger.debug(this.getClass().getName(),"进入:startWatching()");

            // The click listener is only attached when at least seven lessons are locked, but the
            // list size is checked again because subList(0,7) would throw on a shorter list.
            if (pageBeans == null || pageBeans.size() < 7) {
                Logger.error(this.getClass().getName(),"startWatching():buildUiBean==null||buildUiBean.size()<7");
                return;
            }
            // Only the first lesson's status is changed; the list is then reset and focus moved
            // back to its first child.
            pageBeans.get(0).setStatus("first");

            uiBeanAdapter.setData(pageBeans.subList(0,7));
            setFocusViewDelay();
        } catch (Exception e) {
            Logger.error(FitnessPlusSubPage.class.getName(),"startWatching():"+e.getMessage());
        }
    }

    /**
     * The loading image is shown before any early return, and every step is inside one try, so an
     * exception stops the rest of the setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger.log("进入:FitnessPlusSubPage");
            Logger.debug(this.getClass().getName(), "进入:onCreate()");
            super.onCreate(savedInstanceState);
            initContentView(R.layout.activity_fitness_subpage);
            showLoading(true);

            // Without an intent no views are set up and no page is loaded.
            if (getIntent() == null) return;
            String strPageId = getIntent().getStringExtra("pageId");
            if (strPageId != null) {
                // A non-numeric "pageId" throws NumberFormatException, which the outer catch logs,
                // skipping all later setup.
                pageId = Integer.parseInt(strPageId);
            } else {
                pageId = 0;
                Logger.error(this.getClass().getName(),"getIntent().getStringExtra(\"pageId\")=null");
            }
            // A missing "playedCount" extra means 0, the not-yet-started schedule state.
            videoCount = getIntent().getIntExtra("playedCount", 0);
            extraData = getIntent().getStringExtra("data");
            getIntent().getBooleanExtra("firstSubPage", false);
            Logger.log("pageId=" + pageId);

            recyclerView = (TVRecyclerView) findViewById(R.id.ry_fs_recycler);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DensityUtil.scaleWidth(714), DensityUtil.scaleHeight(440));
            params.setMargins(DensityUtil.scaleX(506), DensityUtil.scaleY(181), 0, 0);
            recyclerView.setLayoutParams(params);
            uiBeanAdapter = new UiBeanAdapter(this);
            recyclerView.setAdapter(uiBeanAdapter);
            // A span count of 1 lays the lessons out as a single column.
            GridLayoutManager layoutManager = new GridLayoutManager(this,1);
            recyclerView.setLayoutManager(layoutManager);
            // 二级页面的根布局
            contentLayout = (RelativeLayout) findViewById(R.id.layout_ff_content);
            // 加载中的提示图片
            loadingImage = (ImageView)findViewById(R.id.startLoading);

            progressImage = (ImageView)findViewById(R.id.image_ff_sub_progress);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(DensityUtil.scaleWidth(420),DensityUtil.scaleHeight(48));
            progressParams.setMargins(DensityUtil.scaleX(80),DensityUtil.scaleY(410),0,0);
            progressImage.setLayoutParams(progressParams);
            titleTxt = (TextView) findViewById(R.id.txt_ff_title);
            configBean = AppContext.getInstance().getConfig();

            AppContext.getInstance().setDefaultDrawable(R.drawable.transparent_bg);

            //加入图片焦点提示
            focusManager = new FocusManager(this, focusView);
            //设置焦点图片
            focusManager.setFocusDrawable(R.drawable.focus);

            pageLoader = new PageLoader();

            Bundle bundle=new Bundle();
            bundle.putString("pageId",Integer.toString(pageId));

            //设置加载动画
            ImageHelper.loadBackground(loadingImage, this,1);
            // setSchedule must run before loadPage, because loadVideo's callback reads the
            // focusable state and focus listener that setSchedule sets on progressImage.
            setSchedule();
            loadPage();

        } catch (Exception e) {
            Logger.error(FitnessPlusSubPage.class.getName(), "onCreate()异常:"+e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug(FitnessPlusSubPage.class.getName(), "进入:dispatchKeyEvent");
        View view = this.getCurrentFocus();
        try {
            // Acting only on ACTION_UP runs the action once per key press. Only views tagged with
            // a UiItem under tagKey are handled.
            if (event.getAction() == KeyEvent.ACTION_UP && view != null && view.getTag(AppContext.getInstance().tagKey) != null)
            {
                Logger.debug(this.getClass().getName(),"view.id="+view.getId());
                UiItem uiBean= (UiItem) view.getTag(AppContext.getInstance().tagKey);
                Logger.debug(this.getClass().getName(),"dispatchKeyEvent,当前焦点:"+((UiItem) view.getTag(AppContext.getInstance().tagKey)).getName());
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    BaseDoAction(this, uiBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(FitnessPlusSubPage.class.getName(), e.getMessage());
        }
        // The event is always passed on to the base class, whether or not an action ran.
        return super.dispatchKeyEvent(event);
    }
}
