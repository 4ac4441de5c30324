/*
 * Builds a TV page that loads its layout from a page request, plays a list of videos in a
 * SurfaceView and shows a cover-flow gallery whose images are fetched one at a time. onCreate
 * reads the page id and calls requestPageData. Its callback builds the page bean, reads the
 * reserve settings, creates the player and sizes the gallery, then calls loadVideoData. That
 * callback stores the video and item lists, starts playback and begins the image chain that ends
 * in bindAdapter. Key events and gallery clicks hand the selected item to BaseDoAction, and the
 * player callback replays or advances the video on each completion.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priterel.dance.util.FancyCoverFlow;
import com.priterel.dance.util.GalleryAdapter;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.manager.MediaPlayerWrapper;
import core.app.callback.JsonCallback;
import core.app.callback.MediaPlayerListener;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.ActionDispatcher;
import app.basis.util.DensityUtil;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import org.json.JSONObject;

public class HorizontalListActivity extends BaseActivity {

    /**
     * Created in onCreate before requestPageData, which dereferences it; loadVideoData reuses the
     * same loader for the second request.
     */
    private PageLoader requestHelper = null;
    /**
     * Position in uiDataList of the image being fetched; loadBitmap's callback advances it, so
     * bitmaps fills in list order. Nothing in this class resets it, so the chain runs once per
     * activity.
     */
    private int currentIndex = 0;
    /**
     * The surface rectangle stays -1 until initReserveData reads a surfacePosition entry or
     * applies its defaults; initMediaPlayer scales these values, so it must run after
     * initReserveData.
     */
    private int surfaceX = -1;
    private int surfaceY = -1;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    /**
     * Index of the video being played; playVideo wraps it to 0 once it reaches the list size.
     */
    private int playIndex = 0;

    /**
     * Parsed from the string extra "pageId" in onCreate, 0 when absent, and sent as a string with
     * both page requests.
     */
    private int pageId;

    /**
     * Filled by loadVideoData's callback; while it is null, playVideo returns without playing.
     */
    public ArrayList<VideoItem> videoList = null;
    /**
     * Gallery items from the video layout response; its size bounds the bitmap chain, and click
     * positions are reduced modulo its size.
     */
    private List<UiItem> uiDataList = null;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageView backgroundImage;
    private Bundle pageBundle;

    private FocusManager focusManager;

    private MediaPlayerWrapper mediaPlayer;
    /**
     * These four arrays come from the reserve string. imgSizes and dys go to GalleryAdapter,
     * gallerySizes supplies four integers for the cover-flow layout, and only the first
     * imgSpacings value is used as spacing.
     */
    private String[] imgSizes;
    private String[] gallerySizes;
    private String[] imgSpacings;
    private String[] dys;
    private SurfaceView surfaceView;

    private FancyCoverFlow coverFlow;
    /**
     * Kept aligned by index with uiDataList, because a failed load adds a 1x1 placeholder instead
     * of skipping the slot.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * View of the last "focus" item in the page data; dispatchKeyEvent shows or hides it depending
     * on the focused item.
     */
    private View focusedView;
    private PageBean pageData;

    private boolean circleEnabled = false;//播放完成后是否播放下一个视频

    /**
     * When true, the back key opens IndexActivity before finishing; set from the reserve entry
     * returnLock.
     */
    private boolean returnLocked = false;

    private GalleryAdapter coverFlowAdapter;

    /**
     * Only onPlayCompletion changes state; the other events only log.
     */
    MediaPlayerListener playerCallback = new MediaPlayerListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onError(int what, int extra) {
            Logger.debug(getClass().getName(), "进入:onError()");
            Logger.error(getClass().getName(), "播放出错:what=" + what + ",extra=" + extra);
        }

        @Override
        public void onPlayStarted() {
            //当播放开始时触发此事件
            try {
                Logger.debug(getClass().getName(), "进入:onPlayStarted()");
            } catch (Exception ex) {
                Logger.error(getClass().getName(), "newNediaPlayerCallback:onPlayStarted()出现异常");
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            //收到播放信息时触发此事件
            switch (what) {
                // This info code reports that the first video frame has been rendered, which can
                // come after onPlayStarted.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    try {
                        Logger.debug(getClass().getName(), "进入:onReallyPlayStarted()");
                    } catch (Exception ex) {
                        Logger.error(getClass().getName(), "onReallyPlayStarted()出现异常");
                    }
                    break;
            }
        }

        @Override
        public void onPlayCompletion() {
            /*********正在播放视频结束***********/
            if (circleEnabled) {
                // With circle on, three videos and playIndex 2, this gives 3, which playVideo
                // wraps to 0. With circle off, the same video replays.
                playIndex++;
            }

            /*视频轮播完成,重新播放*/
            playVideo();
            Logger.debug(getClass().getName(), "进入:onPlayCompletion()");
        }
    };

    /**
     * 初始化播放视频的播放器
     */
    private void initMediaPlayer() {
        try {
            Logger.debug(getClass().getName(), "进入:无参数initMediaPlayer()");
            // Raises the surface above its siblings on every call, even when the player already
            // exists.
            surfaceView.bringToFront();
            // The player is created once. Later calls only log, and onDestroy releases it and
            // clears the field.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayerWrapper(surfaceView, playerCallback);
                // The surface rectangle is passed through DensityUtil scaling before it reaches
                // the player.
                mediaPlayer.setLayout(DensityUtil.scaleX(surfaceX),
                        DensityUtil.scaleY(surfaceY),
                        DensityUtil.scaleWidth(surfaceWidth),
                        DensityUtil.scaleHeight(surfaceHeight));
                mediaPlayer.init();
            } else {
                Logger.debug(getClass().getName(), "mediaPlayer无需重复初始化");
            }
        } catch (Exception ex) {
            Logger.error(HorizontalListActivity.class.getName(), "无参数initMediaPlayer()异常" + ex.getMessage());
        }
    }

    /**
     * 解析pageData中包含的reserve信息
     */
    private void initReserveData() {
        try {
            // The reserve string holds '&'-separated settings; parseParams gives single values by
            // key, while getValues reads the keys used as arrays.
            String reserve = pageData.getReserve();
            Logger.error(getClass().getName(), "getReserve()");
            if (reserve.equalsIgnoreCase("") || reserve == null) {
                return;
            }
            Bundle b = ViewUtil.parseParams(reserve, "\\&");
            if (b == null) {
                return;
            }
            imgSizes = ViewUtil.getValues(reserve, "imgSize");
            gallerySizes = ViewUtil.getValues(reserve, "GallerySize");
            imgSpacings = ViewUtil.getValues(reserve, "imgSpacing");
            dys = ViewUtil.getValues(reserve, "dy");
            // circle only changes circleEnabled when it is non-empty; parseBoolean yields true
            // only for "true", in any letter case.
            if (b.getString("circle") != null) {
                if (!b.getString("circle").equalsIgnoreCase("")) {
                    circleEnabled = Boolean.parseBoolean(b.getString("circle"));
                }
            }
            if (b.getString("returnLock") != null) {
                String s = b.getString("returnLock");
                if (s == null) return;
                returnLocked = s.equalsIgnoreCase("true");
            }

            // The value is split on commas into x, y, width and height. For example,
            // "10,20,300,200" sets surfaceX 10, surfaceY 20, width 300 and height 200. Fewer parts
            // or a non-number throws into the catch below, which keeps the fields already set.
            if (b.getString("surfacePosition") != null) {
                String surfacePosition = b.getString("surfacePosition");
                if (surfacePosition == null) return;
                String[] positionParts = surfacePosition.split(",");
                surfaceX = Integer.parseInt(positionParts[0]);
                surfaceY = Integer.parseInt(positionParts[1]);
                surfaceWidth = Integer.parseInt(positionParts[2]);
                surfaceHeight = Integer.parseInt(positionParts[3]);
            } else {
                // Without the entry, a fixed rectangle is used; initMediaPlayer scales it in the
                // same way as a configured one.
                surfaceX = 873;
                surfaceY = 45;
                surfaceWidth = 322;
                surfaceHeight = 181;
            }
        } catch (Exception ex) {
            Logger.error(HorizontalListActivity.class.getName(), "initReserveData()异常:" + ex.getMessage());
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        try {
            Logger.debug(getClass().getName(), "进入:playVideo()");
            // Null means the video response has not been handled yet; an empty list shows a toast
            // instead.
            if (videoList == null) {
                Logger.debug(getClass().getName(), "视频列表没有初始化");
                return;
            } else if (videoList.size() == 0) {
                Toast.makeText(getApplicationContext(), "视频播放器中没有可以播放的视频!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mediaPlayer != null) {
                if (playIndex >= videoList.size()) {
                    playIndex = 0;
                }
                // In USB mode the item URL is appended to the base path plus "video/"; otherwise
                // it is passed to the player unchanged.
                if (AppContext.getInstance().isUsbMode()) {
                    mediaPlayer.play(HorizontalListActivity.this, AppContext.getInstance().getBasePath() + "video/" + videoList.get(playIndex).getVideoUrl());
                } else {
                    mediaPlayer.play(HorizontalListActivity.this, videoList.get(playIndex).getVideoUrl());
                }
                Logger.debug(getClass().getName(), "开始播放" + videoList.get(playIndex).getVideoUrl());
            }

        } catch (Exception ex) {
            Logger.error(HorizontalListActivity.class.getName(), "playVideo()异常:" + ex.getMessage());
        }
    }

    /**
     * Fetches cover images strictly one after another. Each result appends a bitmap, advances
     * currentIndex, and either loads the next item or, after the last one, calls bindAdapter. The
     * adapter is therefore built only with a bitmap for every item.
     */
    public void loadBitmap(final UiItem uiItem) {
        if (!uiItem.getImagePath().equalsIgnoreCase("")) {
            String coverImageUrl = AppContext.getInstance().getConfig().getResourceUrl() + uiItem.getImagePath();
            ImageLoader.getInstance().load(this, coverImageUrl, new ImageLoader.LoadCallback<Bitmap>() {
                @Override
                public void onLoaded(@NonNull Bitmap bmp) {
                    bitmaps.add(bmp);
                    currentIndex++;
                    if (currentIndex < uiDataList.size()) {
                        loadBitmap(uiDataList.get(currentIndex));
                    } else {
                        bindAdapter();
                    }
                }

                @Override
                public void onFailed(@Nullable Drawable drawable) {
                    // A 1x1 placeholder goes through the same success path, so the index and the
                    // chain still advance.
                    onLoaded(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                }
            });
        }
    }

    /**
     * Requests the page description; the work that depends on its fields runs only in the
     * callback.
     */
    public void requestPageData() {
        requestHelper.loadPage(HorizontalListActivity.this, topLayout, focusManager, pageBundle, backgroundImage,
                new JsonCallback() {
                    @Override
                    public void onResult(JSONObject rst) {
                        try {
                            JSONObject page = rst.getJSONObject("pageData");
                            pageData = new PageBean(page);
                            // Must come before initMediaPlayer and the gallery layout, because
                            // both read fields that this call sets.
                            initReserveData();
                            /*初始化视频surfaceView*/
                            initMediaPlayer();
                            List<UiItem> uiItems = UiDataParser.parse(rst.getJSONArray("uiData"));

                            // When several items have type "focus", the last one's view is kept in
                            // focusedView.
                            for (int i = 0; i < uiItems.size(); i++) {
                                UiItem uiItem = uiItems.get(i);
                                if (uiItem.getType().equalsIgnoreCase("focus")) {
                                    focusedView = findViewById(uiItem.getViewId());
                                    focusedView.bringToFront();
                                }
                            }
                            coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // A view without a tag gets the item at position i modulo the
                                    // list size, so positions past the list end map back into it;
                                    // for example, position 7 with 3 items gives item 1. A view
                                    // that already has a tag uses that tag.
                                    if (view == null || view.getTag(AppContext.getInstance().tagKey) == null) {
                                        if (view == null || view.getTag(AppContext.getInstance().tagKey) != null)
                                            return;
                                        view.setTag(AppContext.getInstance().tagKey, uiDataList.get(i % uiDataList.size()));
                                        if (view.getTag(AppContext.getInstance().tagKey) == null) return;
                                    }
                                    UiItem uiItem = (UiItem) view.getTag(AppContext.getInstance().tagKey);
                                    Log.d("------>>>", uiItem.getImagePath());
                                    Log.d("------>>>", uiItem.getAction());
                                    Log.d("------>>>", uiItem.getParams());
                                    BaseDoAction(HorizontalListActivity.this, uiItem);
                                }
                            });

                            // gallerySizes must hold four numeric entries; otherwise this throws
                            // into the catch, and loadVideoData is never called.
                            ViewUtil.setLayout(coverFlow, Integer.parseInt(gallerySizes[0]),
                                    Integer.parseInt(gallerySizes[1]),
                                    Integer.parseInt(gallerySizes[2]),
                                    Integer.parseInt(gallerySizes[3]));
                            // The video request starts only after the page setup above has
                            // completed without an exception.
                            loadVideoData();
                        } catch (Exception e) {
                            //返回的数据设置出现异常
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Acts only on key release; the down event goes straight to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View curView = this.getCurrentFocus();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {/*backId退键处理*/
                // With returnLocked, IndexActivity is started with an int pageId of 1 before this
                // activity finishes.
                if (returnLocked) {/*返回到首页*/
                    Intent intent = new Intent(this, IndexActivity.class);
                    intent.putExtra("pageId", 1);
                    startActivity(intent);
                }
                // Back always finishes the activity and consumes the event, so the superclass
                // never sees it.
                finish();
                return true;
            }
            // A focused ImageView shows the highlight; the tag check below can then change it,
            // showing it for type "hl" and hiding it for any other type.
            if (curView instanceof ImageView && focusedView != null) {
                focusedView.setVisibility(View.VISIBLE);
            }
            if (curView != null && curView.getTag(AppContext.getInstance().tagKey) != null && focusedView != null) {
                UiItem focusItem = (UiItem) curView.getTag(AppContext.getInstance().tagKey);
                if (!focusItem.getType().equals("") && focusItem.getType().equals("hl")) {
                    focusedView.setVisibility(View.VISIBLE);
                } else {
                    focusedView.setVisibility(View.GONE);
                }
            }
            // Enter or D-pad center runs the focused item's action, and the event is still passed
            // to the superclass afterwards.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (curView != null && curView.getTag(AppContext.getInstance().tagKey) != null) {// 同样需要做空判断
                    UiItem uiItem = (UiItem) curView.getTag(AppContext.getInstance().tagKey);
                    BaseDoAction(this, uiItem);
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up before the intent check, so they exist even when no page is
        // requested.
        this.initContentView(R.layout.activity_horizontallist);
        Logger.log("进入 CommonWithPlayerActivity");

        topLayout = (RelativeLayout) this.findViewById(R.id.active_bg_layout);

        coverFlow = (FancyCoverFlow) this.findViewById(R.id.coverflow);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.active_gallery_layout);

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        backgroundImage = (ImageView) this.findViewById(R.id.main_bg);

        bitmaps = new ArrayList<>();
        coverFlow.bringToFront();
        /*解析页面传递过来的参数值*/
        Intent intent = getIntent();
        // Without an intent, the method returns before any request is made.
        if (intent == null) {
            return;
        }
        String pageIdStr = getIntent().getStringExtra("pageId");
        if (pageIdStr != null) {
            pageId = Integer.parseInt(pageIdStr);
        }else{
            pageId = 0;
            Logger.error(HorizontalListActivity.class.getName(),"getIntent().getStringExtra(\"pageId\")=null");
        }

        requestHelper = new PageLoader();
        configBean = AppContext.getInstance().getConfig();

        // Built before requestPageData, which passes it to the page loader.
        focusManager = new FocusManager(this, focusView);
        focusManager.setFocusDrawable(R.drawable.loading);

        pageBundle = new Bundle();
        pageBundle.putString("pageId", Integer.toString(pageId));
        // Registers the same page id with ActionDispatcher before any item action can run.
        ActionDispatcher.setPageId(pageId);
        requestPageData();
    }

    /**
     * Requests the video layout for this page; its callback assumes that initMediaPlayer and the
     * gallery setup have already run.
     */
    public void loadVideoData() {
        Bundle b = new Bundle();
        b.putString("pageId", pageId + "");
        requestHelper.requestVideoLayout(HorizontalListActivity.this, bottomLayout, focusManager, b,
                new JsonCallback() {
                    @Override
                    public void onResult(JSONObject rst) {
                        try {
                            videoList = UiDataParser.parseVideoList(rst.getJSONArray("videoList"));
                            uiDataList = UiDataParser.parse(rst.getJSONArray("uiData"));
                            // Playback starts before the images load. The first loadBitmap uses
                            // currentIndex 0, so an empty uiData list throws here and is caught.
                            playVideo();
                            loadBitmap(uiDataList.get(currentIndex));
                        } catch (Exception e) {
                            //返回的数据设置出现异常
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs once the bitmap chain has a bitmap for every item in uiDataList.
     */
    public void bindAdapter() {
        coverFlowAdapter = new GalleryAdapter(HorizontalListActivity.this, uiDataList, bitmaps, imgSizes, dys);
        coverFlow.setAdapter(coverFlowAdapter);
        // Focus moves to the gallery so that D-pad keys drive it.
        coverFlow.setFocusableInTouchMode(true);
        coverFlow.requestFocus();
        coverFlow.setPadding(20, 0, 20, 0);
        // imgSpacings must have a numeric first entry, or parseInt throws here.
        coverFlow.setSpacing(Integer.parseInt(imgSpacings[0]));
        coverFlow.setSelection(1000);
        Logger.debug(HorizontalListActivity.class.getName(), "设置好画廊适配器");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after release stops the completion callback from calling playVideo on
        // the released player.
        if (mediaPlayer != null) {
            //关闭播放器
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
