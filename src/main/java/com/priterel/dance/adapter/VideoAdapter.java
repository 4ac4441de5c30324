/*
 * Gives a RecyclerView one row per UiItem. Each row is a bare RelativeLayout sized from the item's
 * design width and height through DensityUtil, and PageLoader.bindItemView fills in its content.
 * setData swaps the whole list and redraws every row. The context must be an Activity, because
 * binding casts it to one.
 */
package com.priterel.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.basis.util.DensityUtil;
import app.basis.util.PageLoader;
import core.app.bean.UiItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 竖直列表的视频行：每行按 UiItem 的设计尺寸创建，控件由 PageLoader 创建并保存 UiItem
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<? extends UiItem> items;
    private PageLoader loader;

    public VideoAdapter(Context context, List<? extends UiItem> items, PageLoader loader) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.items = items != null ? items : new ArrayList<UiItem>();
        this.loader = loader;
    }

    /**
     * 设置列表数据(uiData)并刷新
     */
    public void setData(List<UiItem> items, JSONObject response) {
        // The given list is assigned as it is, and the response argument is not read.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, and every row starts as an empty RelativeLayout; all
        // content is added at bind time.
        return new RecyclerView.ViewHolder(new RelativeLayout(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UiItem item = items.get(position);
        RelativeLayout row = (RelativeLayout) holder.itemView;
        // Layout params are set again on every bind because a recycled row may have held an item
        // of another size.
        row.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.scaleWidth(item.getWidth()),
                DensityUtil.scaleHeight(item.getHeight())));
        // The cast needs the adapter's context to be an Activity.
        loader.bindItemView((Activity) context, row, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
