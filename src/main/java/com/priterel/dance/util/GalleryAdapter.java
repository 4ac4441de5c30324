/*
 * Feeds a Gallery with a practically endless strip: getCount reports Integer.MAX_VALUE and every
 * position maps back with position % size, so items and bitmaps repeat. Each ImageView takes
 * imgSize, scaled to pixels, as its size and dy[0], scaled, as its top padding, and carries its
 * UiItem under AppContext's tagKey.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import app.basis.util.DensityUtil;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面流的图片：首尾相接(位置 i 显示第 i % n 项)，每张图的大小为 imgSize(w,h)，向下偏移 dy(设计尺寸)
 */
public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<UiItem> items;
    private ArrayList<Bitmap> bitmaps;
    private String[] imgSize;
    private String[] dy;

    public GalleryAdapter(Context context, List<UiItem> items, ArrayList<Bitmap> bitmaps, String[] imgSize, String[] dy) {
        this.context = context;
        this.items = items;
        this.bitmaps = bitmaps;
        this.imgSize = imgSize;
        this.dy = dy;
    }

    @Override
    public int getCount() {
        // Lets the gallery scroll as though the list never ends.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 items position 7 gives item 1.
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The old view is reused only when it is an ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Bitmaps are indexed by their own count, so picture and item line up only when both lists
        // have the same size.
        imageView.setImageBitmap(bitmaps.get(position % bitmaps.size()));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(DensityUtil.scaleWidth(Integer.parseInt(imgSize[0])),
                DensityUtil.scaleHeight(Integer.parseInt(imgSize[1]))));
        // The top padding moves the picture down by dy; with FIT_XY the image fills the remaining
        // height.
        imageView.setPadding(0, DensityUtil.scaleY(Integer.parseInt(dy[0])), 0, 0);
        imageView.setTag(AppContext.getInstance().tagKey, getItem(position));
        return imageView;
    }
}
