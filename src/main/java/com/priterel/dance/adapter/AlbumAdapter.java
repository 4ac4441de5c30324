package com.priterel.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.basis.util.DensityUtil;
import app.basis.util.PageLoader;
import core.app.bean.AlbumItem;

import java.util.ArrayList;

/**
 * 专辑网格：每格按专辑的设计尺寸创建，控件由 PageLoader 创建并保存 AlbumItem(UiItem)
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AlbumItem> albums;
    private PageLoader loader;

    /**
     * loader 为 null 时使用新的 PageLoader
     */
    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, PageLoader loader) {
        this.context = context;
        this.albums = albums;
        this.loader = loader != null ? loader : new PageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new RelativeLayout(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem album = albums.get(position);
        RelativeLayout cell = (RelativeLayout) holder.itemView;
        cell.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.scaleWidth(album.getWidth()),
                DensityUtil.scaleHeight(album.getHeight())));
        loader.bindItemView((Activity) context, cell, album);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
