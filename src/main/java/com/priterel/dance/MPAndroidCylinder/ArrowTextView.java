/*
 * Draws a speech-bubble background behind the text: a filled rounded rectangle across the top of
 * the view and a triangle pointing down from its bottom edge at the horizontal centre, both in one
 * colour. Radius, arrow size and colour come from XML attributes or from the setters, and each
 * setter triggers a redraw. Zero values are swapped for pixel defaults at draw time, and the
 * inherited text drawing runs last so the text sits on top.
 */
package com.priterel.dance.MPAndroidCylinder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.priterel.dance.R;

public class ArrowTextView extends TextView {
    /**
     * Height in pixels taken from the bottom of the view for the arrow; a value of 0 is replaced
     * by 15 at the next draw.
     */
    private float arrowHeight;
    private float arrowWidth;
    private int bgColor;
    private float radius;

    /**
     * The context-only constructor reads no attributes, so every field starts at 0 and onDraw
     * falls back to red and the pixel defaults.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    public ArrowTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public ArrowTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ArrowTextView);
        this.radius = attributes.getDimension(R.styleable.ArrowTextView_radius, 0.0f);
        this.arrowWidth = attributes.getDimension(R.styleable.ArrowTextView_arrowWidth, 0.0f);
        this.arrowHeight = attributes.getDimension(R.styleable.ArrowTextView_arrowHeight, 0.0f);
        // Red is used when the attribute is absent; onDraw applies the same fallback when the
        // stored colour is 0.
        this.bgColor = attributes.getColor(R.styleable.ArrowTextView_bgColor, Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        int color = this.bgColor;
        if (color == 0) {
            color = Color.RED;
        }
        paint.setColor(color);
        paint.setAntiAlias(true);
        // COMPLEX_UNIT_PX returns the value unchanged, so the defaults (5, 20, 15) are plain
        // pixels regardless of screen density; writing them back to the fields means each check
        // fires only until a setter resets that value to 0.
        if (this.radius == 0.0f) {
            this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5.0f, getResources().getDisplayMetrics());
        }
        if (this.arrowWidth == 0.0f) {
            this.arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20.0f, getResources().getDisplayMetrics());
        }
        if (this.arrowHeight == 0.0f) {
            this.arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15.0f, getResources().getDisplayMetrics());
        }
        int width = getWidth();
        // Example: a 200x100 view with arrowHeight 15 gives a rectangle from y 0 to 85 and a
        // triangle with its tip at (100, 100).
        float bodyBottom = getHeight() - this.arrowHeight;
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, bodyBottom), this.radius, this.radius, paint);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // Integer division happens before the cast, so an odd width such as 201 puts the tip at x
        // 100.
        float centerX = (float) (width / 2);
        path.moveTo(centerX, bodyBottom + this.arrowHeight);
        // The triangle base sits one pixel above the rectangle's bottom so the two shapes overlap
        // and no gap shows between them.
        path.lineTo(centerX - (this.arrowWidth / 2.0f), bodyBottom - 1.0f);
        path.lineTo((this.arrowWidth / 2.0f) + centerX, bodyBottom - 1.0f);
        path.lineTo(centerX, bodyBottom + this.arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        invalidate();
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
