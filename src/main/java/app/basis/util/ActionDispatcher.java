/*
 * Turns a UI control's action into a page launch, a player launch or a collect request, and wraps
 * the app's other server calls: page log, auth, video lookup, page jump, collect check and play
 * log. Every request starts from userParams, so each carries the current user's id, and the URLs
 * come from the config held in AppContext. Play launches share state through AppContext's play
 * list and the static handedList. handedList records the list last given to the player, so a later
 * "play" can tell a list newly set by a caller from one left over.
 */
package app.basis.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.callback.DataCallback;
import core.app.manager.AppContext;

/**
 * 执行控件动作(打开页面、播放、收藏)，以及页面访问和播放记录等请求
 */
public class ActionDispatcher {
    private static final String TAG = ActionDispatcher.class.getName();
    private static final String PLAYER = "com.priterel.dance.tv.MediaPlayerFullScreenPlayActivity";
    /** 上次交给播放页的播放列表(之后没有调用方重新设置时，不再是调用方设置的列表) */
    private static List<VideoItem> handedList = null;

    /**
     * href: 打开 className 指定的页面(参数也逐个作为 extra)；play: 从控件的视频起播放当前播放列表(调用方已设置、含该视频时)，否则只播放控件的视频；playall: 播放 videoList；collect: 收藏视频
     */
    public static void dispatch(Context context, UiItem item, ArrayList<VideoItem> videoList, DataCallback collectCallback) {
        String action = item.getAction();
        Logger.debug(TAG, "dispatch() action=" + action + ",toPageId=" + item.getToPageId());
        if ("href".equalsIgnoreCase(action)) {
            Intent intent = pageIntent(context, item.getClassName(), item.getToPageId(), item.getPageId());
            // The raw params string goes in as actionData and its parsed pairs as separate extras,
            // so the target page can read either form.
            if (item.getParams().length() > 0) {
                intent.putExtra("actionData", item.getParams());
                intent.putExtras(ViewUtil.parseParams(item.getParams(), "\\&"));
            }
            context.startActivity(intent);
        } else if ("play".equalsIgnoreCase(action) || "playall".equalsIgnoreCase(action)) {
            if ("playall".equalsIgnoreCase(action) && videoList != null) {
                AppContext.getInstance().setPlayList(videoList);
            } else if ("play".equalsIgnoreCase(action) && item.getVideo() != null) {
                List<VideoItem> current = AppContext.getInstance().getPlayList();
                // handedList is compared by identity, and AppContext.setPlayList always stores a
                // new copy, so any list set by a caller since the last launch differs from it. If
                // the current list is still the one handed over last time, it is not searched and
                // the single video plays alone. Otherwise the first entry with the same id gives
                // the start position.
                int index = current == handedList ? -1 : indexOf(current, item.getVideo());
                if (index < 0) {
                    playOnly(item.getVideo());
                } else {
                    ArrayList<VideoItem> list = new ArrayList<VideoItem>(current);
                    // Rotating left by index puts the control's video first and keeps the rest in
                    // order, with the earlier entries moved to the end; e.g. [A,B,C,D] with index
                    // 2 becomes [C,D,A,B].
                    Collections.rotate(list, -index);
                    AppContext.getInstance().setPlayList(list);
                }
            }
            // Recorded for every play and playall launch, including cases where neither branch
            // above changed the list and the existing play list is handed on unchanged.
            handedList = AppContext.getInstance().getPlayList();
            context.startActivity(pageIntent(context, PLAYER, item.getToPageId(), item.getPageId()));
        } else if ("collect".equalsIgnoreCase(action)) {
            Bundle params = userParams();
            params.putString("action", "collect");
            // With no video on the control the request still goes out, with an empty videoid.
            params.putString("videoid", item.getVideo() != null ? item.getVideo().getId() : "");
            HttpClient.request(AppContext.getInstance().getConfig().getUserdoUrl(), params, collectCallback);
        } else {
            Logger.debug(TAG, "dispatch():未处理的动作 " + action);
        }
    }

    /**
     * Compares ids with equals in list order and returns the first match, or -1 when none match.
     */
    private static int indexOf(List<VideoItem> list, VideoItem video) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(video.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 记录当前页面(之后打开的页面以它为 fromPageId)，并上报页面访问
     */
    public static void setPageId(int pageId) {
        AppContext.getInstance().setPageId(pageId);
        Bundle params = userParams();
        params.putString("pageId", Integer.toString(pageId));
        // No callback is passed, so the page-visit log's result is not delivered to anyone.
        HttpClient.request(AppContext.getInstance().getConfig().getUserlogUrl(), params, null);
    }

    /**
     * 播放单个视频：播放列表只含该视频，打开播放页 playPageUrl(Activity类名)
     */
    public static void playVideo(Activity activity, int playPageId, String playPageUrl, int fromPageId, VideoItem video) {
        // Updating handedList here means a following dispatch "play" will not treat this one-item
        // list as a caller-set list.
        playOnly(video);
        handedList = AppContext.getInstance().getPlayList();
        activity.startActivity(pageIntent(activity, playPageUrl, playPageId, fromPageId));
    }

    private static void playOnly(VideoItem video) {
        AppContext.getInstance().setPlayList(Collections.singletonList(video));
    }

    /**
     * Both page ids are sent as strings; in dispatch the target is the control's toPageId and
     * fromPageId is the control's own pageId.
     */
    private static Intent pageIntent(Context context, String className, int pageId, int fromPageId) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.putExtra("pageId", Integer.toString(pageId));
        intent.putExtra("fromPageId", Integer.toString(fromPageId));
        return intent;
    }

    /**
     * 鉴权，返回 errorCode 0/1/2001
     */
    public static void auth(String auth, DataCallback callback) {
        Bundle params = userParams();
        params.putString("auth", auth);
        HttpClient.request(AppContext.getInstance().getConfig().getUserInfoUrl(), params, callback);
    }

    /**
     * 按文件名取视频信息，返回 {errorCode, video}
     */
    public static void getVideo(String url, String fileName, DataCallback callback) {
        Bundle params = userParams();
        params.putString("filename", fileName);
        HttpClient.request(url, params, callback);
    }

    /**
     * 取跳转页面信息，返回 {errorCode, action, pageData, video}
     */
    public static void toPage(String url, int pageId, String cityCode, DataCallback callback) {
        Bundle params = userParams();
        params.putString("pageId", Integer.toString(pageId));
        params.putString("cityCode", cityCode);
        HttpClient.request(url, params, callback);
    }

    /**
     * 查询视频是否已收藏，返回 {action:"checkcollect", result:"yes"|...}
     */
    public static void checkCollect(String videoId, DataCallback callback) {
        Bundle params = userParams();
        params.putString("action", "checkcollect");
        params.putString("videoid", videoId);
        HttpClient.request(AppContext.getInstance().getConfig().getUserdoUrl(), params, callback);
    }

    /**
     * 播放记录：开始播放时 flowId=-1，返回 {errorCode, filename, flowid}；结束时带播放时长 playTimes(秒)
     */
    public static void recordPlay(int fromPageId, String fileId, int feeFlag, int flowId, String startPlayTime,
                                  int playTimes, DataCallback callback) {
        // Every numeric argument is sent as its decimal string; e.g. playTimes 95 becomes "95".
        Bundle params = userParams();
        params.putString("fromPageId", Integer.toString(fromPageId));
        params.putString("filename", fileId);
        params.putString("feeFlag", Integer.toString(feeFlag));
        params.putString("flowId", Integer.toString(flowId));
        params.putString("startPlayTime", startPlayTime);
        params.putString("playTimes", Integer.toString(playTimes));
        HttpClient.request(AppContext.getInstance().getConfig().getUserlogUrl(), params, callback);
    }

    /**
     * Precondition: AppContext must already hold a user (setAppInfo), because getUser() is
     * dereferenced for every request built here; the request methods likewise need a ConfigBean
     * set for their URLs.
     */
    private static Bundle userParams() {
        Bundle params = new Bundle();
        params.putString("userid", AppContext.getInstance().getUser().getUserId());
        return params;
    }
}
