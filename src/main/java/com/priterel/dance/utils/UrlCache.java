/*
 * Caches response text per URL as a file in the app cache directory, named from the URL's hash
 * code in hex. saveCache writes the text as UTF-8. getCache returns it only while the file's
 * last-modified time is no more than expire seconds old.
 */
package com.priterel.dance.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按 URL 缓存返回的内容(应用缓存目录下的文件)，expire 秒后失效
 */
public class UrlCache {

    private static File file(Context context, String url) {
        return new File(context.getCacheDir(), "urlcache_" + Integer.toHexString(url.hashCode()));
    }

    /**
     * 没有缓存或已过期时返回 null
     */
    public static String getCache(Context context, String url, int expire) {
        File f = file(context, url);
        // Age runs from the last write: with expire 60, a file written 61 seconds ago returns
        // null. Multiplying by 1000L keeps large expire values from overflowing int.
        if (!f.exists() || System.currentTimeMillis() - f.lastModified() > expire * 1000L) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            // Reads the whole file into one array sized to its length.
            byte[] b = new byte[(int) f.length()];
            in.readFully(b);
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveCache(Context context, String data, String url) {
        // Replaces any earlier file, which also resets its age.
        try (FileOutputStream out = new FileOutputStream(file(context, url))) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            // Write errors are printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
