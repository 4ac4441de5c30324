/*
 * Formats play positions and reads the play permission from the application config.
 */
package com.priterel.dance.utils;

import com.priterel.dance.core.MyApplication;

import java.util.Locale;

/**
 * 播放时间格式化、能否播放(付费/免费设备)
 */
public class StringUtils {

    /**
     * 毫秒 → mm:ss
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        // 125000 ms is 125 s, shown as "02:05". Minutes are not capped, so 6000 s shows as
        // "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 设备鉴权为免费(已付费)时才能切换播放其他视频
     */
    public static boolean canPlay() {
        // Only a free value of exactly 1 allows playback.
        return MyApplication.getInstance().getConfigBean().getFree() == 1;
    }
}
