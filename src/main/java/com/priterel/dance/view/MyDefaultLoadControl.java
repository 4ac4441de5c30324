/*
 * Sets ExoPlayer buffering with a short start threshold.
 */
package com.priterel.dance.view;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * 设置"缓冲方式"为默认(tvcache=0)时的缓冲：更短的起播缓冲，更快出画面
 */
public class MyDefaultLoadControl extends DefaultLoadControl {
    public MyDefaultLoadControl() {
        // Keeps 15–30 s buffered, starts playback after 1 s of media and resumes after a rebuffer
        // once 2 s is loaded; the remaining settings are ExoPlayer's defaults, and the allocator
        // trims its memory on reset.
        super(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), 15000, 30000, 1000, 2000,
                DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES, DefaultLoadControl.DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS,
                DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }
}
