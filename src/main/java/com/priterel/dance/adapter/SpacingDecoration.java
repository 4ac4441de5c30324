/*
 * Gives every RecyclerView item the same design-space margin on each of its four sides.
 */
package com.priterel.dance.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.basis.util.DensityUtil;

/**
 * 列表项四周的间距(设计尺寸)
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int left, top, right, bottom;

    public SpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are scaled on each layout pass. Neighbouring items' gaps add up, so left 10 and
        // right 10 give 20 design pixels between two items in a row.
        outRect.set(DensityUtil.scaleX(left), DensityUtil.scaleY(top), DensityUtil.scaleX(right), DensityUtil.scaleY(bottom));
    }
}
