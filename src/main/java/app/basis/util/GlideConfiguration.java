package app.basis.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide builder) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder registry) {
        MemorySizeCalculator metrics = new MemorySizeCalculator(context);
        int width = metrics.getMemoryCacheSize();
        int height = metrics.getBitmapPoolSize();
        double width_temp = (double)width;
        double height_temp = (double)height;
        registry.setMemoryCache(new LruResourceCache((int)(width_temp * 1.2)));
        registry.setBitmapPool(new LruBitmapPool((int)(height_temp * 1.2)));
    }

}
