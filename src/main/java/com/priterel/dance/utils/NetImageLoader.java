/*
 * Small fluent wrapper around ImageLoader. create stores the Context, loadBitmap stores the URL
 * and returns the same object, and into starts a normal-priority bitmap load into the ImageView.
 */
package com.priterel.dance.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Priority;

import app.basis.util.ImageLoader;

/**
 * 网络图片加载(Glide)：create(context).loadBitmap(url).into(imageView)
 */
public class NetImageLoader {
    private Context context;
    private String url;

    private NetImageLoader(Context context) {
        this.context = context;
    }

    public static NetImageLoader create(Context context) {
        return new NetImageLoader(context);
    }

    public NetImageLoader loadBitmap(String url) {
        this.url = url;
        return this;
    }

    /**
     * Call after loadBitmap; before that the stored url is still null when passed on.
     */
    public void into(ImageView imageView) {
        ImageLoader.getInstance().loadImage(context, imageView, url, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
    }
}
