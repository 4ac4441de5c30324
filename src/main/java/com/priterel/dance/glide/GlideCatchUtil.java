/*
 * Reports how much space Glide's default disk-cache folder under the app cache directory takes. It
 * sums file sizes recursively and formats the total with Android's Formatter; a missing or empty
 * folder gives the literal "0".
 */
package com.priterel.dance.glide;

import android.text.format.Formatter;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.priterel.dance.core.MyApplication;

import java.io.File;

/**
 * Glide 磁盘缓存大小，空时为 "0"
 */
public class GlideCatchUtil {
    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    public String getCacheSize() {
        long size = getFolderSize(new File(MyApplication.getInstance().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
        // Zero is returned as a plain "0" rather than a formatted size with a unit.
        return size == 0 ? "0" : Formatter.formatFileSize(MyApplication.getInstance(), size);
    }

    private long getFolderSize(File file) {
        File[] files = file.listFiles();
        long size = 0;
        // listFiles returns null for a missing or unreadable folder, so the loop runs zero times
        // and that folder counts as 0.
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
        }
        return size;
    }
}
