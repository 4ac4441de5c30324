/*
 * Gallery subclass that only passes the three standard constructors through, so it can be created
 * in code or inflated from XML with attributes and a style.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 封面流(横向画廊)
 */
public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
