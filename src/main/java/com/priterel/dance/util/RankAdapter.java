/*
 * Shows a numbered ranking list where each row is one focusable TextView built in code. Binding
 * writes the rank and title, stores the UiItem under AppContext's tagKey and sets a click handler.
 * That handler passes the row's current position and the whole list to the registered
 * ItemClickListener.
 */
package com.priterel.dance.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.basis.util.DensityUtil;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

import java.util.ArrayList;

/**
 * 排行榜一列：每行显示名次和标题，点击(确认键)时通知 ItemClickListener
 */
public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes made to the caller's list appear once the adapter
     * is notified.
     */
    private ArrayList<UiItem> items;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position, ArrayList<UiItem> uiItems);
    }

    public RankAdapter(ArrayList<UiItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Rows fill the width and are 60 units high after DensityUtil scaling.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.scaleHeight(60)));
        row.setFocusable(true);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UiItem item = items.get(position);
        TextView row = (TextView) holder.itemView;
        // Rank is 1-based: position 0 with title "A" shows "1. A".
        row.setText((position + 1) + ". " + item.getTitle());
        row.setTag(AppContext.getInstance().tagKey, item);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so a row that moved after binding
                    // still reports where it is now.
                    listener.onItemClick(holder.getAdapterPosition(), items);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
