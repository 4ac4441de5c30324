/*
 * Full-screen video playback for a TV remote: the activity builds an ExoPlayer from the intent's
 * play path and drives an on-screen overlay with a title, elapsed/total time, a seek bar and a
 * horizontal playlist. One main-thread Handler is the hub: the player listener, the key handler,
 * the seek helpers and the network-speed timer post numbered messages to it, and it shows or hides
 * the overlay, ticks progress every 500 ms, applies delayed seeks and refreshes the playlist. The
 * playlist comes from a cached JSON response or a network request and is swapped into playItems
 * before a refresh message is posted. The player is created in onStart or onResume and released in
 * onStop or onPause, split by SDK level, and every path that touches the player first checks it
 * for null.
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.leanback.recycle.RecyclerViewTV;
import com.priterel.dance.model.AllTypeModel;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.NetImageLoader;
import com.priterel.dance.utils.NetSpeed;
import com.priterel.dance.utils.NetSpeedTimer;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SaveHistoryUtil;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.StringUtils;
import com.priterel.dance.utils.ToastUtils;
import com.priterel.dance.utils.UrlCache;
import com.priterel.dance.view.MyDefaultLoadControl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.basis.util.HttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 全屏播放
 */
public class VideoPlayActivity extends AppCompatActivity implements PlaybackPreparer {

    public String TAG = "VideoPlayActivity";

    /**
     * Null until playVideo builds it and again after releasePlayer, so every handler case, key
     * path and seek helper checks it before use.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public MediaSource mediaSource;
    public FrameLayout contentLayout;
    public TextView titleView;
    public TextView durationView;
    public ImageView pauseButton;
    public SeekBar seekBar;
    public PlayerView playerView;
    public DataSource.Factory dataSourceFactory;
    public RecyclerViewTV playList;
    public MVListAdapter playListAdapter;
    /**
     * The adapter reads this field on each bind, so loading code replaces the whole list reference
     * and then posts message 1000 to redraw.
     */
    public ArrayList<AllTypeModel.MVdata> playItems = new ArrayList<>();
    public String currentUrl;
    public int selectedIndex = 0;

    public TextView netSpeedView;

    public TextView prerollAdView;
    public FrameLayout pauseAdLayout;

    public String title;
    public String vid;
    public String playPath;
    /**
     * Last playback position in milliseconds, written by each progress tick and reset to 0 when a
     * playlist item is chosen.
     */
    public int currentPosition;
    public int playState;
    /**
     * Stored preference read once in onCreate; 0 makes playVideo use MyDefaultLoadControl, and any
     * other value uses DefaultLoadControl.
     */
    public int tvCache;
    /**
     * Stored preference read once in onCreate; 1 makes the video fill the view, and any other
     * value keeps its aspect ratio with a fit.
     */
    public int scaleMode;
    /**
     * Time of the last back press that showed the exit prompt; a second press within 2000 ms of it
     * goes on to close the screen.
     */
    public long lastBackTime;

    /**
     * Non-null only while buffering; each stop path stops it and sets it to null, so a later
     * buffering state starts a fresh one.
     */
    public NetSpeedTimer netSpeedTimer;
    public Animation focusAnimation;
    public Animation moveAnimation;
    public Gson gson;
    public TextView versionView;

    /**
     * Message codes: 1 shows the time overlay, 2 hides the overlay, 3 is the progress tick, 5
     * previews a pending seek, 6 performs that seek, 1000 redraws the playlist and NET_SPEED_WHAT
     * shows the speed text. Being created with no looper on the UI thread, it runs every case
     * there, so the cases may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the pause icon and time text but keeps the playlist hidden; used when left
                // or right starts a seek.
                case 1:
                    contentLayout.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    playList.setVisibility(View.GONE);
                    break;
                // Hides all overlay parts; it is posted 2000 ms after a seek or a playlist switch,
                // so the controls vanish after that idle delay.
                case 2:
                    contentLayout.setVisibility(View.GONE);
                    playList.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                    durationView.setVisibility(View.GONE);
                    break;
                // Progress tick: reads position and duration, updates the text and seek bar, and
                // posts itself again 500 ms later, so one tick keeps the loop going until it is
                // removed or the player is released.
                case 3:
                    if (player == null) {
                        return;
                    }
                    currentPosition = (int) player.getCurrentPosition();
                    int duration = (int) player.getDuration();
                    // Free-preview limit: once the position passes the configured free duration
                    // and StringUtils.canPlay() is false, playback is paused, the pay screen is
                    // opened and this activity finishes. With a free duration of 60000, a tick at
                    // 60500 ms triggers it.
                    if (MyApplication.getInstance().getConfigBean().getFreeDuration() < currentPosition
                            && !StringUtils.canPlay()) {
                        togglePlayPause();
                        Intent intent = new Intent();
                        intent.setClass(VideoPlayActivity.this, OttPayActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        durationView.setText(StringUtils.formatDuration((int) currentPosition) + "/" + StringUtils
                                .formatDuration(duration));
                        // While the duration reads 0 the seek bar is not set and the tick is not
                        // posted again, which ends the loop until something posts message 3.
                        if (duration != 0) {
                            seekBar.setMax(duration);
                            seekBar.setProgress(currentPosition);
                            handler.sendEmptyMessageDelayed(3, 500);
                        }
                    }
                    break;
                // Rapid-seek preview: it moves only the text and bar to seekTarget and pushes the
                // real seek (message 6) back to 2000 ms from now.
                case 5:
                    if (player != null) {
                        // Removing the queued message 6 makes each rapid press restart the 2000 ms
                        // wait, so only the last total target is sought.
                        handler.removeMessages(6);
                        int duration1 = (int) player.getDuration();
                        // The time text is left alone when the target reaches or passes the
                        // duration, but the seek bar is still moved.
                        if ((int) seekTarget < duration1) {
                            durationView.setText(StringUtils.formatDuration((int) seekTarget) + "/" + StringUtils
                                    .formatDuration(duration1));
                        }
                        if (duration1 != 0) {
                            seekBar.setMax(duration1);
                            seekBar.setProgress((int) seekTarget);
                        }
                        handler.sendEmptyMessageDelayed(6, 2000);
                    }
                    break;
                // Performs the seek collected by rapid presses in seekForward or seekBackward,
                // using the total in seekTarget.
                case 6:
                    if (player != null) {
                        player.seekTo(seekTarget);
                    }
                    break;
                // Sent after playItems is replaced, from onCreate's cache path or the network
                // callback, so the adapter redraws on this thread.
                case 1000:
                    playListAdapter.notifyDataSetChanged();
                    break;
                // The speed timer posts its formatted text as the message object.
                case NetSpeedTimer.NET_SPEED_WHAT:
                    String speed = (String) msg.obj;
                    netSpeedView.setText(speed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the screen in one pass: window flags, preferences, intent extras, view lookups, a
     * history entry and the playlist source. It does not start playback; onStart or onResume does
     * that from playPath.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from sleeping and hides the status bar for the whole life of this
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);

        // Adds this activity to BaseActivity's shared list; onDestroy removes it again.
        BaseActivity.getInstance().addActivity(this);
        // Scale of 4% about the centre over 150 ms, held after it ends.
        focusAnimation = new ScaleAnimation(1.0f, 1.04f, 1.0f, 1.04f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        focusAnimation.setDuration(150);
        focusAnimation.setFillAfter(true);
        focusAnimation.setFillBefore(false);
        // Slides in from half its own width to the left to its place over 500 ms.
        moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        moveAnimation.setDuration(500);
        moveAnimation.setFillAfter(true);
        // Both values come from SharedPreferencesUtil with a default of 0, so an unset preference
        // means the custom load control and fit scaling.
        tvCache = (int) SharedPreferencesUtil.get("tvcache", 0);
        scaleMode = (int) SharedPreferencesUtil.get("scale", 0);

        // HTML escaping is off, so characters such as < and & stay as they are when JSON is
        // written.
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // playpath is the stream URL; the lifecycle methods only start playback when it is neither
        // null nor empty.
        playPath = getIntent().getStringExtra("playpath");
        title = getIntent().getStringExtra("title");
        vid = getIntent().getStringExtra("vid");

        playerView = (PlayerView) findViewById(R.id.playview);

        netSpeedView = (TextView) findViewById(R.id.tv_netspeed);
        contentLayout = (FrameLayout) findViewById(R.id.fl_play_content);
        titleView = (TextView) findViewById(R.id.fl_play_title);
        durationView = (TextView) findViewById(R.id.fl_play_duration);
        pauseButton = (ImageView) findViewById(R.id.fl_play_pause);
        seekBar = (SeekBar) findViewById(R.id.fl_play_seekbar);
        playList = (RecyclerViewTV) findViewById(R.id.fl_play_recylist);

        prerollAdView = (TextView) findViewById(R.id.txt_preroll_ad);
        pauseAdLayout = (FrameLayout) findViewById(R.id.layout_pause_ad);
        pauseAdLayout.setVisibility(View.GONE);
        ImageView pauseAdImage = (ImageView) findViewById(R.id.img_pause_ad);

        titleView.setText(title);


        FrameLayout menuContentLayout = (FrameLayout) findViewById(R.id.fl_menu_content);
        LinearLayout fullPlaylistLayout = (LinearLayout) findViewById(R.id.ll_full_playlist);
        LinearLayout fullCollectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        ImageView fullPlaylistImg = (ImageView) findViewById(R.id.iv_full_playlist);
        ImageView fullCollectImg = (ImageView) findViewById(R.id.iv_full_collect);
        LinearLayout versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        versionView = (TextView) findViewById(R.id.tv_version);
        ImageView defPic1Img = (ImageView) findViewById(R.id.iv_def_def);
        ImageView defPic7Img = (ImageView) findViewById(R.id.iv_def_loginm);
        ImageView defPic9Img = (ImageView) findViewById(R.id.iv_def_vipm);
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        String appVersion;
        PackageInfo packageInfo;
        // If the package info lookup fails, the version text falls back to a fixed string instead
        // of staying empty.
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
            versionView.setText("版本:" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setText("版本:1.0.0");
            e.printStackTrace();
        }
        FrameLayout collectLayout = (FrameLayout) findViewById(R.id.fl_collect_content);
        LinearLayout collectClickLayout = (LinearLayout) findViewById(R.id.ll_collect_click);
        LinearLayout collectcancelLayout = (LinearLayout) findViewById(R.id.ll_uncollect);
        ImageView collectClickImg = (ImageView) findViewById(R.id.iv_collect_click);
        ImageView collectcancelImg = (ImageView) findViewById(R.id.iv_uncollect_click);
        ImageView defPic2Img = (ImageView) findViewById(R.id.iv_def_nor);
        ImageView defPic3Img = (ImageView) findViewById(R.id.iv_def_mid);
        ImageView defPic4Img = (ImageView) findViewById(R.id.iv_def_max);
        TextView collectTxt = (TextView) findViewById(R.id.tv_collect_click);
        TextView uncollectTxt = (TextView) findViewById(R.id.tv_uncollect_click);
        FrameLayout definitionLayout = (FrameLayout) findViewById(R.id.fl_def_click);
        LinearLayout defPic6Layout = (LinearLayout) findViewById(R.id.ll_def_nor);
        LinearLayout defPic3Layout = (LinearLayout) findViewById(R.id.ll_def_mid);
        LinearLayout defPic2Layout = (LinearLayout) findViewById(R.id.ll_def_max);
        LinearLayout defPic1Layout = (LinearLayout) findViewById(R.id.ll_def);

        // Records the opening video in play history under its vid, path and title; a playlist
        // switch records the new item the same way.
        SaveHistoryUtil.save(vid, playPath, title);

        // Horizontal list; the list view itself takes no focus, so DPAD focus goes to the item
        // roots and their focus listeners.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        playList.setLayoutManager(layoutManager);
        playListAdapter = new MVListAdapter();
        playList.setAdapter(playListAdapter);
        playList.setFocusable(false);

        // A stored expiry of 0 means no cached response can be used, so the playlist is fetched.
        // Otherwise UrlCache is asked for the JSON saved under this vid's request URL with that
        // expiry; a miss also fetches, and a hit is parsed and shown without a request.
        int expire = (int) SharedPreferencesUtil.get("fullrecexpire", 0);
        if (expire != 0) {
            String urlCache = UrlCache.getCache(getApplicationContext(), "http://api.example/playlist/" + vid, expire);
            if (urlCache != null) {
                AllTypeModel model = gson.fromJson(urlCache, AllTypeModel.class);
                if (model != null) {
                    playItems = model.data.datalist;
                    handler.sendEmptyMessage(1000);
                }
            } else {
                loadPlaylist();
            }
        } else {
            loadPlaylist();
        }
    }

    /**
     * Drops every pending handler message first so no tick, seek or hide runs against this
     * finished activity, then clears the player's overlay frame.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        BaseActivity.getInstance().removeActivity(this);
        handler.removeCallbacksAndMessages(null);
        playerView.getOverlayFrameLayout().removeAllViews();
        currentPosition = 0;
        super.onDestroy();
    }

    /**
     * From SDK 24 the player lives from onStart to onStop, so it is released here only on SDK 23
     * and lower. The speed timer is stopped on every level.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoPlayActivity");
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
            netSpeedTimer = null;
        }
    }

    /**
     * Starts playback on SDK 23 and lower, and on any level when the player was released while
     * stopped; playVideo does nothing if a player already exists, so a second call is harmless.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoPlayActivity");
        if (Util.SDK_INT <= 23 || player == null) {
            if (playPath != null && !playPath.isEmpty()) {
                playVideo(playPath);
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        }
    }

    /**
     * From SDK 24 the player is built when the activity becomes visible, the counterpart of the
     * release in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            if (playPath != null && !playPath.isEmpty()) {
                playVideo(playPath);
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        }
    }

    /**
     * Stops the speed timer and, from SDK 24, pauses the view and releases the player, so onStart
     * must rebuild it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
            netSpeedTimer = null;
        }
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Registered on the PlayerView by playVideo, so the view's own prepare request lands here and
     * re-runs playVideo with the current path.
     */
    @Override
    public void preparePlayback() {
        if (playPath != null && !playPath.isEmpty()) {
            playVideo(playPath);
        }
    }

    /**
     * Setting player, mediaSource and trackSelector to null lets playVideo's null check rebuild
     * all three next time; dataSourceFactory is kept.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /**
     * Listener added once per player in playVideo; it acts on buffering, ready, ended and source
     * errors.
     */
    public class PlayerEventListener implements Player.EventListener {
        private PlayerEventListener() {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        /**
         * Buffering shows the speed readout, ready hides it and starts the progress tick, and the
         * end of the stream closes the screen.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                // Each buffering report replaces any running timer, so only one timer posts speed
                // text at a time.
                case Player.STATE_BUFFERING:
                    startNetSpeedTimer();
                    break;
                // Hiding the preroll text here means it stays visible from layout inflation until
                // the first ready state.
                case Player.STATE_READY:
                    netSpeedView.setVisibility(View.INVISIBLE);
                    if (netSpeedTimer != null) {
                        netSpeedTimer.stop();
                        netSpeedTimer = null;
                    }
                    handler.sendEmptyMessageDelayed(3, 500);
                    prerollAdView.setVisibility(View.INVISIBLE);
                    break;
                // Finishing on the end state means playback never moves on to the next playlist
                // item by itself.
                case Player.STATE_ENDED:
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        /**
         * Only a behind-live-window source error leads to a new playVideo call with the current
         * path; every error is also printed.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isBehindLiveWindowError(e)) {
                if (playPath != null && !playPath.isEmpty()) {
                    playVideo(playPath);
                }
            }
            e.printStackTrace();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlaybackError() != null) {
            }
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }
    }


    /**
     * Replaces any running timer with one that first reports after 100 ms and then every 1000 ms
     * through the handler's NET_SPEED_WHAT case.
     */
    public void startNetSpeedTimer() {
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
        }
        netSpeedView.setVisibility(View.VISIBLE);
        netSpeedTimer = new NetSpeedTimer(getApplicationContext(), new NetSpeed(), handler).setDelay(100)
                .setPeriod(1000);
        netSpeedTimer.start();
    }

    /**
     * Thin wrapper so the listener reads as a question; the work is done in
     * hasBehindLiveWindowCause.
     */
    public static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        return hasBehindLiveWindowCause(e);
    }

    /**
     * Only source errors qualify. The source exception and each getCause() below it are checked
     * until one is a BehindLiveWindowException or the chain ends; a renderer or unexpected error
     * returns false at once.
     */
    public static boolean hasBehindLiveWindowCause(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapter over the outer playItems list; selecting an item re-prepares the existing player
     * with the new URL instead of starting another activity.
     */
    public class MVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Binds title and cover for the row, and attaches click and focus listeners that capture
         * this position.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int
                position) {
            ViewHolder_PlayList holder_playlist = (ViewHolder_PlayList) holder;
            holder_playlist.titleText.setText(playItems.get(position).name);
            NetImageLoader.create(VideoPlayActivity.this).loadBitmap(playItems.get(position).cover)
                    .into(holder_playlist.postImage);
            holder_playlist.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same canPlay check as the free-preview tick: without it a click opens
                    // the pay screen and finishes this activity.
                    if (!StringUtils.canPlay()) {
                        Intent intent = new Intent();
                        intent.setClass(VideoPlayActivity.this, OttPayActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Resetting the position before the switch keeps the stale value of the
                        // old video out of later reads.
                        currentPosition = 0;
                        if (player != null) {
                            // Cancels a pending hide so the one posted after the switch gives the
                            // overlay a full 2000 ms.
                            handler.removeMessages(2);
                            // Choosing the item that is already playing only shows a toast;
                            // anything else updates vid, index, title and path first so later
                            // lifecycle restarts play the new item.
                            if (!vid.equals(playItems.get(position).id)) {
                                vid = playItems.get(position).id;
                                selectedIndex = position;
                                title = playItems.get(selectedIndex).name;
                                currentUrl = playItems.get(position).url;
                                playPath = currentUrl;
                                playState = 1;
                                Uri uri = Uri.parse(currentUrl);
                                titleView.setText(playItems.get(position).name);
                                // A URL ending in "3u8" gets an HLS source built from the
                                // rewritten URL; any other URL gets an extractor source from the
                                // URL as given. dataSourceFactory is non-null here because it is
                                // set in the same playVideo block that creates the player this
                                // branch requires.
                                if (currentUrl.endsWith("3u8")) {
                                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource
                                            (Uri.parse(HttpClient.rewrite(currentUrl)));
                                } else {
                                    mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource
                                            (uri);
                                }
                                player.prepare(mediaSource);
                                player.setPlayWhenReady(true);
                                SaveHistoryUtil.save(playItems.get(position).id, currentUrl, playItems
                                        .get(position).name);
                                // Hides the overlay, playlist included, 2000 ms after the switch.
                                handler.sendEmptyMessageDelayed(2, 2000);
                            } else {
                                Toast.makeText(VideoPlayActivity.this, "当前正在播放该曲目", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            });
            // Focus swaps the row background and sets the title selected, which lets a marquee
            // TextView scroll a long name.
            holder_playlist.rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((ViewHolder_PlayList) holder).rootLayout.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.shape_gray_square_mvlist_bg));
                        ((ViewHolder_PlayList) holder).titleText.setSelected(true);
                    } else {
                        ((ViewHolder_PlayList) holder).rootLayout.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.shape_gray_square_bg_normal));
                        ((ViewHolder_PlayList) holder).titleText.setSelected(false);
                    }
                }
            });
        }

        /**
         * Every row uses the same layout, so the int parameter is not used as a view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_playlist_item, parent,
                    false);
            ViewHolder_PlayList holder_playlist = new ViewHolder_PlayList(itemView);

            return holder_playlist;
        }

        /**
         * Reads the field each time, so the count follows whichever list was last assigned.
         */
        @Override
        public int getItemCount() {
            return playItems.size();
        }

        /**
         * Caches the root, cover and title views of one row; the root is the part that takes focus
         * and clicks.
         */
        public class ViewHolder_PlayList extends RecyclerView.ViewHolder {
            public RelativeLayout rootLayout;
            public ImageView postImage;
            public TextView titleText;

            public ViewHolder_PlayList(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.videoplay_item_root);
                postImage = (ImageView) itemView.findViewById(R.id.videoplay_item_post);
                titleText = (TextView) itemView.findViewById(R.id.fragmv_item_title);
            }
        }
    }

    /**
     * Requests this vid's playlist; on code 200 the parsed list replaces playItems, the server's
     * expire value is stored for the next onCreate, the raw JSON is cached under the request URL,
     * and a redraw is posted. Other codes leave the list as it was, and exceptions thrown while
     * sending the request are only printed.
     */
    public void loadPlaylist() {
        try {
            RequestParams params = new RequestParams(VideoPlayActivity.this);
            OKUtils.getInstance().request("http://api.example/playlist/" + vid, params, new OKUtils.Func1() {

                @Override
                public void onResult(HttpResult result) {
                    if (result.getCode() == 200) {
                        AllTypeModel model = gson.fromJson(result.getData().toString(), AllTypeModel.class);
                        if (model != null) {
                            playItems = model.data.datalist;
                            // This stored value is what onCreate later passes to UrlCache.getCache
                            // as the expiry; 0 turns the cache off.
                            SharedPreferencesUtil.put("fullrecexpire", model.expire);
                            UrlCache.saveCache(getApplicationContext(), result.getData().toString(),
                                    "http://api.example/playlist/" + vid);
                            handler.sendEmptyMessage(1000);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared by both seek helpers: lastSeekTime separates single presses from rapid ones, and
     * seekTarget holds the running total of a rapid series.
     */
    public long lastSeekTime = 0;
    public long seekTarget = 0;

    /**
     * Skips 3 s ahead. A press more than 1000 ms after the last one seeks at once; a quicker press
     * adds 3000 to seekTarget and lets message 5 delay the seek. From 10000 ms: seek to 13000,
     * then two quick presses make 16000 and 19000, and 2000 ms after the last one the player seeks
     * to 19000.
     */
    public void seekForward() {
        if (player != null) {
            // Stops the pending hide and the progress tick so they do not overwrite the previewed
            // time; the tick comes back from the listener's ready branch.
            handler.removeMessages(2);
            handler.removeMessages(3);
            long target = player.getCurrentPosition() + 3000;
            long now = System.currentTimeMillis();
            // In a rapid series the target is built from seekTarget, not the player position, so
            // presses add up even though no seek has run yet.
            if (now - lastSeekTime > 1000) {
                lastSeekTime = now;
                seekTarget = target;
                player.seekTo(target);
            } else {
                seekTarget += 3000;
                lastSeekTime = now;
                handler.sendEmptyMessage(5);

            }
            // Each press pushes the hide 2000 ms past the latest press.
            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * Mirror of seekForward moving 3000 ms back, with the same 1000 ms rapid-press window and
     * delayed seek through messages 5 and 6.
     */
    public void seekBackward() {
        if (player != null) {
            handler.removeMessages(3);
            handler.removeMessages(2);
            long target = player.getCurrentPosition() - 3000;
            long now = System.currentTimeMillis();
            if (now - lastSeekTime > 1000) {
                lastSeekTime = now;
                seekTarget = target;
                player.seekTo(target);
            } else {
                seekTarget -= 3000;
                lastSeekTime = now;
                handler.sendEmptyMessage(5);
            }
            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * Builds and prepares a player only when none exists; with a live player the call does
     * nothing, so the lifecycle methods can call it freely. The URL's last three characters pick
     * the source type: "a.mp4" gives "mp4" and "list.m3u8" gives "3u8".
     */
    public final void playVideo(String url) {
        // Takes the last three characters, from index length-3 to length.
        String format = new StringBuffer(url).substring(url.length() - 3, url.length());
        if (player == null) {
            LoadControl loadControl;
            trackSelector = new DefaultTrackSelector();
            // tvCache picks the load control that sets the player's buffering; both branches build
            // the player the same way otherwise.
            if (tvCache == 0) {
                loadControl = new MyDefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultRenderersFactory
                        (getApplicationContext()), trackSelector, loadControl);
            } else {
                loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultRenderersFactory
                        (getApplicationContext()), trackSelector, loadControl);
            }
            playerView.setPlayer(player);

            // Every source created here uses the URL after HttpClient.rewrite.
            Uri uri = Uri.parse(HttpClient.rewrite(url));
            // Resize mode is fixed for the life of this player from the scaleMode preference.
            if (scaleMode == 1) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
            // A new listener goes on each new player, and playback starts as soon as the source is
            // ready.
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(true);
            // Kept after release and reused by the playlist click handler to build sources for
            // other items.
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                    Util.getUserAgent(getApplicationContext(), "MyApplication"));
            if (format == null) {
                finish();
            } else if (format.equals("mp4")) {
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                player.prepare(mediaSource);
                playerView.setPlaybackPreparer(this);
            } else if (format.equals("3u8")) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
                player.prepare(mediaSource);
                playerView.setPlaybackPreparer(this);
            } else {
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                player.prepare(mediaSource);
                playerView.setPlaybackPreparer(this);
            }
        }
    }

    /**
     * Keys are checked in order and several fall through to the default handling at the end:
     * centre toggles pause, down or menu opens the playlist, back closes layers, left and right
     * seek unless the playlist has focus, and home exits the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does not return, so the centre key also reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        }
        // Opening the playlist resumes a paused player, and it hides the time and pause icon so
        // only the list shows.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_MENU) {
            if (player != null && !player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
            contentLayout.setVisibility(View.VISIBLE);
            playList.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            return true;
        }
        // Back first closes an open playlist; only with it closed does the two-press exit check
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playList.getVisibility() == View.VISIBLE) {
                playList.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                return true;
            }
            // A press more than 2000 ms after the last prompt shows the toast and consumes the
            // key; a press within 2000 ms goes on.
            long now = System.currentTimeMillis();
            if (now - lastBackTime > 2000) {
                ToastUtils.show("再按一次退出当前广场舞");
                lastBackTime = System.currentTimeMillis();
                return true;
            } else {
                // After releasing the player the key falls through to the default handling, which
                // closes the screen.
                if (player != null) {
                    releasePlayer();
                }
            }
        }
        // With the playlist open, left and right go to default handling so focus can move between
        // items instead of seeking.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (playList.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_pause));
            handler.sendEmptyMessage(1);
            seekBackward();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (playList.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_pause));
            handler.sendEmptyMessage(1);
            seekForward();
        }
        // Finishes this screen and asks MyApplication to exit the whole app.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            finish();
            MyApplication.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing shows the overlay with the current time, sets the play icon and stops the tick;
     * resuming hides the overlay and the pause ad, sets the pause icon and restarts the tick after
     * 500 ms.
     */
    public final void togglePlayPause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                MobclickAgent.onEvent(this, "BTN_PLAY_MV_PAUSE");
                contentLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                playList.setVisibility(View.GONE);
                // This local hides the field of the same name, so the field keeps its value from
                // the last tick.
                int currentPosition = (int) player.getCurrentPosition();
                int duration = (int) player.getDuration();
                durationView.setText(StringUtils.formatDuration(currentPosition) + "/" + StringUtils
                        .formatDuration(duration));
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_play));
                player.setPlayWhenReady(false);
                // Without removing the tick, the progress loop would keep redrawing while the
                // video is paused.
                handler.removeMessages(3);
            } else {
                contentLayout.setVisibility(View.GONE);
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_pause));
                player.setPlayWhenReady(true);
                pauseAdLayout.setVisibility(View.GONE);
                // Restarts the progress loop that the pause branch removed.
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }

}
