/*
 * Base for adapters backed by their own copy of a UiItem list. setData replaces the contents and
 * makes RecyclerView rebind every row, and getItemCount reports the copy's size.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import core.app.bean.UiItem;

/**
 * 以 UiItem 列表为数据的适配器(CustomizeAdapter、SubClassAdapter、UiBeanAdapter)：setData 替换列表并刷新
 */
public abstract class UiItemListAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    protected final Context context;
    /**
     * Owned by the adapter: callers' lists are copied in, so later changes to them do nothing
     * until setData runs again.
     */
    protected final List<UiItem> items = new ArrayList<UiItem>();

    protected UiItemListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UiItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
