/*
 * Runs a TV page with a small embedded video window. onCreate reads the page id and loadPage
 * fetches the page layout. pageLoadCallback then takes the window rectangle and video-page id from
 * the page reserve and starts loadUiData and loadVideoList. videoLoadCallback picks a random
 * starting video, creates the player and plays it, and each completion plays the next, so the list
 * loops. Keys other than BACK are swallowed until uiLoadCallback sets ready. playState,
 * mediaPlayerReady and cancelMediaPlayer are shared by the lifecycle methods and player callbacks,
 * so a pause closes the player, even one arriving before playback starts, and a resume rebuilds
 * it.
 */
package com.priterel.dance.tv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.PageBean;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.manager.MediaPlayerWrapper;
import core.app.callback.JsonCallback;
import core.app.callback.MediaPlayerListener;

import com.priterel.dance.util.ItemParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.basis.util.ActionDispatcher;
import app.basis.util.DensityUtil;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频小窗口
 */
public class SmallVideoActivity extends BaseActivity {

    /**
     * Numeric page id taken from the intent extra and used for the page and UI-data requests and
     * for ActionDispatcher. It defaults to 1 when the extra is absent.
     */
    private int pageId;//当前页面
    /**
     * Holds the loaded page layout and the SurfaceView; closeMediaPlayer removes the surface from
     * it and initMediaPlayer adds it back.
     */
    private RelativeLayout playerContainer;
    /**
     * The same instance is handed to every PageLoader request, so page and list views share one
     * focus drawable.
     */
    public FocusManager focusManager;
    private PageLoader pageLoader;
    /**
     * Set only on a successful page response; uiLoadCallback reads its default focus id, which
     * works because loadUiData is only called after this is assigned.
     */
    private PageBean pageData;
    /**
     * Target of both the UI-data and video-layout requests; uiLoadCallback fills it with the
     * parsed UI items.
     */
    private RelativeLayout videoListContainer;
    private ImageView backgroundView;

    /**
     * Taken from the uiData entry whose focusid is smallv. It is shown while the player is shrunk
     * and hidden once video renders, and it stays null when no such entry exists.
     */
    private View placeholderView;//占位用的view

    /**
     * Drawable now on screen as background, stored as a fresh copy so the next change can
     * cross-fade from it; null until the first image loads.
     */
    private Drawable currentBackground;
    private Drawable newBackground;

    /************************* 播放器相关参数 ****************************/
    private String smallVideoPageId;//视频信息页面id
    /**
     * The comma-separated parts of spos, read in left, top, width, height order.
     */
    private String[] positionParts;
    /**
     * Gates key handling; uiLoadCallback sets it whether or not that response reported success.
     */
    public boolean ready = false;
    /**
     * Replaced by the parsed list on a successful video response; playVideo and onResume treat
     * null the same as empty.
     */
    public ArrayList<VideoItem> smallVideoList = new ArrayList<>();

    private SurfaceView surfaceView;
    private MediaPlayerWrapper mediaPlayer = null;
    /**
     * These four fields hold the player window in layout units before DensityUtil scaling. -1
     * means spos was never read, and prepareMediaPlayer then creates no player.
     */
    private int left = -1;
    private int top = -1;
    private int width = -1;
    private int height = -1;
    /**
     * Index of the next video to play. playVideo plays this entry and then increments it, so after
     * a play the running video sits at currentVideoIndex - 1.
     */
    private int currentVideoIndex = 0;
    /**
     * Holds empty, resume or close. close means the player was, or should be, torn down; resume
     * lets the render callback show the surface.
     */
    private String playState = "";
    /**
     * Cleared before each play and set in onPlayStarted; onPause closes the player right away only
     * when this is true.
     */
    private boolean mediaPlayerReady = false;
    /**
     * Set when the activity pauses before playback has started, so the next start or render
     * callback closes the player instead.
     */
    private boolean cancelMediaPlayer = false;


    /**
     * Starts at -1, so the first focused item with a changebg reserve updates the background
     * unless its own view id is -1.
     */
    private int lastFocusId = -1;//上次获得焦点的view的id值，用来比对
    /**
     * Created in onCreate only when an intent is present; it picks the first video to play.
     */
    private Random random;

    /**
     * Refreshed on each key release over a view carrying a tagged UiItem.
     */
    private UiItem focusedItem;//代表的是当前获取焦点的item

    /**
     * Sets up views and starts the page request. The SurfaceView is added hidden, so it already
     * exists when videoLoadCallback makes it visible. Any exception is only logged, leaving the
     * activity with whatever fields were set before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger.debug(getClass().getName(), "进入:onCreate()");
            super.onCreate(savedInstanceState);
            initContentView(R.layout.activity_small_video);
            if (getIntent() != null) {
                random = new Random();
                String id = getIntent().getStringExtra("pageId");
                if (id != null) {
                    // A non-numeric extra makes parseInt throw. The catch then skips the rest of
                    // setup, including loadPage, so nothing loads.
                    pageId = Integer.parseInt(id);
                    smallVideoPageId = id;
                } else {//取不到数据给默认初始值
                    pageId = 1;
                    smallVideoPageId = "1";
                    Logger.error(getClass().getName(), "getIntent().getStringExtra(\"pageId\")=null");
                }

                playerContainer = (RelativeLayout) findViewById(R.id.player_container);

                focusManager = new FocusManager(this, focusView);
                focusManager.setFocusDrawable(R.drawable.shape_focus);
                AppContext.getInstance().setDefaultDrawable(R.drawable.default_drawable);
                backgroundView = (ImageView) findViewById(R.id.backView);
                videoListContainer = (RelativeLayout) findViewById(R.id.container_c);
                pageLoader = new PageLoader();

                // The page request runs after pageLoader, focusManager and the views above exist,
                // because it and its callbacks use them.
                this.loadPage();

                surfaceView = new SurfaceView(this);
                surfaceView.setVisibility(View.GONE);
                playerContainer.addView(surfaceView);
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "onCreate()异常:" + e.getMessage());
        }
    }

    /**
     * Shows the loading state, which only uiLoadCallback hides, then asks PageLoader for pageId
     * with pageLoadCallback as the handler.
     */
    private void loadPage() {
        try {
            Logger.debug(getClass().getName(), "进入:loadPage()");
            showLoading(true);
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            pageLoader.loadPage(this, playerContainer, focusManager, bundle, backgroundView, pageLoadCallback);
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "loadPage()异常:" + e.getMessage());
        }
    }

    /**
     * Requests the video layout for smallVideoPageId, which a sid in the page reserve may have
     * replaced. A new PageLoader is used and the answer goes to videoLoadCallback.
     */
    private void loadVideoList() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Bundle bundle = new Bundle();
            bundle.putString("pageId", smallVideoPageId);
            PageLoader loader = new PageLoader();
            loader.requestVideoLayout(this, videoListContainer, focusManager, bundle, videoLoadCallback);
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
        }
    }

    /**
     * Same request as loadVideoList, but keyed by the activity's own pageId, with the answer
     * handled by uiLoadCallback.
     */
    private void loadUiData() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            PageLoader loader = new PageLoader();
            loader.requestVideoLayout(this, videoListContainer, focusManager, bundle, uiLoadCallback);
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
        }
    }

    /**
     * Until ready, every key except BACK is consumed. After that, work happens on key release
     * only: the focused item may switch the background, and center or enter runs its action.
     * Everything not consumed, including key-down events, goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "dispatchKeyEvent()" +
                    "  action=" + event.getAction() + " ,keyCode=" + event.getKeyCode());
            if (!ready && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                Logger.error(getClass().getName(), "isReady=" + ready);
                return true;
            }
            //按键放开
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View view = getCurrentFocus();
                // Only views carrying a UiItem under the shared tag key are handled; others fall
                // through to the default dispatch.
                if (view != null && view.getTag(AppContext.getInstance().tagKey) != null) {
                    focusedItem = (UiItem) view.getTag(AppContext.getInstance().tagKey);//焦点bean
                    Bundle bundle = formatReserveToBundle(focusedItem);//根据获得焦点item的reserve，创建Bundle
                    if (isChangeBgBundle(bundle)) {//更换背景图片
                        // Comparing with the last focused id keeps the background from reloading
                        // when keys are released on the same item, for example pressing enter
                        // twice on one tile.
                        if (lastFocusId != focusedItem.getViewId()) {//找到新的焦点view才更新
                            setFocusViewBg(bundle.getString("bg"));
                        }
                    }
                    // Updated on every release, whether or not the item changes the background.
                    lastFocusId = focusedItem.getViewId();//获得焦点item的id

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // For towinplay, the list is first reordered so the video now playing
                        // comes first. A clone with action playall is then dispatched, so the
                        // focused item's own action stays unchanged.
                        if (focusedItem.getAction().equalsIgnoreCase("towinplay")/*播放小窗口的视频到全屏播放*/) {
                            changeCurVideoPosition();
                            UiItem playAllItem = (UiItem) focusedItem.clone();
                            playAllItem.setAction("playall");
                            BaseDoAction(this, playAllItem);
                            Logger.debug(getClass().getName(), "mediaPlayer 全屏播放");
                            return true;
                        } else {
                            BaseDoAction(this, focusedItem);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(SmallVideoActivity.class.getName(), "dispatchKeyEvent()异常" + e.getMessage());
        }
        return super.dispatchKeyEvent(event);
    }

    //把item的reserve解析为Bundle，reserve为空时返回空Bundle
    private Bundle formatReserveToBundle(UiItem item) {
        // A null reserve throws on equalsIgnoreCase and, after logging, also yields an empty
        // Bundle. A reserve such as type=changebg&bg=a.jpg is split on the ampersand into the keys
        // that isChangeBgBundle reads.
        try {
            Logger.debug(getClass().getName(), "进入:formatReserveToBundle()");
            String reserve = item.getReserve();
            if (!reserve.equalsIgnoreCase("")) {
                return ViewUtil.parseParams(reserve, "\\&");
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "formatReserveToBundle()异常:" + e.getMessage());
        }
        return new Bundle();
    }

    //把ui数据中focusid为smallv的占位数据封装到bean中，需要此数据动态控制播放器位置大小
    private UiItem getSmallVideoBean(JSONObject obj) {
        // Scans uiData in order and returns the first entry whose focusid equals smallv, ignoring
        // case. A missing uiData array, a bad entry or no match all give null.
        Logger.debug(SmallVideoActivity.class.getName(), "进入:getBeanList()");
        if (obj != null) {//obj为空情况下，直接返回null
            try {
                JSONArray smalls = obj.getJSONArray("uiData");
                try {
                    for (int i = 0; i < smalls.length(); i++) {
                        JSONObject itemJson = smalls.getJSONObject(i);
                        // optString returns an empty string for a missing focusid, so entries
                        // without one are skipped instead of throwing.
                        if (itemJson.optString("focusid").equalsIgnoreCase("smallv")) {
                            return new UiItem(itemJson);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(getClass().getName(), "BeanList解析异常:" + e.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(SmallVideoActivity.class.getName(), "BeanList解析异常:" + e.getMessage());
            }
        }
        return null;
    }

    /*
     * sample:pid=1&k1=v1
     * */
    //用以获取播放窗口的位置
    private void getMediaUIPosition(String key) {
        // Reads spos as left,top,width,height and sid as the video page id; a key that is absent
        // leaves the previous value. For spos=100,50,640,360 the fields become 100, 50, 640 and
        // 360. Strings of one character or less are ignored.
        Logger.debug(SmallVideoActivity.class.getName(), "进入:getMediaUIPosition()");
        if (key != null && key.length() > 1) {
            try {
                Bundle bundle = ViewUtil.parseParams(key, "\\&");
                if (bundle != null) {
                    if (bundle.getString("spos") != null) {//小窗口播放的位置信息
                        // Fewer than four parts, or a non-number, throws into the catch. Fields
                        // assigned before the failure keep their new values: spos=10,20 sets left
                        // and top, then fails on width.
                        positionParts = bundle.getString("spos").split(",");
                        left = Integer.parseInt(positionParts[0]);
                        top = Integer.parseInt(positionParts[1]);
                        width = Integer.parseInt(positionParts[2]);
                        height = Integer.parseInt(positionParts[3]);
                        Logger.debug(getClass().getName(), "left=" + left + "|top=" + top + "|width=" + width + "|height=" + height);
                    }
                    if (bundle.getString("sid") != null) {//视频信息页面id
                        smallVideoPageId = bundle.getString("sid");
                        Logger.debug(getClass().getName(), "smallVideoPageId=" + smallVideoPageId);
                    }
                } else {
                    Logger.error(getClass().getName(), "reserve bundle=null");
                }
            } catch (Exception e) {
                Logger.error(SmallVideoActivity.class.getName(), "getMediaUIPosition()异常:" + e.getMessage());
            }
        }
    }

    /**
     * Does nothing until a player exists. true hides the placeholder, shows the surface and sizes
     * the player to the scaled window. false shows the placeholder and shrinks the player to a
     * scaled 1 by 1 at the same left and top, without hiding the surface.
     */
    private void showSurfaceView(boolean isShowMedia) {
        try {
            Logger.debug(getClass().getName(), "进入:showSurfaceView");
            if (this.mediaPlayer != null) {
                if (isShowMedia) {
                    //隐藏占位view
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.GONE);
                    }
                    surfaceView.setVisibility(View.VISIBLE);
                    mediaPlayer.setLayout(DensityUtil.scaleX(left),
                            DensityUtil.scaleY(top),
                            DensityUtil.scaleWidth(width),
                            DensityUtil.scaleHeight(height));
                    Logger.debug(getClass().getName(), "mediaPlayer positionleft:" + left
                            + "top:" + top + "width:" + width + "height:" + height);
                } else {//最小化
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.VISIBLE);
                    }
                    mediaPlayer.setLayout(DensityUtil.scaleX(left),
                            DensityUtil.scaleY(top),
                            DensityUtil.scaleWidth(1),
                            DensityUtil.scaleHeight(1));
                    Logger.debug(getClass().getName(), "mediaPlayer position最小化");
                }
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "showSurfaceView()出现异常");
        }
    }

    //解析焦点ui数据中的reserve，查看是否需要更换背景图片
    private boolean isChangeBgBundle(Bundle bundle) {
        // True only when type and bg are both present and type is changebg, ignoring case; a
        // bundle with bg but no type never switches the background.
        if (bundle.getString("type") != null && bundle.getString("bg") != null) {
            if (bundle.getString("type").equalsIgnoreCase("changebg")) {
                Logger.debug(SmallVideoActivity.class.getName(), "背景图片type " + bundle.getString("type") + "bg " + bundle.getString("bg"));
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //设置焦点view的背景图片
    private void setFocusViewBg(String url) {
        // Loads the image from the configured resource URL plus the given relative path; an empty
        // or null path does nothing.
        try {
            Logger.debug(getClass().getName(), "进入:setFocusViewBg()");
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().load(this, configBean.getResourceUrl() + url, new ImageLoader.LoadCallback<Bitmap>() {
                    @Override
                    public void onLoaded(@NonNull Bitmap bitmap) {
                        newBackground = new BitmapDrawable(bitmap);
                        if (currentBackground != null) {
                            // From the second image on, the old and new drawables cross-fade over
                            // 500 ms; the first image is set directly because there is nothing to
                            // fade from.
                            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{currentBackground, newBackground});
                            drawable.startTransition(500);
                            backgroundView.setImageDrawable(drawable);
                        } else {
                            backgroundView.setImageBitmap(bitmap);
                        }
                        // A new drawable from the constant state is kept, so the next transition
                        // starts from this image without reusing the instance inside the current
                        // TransitionDrawable.
                        currentBackground = newBackground.getConstantState().newDrawable();
                        Logger.debug(getClass().getName(), "背景图片设置完成");
                    }

                    @Override
                    public void onFailed(@Nullable Drawable errorDrawable) {
                        // On failure, both the displayed background and currentBackground stay as
                        // they were.
                        Logger.debug(getClass().getName(), "背景图片设置失败");
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "setFocusViewBg()异常:" + e.getMessage());
        }
    }

    /**
     * Copies smallVideoList into videoList, reusing the list or creating it, and moves the playing
     * video to the front for the full-screen player. With three videos and currentVideoIndex 2,
     * entry 1 moves to position 0. An index of 0, meaning nothing has played yet, leaves the order
     * as it is.
     */
    private void changeCurVideoPosition() {
        try {
            Logger.debug(getClass().getName(), "进入:changeCurVideoPosition()");
            if (videoList == null) {
                videoList = new ArrayList<>();
            } else {
                videoList.clear();
            }
            videoList.addAll(smallVideoList);

            //假如视频列表的个数大于1个，则把当前播放的视频移到列表最前面
            if (videoList.size() > 1) {
                //假如当前播放视频的索引在视频列表中存在
                int index = currentVideoIndex - 1;
                if (index >= 0 && index < videoList.size()) {
                    VideoItem item = videoList.remove(index);
                    videoList.add(0, item);
                }
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "changeCurVideoPosition()异常" + e.getMessage());
        }
    }

    //页面数据加载回调
    JsonCallback pageLoadCallback = new JsonCallback() {
        // On errorCode 0, builds pageData, reads the window and sid from its reserve and finds the
        // placeholder. Only then does it start the UI-data and video requests, since those depend
        // on these values. Any other code, including a missing errorCode that reads as empty,
        // stops here with loading still shown.
        @Override
        public void onResult(JSONObject obj) {
            try {
                String errorCode = obj.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    pageData = new PageBean(obj.getJSONObject("pageData"));
                    //解析占位视频位置的信息，控制播放窗口的控件使用
                    String layoutAfterData = pageData.getReserve();
                    // A reserve of one character or less cannot hold spos, so the window stays at
                    // -1 and no player is created later.
                    if (layoutAfterData.length() > 1) {
                        SmallVideoActivity.this.getMediaUIPosition(layoutAfterData);
                    } else {
                        Logger.error(getClass().getName(), "pageLayoutAfter.reserve异常，无法获得播放窗口坐标位置:" + layoutAfterData);
                    }
                    //获取占位视频的bean
                    UiItem bean = getSmallVideoBean(obj);
                    if (bean != null) {
                        // A null placeholder is allowed; showSurfaceView checks before touching
                        // it.
                        placeholderView = findViewById(bean.getViewId());
                    }
                    ActionDispatcher.setPageId(pageId);
                    loadUiData();//ui数据加载
                    // Runs after getMediaUIPosition, so it uses the sid value if the reserve
                    // carried one.
                    loadVideoList();//视频列表加载
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "layoutAfter():" + e.getLocalizedMessage());
            }
        }
    };
    /**
     * Sets ready and hides loading before checking errorCode, so keys are unlocked even after an
     * error response. On success the parsed items fill videoListContainer. The page's default
     * focus view then gets focus if it exists.
     */
    JsonCallback uiLoadCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject obj) {
            try {
                ready = true;
                showLoading(false);
                String errorCode = obj.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    List<UiItem> beans = UiDataParser.parse(obj.getJSONArray("uiData"));
                    pageLoader.fillLayout(videoListContainer, beans);
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
                View toFoucsView = findViewById(pageData.getDefaultFocusId());
                if (toFoucsView != null) {
                    toFoucsView.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * On success, stores the parsed list, picks a random start index and creates the player, then
     * marks resume, shows the surface and plays. With five videos, nextInt(5) might give 3, so
     * video 3 plays first and currentVideoIndex becomes 4. An empty list creates no player, and
     * playVideo shows a toast.
     */
    JsonCallback videoLoadCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject obj) {
            try {
                String errorCode = obj.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    smallVideoList = ItemParser.parseVideoItems(obj);
                    if (smallVideoList != null && smallVideoList.size() > 0) {
                        currentVideoIndex = random.nextInt(smallVideoList.size());
                        prepareMediaPlayer();
                    }
                    playState = "resume";
                    surfaceView.setVisibility(View.VISIBLE);
                    playVideo();
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the player only when all four window values came from spos; otherwise mediaPlayer
     * stays null and the player work in playVideo, showSurfaceView and the lifecycle methods is
     * skipped. The player starts shrunk to 1 by 1.
     */
    private void prepareMediaPlayer() {
        try {//窗口的位置与大小由布局的位置得到
            Logger.debug(getClass().getName(), "进入:prepareMediaPlayer");
            if (left != -1 && top != -1 && width != -1 && height != -1) {
                mediaPlayer = new MediaPlayerWrapper(surfaceView, mediaPlayerCallback);
                showSurfaceView(false);
                mediaPlayer.init();
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "prepareMediaPlayer()出现异常");
        }
    }

    /**
     * Plays the entry at currentVideoIndex, first wrapping it to 0 when it is past the end, then
     * advances it. With three videos starting at index 1, repeated calls play 1, 2, 0, 1.
     * mediaPlayerReady stays false until onPlayStarted, and the player stays shrunk until the
     * render callback shows it.
     */
    private void playVideo() {
        try {
            Logger.debug(getClass().getName(), "mediaPlayer 进入:playVideo");
            //假如没有可以播放的视频，弹出提示
            if (smallVideoList == null || smallVideoList.size() == 0) {
                Toast.makeText(getApplicationContext(), "视频播放器中没有可以播放的视频!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mediaPlayer != null) {
                if (currentVideoIndex >= smallVideoList.size()) {
                    currentVideoIndex = 0;
                }
                mediaPlayerReady = false;
                mediaPlayer.play(this, smallVideoList.get(currentVideoIndex).getVideoUrl());
                Logger.debug(getClass().getName(), "mediaPlayer开始播放" + smallVideoList.get(currentVideoIndex).getVideoUrl());
                showSurfaceView(false);
                currentVideoIndex++;
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "playVideo()异常:" + e.getMessage());
        }
    }

    /**
     * If playback has started, the player is closed and playState set to close, so onResume
     * rebuilds it. Otherwise the pause is only recorded in cancelMediaPlayer, and the start or
     * render callback closes the player when it arrives.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            Logger.debug(getClass().getName(), "mediaPlayer 进入:onPause()");
            Logger.debug(getClass().getName(), "mediaPlayer close in onPause isMediaPlayerReady " + mediaPlayerReady);
            if (mediaPlayerReady) {
                playState = "close";
                closeMediaPlayer();
            } else {
                cancelMediaPlayer = true;
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "onPause()异常" + e.getMessage());
        }
    }

    /**
     * After a close, the surface is re-added and the player reinitialised. If the pause came
     * before playback started, only the flag is reset and resume marked, with no new play call.
     * Otherwise the next video plays when the list is non-empty, which on the first resume after
     * onCreate is only the case if the video response has already arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Logger.debug(getClass().getName(), "mediaPlayer 进入:onResume()");
            if (playState.equals("close")) {
                Logger.debug(getClass().getName(), "mediaPlayer init and play in onResume");
                initMediaPlayer();
            }
            if (cancelMediaPlayer) {
                Logger.debug(getClass().getName(), "mediaPlayer play in onResume");
                playState = "resume";
                cancelMediaPlayer = false;
            } else if (smallVideoList != null && smallVideoList.size() > 0) {
                playVideo();
                playState = "resume";
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "onResume()异常" + e.getMessage());
        }
    }

    /**
     * Releases the player and takes the surface out of playerContainer, but keeps the mediaPlayer
     * reference, which initMediaPlayer needs to reattach and reinitialise it.
     */
    private void closeMediaPlayer() {
        try {
            Logger.debug(getClass().getName(), "mediaPlayer 进入:closeMediaPlayer()");
            if (mediaPlayer != null) {
                mediaPlayer.release();
                showSurfaceView(false);
                playerContainer.removeView(surfaceView);
                Logger.debug(getClass().getName(), "mediaPlayer close in closeMediaPlayer");
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "closeMediaPlayer()异常" + e.getMessage());
        }
    }

    /**
     * Counterpart of closeMediaPlayer: re-adds and shows the surface, then reattaches and
     * reinitialises the kept player. With no player it does nothing, so a page that never read
     * spos stays without video.
     */
    private void initMediaPlayer() {
        try {
            Logger.debug(getClass().getName(), "mediaPlayer 进入:initMediaPlayer()");
            if (mediaPlayer != null) {
                if (surfaceView == null) {
                    surfaceView = new SurfaceView(this);
                }
                playerContainer.addView(surfaceView);
                surfaceView.setVisibility(View.VISIBLE);
                mediaPlayer.attach(surfaceView);
                mediaPlayer.init();
                Logger.debug(getClass().getName(), "mediaPlayer init in initMediaPlayer");
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "initMediaPlayer()异常" + e.getMessage());
        }
    }

    /**
     * Stops and releases the player and drops the reference, so any later showSurfaceView or
     * closeMediaPlayer call finds no player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.debug(getClass().getName(), "进入:onDestroy");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                //关闭播放器
                mediaPlayer.release();
                mediaPlayer = null;
                Logger.debug(getClass().getName(), "mediaPlayer执行:mediaPlayer.close()");
            }
        } catch (Exception e) {
            Logger.error(SmallVideoActivity.class.getName(), "onDestroy()异常" + e.getMessage());
        }
    }

    //媒体播放器回调
    MediaPlayerListener mediaPlayerCallback = new MediaPlayerListener() {
        // Each completion plays the next video, so the list loops; setting resume lets the render
        // callback show the surface again.
        @Override
        public void onPlayCompletion() {
            Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onPlayCompletion");
            Logger.debug(getClass().getName(), "mediaPlayer播放结束!");
            try {
                playState = "resume";
                playVideo();
                Logger.debug(getClass().getName(), "mediaPlayer循环播放");
            } catch (Exception e) {
                Logger.error(getClass().getName(), "onPlayCompletion出错" + e.getMessage());
            }
        }

        // Errors are only logged and no flag changes, so mediaPlayerReady stays false and a later
        // onPause defers the close through cancelMediaPlayer.
        @Override
        public void onError(int what, int extra) {
            Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onError");
            Logger.error("MediaPlayerFullScreenPlayActivity:" + getClass().getName(), "播放出错:what=" + what + ",extra=" + extra);
        }

        // Marks the player ready, then handles any pause that came first. A deferred pause sets
        // close and closes the player; an existing close state closes it without changing
        // playState; otherwise playback counts as resumed.
        @Override
        public void onPlayStarted() {
            try {
                Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onPlayStarted");
                Logger.debug(getClass().getName(), "mediaPlayer播放成功,进行中!");
                Logger.debug(getClass().getName(), "mediaPlayer视频总时长:" + mediaPlayer.getDuration());
                mediaPlayerReady = true;
                if (cancelMediaPlayer) {
                    Logger.debug(getClass().getName(), "mediaPlayer close in onPlayStarted mIsCancleMediaplayer " + cancelMediaPlayer);
                    playState = "close";
                    closeMediaPlayer();
                    cancelMediaPlayer = false;
                } else if (playState.equals("close")) {
                    Logger.debug(getClass().getName(), "mediaPlayer close in onPlayStarted");
                    closeMediaPlayer();
                } else {
                    playState = "resume";
                }
            } catch (Exception e) {
                Logger.error(getClass().getName(), "mediaPlayerCallback:onPlayStarted()出现异常");
            }
        }

        @Override
        public void onPrepared() {
            Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onSeekComplete");
        }

        // Acts only on the first rendered frame. In resume state the placeholder is hidden and the
        // full-size window shown, which is why playVideo keeps the player shrunk until now. resume
        // is checked before a pending cancel; otherwise a deferred pause or a close state tears
        // the player down, as onPlayStarted does.
        @Override
        public void onInfo(int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {//视频渲染显示
                try {
                    Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onReallyPlayStarted");
                    if (playState.equals("resume")) {
                        Logger.debug(getClass().getName(), "mediaPlayer show in onReallyPlayStarted");
                        showSurfaceView(true);
                    } else if (cancelMediaPlayer) {
                        Logger.debug(getClass().getName(), "mediaPlayer close in onReallyPlayStarted mIsCancleMediaplayer " + cancelMediaPlayer);
                        playState = "close";
                        closeMediaPlayer();
                        cancelMediaPlayer = false;
                    } else if (playState.equals("close")) {
                        Logger.debug(getClass().getName(), "mediaPlayer close in onReallyPlayStarted");
                        closeMediaPlayer();
                    }
                } catch (Exception e) {
                    Logger.error(getClass().getName(), "mediaPlayerCallback:onReallyPlayStarted()出现异常");
                }
            }
        }
    };
}
