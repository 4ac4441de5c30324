/*
 * Drives a small looping video window on the home activity. applyReserve parses the window
 * rectangle, initViews creates the hidden SurfaceView, initMediaPlayerInView attaches it and
 * creates the player only when a rectangle is known, and bindVideoData supplies the playlist.
 * playVideo plays one entry, and the completion callback advances to the next, wrapping around.
 * The playing flag and firstMenuSelected together decide visibility, while the lifecycle methods
 * stop, restart and release the player, so playVideo has no effect until those setup steps have
 * run.
 */
package com.priterel.dance.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.priterel.dance.util.ItemParser;

import core.app.callback.MediaPlayerListener;
import core.app.manager.MediaPlayerWrapper;

import app.basis.util.DensityUtil;
import app.basis.util.Logger;
import app.basis.util.ViewUtil;

import org.json.JSONObject;

/**
 * 首页的小窗口视频：窗口位置取自页面 reserve 的 surfacePosition=x,y,w,h，
 * 视频取自页面列表数据，循环播放；只在第一个菜单(主页)选中时显示
 */
public class IndexActivityMediaPlay extends BaseActivity {
    /** 当前是否主页(第一个菜单)，进入其它页面时置 false */
    public boolean isMainFragment = true;
    /** 主页数据加载完成时是否把焦点设到页面默认焦点 */
    public boolean needFocusDefault = true;
    public int currentPage = 0;
    public int selectedPage = 0;
    public View focusedView;

    private SurfaceView surfaceView;
    private MediaPlayerWrapper mediaPlayer;
    /**
     * Four strings x, y, w and h in design units, scaled by DensityUtil before use; null until
     * applyReserve finds surfacePosition.
     */
    private String[] playRect;
    /**
     * Index of the entry being played, always reduced modulo the playlist size.
     */
    private int videoIndex = 0;
    /**
     * True from playVideo until stopVideo; it lets onResume restart playback and completion
     * advance only while playback is wanted.
     */
    private boolean playing = false;
    private boolean firstMenuSelected = true;

    /**
     * 从页面(首页或主页) reserve 取小窗口的位置
     */
    public void applyReserve(String reserve) {
        Logger.debug(getClass().getName(), "进入:applyReserve()");
        Bundle bundle = ViewUtil.parseParams(reserve, "\\&");
        if (bundle.getString("surfacePosition") != null) {
            // For example surfacePosition=100,50,640,360 gives playRect {"100","50","640","360"}.
            playRect = bundle.getString("surfacePosition").split(",");
            // Laying out again here lets a later reserve move an existing window; before the
            // player exists this does nothing.
            layoutWindow();
        }
    }

    private void layoutWindow() {
        if (mediaPlayer != null) {
            // Each part must parse as an int; x and y go through scaleX and scaleY, width and
            // height through scaleWidth and scaleHeight.
            mediaPlayer.setLayout(DensityUtil.scaleX(Integer.parseInt(playRect[0])),
                    DensityUtil.scaleY(Integer.parseInt(playRect[1])),
                    DensityUtil.scaleWidth(Integer.parseInt(playRect[2])),
                    DensityUtil.scaleHeight(Integer.parseInt(playRect[3])));
        }
    }

    void hideView(RelativeLayout layout, int viewId) {
        // A missing id leaves the layout unchanged.
        View view = layout.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 列表数据中的视频作为小窗口的播放列表
     */
    void bindVideoData(JSONObject obj) {
        Logger.debug(getClass().getName(), "进入:bindVideoData()");
        // Replaces the playlist. Items without a video are skipped, so the list can be empty, in
        // which case playVideo does nothing.
        videoList = ItemParser.parseVideoItems(obj);
    }

    void initViews() {
        surfaceView = new SurfaceView(this);
        // Starts hidden, so nothing shows until playVideo decides visibility.
        surfaceView.setVisibility(View.GONE);
    }

    void initMediaPlayerInView(Activity activity, RelativeLayout layout) {
        try {
            Logger.debug(getClass().getName(), "进入:initMediaPlayerInView()");
            // Without a rectangle the surface is never added and the player stays null, which
            // turns playVideo into a no-op.
            if (playRect == null || playRect.length < 4) {
                Logger.error(getClass().getName(), "reserve中没有surfacePosition，无法获得播放窗口坐标位置");
                return;
            }
            // surfaceView comes from initViews, so that must run first; any exception in this
            // block is logged and not rethrown.
            layout.addView(surfaceView);
            mediaPlayer = new MediaPlayerWrapper(surfaceView, mediaPlayerListener);
            layoutWindow();
            mediaPlayer.init();
        } catch (Exception e) {
            Logger.error(getClass().getName(), "initMediaPlayerInView()异常:" + e.getMessage());
        }
    }

    /**
     * 从第 index 个视频开始播放
     */
    public void playVideo(int index) {
        if (mediaPlayer == null || videoList == null || videoList.size() == 0) {
            return;
        }
        // The modulo wraps the index: with 3 videos, completion after index 2 calls playVideo(3),
        // which plays index 0.
        videoIndex = index % videoList.size();
        playing = true;
        // Playback also runs while another menu is selected; only the surface is hidden then.
        surfaceView.setVisibility(firstMenuSelected ? View.VISIBLE : View.GONE);
        Logger.debug(getClass().getName(), "mediaPlayer开始播放" + videoList.get(videoIndex).getVideoUrl());
        mediaPlayer.play(this, videoList.get(videoIndex).getVideoUrl());
    }

    public void stopVideo() {
        // playing is cleared even when there is no player, so a later onResume does not restart.
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            surfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 菜单切换时调用：只在第一个菜单选中时显示小窗口
     */
    void setFirstMenuSelected(boolean selected) {
        firstMenuSelected = selected;
        // Visibility changes only while playing, so selecting the first menu does not reveal a
        // stopped window.
        if (surfaceView != null && playing) {
            surfaceView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    MediaPlayerListener mediaPlayerListener = new MediaPlayerListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onError(int what, int extra) {
            Logger.error(getClass().getName(), "播放出错:what=" + what + ",extra=" + extra);
        }

        @Override
        public void onPlayStarted() {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onPlayCompletion() {
            // Advances only while playing is true, so a stop during a video ends the loop.
            if (playing) {
                playVideo(videoIndex + 1);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the player but leaves playing true, so onResume knows to start it again.
        if (mediaPlayer != null && playing) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playing) {
            // Calls playVideo with the current videoIndex, so the same entry is played again.
            playVideo(videoIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Nulling the reference makes later playVideo calls return early and stopVideo skip
            // the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
