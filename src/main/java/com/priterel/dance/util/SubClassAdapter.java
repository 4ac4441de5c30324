/*
 * Builds course tiles in code, each a vertical LinearLayout holding an image, a title and a
 * right-aligned status line. Data comes from the inherited items list filled through setData.
 * Binding tags the tile with its UiItem under AppContext's tagKey and sets both texts. When the
 * item has an image path, it loads the resource base URL plus that path through ImageLoader.
 * Holder keeps the three child views so binding never searches the tile.
 */
package com.priterel.dance.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import app.basis.util.DensityUtil;
import app.basis.util.ImageLoader;
import core.app.bean.UiItem;
import core.app.manager.AppContext;

/**
 * 健身+课程列表(每页4个，两列)：课程图片、名称和状态(done/已播节数/locked)，控件以 tagKey 保存课程的 UiItem
 */
public class SubClassAdapter extends UiItemListAdapter<SubClassAdapter.Holder> {
    public SubClassAdapter(Context context) {
        super(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setFocusable(true);
        // Fixed tile of 420 by 222 scaled units. The image takes 150 of that height and the title
        // and status share the rest.
        tile.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.scaleWidth(420), DensityUtil.scaleHeight(222)));
        ImageView image = new ImageView(context);
        tile.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.scaleHeight(150)));
        TextView title = new TextView(context);
        tile.addView(title);
        TextView status = new TextView(context);
        status.setGravity(Gravity.END);
        tile.addView(status);
        return new Holder(tile, image, title, status);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UiItem item = items.get(position);
        // Focus or click handlers elsewhere can read the course back from the view through this
        // tag.
        holder.itemView.setTag(AppContext.getInstance().tagKey, item);
        holder.title.setText(item.getTitle());
        holder.status.setText(item.getStatus());
        // An empty image path starts no load, leaving the ImageView as it was.
        if (item.getImagePath().length() > 0) {
            // The path is appended straight to the configured resource base with no separator
            // added.
            ImageLoader.getInstance().loadImage(context, holder.image,
                    AppContext.getInstance().getConfig().getResourceUrl() + item.getImagePath(), Priority.NORMAL,
                    ImageLoader.ImageType.BITMAP);
        }
    }

    /**
     * Holds the tile's image, title and status views, created once in onCreateViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView status;

        Holder(LinearLayout tile, ImageView image, TextView title, TextView status) {
            super(tile);
            this.image = image;
            this.title = title;
            this.status = status;
        }
    }
}
