package com.priterel.dance.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.basis.util.HttpClient;

/**
 * 网络图片加载(Glide)：create(context).loadBitmap(url).into(imageView)
 */
public class NetImageLoader {
    private RequestManager manager;
    private String url;

    private NetImageLoader(Context context) {
        manager = Glide.with(context);
    }

    public static NetImageLoader create(Context context) {
        return new NetImageLoader(context);
    }

    public NetImageLoader loadBitmap(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        manager.load(HttpClient.rewrite(url)).asBitmap().into(imageView);
    }
}
