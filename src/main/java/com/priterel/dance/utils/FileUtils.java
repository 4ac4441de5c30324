/*
 * Small file helpers: decoding a resource image at its stored size, checking the storage write
 * permission, and deleting everything under a directory.
 */
package com.priterel.dance.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源图片读取、存储权限、清空目录
 */
public class FileUtils {

    /**
     * 按原尺寸读取资源图片(不按屏幕密度缩放)
     */
    public static Bitmap loadRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Decoding the raw stream skips the density scaling that decoding by resource id applies.
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // 关闭失败不影响已解码的图片
            }
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        // A missing path or a plain file yields null, so nothing is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete cannot remove a non-empty
                // directory; the starting directory itself is kept, and delete results are
                // ignored.
                clearDirectory(f.getPath());
            }
            f.delete();
        }
    }
}
