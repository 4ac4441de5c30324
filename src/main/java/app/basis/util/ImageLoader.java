/*
 * Wraps Glide to load network images, always passing the URL through HttpClient.rewrite first so
 * that image hosts follow the same server override as API calls. A caller can receive the bitmap
 * through a LoadCallback, have it placed straight into an ImageView with a chosen priority, or
 * warm Glide's cache with preload. One lazily created shared instance serves all callers.
 */
package app.basis.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 网络图片加载(Glide)，地址经 HttpClient.rewrite 处理
 */
public class ImageLoader {
    private static ImageLoader instance = null;

    public enum ImageType {
        BITMAP
    }

    public interface LoadCallback<T> {
        void onLoaded(@NonNull T resource);

        void onFailed(@Nullable Drawable errorDrawable);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 加载图片，结果通过回调返回
     */
    public void load(Context context, final String url, final LoadCallback<Bitmap> callback) {
        // The anonymous target forwards success and failure to the callback, so callback must not
        // be null. Glide delivers both results on the main thread.
        Glide.with(context).load(HttpClient.rewrite(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Logger.error(ImageLoader.class.getName(), "图片加载失败:" + url);
                callback.onFailed(errorDrawable);
            }
        });
    }

    /**
     * 加载图片到控件
     */
    public void loadImage(Context context, ImageView target, String url, Priority priority, ImageType type) {
        // Loading as a bitmap means an animated image shows as a single still frame.
        Glide.with(context).load(HttpClient.rewrite(url)).asBitmap().priority(priority).into(target);
    }

    /**
     * 预加载图片到缓存
     */
    public void preload(Context context, String url) {
        Glide.with(context).load(HttpClient.rewrite(url)).preload();
    }
}
