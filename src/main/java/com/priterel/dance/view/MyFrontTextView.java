/*
 * Single-line TextView that every constructor sets to marquee ellipsizing repeated without end. As
 * with any TextView marquee, the text scrolls only while the view is selected or focused.
 */
package com.priterel.dance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字(setSelected(true) 时滚动)
 */
public class MyFrontTextView extends TextView {
    public MyFrontTextView(Context context) {
        this(context, null);
    }

    public MyFrontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFrontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without limit.
        setMarqueeRepeatLimit(-1);
    }
}
