/*
 * Black full-frame overlay that centres one red-orange message line; every constructor builds the
 * TextView in code through initView, and setMessage later replaces its text.
 */
package com.priterel.dance.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.basis.util.DensityUtil;

/**
 * 无法播放时显示提示信息的布局
 */

public class OttCantPlayerLayout extends FrameLayout{
    private TextView messageView;
    public OttCantPlayerLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public OttCantPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OttCantPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setBackgroundColor(Color.BLACK);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#fc5237"));
        // DensityUtil.toPx(50) already returns a pixel value, and COMPLEX_UNIT_PX makes the
        // TextView use that number as is, with no further font scaling.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.toPx(50));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with CENTER gravity keeps the text centred in the frame whatever its
        // length.
        layoutParams.gravity = Gravity.CENTER;
        this.addView(messageView, layoutParams);
    }

    public void setMessage(String tip){
        // Every constructor assigns messageView, so this check only matters if setMessage runs
        // before initView.
        if (messageView != null){
            messageView.setText(tip);
        }
    }
}
