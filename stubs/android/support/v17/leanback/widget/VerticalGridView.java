// Stand-in for leanback's VerticalGridView (leanback-v17 is not served): a RecyclerView laid out in a vertical grid.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class VerticalGridView extends RecyclerView {
    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNumColumns(1);
    }

    public void setNumColumns(int numColumns) {
        setLayoutManager(new GridLayoutManager(getContext(), numColumns));
    }

    /** As leanback's grid: the focus that the grid holds itself, before its items are laid out, goes to its first item. */
    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (isFocused() && getChildAdapterPosition(child) == 0) {
            child.requestFocus();
        }
    }
}
