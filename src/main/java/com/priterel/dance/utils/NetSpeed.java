/*
 * Estimates download speed in KB per second from the change in total received bytes between two
 * calls. Each call stores the current total and time for the next one, so the first call on an
 * instance always reports 0.
 */
package com.priterel.dance.utils;

import android.content.Context;
import android.net.TrafficStats;

/**
 * 网速：两次取样之间收到的字节数
 */
public class NetSpeed {
    private long lastRxKb;
    private long lastTime;

    private long getTotalRxKb(Context context) {
        // When per-uid traffic stats are unsupported, the total counts as 0.
        if (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes() / 1024;
    }

    /**
     * 距上次取样的网速，如 "12KB/S"、"1MB/S"
     */
    public String getNetSpeed(Context context) {
        long nowRxKb = getTotalRxKb(context);
        long now = System.currentTimeMillis();
        long speed = 0;
        if (lastTime != 0 && now > lastTime) {
            // Scales the KB difference to one second: 300 KB over 1500 ms gives 300 * 1000 / 1500
            // = 200. The time check keeps the divisor above zero.
            speed = (nowRxKb - lastRxKb) * 1000 / (now - lastTime);
        }
        lastRxKb = nowRxKb;
        lastTime = now;
        // From 1024 upward integer division gives MB, so 2560 shows "2MB/S"; 200 shows "200KB/S".
        return speed >= 1024 ? speed / 1024 + "MB/S" : speed + "KB/S";
    }
}
