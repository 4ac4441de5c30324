/*
 * Lists lessons one per row. Each row is a horizontal LinearLayout with a title that takes the
 * spare width and a status text at the end. Rows are filled from the inherited items list. Binding
 * tags the row with the lesson's UiItem under AppContext's tagKey and sets both texts.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basis.util.DensityUtil;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

/**
 * 健身+课程的课时列表(一列7项)：课时名称和状态(done/watching/locked/first)，控件以 tagKey 保存课时的 UiItem
 */
public class UiBeanAdapter extends UiItemListAdapter<UiBeanAdapter.Holder> {
    public UiBeanAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setFocusable(true);
        // Full width, 62 scaled units high.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.scaleHeight(62)));
        TextView title = new TextView(context);
        // Width 0 with weight 1 lets the title take whatever the status text does not need,
        // pushing the status to the right edge.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView status = new TextView(context);
        row.addView(status);
        return new Holder(row, title, status);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UiItem item = items.get(position);
        // Lets focus or click handlers recover the lesson from the row view.
        holder.itemView.setTag(AppContext.getInstance().tagKey, item);
        holder.title.setText(item.getTitle());
        holder.status.setText(item.getStatus());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;

        Holder(LinearLayout row, TextView title, TextView status) {
            super(row);
            this.title = title;
            this.status = status;
        }
    }
}
