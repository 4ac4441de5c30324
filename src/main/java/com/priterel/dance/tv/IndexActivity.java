/*
 * Drives the home screen in two network stages: onCreate reads the page id and an optional
 * fragment id from the launching Intent, then loadPage posts to pageHandler, whose PageLoader
 * request returns to pageCallback. On success pageCallback sizes the title image, builds the
 * player from the page's reserve string, fills the menu and fragments, and picks a fragment. It
 * then calls loadVideo, whose result arrives in videoCallback. videoCallback sets videoReady,
 * which unlocks key handling in dispatchKeyEvent, and starts the PlayTimer start/stop cycle
 * through TimerHandler. onNewIntent switches fragments on the page that is already built.
 */
package com.priterel.dance.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priterel.dance.util.PlayTimer;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.basis.util.ActionDispatcher;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.PlayerHelper;
import app.basis.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends IndexActivityFragment {
    /**
     * Page id sent with both requests; parsed from the "pageId" string extra in onCreate, or 1
     * when that extra is absent.
     */
    private int pageId;
    /**
     * Fragment to open once the page is built; 0 means none, so pageCallback selects the menu item
     * at index 1 instead.
     */
    private int toFragmentId = 0;
    /**
     * Stays false until videoCallback runs; until then dispatchKeyEvent consumes every key except
     * Back and Escape.
     */
    private boolean videoReady = false;
    private Handler timerHandler = null;
    /**
     * Built by videoCallback from the video layout response; TimerHandler ignores its messages
     * while this is null.
     */
    private PlayTimer playTimer = null;
    public Map<Integer, JSONObject> pageJsonMap = new HashMap<Integer, JSONObject>();
    public Map<Integer, JSONObject> videoJsonMap = new HashMap<Integer, JSONObject>();
    public boolean fromIntent = false;
    public ImageView backgroundImage;
    public FocusManager focusHelper;
    private PlayerHelper player;
    private RelativeLayout pageLayout;
    private RelativeLayout videoLayout;


    private PlayerHelper createPlayer(Activity activity, String reserve,
                                      String pageId) {

        return new PlayerHelper(activity, reserve, pageId);
    }

    private void loadPage() {
        try {
            Logger.debug(getClass().getName(), "进入:loadPage()");
            showLoading(true);
            // A zero delay still goes through the message queue, so the request starts after
            // onCreate has returned rather than inside it.
            pageHandler.sendEmptyMessageDelayed(1, 0);
        } catch (Exception e) {
            Logger.error(IndexActivity.class.getName(),
                    "loadPage()异常:" + e.getMessage());
        }
    }

    /**
     * Message 1 from loadPage triggers the page request, carrying the page id, the user's auth
     * state and the user id.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PageLoader loader = new PageLoader();
            Bundle paramBundle = new Bundle();
            paramBundle.putString("pageId", Integer.toString(pageId));
            paramBundle.putString("auth",
                    Integer.toString(userBean.getAuthState()));
            paramBundle.putString("userId", userBean.getUserId());
            loader.loadPage(IndexActivity.this, pageLayout, focusHelper,
                    paramBundle, (ImageView) findViewById(R.id.iv_loading),
                    pageCallback);
        }
    };

    JsonCallback pageCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject obj) {
            try {
                // A missing errorCode becomes an empty string, which fails the "0" check and is
                // only logged.
                String errorCode = obj.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    PageBean page = new PageBean(
                            obj.getJSONObject("pageData"));
                    ImageView loadingView = (ImageView) findViewById(R.id.iv_loading);
                    ImageHelper.loadBackground(loadingView,
                            IndexActivity.this, 2);
                    String clipString = page.getReserve();
                    String[] tagRect = ViewUtil.getValues(clipString, "tagHeight");
                    // When the first value is "-1", all four values are replaced by the fixed
                    // defaults.
                    if ("-1".equalsIgnoreCase(tagRect[0])) {
                        tagRect = new String[] { "0", "0", "1280",
                                "171" };
                    }
                    // A non-numeric entry throws NumberFormatException here; the outer catch logs
                    // it and the rest of the page setup is skipped.
                    ViewUtil.setLayout(backgroundImage,
                            Integer.parseInt(tagRect[0]), Integer
                                    .parseInt(tagRect[1]), Integer
                                    .parseInt(tagRect[2]), Integer
                                    .parseInt(tagRect[3]));

                    String reserve = page.getReserve();
                    // A reserve of one character or less counts as absent: no player is made,
                    // player stays null and dispatchKeyEvent forwards no keys to it.
                    if (reserve.length() > 1) {
                        applyReserve(reserve);
                        player = createPlayer(IndexActivity.this,
                                reserve, pageId + "");
                    } else {
                        Logger.error(
                                getClass().getName(),
                                "pageLayoutAfter.reserve异常，无法获得播放窗口坐标位置:"
                                        + reserve);
                    }

                    loadMenuData(obj);
                    initFragment(pageLayout, R.id.view_pager);
                    // 恢复页面焦点
                    View restoreView = IndexActivity.this
                            .findViewById(page.getDefaultFocusId());
                    if (restoreView != null) {
                        restoreView.requestFocus();
                    }
                    hideView(pageLayout, R.id.page_cover);

                    // An id from the Intent wins; otherwise menu index 1 is selected and its
                    // UiItem, stored under the app's tag key, supplies the fragment id.
                    if (toFragmentId != 0) {
                        switchFragmentByPageId(toFragmentId);
                    } else {
                        currentMenuIndex=1;
                        RelativeLayout child = selectMenuItem(1);
                        UiItem item = (UiItem) child.getTag(AppContext
                                .getInstance().tagKey);
                        switchFragmentByPageId(item.getFragmentId());
                    }


                    // Chained here so the video request only starts after the page succeeded; if
                    // the page fails, videoReady stays false and keys other than Back and Escape
                    // stay blocked.
                    loadVideo();
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(),
                        "layoutAfter():" + e.getLocalizedMessage());
            }

        }
    };


    /**
     * Requests the video area layout for the same pageId; the response is handled by
     * videoCallback.
     */
    private void loadVideo() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            PageLoader loader = new PageLoader();
            Bundle paramBundle = new Bundle();
            paramBundle.putString("pageId", Integer.toString(pageId));
            loader.requestVideoLayout(IndexActivity.this, videoLayout, focusHelper,
                    paramBundle, videoCallback);
        } catch (Exception e) {
            Logger.error(IndexActivity.class.getName(),
                    "loadVideo()异常:" + e.getMessage());
        }
    }

    JsonCallback videoCallback = new JsonCallback() {

        @Override
        public void onResult(JSONObject obj) {
            try {
                Logger.debug(getClass().getName(), "进入:videoLayoutCallback()");
                // Set before the errorCode check, so keys are unlocked and loading is hidden even
                // when the video request reports an error.
                videoReady = true;
                showLoading(false);
                String errorCode = obj.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    playTimer = new PlayTimer(IndexActivity.this, obj,
                            pageLayout, AppContext.getInstance()
                            .getConfig());
                    // Message 1 starts the timer cycle; playTimer is assigned just above because
                    // TimerHandler ignores messages while it is null.
                    timerHandler.sendEmptyMessage(1);
                    JSONArray uiDataArr = obj.getJSONArray("uiData");
                    List<UiItem> dataArr = UiDataParser
                            .parse(uiDataArr);
                    bindVideoData(obj);
                    initViews();
                    initMediaPlayerInView(IndexActivity.this,
                            pageLayout);
                    PageLoader loader = new PageLoader();
                    loader.fillLayout(videoLayout, dataArr);
                } else {
                    Logger.error(getClass().getName(), "errorCode="
                            + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "进入:dispatchKeyEvent()");
            // Until the video layout arrives, every key except Back and Escape is consumed here,
            // so the half-built screen gets no navigation.
            if (!videoReady&&event.getKeyCode() != KeyEvent.KEYCODE_BACK
                    &&event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE) {
                Logger.error(getClass().getName(), "拦截点击事件");
                return true;
            }
            // The player sees every key, Back included, before the exit logic below; nothing it
            // does stops the dispatch.
            if (player != null) {
                player.onKeyEvent(event);
            }
            // Back acts on release: the current fragment gets first chance, then a first press
            // arms exitPressed for 2000 ms with a toast, and a second press inside that window
            // finishes the activity.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (dispatchKeyEventToFragment(event)) {
                    return true;
                }
                if (!exitPressed) {
                    exitPressed = true;
                    new Handler(getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    exitPressed = false;
                                }
                            }, 2000);
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // After finish the event still falls through to super.dispatchKeyEvent.
                    finish();
                }
            }
            if (super.dispatchKeyEvent(event)) {
                return true;
            }

        } catch (Exception e) {
            Logger.error(IndexActivity.class.getName(),
                    "dispatchKeyEvent()异常" + e.getMessage());
        }
        // Reached when nothing consumed the event, or after an exception was logged.
        return false;
    }


    /**
     * 结束本应用的后台进程
     */
    void killBackgroundProcess() {
        String packName = this.getPackageName();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Targets this app's own package name; onDestroy calls this from its finally block.
        activityManager.killBackgroundProcesses(packName);

    }


    /**
     * Two-press exit flag for Back, cleared by a delayed runnable 2000 ms after it is set.
     */
    private boolean exitPressed = false;

    /**
     * Each cycle uses two messages: what=1 starts the PlayTimer and schedules what=2, which stops
     * it.
     */
    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && playTimer != null) {
                playTimer.start();
                // params[1] 为间隔分钟数，缺省 1 分钟
                int delay = 60 * 1000;
                // Example: params[1] "5" gives 5 * 60 * 1000 = 300000 ms before the stop; null or
                // "-1" keeps the 60000 ms default.
                if (playTimer.params[1] == null || "-1".equalsIgnoreCase(playTimer.params[1])) {
                    delay = 60 * 1000;
                } else {
                    delay = Integer.parseInt(playTimer.params[1]) * 60 * 1000;
                }
                timerHandler.sendEmptyMessageDelayed(2, delay);
            } else if (msg.what == 2 && playTimer != null) {
                playTimer.stop();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger.debug(getClass().getName(), "进入:onCreate()");
            super.onCreate(savedInstanceState);
            initContentView(R.layout.index);
            pageLayout = (RelativeLayout) findViewById(R.id.page_layout);
            videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
            backgroundImage = (ImageView) findViewById(R.id.tag_tit_img);
            focusHelper = new FocusManager(this, focusView);
            focusHelper.setFocusDrawable(R.drawable.drawable_menu_fouce);
            // Must exist before loadPage runs, because videoCallback later sends its start message
            // through it.
            timerHandler = new TimerHandler();
            if (getIntent() != null) {
                Intent intent = getIntent();
                int toFragmentIdTemp = intent.getIntExtra(
                        "toFragmentId", 0);
                // Zero or negative extras leave toFragmentId at 0, which selects the default menu
                // item later.
                if (toFragmentIdTemp > 0) {
                    toFragmentId = toFragmentIdTemp;
                }
                fromIntent = true;
                String pageIdStr = getIntent().getStringExtra("pageId");
                if (pageIdStr != null) {
                    // A non-numeric string throws here; the catch logs it and loadPage is not
                    // called.
                    pageId = Integer.parseInt(pageIdStr) ;
                } else {
                    pageId = 1;
                    Logger.error(getClass().getName(),
                            "getIntent().getStringExtra(\"pageId\")=null");
                }
                // The page id is handed to ActionDispatcher before any request goes out.
                ActionDispatcher.setPageId(pageId);
                loadPage();
            }
        } catch (Exception e) {
            Logger.error(IndexActivity.class.getName(),
                    "onCreate()异常:" + e.getMessage());
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.debug(getClass().getName(), "进入:onDestroy");
            if (timerHandler != null) {
                // Removing the pending stop message keeps a delayed what=2 from reaching the
                // PlayTimer after destruction.
                timerHandler.removeMessages(2);
                timerHandler = null;
            }
        } catch (Exception e) {
            Logger.error(getClass().getName(),
                    "onDestroy()异常" + e.getMessage());
        } finally {
            // In finally, so the process cleanup runs even if the timer cleanup throws.
            killBackgroundProcess();
        }
    }


    /**
     * 切换到intent指定的fragment
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            Logger.debug(getClass().getName(), "进入:onNewIntent");
            super.onNewIntent(intent);
            if (intent != null) {
                // Unlike onCreate, a 0 or missing extra is stored and passed on as is, with no
                // fallback to the default menu item.
                toFragmentId = intent
                        .getIntExtra("toFragmentId", 0);
                switchFragmentByPageId(toFragmentId);
            }
        } catch (Exception e) {
            Logger.error(IndexActivity.class.getName(), "onNewIntent()异常" + e.getMessage());
        }
    }
}
