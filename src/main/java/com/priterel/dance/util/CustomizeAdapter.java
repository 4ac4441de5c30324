/*
 * Shows each UiItem of the inherited list as a full-width, 50-unit-tall focusable TextView holding
 * its title. The view is tagged with the item under AppContext's tagKey, so click or focus
 * handlers can recover the item from the view alone.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import core.app.bean.UiItem;
import core.app.manager.AppContext;

import app.basis.util.DensityUtil;

/**
 * 定制分页的视频列表：每行显示一项的标题，控件以 tagKey 保存该项(UiItem)
 */
public class CustomizeAdapter extends UiItemListAdapter<CustomizeAdapter.ItemHolder> {
    public CustomizeAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // DensityUtil.toPx turns 50 into pixels, and the width matches the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.toPx(50)));
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Focusable so that the remote's arrow keys can move between rows.
        view.setFocusable(true);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        UiItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The tag is set on every bind, so a recycled row never carries the previous item.
        holder.title.setTag(AppContext.getInstance().tagKey, item);
    }

    /**
     * The holder keeps the row's TextView itself as its title.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ItemHolder(TextView view) {
            super(view);
            title = view;
        }
    }
}
