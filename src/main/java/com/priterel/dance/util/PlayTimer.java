/*
 * Reads the "play" value from pageData.reserve into a start index and a minute count. start and
 * stop forward to the owning IndexActivityMediaPlay, so the activity passed in must be of that
 * type or the cast throws. The minute count is only stored here, and the pageLayout and config
 * arguments are not read.
 */
package com.priterel.dance.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.priterel.dance.model.ConfigBean;
import com.priterel.dance.tv.IndexActivityMediaPlay;

import app.basis.util.Logger;
import app.basis.util.ViewUtil;

import org.json.JSONObject;

/**
 * 首页小窗口的定时播放：列表数据 pageData.reserve 中 play=起始视频序号,播放分钟数；
 * start() 开始播放，到时由调用方 stop()
 */
public class PlayTimer {
    /** params[0] 起始视频序号，params[1] 播放分钟数，"-1" 表示未设置 */
    public String[] params = new String[]{"-1", "-1"};
    private Activity activity;

    public PlayTimer(Activity activity, JSONObject videoResponse, RelativeLayout pageLayout, ConfigBean config) {
        this.activity = activity;
        JSONObject pageData = videoResponse.optJSONObject("pageData");
        if (pageData != null) {
            String[] values = ViewUtil.getValues(pageData.optString("reserve", ""), "play");
            // Copies at most two values, so extra values are dropped and missing ones stay "-1";
            // for example "2" alone gives params {"2","-1"}.
            System.arraycopy(values, 0, params, 0, Math.min(values.length, params.length));
        }
        Logger.debug(PlayTimer.class.getName(), "play=" + params[0] + "," + params[1]);
    }

    public void start() {
        // An unset index of "-1" starts at 0, and playVideo wraps larger numbers modulo the
        // playlist size.
        int index = "-1".equals(params[0]) ? 0 : Integer.parseInt(params[0]);
        ((IndexActivityMediaPlay) activity).playVideo(index);
    }

    public void stop() {
        ((IndexActivityMediaPlay) activity).stopVideo();
    }
}
