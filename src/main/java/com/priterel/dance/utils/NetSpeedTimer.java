/*
 * Samples a NetSpeed on a daemon Timer thread and posts each text to the Handler as a message with
 * what NET_SPEED_WHAT. setDelay and setPeriod change the schedule used by the next start, and stop
 * cancels the timer.
 */
package com.priterel.dance.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时取网速，以消息 101010(obj 为网速文字)发给 handler
 */
public class NetSpeedTimer {
    public static final int NET_SPEED_WHAT = 101010;
    private Context context;
    private NetSpeed netSpeed;
    private Handler handler;
    /**
     * Wait before the first sample, 0 unless set; samples then repeat every period, 1000 ms by
     * default.
     */
    private long delay;
    private long period = 1000;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.context = context;
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    public NetSpeedTimer setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetSpeedTimer setPeriod(long period) {
        this.period = period;
        return this;
    }

    public void start() {
        // Cancels any running timer first, so repeated start calls leave a single schedule.
        stop();
        // Daemon, so this thread does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // getNetSpeed runs on the timer thread; the Handler carries the text to its own
                // Looper's thread.
                Message msg = handler.obtainMessage(NET_SPEED_WHAT, netSpeed.getNetSpeed(context));
                handler.sendMessage(msg);
            }
        }, delay, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
