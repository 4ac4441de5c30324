/*
 * Runs full-screen playback of a shared play list for a TV remote, with a control panel that
 * slides out of view when idle. onCreate sets up voice scene, intent ids, views, player and data
 * in that order, and initData then starts the first item through playNext. For a network item,
 * playVideo checks the stream on a worker thread, and messageHandler then calls playFromUrl, where
 * non-free items are checked against a stored trial count. The player listener marks playback
 * ready and advances on completion. Two timers poll position (with a preview limit) and download
 * speed, posting to progressHandler; play records collected in savedPlayList are reported in
 * onStop.
 */
package com.priterel.dance.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.scene.ISceneListener;
import com.iflytek.xiri.scene.Scene;
import com.priterel.dance.activity.OttPayActivity;
import com.priterel.dance.device.DeviceInfoInit;
import com.priterel.dance.core.AppCore;
import com.priterel.dance.util.FileChecker;
import com.priterel.dance.util.PrefKeys;
import com.priterel.dance.utils.SharedPreferencesUtil;
import com.priterel.dance.view.OttCantPlayerLayout;

import core.app.bean.PageBean;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.MediaPlayerWrapper;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;
import core.app.callback.KeyCallback;
import core.app.callback.MediaPlayerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.ExitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the voice-scene listener: onQuery declares the command set and onExecute runs
 * matching commands against the player.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerFullScreenPlayActivity extends BaseActivity
        implements ISceneListener {
    /**
     * Render target handed to MediaPlayerWrapper, so initViews must find it before initPlayer
     * runs.
     */
    private SurfaceView surfaceView;

    /**
     * Created in initPlayer and released on a separate thread in onStop.
     */
    private MediaPlayerWrapper player;
    /**
     * Created in initXiri, initialised in onStart, then released and nulled in onStop; stays null
     * if creation threw.
     */
    private Scene scene;
    /**
     * Replies to each voice command handled in onExecute.
     */
    private Feedback feedback;

    /**
     * Overlay shown when the stream check reports failure (message 1002) and hidden again when
     * playback starts.
     */
    private OttCantPlayerLayout cantPlayLayout = null;

    /**
     * Its max is set to the video duration in milliseconds, so every progress value here is a
     * position in milliseconds.
     */
    private SeekBar seekBar;
    /**
     * Hidden by translating it down by panelHiddenOffset and shown by translating it back to 0.
     */
    private LinearLayout playPanel;
    private ImageButton playButton;
    private ImageButton collectButton;
    private TextView currentTimeText, totalTimeText;
    private TextView titleText;
    private TextView speedText;
    private ExitDialog exitDialog;


    /**
     * Starts true, but initData hides the panel at once. It decides whether Back opens the exit
     * dialog and whether a key press re-shows the panel.
     */
    private boolean panelVisible = true;
    /**
     * Becomes true in onPlayStarted; until then handleClick, seekByOffset and user seek-bar drags
     * do nothing.
     */
    public boolean playerReady = false;
    /**
     * Stops goOrder from opening the order screen twice, since both playFromUrl and the
     * timer-driven playTask can call it.
     */
    public boolean orderStarted = false;

    /**
     * Delay in milliseconds before a scheduled panel hide runs.
     */
    private int hideDelay = 10000;

    /**
     * Free-preview length from config; playTask compares it directly with the player position in
     * milliseconds.
     */
    private int previewLimit;
    /**
     * Config value; 1 exempts playback from the preview limit in playTask.
     */
    private int permissionLevel;
    /**
     * Config count; once the stored play count reaches it, a user whose auth state is not 1 is
     * sent to ordering for non-free videos.
     */
    private int trialLimit;

    /**
     * -1 before anything plays; playNext increments before use, so the first item played is index
     * 0.
     */
    private int playIndex = -1;

    /**
     * Text state "IDLE", "PLAY" or "PAUSE". All checks ignore case, so the "pause" tests elsewhere
     * match the "PAUSE" written by pausePlay. playTask skips polling while it is IDLE.
     */
    private String playStatus = "IDLE";

    /**
     * Parsed from the intent, possibly replaced by orderActivityPageId from the page reserve
     * string, and sent to the page loader and ActionDispatcher.
     */
    private int pageId;
    private int playPageId;
    /**
     * Source page id from the intent, sent with every play record request.
     */
    private int fromPageId;
    /**
     * Both in milliseconds. currentPosition is written by the timer thread every second and by the
     * seek methods in between.
     */
    private int currentPosition, duration;

    private String playOrderActivityUrl;
    private String orderActivityUrl;

    /**
     * In-memory play records, one map per server filename with keys filename, feeFlag, flowId,
     * startPlayTime and playTimes; recordPlay adds, updatePlayTimes fills seconds played,
     * reportSavedPlays sends them.
     */
    private ArrayList<Map<String, Object>> savedPlayList =
            new ArrayList<Map<String, Object>>();
    /**
     * Measured natural height of the panel; translating by this amount moves the panel fully out
     * of view.
     */
    private int panelHiddenOffset = 0;
    /**
     * Shared list from AppContext; playIndex indexes into it.
     */
    private List<VideoItem> playList;

    /**
     * Holds the last JSON built by onQuery, which is returned even when building it throws.
     */
    private String sceneQuery;

    private Context context;
    /**
     * Copy of the stored trial count; read in playFromUrl and incremented and written back in
     * onPlayStarted for non-free videos.
     */
    private int playCount = 0;

    /**
     * Previous reading from getTotalRxKb, in kilobytes, and the time of that reading in
     * milliseconds; updateSpeed measures each interval from these.
     */
    private long lastRxBytes = 0;
    private long lastSpeedTime = 0;
    /**
     * Taken from the current item in playVideo; free items skip both the trial count and the
     * preview limit.
     */
    private boolean freeVideo = false;

    /**
     * Exit-dialog id from the page reserve key tkid; at or below 0, Back finishes the activity
     * without a dialog.
     */
    private int tkId = -1;
    /**
     * Passed to ExitDialog; set false when the reserve string has tkc=1.
     */
    private boolean tkcEnabled = true;

    /**
     * Milliseconds moved by each seekByStep call, set by computeSeekStep once the duration is
     * known.
     */
    private int seekStep = 0;
    /**
     * Toggled by the loop button or set from the reserve key SingleTuneCirculation; when false and
     * the list has one item, completion finishes the activity.
     */
    private boolean singleTuneCirculation = false;

    /**
     * Created in initData; scheduleHidePanel and cancelHidePanel do nothing while it is null.
     */
    Handler hidePanelHandler;
    /**
     * Created in pageLayoutCallback and handed to ExitDialog; onDestroy drops the reference.
     */
    KeyHandler keyHandler;

    /**
     * Created in initData to run playTask and cancelled in onStop.
     */
    Timer playTimer;
    /**
     * Runs panelTask on its own thread, first after 1 s and then every second.
     */
    Timer panelTimer = new Timer();

    TimerTask panelTask = new TimerTask() {
        @Override
        public void run() {
            // The speed text is visible only between buffering start and end (see onInfo), so
            // speed is sampled only while buffering.
            if (speedText.getVisibility() == View.VISIBLE) {
                updateSpeed();
            }
        }
    };
    /**
     * 动态设置的步进值 <p>
     * 视频长度超过1分钟，设置总时长/20的值 <p>
     * 视频长度大于0且不超过1分钟，设置3000 <p>
     * 其他情况设置0 <p>
     */
    private int computeSeekStep(int totalTime) {
        // Example: 300000 ms gives a step of 15000 ms, 40000 ms gives 3000 ms, and a duration of 0
        // gives 0, so seekByStep then does not move.
        if (totalTime > 60 * 1000) {
            seekStep = totalTime / 20;
        } else {
            if (totalTime > 0) {
                seekStep = 3000;
            } else {
                seekStep = 0;
            }
        }
        // The value is also stored in seekStep, which seekByStep reads; callers here ignore the
        // return value.
        return seekStep;
    }

    /**
     * Called by dispatchKeyEvent with the focused view when centre or Enter is released; ids
     * without a case are ignored.
     */
    private void handleClick(View v) {
        if (!playerReady) {
            return;
        }
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "onClick()");
        switch (v.getId()) {
            case R.id.loop_button:
                if (singleTuneCirculation) {
                    singleTuneCirculation = false;
                    Toast.makeText(context, "已设置成不循环", Toast.LENGTH_SHORT).show();
                } else {
                    singleTuneCirculation = true;
                    Toast.makeText(context, "已设置成循环", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.playNext:
                seekByStep(true);
                break;
            case R.id.pause_button:
                // Chooses pause or resume from the player's own state rather than playStatus.
                if (player.isPlaying()) {
                    pausePlay();
                } else {
                    resumePlay();
                }
                break;
            case R.id.backward:
                seekByStep(false);
                break;
        }
    }

    /**
     * In USB mode the local file under the base path is played directly, without the trial check
     * or the play record. Otherwise the stream check runs on a new thread and its result reaches
     * messageHandler on the main looper.
     */
    private void playVideo(VideoItem item) {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入:playVideo().");
        titleText.setText("正在播放:"+ item.getTitle());
        // Set before either path so playFromUrl, playTask and onPlayStarted see the current item's
        // free flag.
        freeVideo = item.isFree();
        if (AppContext.getInstance().isUsbMode()) {
            player.play(this, AppContext.getInstance().getBasePath() +
                    "video/" + playList.get(playIndex).getFileName());
        } else {
            Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入playVideo()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (FileChecker.exists(
                            "http://video.stream.example"
                                    + File.separator
                                    + DeviceInfoInit.encode(playList.get(playIndex).getId())
                                    + ".mp4")) {

                        Message msg = Message.obtain();
                        msg.what = 1001;
                        // The item id travels with the message so playFromUrl can check its
                        // collection state.
                        msg.obj = item.getId();
                        messageHandler.sendMessage(msg);
                    } else {
                        messageHandler.sendEmptyMessage(1002);
                    }
                }
            }).start();

        }
    }

    /**
     * Receives the stream check result on the main thread: 1001 rebuilds the stream address for
     * the current index and plays it, 1002 stops loading, releases the player and shows the
     * can't-play overlay.
     */
    final private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 检查结果到达时播放页已关闭，不再播放
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    String mUrl = "http://video.stream.example" + File.separator
                            + DeviceInfoInit.encode(playList.get(playIndex).getId()) + ".mp4";//播放流地址
                    String uuid = (String) msg.obj;
                    playFromUrl(mUrl, uuid);
                    break;
                case 1002:
                    showLoading(false);
                    player.release();
                    setCantPlayVisible(true);
                    break;
            }
        }
    };

    /**
     * Called from recordCallback with the server's filename and flow id. Only the first record per
     * filename (ignoring case) is kept. playTimes starts at 0 so updatePlayTimes fills it in once
     * later.
     */
    private void recordPlay(String filename, int flowid) {
        if (!containsRecord(filename)) {//本地没有记录，则写入
            Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "本记内存记录播放数据=>"
                    + playList.get(playIndex).getFileName());

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("filename", filename);
            map.put("feeFlag", 1);
            map.put("flowId", flowid);
            map.put("startPlayTime",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            map.put("playTimes", 0);
            savedPlayList.add(map);

            Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(),
                    "写播放记录开始时间返回=>filename:" + filename + ",flowid:"
                            + flowid);
        }
    }

    /**
     * The record request comes first, so a start is requested even when the user is then sent to
     * ordering. Example: trialLimit 3 with stored count 3 goes to ordering; stored count 2 plays,
     * and onPlayStarted raises it to 3.
     */
    private void playFromUrl(String mUrl, String videoId) {
        reqSavePlay(1);
        if (AppContext.getInstance().getUser().getAuthState() != 1 && !freeVideo) {
            playCount = (int) SharedPreferencesUtil.get(PrefKeys.KEY_FREE_COUNT, 0);
            if (playCount >= trialLimit) {
                goOrder();//不能免费播放则去订购
                return;
            }
        }
        player.play(this, mUrl);
        showLoading(true);
        ActionDispatcher.checkCollect(videoId, collectCallback);
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "用户处于订购状态，跳过鉴权。");
    }

    /**
     * Stores a local record only when errorCode is "0" (a missing code counts as "0") and a
     * non-empty filename came back; a missing flowid becomes 0.
     */
    private DataCallback recordCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject obj) {
            String erroCode = obj.optString("errorCode", "0");
            if (erroCode.equalsIgnoreCase("0")) {
                String filename = obj.optString("filename", "");
                if (!TextUtils.isEmpty(filename)) {
                    recordPlay(obj.optString("filename", ""), obj.optInt("flowid", 0));
                }
            }
        }
    };

    private void setCollectIcon(boolean collected) {
        if (collected) {
            collectButton.setBackgroundResource(R.drawable.icon_collect_fill);
        } else {
            collectButton.setBackgroundResource(R.drawable.icon_collect_null);
        }
    }

    /**
     * Linear scan comparing filenames without case; an empty list gives false.
     */
    private boolean containsRecord(String filename) {
        boolean exist = false;
        if (savedPlayList != null
                && savedPlayList.size() > 0) {
            for (int i = 0; i < savedPlayList.size(); i++) {
                Map<String, Object> map = savedPlayList.get(i);
                if (((String) map.get("filename").toString()).equalsIgnoreCase(filename)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * UNSPECIFIED specs return the view's natural height, which can be read before the first
     * layout pass.
     */
    private int measureHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    /**
     * The parameter is the animation length in ms and hides the duration field here: 0 hides
     * instantly at start-up, hidePanelTask uses 300.
     */
    private void hidePlayPanel(int duration) {
        try {
            Logger.debug(getClass().getName(), "进入hidePlayPanel()");

            playPanel.animate()
                    .translationY(panelHiddenOffset)
                    .setDuration(duration)
                    .start();

            panelVisible = false;
            Logger.debug("MediaPlayerFullScreenPlayActivity:" + getClass().getName(),
                    "隐藏面板，隐藏滑动值=" + panelHiddenOffset + ",status=" + playStatus);
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "hidePlayPanel()异常:" + ex.getMessage());
        }
    }

    /**
     * Converts milliseconds to whole seconds, e.g. 125400 ms becomes 125. A value is written only
     * while the stored one is still 0 or less, so the first save for a file wins; unknown
     * filenames are ignored.
     */
    private void updatePlayTimes(String filename, int playTimes) {
        if (savedPlayList != null && savedPlayList.size() > 0) {
            for (int i = 0; i < savedPlayList.size(); i++) {
                Map<String, Object> map = savedPlayList.get(i);
                if (((String) map.get("filename").toString()).equalsIgnoreCase(filename)) {
                    if (Integer.parseInt(map.get("playTimes").toString()) <= 0) {
                        map.put("playTimes", playTimes / 1000);
                        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(),
                                "本地更新播放时间=>filename:" + filename + ",playTimes:" + playTimes);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts from the last position read by playTask. Forward clamps to 5 ms before the end and
     * backward to 0, e.g. duration 300000, step 15000, position 290000 gives 299995. Seeking while
     * paused also resumes playback.
     */
    private void seekByStep(boolean forward) {
        try {
            Logger.debug(getClass().getName(), "进入setProgress()");
            if (seekBar == null) {
                return;
            }
            if (forward) {
                currentPosition = currentPosition + seekStep;
                Logger.error(getClass().getName(), "mCurrTime= " + currentPosition);
                if (currentPosition > duration - 5) {
                    currentPosition = duration - 5;
                }
            } else {
                currentPosition = currentPosition - seekStep;
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
            }
            seekBar.setProgress(currentPosition);
            player.seekTo(currentPosition);

            currentTimeText.setText(ViewUtil.formatTime(currentPosition));
            if ("pause".equalsIgnoreCase(playStatus)) {
                player.resume();
                playButton.setBackgroundResource(R.drawable.icon_play);
            }
            playStatus = "PLAY";
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "setProgress()异常:" + ex.getMessage());
        }
    }

    /**
     * The offset is in seconds, as voice commands give it. Forward clamps to 5 s before the end;
     * backward clamps to 1 ms, e.g. position 10000 with offset -30 gives -20000 and then 1. The
     * seek bar is left for the next playTask tick.
     */
    private void seekByOffset(int offset) {
        try {
            Logger.debug(getClass().getName(), "进入:mediaplayerSetProgress()");
            if (player == null || !playerReady) {
                return;
            }

            currentPosition = currentPosition + offset * 1000;
            if (offset > 0) {
                currentPosition = currentPosition > (duration - 5000) ? duration - 5000 : currentPosition;
            } else {
                currentPosition = currentPosition <= 0 ? 1 : currentPosition;
            }

            player.seekTo(currentPosition);
            currentTimeText.setText(ViewUtil.formatTime(currentPosition));
            if ("pause".equalsIgnoreCase(playStatus)) {
                player.resume();
                playButton.setBackgroundResource(R.drawable.icon_play);
            }
            playStatus = "PLAY";

        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(),
                    "mediaplayerSetProgress()异常:" + ex.getLocalizedMessage());
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    private void setCantPlayVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        cantPlayLayout.setVisibility(v);
    }

    /**
     * Order matters: context is set before initXiri uses it, readIntentIds runs before initViews
     * passes pageId to the page loader, initViews finds the surface before initPlayer, and
     * initPlayer runs before initData because playNext does nothing without a player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "欢迎进入:MediaPlayerFullScreenPlayActivity");
        initContentView(R.layout.activity_fullscreen_play);
        cantPlayLayout = (OttCantPlayerLayout) findViewById(R.id.ll_close_player);
        cantPlayLayout.setMessage("该视频因版权原因，暂时无法播放");
        setCantPlayVisible(false);
        context = this;
        initXiri();
        readIntentIds();
        initViews();
        initPlayer();
        initData();
        // Only starts the speed sampler; playTask is scheduled later in initData.
        panelTimer.schedule(panelTask, 1000, 1000);//定时更新刷新网速
        // Uses the intent's pageId; a later change from pageLayoutCallback does not reach this
        // call.
        ActionDispatcher.setPageId(pageId);
    }

    @Override
    protected void onDestroy() {
        keyHandler = null;
        super.onDestroy();
    }

    /**
     * Only key-up events are handled and consumed here; down events and any event whose handling
     * throws go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "进入dispatchKeyEvent()");
            Logger.debug(getClass().getName(),
                    "dispatchKeyEvent()  action=" + event.getAction() + " ,keyCode="
                            + event.getKeyCode());
            int keyCode = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // With a tkid above 0 and the panel hidden, Back falls through to the general
                // handling below and just shows the panel.
                if (tkId <= 0) {//不需要弹框提示退出
                    prepareExit();
                    finish();
                    return true;
                } else {
                    if (panelVisible) {
                        // Reuses the dialog prebuilt by showExitDialog when the page reserve
                        // string has already been parsed.
                        if (exitDialog != null) {
                            exitDialog.show();

                        } else {
                            exitDialog = new ExitDialog(this, tkId, R.drawable.focus_frame,
                                    tkcEnabled, keyHandler);
                            exitDialog.show();
                        }
                        return true;
                    }
                }
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Cancelling first keeps at most one pending hide when it is rescheduled below.
                if (panelVisible) {
                    cancelHidePanel();
                } else {
                    showPlayPanel();
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handleClick(getCurrentFocus());
                }
                // The panel stays up while paused; it is rescheduled to hide only during playback.
                if (player.isPlaying()
                        || playStatus.equalsIgnoreCase("PLAY")) {
                    scheduleHidePanel();
                }
                return true;
            }
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "dispatchKeyEvent()异常:" + ex.getMessage());
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks the local records by the current item's id and, if none is found, asks the server to
     * record a start with flow id -1 and 0 seconds. The server reply goes to recordCallback, which
     * keeps the local record.
     */
    private void reqSavePlay(int feeflag) {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "reqSavePlay()==>savedPlayVideoList:"
                + new JSONArray(savedPlayList).toString());
        //如果本地无记录，则写入
        if (!containsRecord(playList.get(playIndex).getId())) {
            Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "本记内存记录播放数据=>"
                    + playList.get(playIndex).getFileName());
            String startPlayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ActionDispatcher.recordPlay(fromPageId, playList.get(playIndex).getId(),
                    feeflag, -1, startPlayTime, 0, recordCallback);
        }
    }

    private void prepareExit() {
    }

    /**
     * Page ids arrive as string extras and are parsed to ints; a missing extra leaves 0.
     */
    private void readIntentIds() {
        if (getIntent() != null) {
            String tmpId = getIntent().getStringExtra("pageId");
            if (tmpId != null) {
                pageId = Integer.parseInt(tmpId);
            } else {
                pageId = 0;
                Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(),
                        "getIntent().getStringExtra(\"pageId\")=null");
            }
            tmpId = getIntent().getStringExtra("fromPageId");
            if (tmpId != null) {
                fromPageId = Integer.parseInt(tmpId);
            } else {
                fromPageId = 0;
                Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(),
                        "getIntent().getStringExtra(\"fromPageId\")=null");
            }
        }
    }

    /**
     * Returns 0 when per-app traffic counts are unsupported, otherwise the device-wide bytes
     * received divided by 1024 with integer division.
     */
    private long getTotalRxKb() {
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        } else {
            return (TrafficStats.getTotalRxBytes() / 1024);
        }
    }

    /**
     * Reuses the launching intent, so its extras such as the page ids go on to the order screen,
     * plus isPlayer=true; then this activity finishes.
     */
    private void goOrder() {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入:goOrder()");
        if (orderStarted) {//已跳转过订购页则不再重复跳转
            return;
        }
        orderStarted = true;
        Intent in = getIntent();
        in.putExtra("isPlayer", true);
        in.setClass(this, OttPayActivity.class);
        startActivity(in);
        Logger.debug(ActionDispatcher.class.getName(), "准备启动==>" + OttPayActivity.class.getName());
        prepareExit();
        finish();
    }

    /**
     * Posts hidePanelTask to run after hideDelay; before initData creates the handler this only
     * logs.
     */
    private void scheduleHidePanel() {
        try {
            if (hidePanelHandler != null && hidePanelTask != null) {
                hidePanelHandler.postDelayed(hidePanelTask, hideDelay);
            }
            Logger.debug("MediaPlayerFullScreenPlayActivity:" + getClass().getName(),
                    "设置10s后隐藏面板，status=" + playStatus);
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "hidePlayPanelDelay()异常:"
                    + ex.getMessage());
        }
    }

    /**
     * Config limits are read before playNext so the trial check in playFromUrl has them. The panel
     * is measured and hidden instantly, then playTask starts after 2 s at 1 s intervals. Any
     * exception, such as a null play list in the logging loop, is logged and nothing plays.
     */
    private void initData() {
        try {
            Logger.debug(getClass().getName(), "进入:initData()");

            playList = AppContext.getInstance().getPlayList();
            for (VideoItem item : playList) {
                Logger.debug(getClass().getName(), "播放列表：" + item.getId() + "-【" + item.getTitle() + "】");
            }
            playButton.requestFocus();

            previewLimit = AppCore.getInstance().getConfig().getFreeDuration();
            permissionLevel = AppCore.getInstance().getConfig().getFree();
            trialLimit = AppCore.getInstance().getConfig().getFreeCount();
            //隐藏播放面板
            panelHiddenOffset = measureHeight(playPanel);
            hidePlayPanel(0);
            hidePanelHandler = new Handler();

            playTimer = new Timer();
            playTimer.schedule(playTask, 2000, 1000);
            playNext();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "initData():" + ex.getMessage());
        }
    }

    /**
     * Binds the wrapper to the surface and routes all player events to playerListener.
     */
    private void initPlayer() {
        player = new MediaPlayerWrapper(surfaceView, playerListener);
        player.attach();
        player.init();
        playStatus = "IDLE";
    }

    /**
     * The loop, backward and next buttons are kept only as locals; handleClick tells them apart by
     * id. The page loader receives pageId and its result arrives in pageLayoutCallback.
     */
    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.mVideoView);
        playPanel = (LinearLayout) findViewById(R.id.rl_amplayer);

        ImageButton loopButton = (ImageButton) findViewById(R.id.loop_button);
        ImageButton backwardButton = (ImageButton) findViewById(R.id.backward);
        playButton = (ImageButton) findViewById(R.id.pause_button);
        ImageButton nextButton = (ImageButton) findViewById(R.id.playNext);
        collectButton = (ImageButton) findViewById(R.id.collect_button);

        currentTimeText = (TextView) findViewById(R.id.tv_play_start_time);
        totalTimeText = (TextView) findViewById(R.id.tv_play_end_time);
        titleText = (TextView) findViewById(R.id.tv_video_title);
        speedText = (TextView) findViewById(R.id.tv_speed);

        seekBar = (SeekBar) findViewById(R.id.pb_player_progress);
        seekBar.setOnSeekBarChangeListener(seekListener);

        PageLoader loader = new PageLoader();

        Bundle bundle = new Bundle();
        bundle.putString("pageId", Integer.toString(pageId));
        loader.loadPage(this, null, null, bundle, (ImageView) findViewById(R.id.iv_vio_back), pageLayoutCallback);
        // Keeps the speed text drawn above the video surface.
        speedText.bringToFront();

    }

    /**
     * Failures are logged and leave scene null, which onStart and onStop check before use.
     */
    private void initXiri() {
        try {
            Logger.debug(getClass().getName(), "进入:initXiri()");
            scene = new Scene(context);
            feedback = new Feedback(this);
        } catch (Exception e) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "initXiri()异常:" + e.getLocalizedMessage());
        }
    }

    /**
     * Declares the scene under this class's name with one command, key1; onExecute accepts only
     * that scene name and command.
     */
    @Override
    public String onQuery() {
        try {
            Logger.debug(getClass().getName(), "进入:onQuery()");
            String sceneName =
                    new StringBuilder().append("\"_scene\":\"")
                            .append(getClass().getName()).append("\"").toString();

            StringBuilder builder = new StringBuilder();
            builder.append("{").append(sceneName).append(
                    ",_commands:{\"key1\":[\"$P(_PLAY)\"]}}");
            sceneQuery = builder.toString();

            Logger.debug(getClass().getName(), "命令定义：\n" + sceneQuery);
        } catch (Exception e) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "onQuery()异常:" + e.getLocalizedMessage());
        }

        return sceneQuery;
    }

    @Override
    public void onExecute(Intent intent) {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入:onExecute()");

        // Begins the feedback for this intent before any checks, so every voice command is
        // answered through the same feedback object.
        this.feedback.begin(intent);

        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "语音响应: \n"
                + Uri.decode(intent.toURI()));

        String sceneName = "";
        String cmd = "";
        String cmdType = "";
        int offsetTime = 0;
        if (intent.hasExtra("_scene")) {
            sceneName = intent.getStringExtra("_scene");
        }

        if (sceneName.equals(MediaPlayerFullScreenPlayActivity.class.getName())) {
            if ((intent.hasExtra("_command"))) {
                cmd = intent.getStringExtra("_command");
            }
            if ((intent.hasExtra("_action"))) {
                cmdType = intent.getStringExtra("_action");
            }
            // Offsets are seconds; an offset of 0 makes FORWARD and BACKWARD reply without
            // seeking.
            if (intent.hasExtra("offset")) {
                offsetTime = intent.getIntExtra("offset", 0);
            }

            if ("key1".equals(cmd)) {
                if (player == null) {
                    Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "播放器尚未准备完成");
                    return;
                }
                // Switching on a null String throws, so a missing action becomes "" and matches no
                // case.
                if (cmdType == null) {
                    cmdType = "";
                }
                switch (cmdType) {
                    case "PLAY":
                        resumePlay();
                        this.feedback.feedback("播放", 2);
                        break;
                    case "PAUSE":
                        pausePlay();
                        this.feedback.feedback("暂停", 2);
                        break;
                    case "RESTART":
                        this.feedback.feedback("从头播放", 2);
                        // Seeks to 1 ms, the same floor seekByOffset uses for backward moves.
                        player.seekTo(1);
                        break;
                    case "RESUME":
                        resumePlay();
                        this.feedback.feedback("继续播放", 2);
                        break;
                    case "SEEK":
                        this.feedback.feedback("跳到指定位置", 2);
                        break;
                    case "FORWARD":
                        this.feedback.feedback("快进指定位置", 2);
                        if (offsetTime != 0) {
                            seekByOffset(offsetTime);
                        }
                        break;
                    case "BACKWARD":
                        this.feedback.feedback("后退指定位置", 2);
                        if (offsetTime != 0) {
                            seekByOffset(-offsetTime);
                        }
                        break;
                    case "EXIT":
                        this.feedback.feedback("退出", 2);
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Registers the scene each time the activity becomes visible, once initXiri has created it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (null != scene) {
            scene.init(this);
        }
    }


    /**
     * The current position is saved before reportSavedPlays, so the running video's seconds are
     * included in the report. Timers and the scene are then stopped, the player is released on a
     * separate thread and the activity finishes.
     */
    @Override
    protected void onStop() {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入:onStop()");

        try {
            if (player != null && player.isPlaying()) {
                updatePlayTimes(playList.get(playIndex).getId(), player.getCurrentPosition());
            }
            reportSavedPlays();//上报播放次数和时间

            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            if (playTask != null) {
                playTask.cancel();
                playTask = null;
            }
            if (panelTimer != null) {
                panelTimer.cancel();
                panelTimer = null;
            }

            if (null != scene) {
                scene.release();
                scene = null;
            }

            progressHandler.removeMessages(0);
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "onStop()异常:" + ex.getMessage());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
            }
        }).start();

        finish();
        super.onStop();
    }

    /**
     * Runs on the timer thread. Past previewLimit, with permissionLevel not 1, a non-free video
     * and no order yet, it opens ordering, e.g. limit 360000 and position 360500. Each tick posts
     * the position to progressHandler as message 1.
     */
    TimerTask playTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (!playStatus.equalsIgnoreCase("IDLE")) {
                    currentPosition = player.getCurrentPosition();
                    if (currentPosition > previewLimit
                            && !orderStarted && permissionLevel != 1
                            && !freeVideo) {
                        goOrder();
                    } else {
                        if (permissionLevel == 1) {
                            Logger.debug(getClass().getName(), "用户权限通过，无需试看");
                        }
                    }
                    Message msg = progressHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = currentPosition;
                    progressHandler.sendMessage(msg);
                }
            } catch (Exception ex) {
                Logger.error(getClass().getName(), "playTask()异常:" + ex.getMessage());
            }

        }
    };

    /**
     * Applies timer results on the main thread: message 1 carries the position in arg1, message 2
     * the speed in KB/s as a Long.
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    final int mVal = msg.arg1;
                    if (seekBar != null) {
                        seekBar.setProgress(mVal);
                        currentTimeText.setText(ViewUtil.formatTime(mVal));
                    }
                } else if (msg.what == 2) {
                    long kbs = (long) msg.obj;
                    speedText.setText(formatSpeed(kbs));
                }
            } catch (Exception ex) {
                Logger.error(getClass().getName(), "handleMessage()异常:" + ex.getMessage());
            }
        }
    };

    /**
     * Hides the panel with a 300 ms animation; posted by scheduleHidePanel.
     */
    Runnable hidePanelTask = new Runnable() {
        @Override
        public void run() {
            hidePlayPanel(300);
        }
    };
    /**
     * The page's reserve string is split on '&' into key/value pairs. A non-numeric number value
     * throws, so later keys are skipped and no key handler or dialog is created. A reserve of one
     * character or less is only logged.
     */
    JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject obj) {
            try {
                Logger.debug(getClass().getName(), "进入:pageLayoutCallback");

                PageBean pageBean = new PageBean(obj.getJSONObject("pageData"));
                String reserve = pageBean.getReserve();
                if (reserve.length() > 1) {
                    Bundle bundle = ViewUtil.parseParams(reserve, "\\&");
                    if (bundle.getString("orderActivityPageId") != null) {
                        pageId = Integer.parseInt(bundle.getString("orderActivityPageId"));
                    }
                    if (bundle.getString("playPageId") != null) {
                        playPageId = Integer.parseInt(bundle.getString("playPageId"));
                    }
                    if (bundle.getString("playOrderActivityUrl") != null) {
                        playOrderActivityUrl = bundle.getString("playOrderActivityUrl");
                    }
                    if (bundle.getString("orderActivityUrl") != null) {
                        orderActivityUrl = bundle.getString("orderActivityUrl");
                    }
                    if (bundle.getString("tkid") != null) {
                        tkId = Integer.parseInt(bundle.getString("tkid"));
                    }
                    if (bundle.getString("SingleTuneCirculation") != null) {
                        // True only for the text "true" ignoring case; any other value sets false.
                        singleTuneCirculation = true == "true".equalsIgnoreCase
                                (bundle.getString("SingleTuneCirculation"));
                    }
                    if (bundle.getString("tkc") != null && bundle.getString("tkc").equals("1")) {
                        tkcEnabled = false;
                    }
                    // The handler must exist before showExitDialog so the prebuilt dialog gets it.
                    keyHandler = new KeyHandler();
                    showExitDialog();//创建退出对话框
                } else {
                    Logger.error(getClass().getName(), "pageLayoutAfter.reserve异常:" + reserve);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error(getClass().getName(), "pageLayoutAfter()异常:" + ex.getLocalizedMessage());
            }
        }
    };

    /**
     * Handles centre or Enter releases on dialog items tagged with a UiItem. A "return" action
     * closes the dialog and finishes; every other case returns false so the dialog handles the key
     * itself.
     */
    class KeyHandler implements KeyCallback {

        @Override
        public boolean onKey(ExitDialog dialog, KeyEvent event, View v) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && null != v && v.getTag(AppContext.getInstance().tagKey) != null) {
                UiItem uiItem = (UiItem) v.getTag(AppContext.getInstance().tagKey);
                boolean emptyExtra = TextUtils.isEmpty(uiItem.getReserve());
                String dtype = "";
                if (!emptyExtra) {
                    Bundle bundle = ViewUtil.parseParams(uiItem.getReserve(), "\\&");
                    if (bundle != null) {
                        dtype = bundle.getString("dtype", "");
                    }
                }
                //返回按键：关闭弹框并退出播放
                if (uiItem.getAction().equalsIgnoreCase("return")) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    prepareExit();
                    finish();
                    return true;
                }
                if (uiItem.getAction().equalsIgnoreCase("skip") || dtype.equalsIgnoreCase("skip")) {
                    prepareExit();
                }
            }
            return false;
        }
    }

    /**
     * Builds the dialog without showing it; dispatchKeyEvent shows it on Back.
     */
    private void showExitDialog() {
        if (tkId > 0) {
            exitDialog = new ExitDialog(MediaPlayerFullScreenPlayActivity.this, tkId, R.drawable.focus_frame, tkcEnabled, keyHandler);
        }
    }

    /**
     * Handles two replies: checkcollect sets the icon from yes/no, and collect re-enables the
     * button and reports the result. Missing keys throw a JSONException, and the catch still
     * re-enables the button.
     */
    @SuppressLint("HandlerLeak")
    DataCallback collectCallback = new DataCallback() {

        @Override
        public void onResult(JSONObject obj) {
            try {

                if (obj.get("action").toString().equalsIgnoreCase("checkcollect")) {
                    if (obj.get("result").toString().equalsIgnoreCase("yes")) {
                        setCollectIcon(true);
                        Logger.debug(getClass().getName(), "视频[" + playList.get(playIndex).getTitle() + "]已收藏过!");
                    } else {
                        Logger.debug(getClass().getName(), "视频[" + playList.get(playIndex).getTitle() + "]未收藏，启动收藏提示!");
                        setCollectIcon(false);
                    }
                    return;
                }
                if (obj.get("action").toString().equalsIgnoreCase("collect")) {
                    collectButton.setClickable(true);//完成收藏操作后，恢复收藏按钮
                    if (obj.get("result").toString().equalsIgnoreCase("SUCCESS")) {
                        setCollectIcon(true);
                        Toast.makeText(getApplicationContext(), "该视频您已成功收藏,感谢您的使用！", Toast.LENGTH_LONG).show();
                    } else if (obj.get("result").toString().equalsIgnoreCase("FAIL_COLLECT_FULL")) {
                        setCollectIcon(false);
                        Toast.makeText(getApplicationContext(), "对不起，你的个人收藏夹已满，请清理您收藏的视频！", Toast.LENGTH_LONG).show();
                    } else if (obj.get("result").toString().equalsIgnoreCase("FAIL_COLLECT_REPEAT")) {
                        setCollectIcon(true);
                        Toast.makeText(getApplicationContext(), "该视频您已收藏过，无需重复收藏！", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (final Exception e) {
                collectButton.setClickable(true);
                Logger.error("mo.kitchen.activity.FullScreenPlayActivity", e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Player events drive the screen's state; onPlayStarted is where duration, seek step and
     * readiness are set.
     */
    private MediaPlayerListener playerListener = new MediaPlayerListener() {

        @Override
        public void onError(int what, int extra) {
            try {
                Logger.debug(getClass().getName(), "进入:mediaPlayerCallback:onError");
                if (player != null) {
                    player.stop();
                }
                Logger.error("MediaPlayerFullScreenPlayActivity:"
                        + getClass().getName(), "播放出错:what=" + what + ",extra=" + extra);
            } catch (Exception ex) {
                Logger.error(getClass().getName(), "onError()异常:" + ex.getMessage());
            }

        }

        // Counts a trial play for each non-free start and stores it. It then sets the seek bar
        // range and step from the duration and marks the player ready.
        @Override
        public void onPlayStarted() {
            try {
                Logger.debug(getClass().getName(), "进入onPlayStarted()");
                if (!freeVideo) {
                    playCount++;
                    SharedPreferencesUtil.put(PrefKeys.KEY_FREE_COUNT, playCount);
                }
                playStatus = "PLAY";
                showLoading(false);
                setCantPlayVisible(false);
                Logger.debug(getClass().getName(), "播放成功,进行中!");

                duration = player.getDuration();
                Logger.debug(getClass().getName(), "视频总时长:" + duration);

                seekBar.setMax(duration);
                computeSeekStep(duration);
                playerReady = true;

                seekBar.setProgress(1);
                totalTimeText.setText(ViewUtil.formatTime(player.getDuration()));
                playButton.setBackgroundResource(R.drawable.icon_play);

            } catch (Exception ex) {
                Logger.error(getClass().getName(), "onPlayStarted()异常:" + ex.getMessage());
            }

        }

        @Override
        public void onPrepared() {
        }

        // Records the full duration as seconds played if that file has no time yet. Example with
        // looping on and one item: playNext turns index 0 into -1 and then 0, replaying it.
        @Override
        public void onPlayCompletion() {
            try {
                Logger.debug(getClass().getName(), "播放结束!");
                playStatus = "IDLE";
                updatePlayTimes(playList.get(playIndex).getId(), player.getDuration());//更新最新播放时间
                if (!singleTuneCirculation && playList.size() == 1) {//非单曲循环且列表只有1个时退出
                    prepareExit();
                    finish();
                } else {//否则播放下一曲
                    playNext();
                }

            } catch (Exception ex) {
                Logger.error(getClass().getName(), "onPlayStarted()异常:" + ex.getMessage());
            }
        }

        // Buffering start shows the speed text, which lets panelTask sample speed; buffering end
        // hides it again.
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    speedText.bringToFront();
                    speedText.setVisibility(View.VISIBLE);
                    showLoading(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    speedText.setVisibility(View.GONE);
                    showLoading(false);
                    break;
            }
        }
    };

    private void pausePlay() {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入pause()");
        player.pause();
        playStatus = "PAUSE";
        playButton.setBackgroundResource(R.drawable.icon_start);
    }

    /**
     * Wraps at the end, e.g. with 3 items index 2 becomes -1 and then 0. An empty list shows a
     * toast, and a missing player does nothing.
     */
    private void playNext() {
        try {
            Logger.debug(getClass().getName(), "进入playNext()");
            int size = playList.size();
            if (size <= 0) {
                Toast.makeText(getApplicationContext(),
                        "视频播放器中没有可以播放的视频!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (player != null) {
                if (playIndex + 1 == playList.size()) {
                    playIndex = -1;
                }
                playIndex++;
                Logger.debug(getClass().getName(), "开始播放第" + (playIndex + 1) + "/"
                        + playList.size() + "曲.");
                // Set before playback so playTask starts polling the position.
                playStatus = "PLAY";

                playVideo(playList.get(playIndex));
            }
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "playNext()异常:" + ex.getMessage());
        }
    }

    private void resumePlay() {
        Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(), "进入resume()");
        player.resume();
        playStatus = "PLAY";
        playButton.setBackgroundResource(R.drawable.icon_play);
    }

    /**
     * Only records with 1 to 9999 seconds are sent, e.g. 125 is sent and 0 skipped, each with fee
     * flag 1, the server flow id, no start time and no callback.
     */
    private void reportSavedPlays() {
        if (savedPlayList != null
                && savedPlayList.size() > 0) {
            for (int i = 0; i < savedPlayList.size(); i++) {
                Map<String, Object> map = savedPlayList.get(i);
                Logger.debug(MediaPlayerFullScreenPlayActivity.class.getName(),
                        "记录播放时长=>filename:" + map.get("filename").toString()
                                + ",flowid:" + map.get("flowId").toString() + ",playtimes:"
                                + map.get("playTimes").toString());

                if ((Integer.parseInt(map.get("playTimes").toString()) > 0)
                        && (Integer.parseInt(map.get("playTimes").toString()) < 10000)) {
                    ActionDispatcher.recordPlay(fromPageId, map.get("filename").toString(),
                            1, Integer.parseInt(map.get("flowId").toString()), "", Integer.parseInt(map
                                    .get("playTimes").toString()), null);
                }
            }
        }
    }

    /**
     * Divides the change in kilobytes by whole elapsed seconds, e.g. 4096 KB over 2 s gives 2048.
     * Under one second nothing changes, so the next call measures a longer span.
     */
    private void updateSpeed() {
        long nowRxKb = getTotalRxKb();
        long now = System.currentTimeMillis();

        long speed = nowRxKb - lastRxBytes;
        long interval = (now - lastSpeedTime) / 1000;
        if (interval > 0) {
            speed = speed / interval;
            lastSpeedTime = now;
            lastRxBytes = nowRxKb;

            Message msg = new Message();
            msg.what = 2;
            msg.obj = speed;
            progressHandler.sendMessage(msg);
        }
    }

    /**
     * Integer division: 2048 gives "2MB/S", 1500 gives "1MB/S" and 800 gives "800KB/S".
     */
    public String formatSpeed(long speed) {
        if (speed >= 1024) {
            long nn = speed / 1024;
            return String.valueOf(nn) + "MB/S";
        } else {
            return String.valueOf(speed) + "KB/S";
        }
    }

    /**
     * Moves the panel back instantly, raises it above the video and focuses the play button so
     * centre and Enter act on it.
     */
    private void showPlayPanel() {
        try {
            Logger.debug(getClass().getName(), "进入showPlayPanel()");
            Logger.debug("MediaPlayerFullScreenPlayActivity:" + getClass().getName(),
                    "显示面板，status=" +
                            playStatus);
            playPanel.animate()
                    .translationY(0)
                    .setDuration(0)
                    .start();
            panelVisible = true;
            playPanel.bringToFront();

            playButton.requestFocus();

        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "showPlayPanel()异常:" + ex.getMessage());
        }
    }

    //取消延时隐藏面板
    private void cancelHidePanel() {
        try {
            if (hidePanelHandler != null && hidePanelTask != null) {
                hidePanelHandler.removeCallbacks(hidePanelTask);
            }
            Logger.debug("MediaPlayerFullScreenPlayActivity:" + getClass().getName(),
                    "取消延时隐藏面板，status=" + playStatus);
        } catch (Exception ex) {
            Logger.error(MediaPlayerFullScreenPlayActivity.class.getName(), "clearDelayShowPlayPanel()异常:"
                    + ex.getMessage());
        }
    }


    /**
     * Reacts only to user drags; progress is a position in milliseconds because the max is the
     * duration. Drags before playback starts are ignored, and dragging while paused resumes
     * playback.
     */
    SeekBar.OnSeekBarChangeListener seekListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player == null || !fromUser) {
                return;
            }
            if (playerReady) {
                player.seekTo(progress);
                currentTimeText.setText(ViewUtil.formatTime(progress));
                if ("pause".equalsIgnoreCase(playStatus)) {
                    player.resume();
                    playButton.setBackgroundResource(R.drawable.icon_play);
                }
                playStatus = "PLAY";
            }
        }
    };
}
