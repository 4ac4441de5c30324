/*
 * Draws a white bar over the view's full height, centred on the last x passed to moveIndicatorTo.
 */
package com.priterel.dance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页签下的指示条，画在 moveIndicatorTo 给的横坐标处
 */
public class TabStrip extends View {
    private Paint paint = new Paint();
    private int indicatorX;

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void moveIndicatorTo(int x) {
        indicatorX = x;
        // invalidate schedules onDraw so the bar is redrawn at the new position.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is 20 times the view height wide; e.g. height 3 gives a 60 px bar from x-30 to
        // x+30.
        int half = getHeight() * 10;
        canvas.drawRect(indicatorX - half, 0, indicatorX + half, getHeight(), paint);
    }
}
