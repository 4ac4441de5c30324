/*
 * Shows a topic's list of music videos beside a small ExoPlayer preview on a TV screen, plays the
 * chosen entry and can switch the preview to full screen. The topic comes from a cached response
 * or a network request; loadTopic or loadTopicFromNetwork fills mvList, copies it into topicMvList
 * for MVListAdapter, and posts message 1000 to the shared handler to start the first entry. The
 * same handler runs the control overlay, the delayed seek collected from D-pad presses, a 500 ms
 * trial-time check that sends users to OttPayActivity, and the network speed label. The player is
 * built and released in onStart/onStop above API 23 and in onResume/onPause at 23 or below, so
 * videoUrl and currentIndex carry playback across rebuilds. Row highlighting is shared between
 * currentIndex, lastFocusedPosition and the styling done while rows are bound.
 */
package com.priterel.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.priterel.dance.leanback.recycle.RecyclerViewTV;
import com.priterel.dance.model.HomeMVModel;
import com.priterel.dance.model.HomeMVTopicModel;
import com.priterel.dance.utils.DeviceUtils;
import com.priterel.dance.utils.FileUtils;
import com.priterel.dance.utils.HttpResult;
import com.priterel.dance.utils.NetSpeed;
import com.priterel.dance.utils.NetSpeedTimer;
import com.priterel.dance.utils.OKUtils;
import com.priterel.dance.utils.RequestParams;
import com.priterel.dance.utils.SaveHistoryUtil;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.utils.StringUtils;
import com.priterel.dance.utils.UrlCache;
import com.priterel.dance.view.MyDefaultLoadControl;
import com.priterel.dance.view.MyFrontTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.basis.util.HttpClient;

/**
 * The activity is itself the click and focus listener for the quality, collect and version buttons
 * wired in onCreate, so onFocusChange tells them apart by view id.
 */
public class TopicMVActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Built in onCreate with HTML escaping turned off; both loaders parse the topic response with
     * it into HomeMVModel.
     */
    public Gson gson;
    /**
     * Parsed entries in server order. Index i here and index i in topicMvList are the same video,
     * which the row click handlers depend on when they read v_pos from this list by adapter
     * position.
     */
    public ArrayList<HomeMVModel.MVdata> mvList = new ArrayList<>();
    /**
     * Adapter copy of mvList with v_type added: 0 for the first entry, which the adapter shows as
     * the header row, and 1 for every later entry. Each load clears it and rebuilds it from
     * mvList, so after a load both lists have the same size.
     */
    public ArrayList<HomeMVTopicModel.MVdata> topicMvList = new ArrayList<>();

    public RecyclerViewTV recyclerView;
    public ImageView playPauseImage, rootImage, cityBorderImage, loginMarkImage, vipMarkImage, fullCollectImage, defImage;
    public LinearLayout collectLayout, collectClickLayout, uncollectLayout, versionLayout, defNorLayout, defMidLayout, defMaxLayout, defLayout;
    public TextView playDurationText, bottomTitleText, netSpeedText, versionText;

    public View playBottomView;
    public FrameLayout playerContentLayout, videoBorderLayout;
    public MyFrontTextView titleText, topTitleText;
    public TextView prerollAdText;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public View topicBkgUpView, helpBoard;
    public SeekBar seekBar;

    /**
     * template holds "TA" or "TB"; the loaders accept no other server value, and every layout
     * branch below tests exactly those two strings. videoUrl is not cleared by releasePlayer, so a
     * rebuilt player can prepare the same video again.
     */
    public String videoUrl, currentMvName, videoId, topicId, videoPos, topicTitle, template = "TA";
    /**
     * currentIndex is the adapter position of the playing video; onBindViewHolder reads it to
     * style each row as it is bound, and the key and scroll handlers read it to move focus back to
     * that row.
     */
    public int playPosition, currentIndex;
    public MediaSource mediaSource;
    /**
     * Created in initPlayer, so no media source can be built from it until the first player has
     * been made.
     */
    public DataSource.Factory dataSourceFactory;
    /**
     * fullScreen decides how Enter, D-pad center, left, right and Back are handled. seekingForward
     * is set by a right-key press and cleared by the other handled keys; while it is set, the
     * scroll listener moves focus back to the playing row once scrolling stops.
     */
    public boolean fullScreen, seekingForward = false;
    /**
     * scaleAnimation is one instance shared by every button in onFocusChange; because it fills
     * after, a button stays enlarged until clearAnimation runs on focus loss.
     */
    public Animation translateAnimation, scaleAnimation;

    /**
     * The running speed sampler; startNetSpeedMonitor stops the old one before making a new one,
     * and STATE_READY and onStop stop it.
     */
    public NetSpeedTimer netSpeedTimer;

    public String tagText = "TopicMVActivity";

    public MVListAdapter listAdapter;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The seek methods post code 2 with a 2000 ms delay after removing any pending
                // one, so the controls disappear two seconds after the last press rather than
                // after the first.
                case 1:
                    seekBar.setVisibility(View.VISIBLE);
                    playPauseImage.setVisibility(View.VISIBLE);
                    playDurationText.setVisibility(View.VISIBLE);
                    playBottomView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    seekBar.setVisibility(View.GONE);
                    playPauseImage.setVisibility(View.GONE);
                    playDurationText.setVisibility(View.GONE);
                    playBottomView.setVisibility(View.GONE);
                    break;
                case 3:
                    if (player == null)
                        return;
                    // Position in milliseconds, narrowed to int. If getFreeDuration returned 30000
                    // and the position read 30400 while canPlay is false, the branch below fires;
                    // at 29900 the check just re-arms.
                    int s = (int) player.getCurrentPosition();

                    // past the trial time without the required state: pause and go to the pay page
                    if (MyApplication.getInstance().getConfigBean().getFreeDuration() < s
                            && !StringUtils.canPlay()) {
                        togglePlayPause();
                        Intent intent = new Intent();
                        intent.setClass(TopicMVActivity.this, OttPayActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // Re-arms itself every 500 ms. The chain ends by the return above, when a seek
                    // method removes code 3, or when onDestroy clears the queue; each STATE_READY
                    // from the player posts a new code 3.
                    handler.sendEmptyMessageDelayed(3, 500);
                    break;
                // Code 5 previews a target built by quick repeated presses without moving the
                // player: it shows the controls, writes seekPosition against the duration, and
                // schedules code 6. Removing a pending code 6 first means the real seek runs 2000
                // ms after the last press, not the first.
                case 5:
                    seekBar.setVisibility(View.VISIBLE);
                    playBottomView.setVisibility(View.VISIBLE);
                    playPauseImage.setVisibility(View.VISIBLE);
                    playDurationText.setVisibility(View.VISIBLE);
                    if (player != null) {
                        handler.removeMessages(6);
                        int duration = (int) player.getDuration();
                        // The time text is only rewritten while the target is below the duration;
                        // for a target of 205000 against a duration of 200000 the previous text
                        // stays.
                        if ((int) seekPosition < duration) {
                            String text = StringUtils.formatDuration((int) seekPosition) + "/" + StringUtils.formatDuration(duration);
                            playDurationText.setText(text);
                        }

                        // When the duration reads 0 the bar keeps its previous max and progress.
                        if (duration != 0) {
                            seekBar.setMax(duration);
                            seekBar.setProgress((int) seekPosition);
                        }
                        handler.sendEmptyMessageDelayed(6, 2000);
                    }
                    break;
                case 6:
                    // Code 6 moves the player to the target gathered through code 5.
                    if (player != null)
                        player.seekTo(seekPosition);
                    break;
                // Code 1000 starts entry 0 after a load. videoUrl and currentIndex are set even
                // without a player, and onStart and onResume prepare a non-null videoUrl, so a
                // player built later still picks this video up.
                case 1000:
                    if (mvList != null && mvList.size() > 0) {
                        videoUrl = mvList.get(0).v_url;
                        currentIndex = 0;
                        if (player != null) {
                            videoId = mvList.get(0).v_id;
                            videoPos = mvList.get(0).v_pos;
                            // When the network type reads as an error only a toast is shown and
                            // nothing is prepared; the titles below are still set to entry 0.
                            if (DeviceUtils.getNetworkAccessType(getApplicationContext()).equals("ACCESS_TYPE_ERROR")) {
                                Toast.makeText(TopicMVActivity.this, "网络差，请检查网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Uri uri = Uri.parse(videoUrl);
                                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                                player.prepare(mediaSource);
                                // History is saved only on the branch that actually prepared the
                                // video.
                                SaveHistoryUtil.save(mvList.get(currentIndex).v_id,mvList.get(currentIndex).v_url,mvList.get(currentIndex).v_name);
                            }
                            currentMvName = mvList.get(0).v_name;
                            titleText.setText(currentMvName);
                            bottomTitleText.setText(currentMvName);
                        }
                        // focusItem acts only on ViewHolder_MVList rows and row 0 is the header,
                        // so focus for the first row comes from onBindViewHolder;
                        // setPlayingItemHighlight styles the header only if it is already laid
                        // out.
                        focusItem(0);
                        setPlayingItemHighlight(0);
                    }
                    break;
                // NetSpeedTimer posts its readout as a String in msg.obj under this code; it is
                // shown as received.
                case NetSpeedTimer.NET_SPEED_WHAT:
                    String text = (String) msg.obj;
                    netSpeedText.setText(text);
                    break;
            }
        }
    };

    /**
     * lastSeekTime is the wall-clock time in ms of the last left or right press in full screen,
     * seekPosition is the seek target in ms built across quick presses, and lastFocusedPosition is
     * a row whose highlight still has to be cleared, with 0 meaning none pending.
     */
    public long lastSeekTime = 0;
    public long seekPosition = 0;
    public int lastFocusedPosition;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() != KeyEvent.ACTION_UP) {
            seekingForward = false;
            if (fullScreen) {
                togglePlayPause();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() != KeyEvent.ACTION_UP) {
            if (fullScreen) {
                togglePlayPause();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Chooses by getPlayWhenReady, not by whether frames are moving, so a player that is buffering
     * with play requested counts as playing and gets paused. Pausing shows the six overlay views
     * with a one-time position and duration snapshot; resuming hides the same six views. The Back
     * branch of onKeyDown repeats the resume half.
     */
    public final void togglePlayPause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                // Analytics event is logged only on pause, not on resume.
                MobclickAgent.onEvent(getApplicationContext(), "BTN_PLAY_MV_PAUSE");
                seekBar.setVisibility(View.VISIBLE);
                playBottomView.setVisibility(View.VISIBLE);
                playPauseImage.setVisibility(View.VISIBLE);
                playDurationText.setVisibility(View.VISIBLE);
                bottomTitleText.setVisibility(View.VISIBLE);
                topicBkgUpView.setVisibility(View.VISIBLE);
                // Read once here; the text and bar are not refreshed while the video stays paused.
                int position = (int) player.getCurrentPosition();
                int duration = (int) player.getDuration();
                String timeStr = StringUtils.formatDuration(position) + "/" + StringUtils.formatDuration(duration);
                playDurationText.setText(timeStr);
                playPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_play));
                player.setPlayWhenReady(false);
                // The bar is left unchanged when the duration reads 0.
                if (duration != 0) {
                    seekBar.setMax(duration);
                    seekBar.setProgress(position);
                }
            } else {
                playPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_pause));
                seekBar.setVisibility(View.GONE);
                playBottomView.setVisibility(View.GONE);
                playPauseImage.setVisibility(View.GONE);
                playDurationText.setVisibility(View.GONE);
                bottomTitleText.setVisibility(View.GONE);
                topicBkgUpView.setVisibility(View.GONE);
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown and hides the status bar from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.topic_activity_mv);
        // Registered with BaseActivity here and removed again in onDestroy.
        BaseActivity.getInstance().addActivity(TopicMVActivity.this);

        gson = new GsonBuilder().disableHtmlEscaping().create();
        recyclerView = (RecyclerViewTV) findViewById(R.id.topic_mv_reclist);
        playerView = (PlayerView) findViewById(R.id.topic_mv_view);
        videoBorderLayout = (FrameLayout) findViewById(R.id.fl_video_bord);
        cityBorderImage = (ImageView) findViewById(R.id.fl_video_bord_city);
        playerContentLayout = (FrameLayout) findViewById(R.id.topicmv_playercontent);

        rootImage = (ImageView) findViewById(R.id.topic_mv_avtivity_root);
        titleText = (MyFrontTextView) findViewById(R.id.topic_mv_title);
        helpBoard = findViewById(R.id.board_help);

        loginMarkImage = (ImageView) findViewById(R.id.iv_def_loginm);
        vipMarkImage = (ImageView) findViewById(R.id.iv_def_vipm);

        FrameLayout fullContentLayout = (FrameLayout) findViewById(R.id.fl_menu_content);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        fullCollectImage = (ImageView) findViewById(R.id.iv_full_collect);
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        versionText = (TextView) findViewById(R.id.tv_version);

        //这些是清晰度控制
        FrameLayout defContentLayout = (FrameLayout) findViewById(R.id.fl_def_click);
        defNorLayout = (LinearLayout) findViewById(R.id.ll_def_nor);
        defMidLayout = (LinearLayout) findViewById(R.id.ll_def_mid);
        defMaxLayout = (LinearLayout) findViewById(R.id.ll_def_max);
        defLayout = (LinearLayout) findViewById(R.id.ll_def);
        defImage = (ImageView) findViewById(R.id.iv_def_def);
        ImageView norImage = (ImageView) findViewById(R.id.iv_def_nor);
        ImageView midImage = (ImageView) findViewById(R.id.iv_def_mid);
        ImageView maxImage = (ImageView) findViewById(R.id.iv_def_max);

        // The four quality buttons and, below, the collect and version buttons all share this
        // activity as click and focus listener; onFocusChange picks the branch by view id.
        defLayout.setOnClickListener(this);
        defNorLayout.setOnClickListener(this);
        defMidLayout.setOnClickListener(this);
        defMaxLayout.setOnClickListener(this);

        defNorLayout.setOnFocusChangeListener(this);
        defMidLayout.setOnFocusChangeListener(this);
        defMaxLayout.setOnFocusChangeListener(this);
        defLayout.setOnFocusChangeListener(this);

        // The version label falls back to a fixed text when the package manager cannot find this
        // package.
        String pname = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pname, 0);
            String version = packageInfo.versionName;
            versionText.setText("版本:" + version);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText("版本:1.0.0");
            e.printStackTrace();
        }

        FrameLayout colContentLayout = (FrameLayout) findViewById(R.id.fl_collect_content);
        collectClickLayout = (LinearLayout) findViewById(R.id.ll_collect_click);
        uncollectLayout = (LinearLayout) findViewById(R.id.ll_uncollect);
        ImageView like = (ImageView) findViewById(R.id.iv_collect_click);
        ImageView unlike = (ImageView) findViewById(R.id.iv_uncollect_click);
        TextView collectText = (TextView) findViewById(R.id.tv_collect_click);
        TextView uncollectText = (TextView) findViewById(R.id.tv_uncollect_click);

        collectLayout.setOnClickListener(this);
        collectClickLayout.setOnClickListener(this);
        uncollectLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);

        collectLayout.setOnFocusChangeListener(this);
        collectClickLayout.setOnFocusChangeListener(this);
        uncollectLayout.setOnFocusChangeListener(this);
        versionLayout.setOnFocusChangeListener(this);

        // Enlarges a focused button by 4% around its centre over 150 ms; fill-before is off so the
        // start state is not applied ahead of the run.
        scaleAnimation = new ScaleAnimation(1.0f, 1.04f, 1.0f, 1.04f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);

        // Slides a view in from half its own width to the left over 500 ms and keeps the end
        // position.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);

        // helpBoard is made clickable and focusable so the remote can land on the preview area;
        // its focus listener draws the border and its click enters full screen.
        helpBoard.setClickable(true);
        helpBoard.setFocusable(true);

        topTitleText = (MyFrontTextView) findViewById(R.id.topic_title);
        netSpeedText = (TextView) findViewById(R.id.tv_netspeed);
        prerollAdText = (TextView) findViewById(R.id.txt_preroll_ad);

        // The selected state is what lets a marquee-ellipsized TextView scroll its text.
        titleText.setSelected(true);

        playBottomView = findViewById(R.id.topicmv_play_bottom);
        prerollAdText = (TextView) findViewById(R.id.txt_preroll_ad);
        playDurationText = (TextView) findViewById(R.id.topicmv_play_duration);
        seekBar = (SeekBar) findViewById(R.id.topicmv_seekbar);
        playPauseImage = (ImageView) findViewById(R.id.topicmv_play_pause);
        ImageView pauseImage = (ImageView) findViewById(R.id.img_pause_ad);
        FrameLayout pauseLayout = (FrameLayout) findViewById(R.id.layout_pause_ad);
        topicBkgUpView = findViewById(R.id.tpoic_bkg_up);
        bottomTitleText = (TextView) findViewById(R.id.tpoic_title);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);
        listAdapter = new MVListAdapter();
        recyclerView.setAdapter(listAdapter);
        // The list itself takes no focus, so D-pad focus lands on each row's rootLayout, whose
        // focus listeners draw the row border.
        recyclerView.setFocusable(false);

        // Both extras come from the launching intent; topicId becomes part of the cache key and
        // the request URL in both loaders.
        topicId = getIntent().getStringExtra("topicmvid");
        topicTitle = getIntent().getStringExtra("title");
        topTitleText.setText(topicTitle);
        topTitleText.setSelected(true);

        loadTopic();

        helpBoard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Template TA shows the framed border layout and swaps its drawable on focus; TB
                // hides it and swaps the bitmap of the city border image instead. Any other value
                // leaves the borders as they are.
                if (template.equals("TA")) {
                    videoBorderLayout.setVisibility(View.VISIBLE);
                    cityBorderImage.setVisibility(View.GONE);

                    if (hasFocus) {
                        videoBorderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topicmv_focus));
                    } else {
                        videoBorderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topicmv_normal));
                    }
                } else if (template.equals("TB")) {
                    videoBorderLayout.setVisibility(View.GONE);
                    cityBorderImage.setVisibility(View.VISIBLE);

                    if (hasFocus) {
                        cityBorderImage.setImageBitmap(FileUtils.loadRawBitmap(TopicMVActivity.this.getApplicationContext(), R.drawable.city_focus));
                    } else {
                        cityBorderImage.setImageBitmap(FileUtils.loadRawBitmap(TopicMVActivity.this.getApplicationContext(), R.drawable.city_normal));
                    }
                }
            }
        });

        helpBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters full screen only from windowed mode; the Back branch of onKeyDown resets
                // fullScreen and restores the list and title.
                if (!fullScreen) {
                    fullScreen = true;
                    recyclerView.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    enterFullScreen();
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs once scrolling settles so rows that were off screen now have view holders
                // and a deferred highlight clear can act on them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View childView = recyclerView.getFocusedChild();
                    int childPosition = recyclerView.getChildLayoutPosition(childView);

                    // With a pending row, say 7, and focus now on row 3, row 7 is cleared. When
                    // nothing is pending (0) but the playing row is not 0, the header's highlight
                    // is cleared, since a pending header clear cannot be told apart from no
                    // pending row.
                    if (lastFocusedPosition != 0) {
                        if (childPosition != lastFocusedPosition) {
                            clearItemHighlight(lastFocusedPosition);
                        }
                    } else {
                        if (currentIndex != 0) {
                            clearItemHighlight(lastFocusedPosition);
                        }
                    }

                    // After a right-key press, focus is put back on the playing row once the list
                    // stops moving.
                    if (seekingForward) {
                        focusItem(currentIndex);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * A stored expiry of 0 means nothing was cached yet, so the request goes to the network.
     * Otherwise UrlCache is asked with that expiry, and only a null result falls back to the
     * network; a cached body that parses to null leaves the list as it is.
     */
    public final void loadTopic() {
        int expire = (Integer) SharedPreferencesUtil.get("topicmvexpire", 0);
        if (expire != 0) {
            String urlData = UrlCache.getCache(getApplicationContext(), "http://api.example/topic/" + topicId, expire);

            if (urlData != null) {
                HomeMVModel homeMVModel = gson.fromJson(urlData, HomeMVModel.class);
                if (homeMVModel != null) {
                    HomeMVModel.MVsData mvsData = homeMVModel.data;
                    mvList = mvsData.datalist;

                    try {
                        if (mvsData.t_template != null) {
                            // Only "TA" or "TB" is taken from the response; an unknown non-null
                            // value keeps the current template, which starts as "TA".
                            if (mvsData.t_template.equals("TA") || homeMVModel.data.t_template.equals("TB")) {
                                template = homeMVModel.data.t_template;
                            }
                        } else {
                            template = "TA";
                        }

                        // Applies the template's background and border. onResume repeats this
                        // block because releasePlayer recycles the background bitmap.
                        if (template.equals("TA")) {
                            rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg));
                            videoBorderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topicmv_normal));
                            videoBorderLayout.setVisibility(View.VISIBLE);
                            cityBorderImage.setVisibility(View.GONE);
                        } else if (template.equals("TB")) {
                            cityBorderImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.city_normal));
                            videoBorderLayout.setVisibility(View.GONE);
                            cityBorderImage.setVisibility(View.VISIBLE);
                            rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg_city));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rebuilt from scratch each load; for three entries the v_type values become
                    // 0, 1, 1, which the adapter turns into one header row and two normal rows.
                    topicMvList.clear();
                    for (int i = 0; i < mvList.size(); i++) {
                        HomeMVTopicModel.MVdata mVdata = new HomeMVTopicModel.MVdata();
                        mVdata.v_author = mvList.get(i).v_author;
                        mVdata.v_id = mvList.get(i).v_id;
                        mVdata.v_name = mvList.get(i).v_name;
                        mVdata.v_pos = mvList.get(i).v_pos;
                        mVdata.v_pic = mvList.get(i).v_pic;
                        mVdata.v_url = mvList.get(i).v_url;
                        if (i == 0) {
                            mVdata.v_type = 0;
                        } else {
                            mVdata.v_type = 1;
                        }
                        topicMvList.add(mVdata);
                    }

                    // The adapter reads topicMvList directly, so this refresh has to come after
                    // the copy loop.
                    listAdapter.notifyDataSetChanged();

                    // When conf_load_ad is "1", message 1000 is not posted and nothing starts
                    // playing on its own.
                    String load_ad = (String) SharedPreferencesUtil.get("conf_load_ad", "0");
                    if (!load_ad.equals("1")) {
                        handler.sendEmptyMessage(1000);
                    }
                }
            } else {
                loadTopicFromNetwork();
            }
        } else {
            loadTopicFromNetwork();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            seekingForward = false;
            if (fullScreen) {
                seekBackward();
            }
        }
        // Outside full screen too, a right press scrolls the list to the playing row and focuses
        // it, and seekingForward makes the scroll listener repeat that focus once scrolling stops.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            seekingForward = true;
            if (fullScreen) {
                seekForward();
            }
            recyclerView.smoothScrollToPosition(currentIndex);
            focusItem(currentIndex);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            seekingForward = false;
            // Leaving full screen also resumes a paused video and hides the overlay that
            // togglePlayPause showed, so windowed mode never keeps a paused frame under the
            // controls.
            if (fullScreen) {
                //退出全屏
                if (player != null) {
                    if (!player.getPlayWhenReady()) {
                        playPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.fl_playicon_pause));
                        seekBar.setVisibility(View.GONE);
                        playBottomView.setVisibility(View.GONE);
                        playPauseImage.setVisibility(View.GONE);
                        playDurationText.setVisibility(View.GONE);
                        bottomTitleText.setVisibility(View.GONE);
                        topicBkgUpView.setVisibility(View.GONE);
                        player.setPlayWhenReady(true);
                    }
                }

                fullScreen = false;
                exitFullScreen();
                recyclerView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                return true;
            } else {
                //直接退出
                return super.onKeyDown(keyCode, event);
            }
        }

        // Home finishes this screen and then asks the application to exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            seekingForward = false;
            finish();
            MyApplication.getInstance().exitApp();
            return true;
        }

        // Up and down move through the list, so they end the refocus-after-right behaviour.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            seekingForward = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicMVActivity");
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicMVActivity");

        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
            if (player != null) {
                if (videoUrl != null) {
                    Uri uri = Uri.parse(videoUrl);
                    mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
            }
            if (playerView != null) {
                playerView.onResume();
            }
        }

        // Reloads the template's background every time because releasePlayer recycles the bitmap
        // that rootImage showed.
        if (template.equals("TA")) {
            rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg));
            videoBorderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topicmv_normal));
            videoBorderLayout.setVisibility(View.VISIBLE);
            cityBorderImage.setVisibility(View.GONE);
        } else if (template.equals("TB")) {
            cityBorderImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.city_normal));
            videoBorderLayout.setVisibility(View.GONE);
            cityBorderImage.setVisibility(View.VISIBLE);
            rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg_city));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Util.SDK_INT > 23) {
            initPlayer();
            if (player != null) {
                if (videoUrl != null) {
                    Uri uri = Uri.parse(videoUrl);
                    mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
            }
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
        }

        seekBar.setVisibility(View.GONE);
        playBottomView.setVisibility(View.GONE);
        playPauseImage.setVisibility(View.GONE);
        playDurationText.setVisibility(View.GONE);
        bottomTitleText.setVisibility(View.GONE);
        topicBkgUpView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        BaseActivity.getInstance().removeActivity(TopicMVActivity.this);
        super.onDestroy();
        FrameLayout frameLayout = playerView.getOverlayFrameLayout();
        frameLayout.removeAllViews();
    }

    /**
     * Stops and releases the player, then nulls it and the media source so the null checks
     * elsewhere skip playback work until initPlayer runs. It also recycles the background bitmap;
     * onResume draws it again.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            mediaSource = null;
            recycleImage(rootImage);
        }
    }

    /**
     * Creates a new player, attaches it to playerView, builds dataSourceFactory and registers a
     * fresh PlayerEventListener. It has to run before any media source is created, and every
     * caller prepares videoUrl right after it.
     */
    public final void initPlayer() {
        // Preference tvcache 0 selects MyDefaultLoadControl and any other value selects the
        // library's DefaultLoadControl.
        int cacheDef = (int) SharedPreferencesUtil.get("tvcache", 0);
        if (cacheDef == 0) {
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultRenderersFactory(getApplicationContext()),
                    new DefaultTrackSelector(), new MyDefaultLoadControl());
        } else {
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultRenderersFactory(getApplicationContext()),
                    new DefaultTrackSelector(), new DefaultLoadControl());
        }

        playerView.setPlayer(player);
        // Preference scale 1 stretches the video to fill the view; any other value fits it inside
        // with its aspect ratio.
        int scale = (int) SharedPreferencesUtil.get("scale", 0);
        if (scale == 1) {
            playerView.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else {
            playerView.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "MyApplication"));
        // Play is requested up front, so the first prepared source starts without a separate call.
        player.addListener(new PlayerEventListener());
        player.setPlayWhenReady(true);
    }

    /**
     * Drives the screen from player state: buffering shows the speed label, ready hides it and
     * starts the trial check, and ended either moves to the next video or leaves for
     * OttPayActivity. Callbacks not listed do nothing.
     */
    public class PlayerEventListener implements Player.EventListener {

        private PlayerEventListener() {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    // Hides the text view over the video and starts speed sampling for as long as
                    // the player stays in buffering.
                    prerollAdText.setVisibility(View.INVISIBLE);
                    startNetSpeedMonitor();
                    break;
                case Player.STATE_READY:
                    // Playback is ready, so the speed label goes away and the 500 ms trial-time
                    // check (handler code 3) begins.
                    netSpeedText.setVisibility(View.GONE);
                    if (netSpeedTimer != null) {
                        netSpeedTimer.stop();
                    }
                    handler.sendEmptyMessageDelayed(3, 500);
                    break;
                case Player.STATE_ENDED:
                    // When the video ends, canPlay decides between moving on to the next entry and
                    // leaving for the pay screen.
                    startNetSpeedMonitor();
                    if (StringUtils.canPlay()) {
                        playNext();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(TopicMVActivity.this, OttPayActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    /**
     * Each press aims 3000 ms ahead. From a position of 10000 with no press in the last second,
     * the player seeks to 13000 at once. A second press within 1000 ms does not seek: seekPosition
     * grows to 16000 and code 5 previews it, and code 6 later seeks there. Pending codes 2 and 3
     * are removed so the controls stay visible and the trial check pauses; the next STATE_READY
     * restarts it.
     */
    public void seekForward() {

        if (player != null) {
            handler.removeMessages(2);
            handler.removeMessages(3);
            long pos = player.getCurrentPosition();
            pos += 3000;

            long now = System.currentTimeMillis();
            // repeated presses within a second only accumulate the target; message 6 performs the seek
            if (now - lastSeekTime > 1000) {
                lastSeekTime = now;
                seekPosition = pos;
                player.seekTo(pos);
            } else {
                seekPosition += 3000;
                lastSeekTime = now;
                handler.sendEmptyMessage(5);
            }
            // The hide timer is re-posted on every press, so the controls disappear 2000 ms after
            // the last press.
            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * Same scheme as seekForward with a step of -3000 ms: from 10000 an isolated press seeks to
     * 7000, and a press within 1000 ms lowers seekPosition to 4000 for code 5 and then code 6 to
     * apply.
     */
    public void seekBackward() {

        if (player != null) {
            handler.removeMessages(3);
            handler.removeMessages(2);
            long pos = player.getCurrentPosition();
            pos -= 3000;

            long now = System.currentTimeMillis();
            if (now - lastSeekTime > 1000) {
                lastSeekTime = now;
                seekPosition = pos;
                player.seekTo(pos);
            } else {
                seekPosition -= 3000;
                lastSeekTime = now;
                handler.sendEmptyMessage(5);
            }

            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * Moves to the next entry, or wraps to entry 0 after the last one. With five entries and
     * currentIndex 2 it plays entry 3 and clears row 2; at currentIndex 4 it clears row 4 first
     * and plays entry 0. Playback history, list scroll and row highlighting follow in both cases.
     */
    public void playNext() {
        // The range test also catches an index past the end, which falls into the wrap branch.
        if (currentIndex >= 0 && currentIndex < mvList.size() - 1) {
            currentIndex = ++currentIndex;
            videoUrl = mvList.get(currentIndex).v_url;
            String id = mvList.get(currentIndex).v_id;
            String pos = mvList.get(currentIndex).v_pos;
            Uri uri = Uri.parse(videoUrl);
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);

            currentMvName = mvList.get(currentIndex).v_name;
            titleText.setText(currentMvName);
            bottomTitleText.setText(currentMvName);
        } else {
            clearItemHighlight(currentIndex);
            currentIndex = 0;
            videoUrl = mvList.get(currentIndex).v_url;
            currentMvName = mvList.get(currentIndex).v_name;
            String pos = mvList.get(currentIndex).v_pos;
            titleText.setText(currentMvName);
            bottomTitleText.setText(currentMvName);
            Uri uri = Uri.parse(videoUrl);
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }

        // Saved for whichever entry is now current, after either branch.
        SaveHistoryUtil.save(mvList.get(currentIndex).v_id,mvList.get(currentIndex).v_url,mvList.get(currentIndex).v_name);

        // The highlight only takes effect on a row that is already laid out; otherwise
        // onBindViewHolder styles it when the row binds, since it compares against currentIndex.
        recyclerView.smoothScrollToPosition(currentIndex);
        setPlayingItemHighlight(currentIndex);
        if (currentIndex > 0) {
            clearItemHighlight(currentIndex - 1);
        }
    }

    /**
     * Expects a BitmapDrawable in the view. The view drops its drawable and background before the
     * bitmap is recycled, so it does not draw a recycled bitmap.
     */
    public void recycleImage(ImageView image) {
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    image.setImageDrawable(null);
                    image.setImageBitmap(null);
                    image.setBackground(null);
                    bitmap.recycle();
                }
            }

        }
        System.gc();
    }

    /**
     * Resets a row to the plain style if its view holder is laid out. Otherwise the position is
     * stored in lastFocusedPosition and the scroll listener clears it once scrolling stops. Row 0
     * must be a header holder and other rows a normal holder.
     */
    public void clearItemHighlight(int position) {
        RecyclerView.ViewHolder viewHolder;
        if (position == 0) {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder instanceof MVListAdapter.ViewHolder_MVList_Header) {
                MVListAdapter.ViewHolder_MVList_Header holder = (MVListAdapter.ViewHolder_MVList_Header) viewHolder;
                holder.titleText.setTextColor(getResources().getColor(R.color.white));
                holder.playGifImage.setVisibility(View.GONE);
                holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.trans));
            } else {
                // item not laid out yet; cleared later when scrolling stops
                lastFocusedPosition = position;
            }
        } else {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder instanceof MVListAdapter.ViewHolder_MVList) {
                MVListAdapter.ViewHolder_MVList holder = (MVListAdapter.ViewHolder_MVList) viewHolder;
                holder.titleText.setTextColor(getResources().getColor(R.color.white));
                holder.playGifImage.setVisibility(View.GONE);
                holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.trans));
                // A successful clear of a normal row ends any pending deferred clear.
                lastFocusedPosition = 0;
            } else {
                lastFocusedPosition = position;
            }
        }

    }

    /**
     * Applies the playing style to a laid-out row; a row without a view holder is skipped, and
     * onBindViewHolder styles it when it binds.
     */
    public void setPlayingItemHighlight(int position) {
        RecyclerView.ViewHolder viewHolder;
        if (position == 0) {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder instanceof MVListAdapter.ViewHolder_MVList_Header) {
                MVListAdapter.ViewHolder_MVList_Header holder = (MVListAdapter.ViewHolder_MVList_Header) viewHolder;
                holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                holder.playGifImage.setVisibility(View.VISIBLE);
                holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.dark));
            }
        } else {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder instanceof MVListAdapter.ViewHolder_MVList) {
                MVListAdapter.ViewHolder_MVList holder = (MVListAdapter.ViewHolder_MVList) viewHolder;
                holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                holder.playGifImage.setVisibility(View.VISIBLE);
                holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.dark));
            }
        }
    }

    /**
     * Gives a laid-out normal row the template's focus border and asks for focus; the header is
     * not a ViewHolder_MVList, so for row 0 nothing happens here.
     */
    public void focusItem(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof MVListAdapter.ViewHolder_MVList) {
            MVListAdapter.ViewHolder_MVList holder = (MVListAdapter.ViewHolder_MVList) viewHolder;
            if (template.equals("TA")) {
                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_mv_listboard_focus));
            } else if (template.equals("TB")) {
                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_topicmv_square_bg));
            }
            holder.rootLayout.requestFocus();
        }
    }

    /**
     * Two row kinds: a header for the first entry and a normal row for the others. Both kinds use
     * the same styling rules and start playback on click.
     */
    public class MVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_mv_list_item_header, parent, false);
                    viewHolder = new ViewHolder_MVList_Header(view);
                    break;
                case 2:
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_mv_list_item, parent, false);
                    viewHolder = new ViewHolder_MVList(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            int type = position;
            switch (topicMvList.get(position).v_type) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
            }
            return type;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
            if (viewholder instanceof ViewHolder_MVList_Header) {
                ViewHolder_MVList_Header holder = (ViewHolder_MVList_Header) viewholder;
                holder.titleText.setText(topicMvList.get(position).v_name);
                holder.singerText.setText(topicMvList.get(position).v_author);

                // Glide skips its memory cache and keeps the source data on disk; the picture URL
                // is first passed through HttpClient.rewrite.
                Glide.with(TopicMVActivity.this)
                        .load(HttpClient.rewrite(topicMvList.get(position).v_pic))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.postImage);

                // The tag is set to this position just above, so the null check passes and the
                // comparison is with the position itself.
                holder.titleText.setTag(position);
                if (holder.titleText.getTag() != null) {
                    if (currentIndex == (int) holder.titleText.getTag()) {
                        holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                        holder.playGifImage.setVisibility(View.VISIBLE);
                        holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.dark));

                        // When the first entry is the playing one, its header takes focus and the
                        // template's focus border on bind, which covers the focus that
                        // focusItem(0) cannot give.
                        if (currentIndex == 0) {
                            holder.rootLayout.requestFocus();
                            if (template.equals("TA")) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_mv_listboard_focus));
                            } else if (template.equals("TB")) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_topicmv_square_bg));
                            }
                        }
                    } else {
                        holder.titleText.setTextColor(getResources().getColor(R.color.white));
                        holder.playGifImage.setVisibility(View.GONE);
                        holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.trans));
                    }
                }

                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users for whom canPlay is false are sent to the pay screen and this
                        // activity finishes, whatever row was clicked.
                        if (!StringUtils.canPlay()) {
                            Intent intent = new Intent();
                            intent.setClass(TopicMVActivity.this, OttPayActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // A click on the row that is already playing does nothing here, and a
                        // reported network error shows the toast without changing the current
                        // video.
                        if (player != null && currentIndex != position) {
                            if (DeviceUtils.getNetworkAccessType(getApplicationContext()).equals("ACCESS_TYPE_ERROR")) {
                                Toast.makeText(TopicMVActivity.this, "网络差，请检查网络", Toast.LENGTH_SHORT).show();
                            } else {
                                clearItemHighlight(currentIndex);
                                currentIndex = position;
                                videoUrl = topicMvList.get(position).v_url;
                                Uri uri = Uri.parse(videoUrl);
                                playPosition = 1;
                                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                                player.prepare(mediaSource);
                                player.setPlayWhenReady(true);
                                titleText.setText(topicMvList.get(currentIndex).v_name);
                                bottomTitleText.setText(topicMvList.get(currentIndex).v_name);

                                holder.titleText.setTag(currentIndex);
                                holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                                holder.playGifImage.setVisibility(View.VISIBLE);
                                // A click uses the playingbkg colour for the title strip while a
                                // bind uses dark, so the strip can differ until the row binds
                                // again.
                                holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.playingbkg));

                                SaveHistoryUtil.save(topicMvList.get(currentIndex).v_id,topicMvList.get(currentIndex).v_url,topicMvList.get(currentIndex).v_name);
                            }

                            // These three values are updated even when the network check blocked
                            // playback, so they can name a video that is not playing.
                            videoId = topicMvList.get(position).v_id;
                            currentMvName = topicMvList.get(position).v_name;
                            videoPos = mvList.get(position).v_pos;

                        }
                    }
                });

                // Focus shows the template's border and focus loss clears it to transparent; any
                // template other than TA or TB leaves the background unchanged.
                holder.rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (template.equals("TA")) {
                            if (hasFocus) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_mv_listboard_focus));
                            } else {
                                holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else if (template.equals("TB")) {
                            if (hasFocus) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_topicmv_square_bg));
                            } else {
                                holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                });


            } else {
                // Normal rows follow the same rules as the header, with two differences in the
                // click handler below.
                ViewHolder_MVList holder = (ViewHolder_MVList) viewholder;
                holder.titleText.setText(topicMvList.get(position).v_name);
                holder.singerText.setText(topicMvList.get(position).v_author);

                Glide.with(TopicMVActivity.this)
                        .load(HttpClient.rewrite(topicMvList.get(position).v_pic))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.postImage);

                holder.titleText.setTag(position);

                if (holder.titleText.getTag() != null) {
                    if (currentIndex == (int) holder.titleText.getTag()) {
                        holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                        holder.playGifImage.setVisibility(View.VISIBLE);
                        holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.dark));

                        if (currentIndex == 0) {
                            holder.rootLayout.requestFocus();
                            holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_mv_listboard_focus));
                        }

                    } else {
                        holder.titleText.setTextColor(getResources().getColor(R.color.white));
                        holder.playGifImage.setVisibility(View.GONE);
                        holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.trans));
                    }
                }

                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtils.canPlay()) {
                            Intent intent = new Intent();
                            intent.setClass(TopicMVActivity.this, OttPayActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Unlike the header row, there is no network check and no check against
                        // the current index, so clicking the playing row prepares its source again
                        // and restarts it.
                        if (player != null) {
                            clearItemHighlight(currentIndex);
                            currentIndex = position;
                            videoUrl = topicMvList.get(position).v_url;
                            videoId = topicMvList.get(position).v_id;
                            currentMvName = topicMvList.get(position).v_name;
                            // v_pos comes from mvList at the same index, relying on both lists
                            // holding the same entries in the same order.
                            videoPos = mvList.get(position).v_pos;

                            playPosition = 1;
                            Uri uri = Uri.parse(videoUrl);
                            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);
                            titleText.setText(topicMvList.get(currentIndex).v_name);
                            bottomTitleText.setText(topicMvList.get(currentIndex).v_name);

                            holder.titleText.setTag(currentIndex);
                            holder.titleText.setTextColor(getResources().getColor(R.color.playing));
                            holder.playGifImage.setVisibility(View.VISIBLE);
                            holder.titleBkgLayout.setBackgroundColor(getResources().getColor(R.color.dark));

                            SaveHistoryUtil.save(topicMvList.get(currentIndex).v_id,topicMvList.get(currentIndex).v_url,topicMvList.get(currentIndex).v_name);
                        }

                    }
                });

                // Same template-dependent border behaviour as the header's focus listener.
                holder.rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (template.equals("TA")) {
                            if (hasFocus) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_mv_listboard_focus));
                            } else {
                                holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else if (template.equals("TB")) {
                            if (hasFocus) {
                                holder.rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_topicmv_square_bg));
                            } else {
                                holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return topicMvList.size();
        }

        /**
         * Holds the views of a normal row; the styling code elsewhere changes titleText,
         * playGifImage, titleBkgLayout and rootLayout directly.
         */
        public class ViewHolder_MVList extends RecyclerView.ViewHolder {

            public RelativeLayout rootLayout, titleBkgLayout;
            public ImageView postImage, playGifImage;
            public TextView titleText, singerText;

            public ViewHolder_MVList(View view) {
                super(view);
                rootLayout = (RelativeLayout) view.findViewById(R.id.fragmv_item_root);
                postImage = (ImageView) view.findViewById(R.id.fragmv_item_post);
                titleText = (TextView) view.findViewById(R.id.fragmv_item_title);
                singerText = (TextView) view.findViewById(R.id.fragmv_item_singer);
                titleBkgLayout = (RelativeLayout) view.findViewById(R.id.topicmv_item_titlebkg);
                playGifImage = (ImageView) view.findViewById(R.id.topicmv_item_playgif);
            }
        }

        /**
         * Same fields as ViewHolder_MVList, bound to the header layout's ids; the styling code
         * casts by holder type to pick the right one.
         */
        public class ViewHolder_MVList_Header extends RecyclerView.ViewHolder {

            public RelativeLayout rootLayout, titleBkgLayout;
            public ImageView postImage, playGifImage;
            public TextView titleText, singerText;

            public ViewHolder_MVList_Header(View view) {
                super(view);
                rootLayout = (RelativeLayout) view.findViewById(R.id.fragmv_item_root_header);
                postImage = (ImageView) view.findViewById(R.id.fragmv_item_post_header);
                titleText = (TextView) view.findViewById(R.id.fragmv_item_title_header);
                singerText = (TextView) view.findViewById(R.id.fragmv_item_singer_header);
                titleBkgLayout = (RelativeLayout) view.findViewById(R.id.topicmv_item_titlebkg_header);
                playGifImage = (ImageView) view.findViewById(R.id.topicmv_item_playgif_header);
            }
        }
    }

    /**
     * Switches the window to full screen in sensor landscape and sizes the player container to the
     * display in pixels with no margins.
     */
    public void enterFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The width and height go into the existing params first because the
        // FrameLayout.LayoutParams copy constructor from base params copies only the size, which
        // also resets the margins to the zeros set next.
        playerContentLayout.getLayoutParams().width = dm.widthPixels;
        playerContentLayout.getLayoutParams().height = dm.heightPixels;
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(playerContentLayout.getLayoutParams());
        lParams.setMargins(0, 0, 0, 0);
        playerContentLayout.setLayoutParams(lParams);
    }

    /**
     * Undoes enterFullScreen: clears the fullscreen flag, pins landscape and puts the container
     * back to its windowed size and margins.
     */
    public final void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // The windowed frame is 1024 by 576 dp with margins of 154 dp left and 238 dp top, each
        // converted to pixels by DeviceUtils.dpToPx.
        playerContentLayout.getLayoutParams().width = DeviceUtils.dpToPx(this, 1024);
        playerContentLayout.getLayoutParams().height = DeviceUtils.dpToPx(this, 576);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(playerContentLayout.getLayoutParams());
        lParams.setMargins(DeviceUtils.dpToPx(this, 154), DeviceUtils.dpToPx(this, 238), 0, 0);
        playerContentLayout.setLayoutParams(lParams);
    }

    /**
     * Replaces any running sampler with a new one that posts to the shared handler after 100 and
     * then every 1000, and makes the label visible; STATE_READY and onStop hide or stop it.
     */
    public void startNetSpeedMonitor() {
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
        }
        netSpeedText.setVisibility(View.VISIBLE);
        netSpeedTimer = new NetSpeedTimer(getApplicationContext(), new NetSpeed(), handler).setDelay(100).setPeriod(1000);
        netSpeedTimer.start();
    }

    /**
     * Requests the topic with topicid as a parameter. A 200 response fills the lists exactly as
     * loadTopic does and then stores the expiry and the raw body for the cache path. A 404 closes
     * the screen, and other codes are ignored. Exceptions thrown while building or sending the
     * request are only printed.
     */
    public void loadTopicFromNetwork() {
        try {
            RequestParams params = new RequestParams(getApplicationContext());
            params.getParams().addProperty("topicid", topicId);

            OKUtils.getInstance().request("http://api.example/topic/" + topicId, params, new OKUtils.Func1() {
                @Override
                public void onResult(HttpResult result) {
                    // The callback touches views and the adapter, so it has to be delivered on the
                    // main thread.
                    if (result.getCode() == 200) {
                        HomeMVModel mVsListModel = gson.fromJson(result.getData().toString(), HomeMVModel.class);
                        if (mVsListModel != null) {
                            mvList = mVsListModel.data.datalist;
                            try {
                                if (mVsListModel.data.t_template != null) {
                                    if (mVsListModel.data.t_template.equals("TA") || mVsListModel.data.t_template.equals("TB")) {
                                        template = mVsListModel.data.t_template;
                                    }
                                } else {
                                    template = "TA";
                                }

                                if (template.equals("TA")) {
                                    rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg));
                                    videoBorderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topicmv_normal));
                                    videoBorderLayout.setVisibility(View.VISIBLE);
                                    cityBorderImage.setVisibility(View.GONE);
                                } else if (template.equals("TB")) {
                                    videoBorderLayout.setVisibility(View.GONE);
                                    cityBorderImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.city_normal));
                                    cityBorderImage.setVisibility(View.VISIBLE);
                                    rootImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.topic_mv_bkg_city));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            topicMvList.clear();
                            for (int i = 0; i < mvList.size(); i++) {
                                HomeMVTopicModel.MVdata mVdata = new HomeMVTopicModel.MVdata();
                                mVdata.v_author = mvList.get(i).v_author;
                                mVdata.v_id = mvList.get(i).v_id;
                                mVdata.v_name = mvList.get(i).v_name;
                                mVdata.v_pos = mvList.get(i).v_pos;
                                mVdata.v_pic = mvList.get(i).v_pic;
                                mVdata.v_url = mvList.get(i).v_url;
                                if (i == 0) {
                                    mVdata.v_type = 0;
                                } else {
                                    mVdata.v_type = 1;
                                }
                                topicMvList.add(mVdata);
                            }

                            // The expiry read back in loadTopic comes from this response, and the
                            // body is cached under the same URL string loadTopic looks up.
                            SharedPreferencesUtil.put("topicmvexpire", mVsListModel.expire);
                            UrlCache.saveCache(getApplicationContext(), result.getData().toString(), "http://api.example/topic/" + topicId);

                            listAdapter.notifyDataSetChanged();

                            String load_ad = (String) SharedPreferencesUtil.get("conf_load_ad", "0");
                            if (!load_ad.equals("1")) {
                                handler.sendEmptyMessage(1000);
                            }
                        }
                    } else if (result.getCode() == 404) {
                        // Any status other than 200 or 404 leaves the screen as it was.
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focused buttons get the shared 4% enlarge, are brought to the front so the bigger view is
     * not covered by neighbours, and get the focus background; losing focus clears the animation
     * and restores the normal background. Some buttons also swap an icon or show a mark.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //焦点改变
        int id = v.getId();
        switch (id) {
            case R.id.ll_collect:
                if (hasFocus) {
                    // The collect button also swaps its small icon between the focused and
                    // unfocused bitmaps.
                    fullCollectImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.collect_small_normal));
                    collectLayout.startAnimation(scaleAnimation);
                    collectLayout.bringToFront();
                    collectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    fullCollectImage.setImageBitmap(FileUtils.loadRawBitmap(getApplicationContext(), R.drawable.collect_small_unfocus));
                    collectLayout.clearAnimation();
                    collectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_collect_click:
                if (hasFocus) {
                    collectClickLayout.startAnimation(scaleAnimation);
                    collectClickLayout.bringToFront();
                    collectClickLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    collectClickLayout.clearAnimation();
                    collectClickLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_uncollect:
                if (hasFocus) {
                    uncollectLayout.startAnimation(scaleAnimation);
                    uncollectLayout.bringToFront();
                    uncollectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    uncollectLayout.clearAnimation();
                    uncollectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_version:
                if (hasFocus) {
                    versionLayout.startAnimation(scaleAnimation);
                    versionLayout.bringToFront();
                    versionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    versionLayout.clearAnimation();
                    versionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_def_nor:
                if (hasFocus) {
                    defNorLayout.startAnimation(scaleAnimation);
                    defNorLayout.bringToFront();
                    defNorLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    defNorLayout.clearAnimation();
                    defNorLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_def_mid:
                if (hasFocus) {
                    // The middle quality button shows the login mark only while it holds focus.
                    loginMarkImage.setVisibility(View.VISIBLE);
                    defMidLayout.startAnimation(scaleAnimation);
                    defMidLayout.bringToFront();
                    defMidLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    loginMarkImage.setVisibility(View.GONE);
                    defMidLayout.clearAnimation();
                    defMidLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_def_max:
                if (hasFocus) {
                    // The top quality button shows the VIP mark only while it holds focus.
                    vipMarkImage.setVisibility(View.VISIBLE);
                    defMaxLayout.startAnimation(scaleAnimation);
                    defMaxLayout.bringToFront();
                    defMaxLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                } else {
                    vipMarkImage.setVisibility(View.GONE);
                    defMaxLayout.clearAnimation();
                    defMaxLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                }
                break;
            case R.id.ll_def:
                if (hasFocus) {
                    defLayout.startAnimation(scaleAnimation);
                    defLayout.bringToFront();
                    defLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_collect_focus));
                    // The quality toggle also swaps its own icon between the focused and normal
                    // drawables.
                    defImage.setImageDrawable(getResources().getDrawable(R.drawable.def_focus));
                } else {
                    defLayout.clearAnimation();
                    defLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fullvideo_uncollect));
                    defImage.setImageDrawable(getResources().getDrawable(R.drawable.def_normal));
                }
                break;
        }
    }
}
