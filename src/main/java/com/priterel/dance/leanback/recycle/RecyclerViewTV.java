/*
 * RecyclerView subclass that declares PrvInterface and has no code beyond the three standard view
 * constructors, so it can be created in code or inflated from XML like the base class.
 */
package com.priterel.dance.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.priterel.dance.leanback.recycle.impl.PrvInterface;

/**
 * 电视上用的 RecyclerView
 */
public class RecyclerViewTV extends RecyclerView implements PrvInterface {
    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
