/*
 * Builds QR code bitmaps with ZXing, decodes raw image resources at reduced memory cost, and reads
 * the screen height from an activity's display. generateBitmap turns each cell of the encoder's
 * bit matrix into one black or white pixel and hands the array to Bitmap.createBitmap. The other
 * two members read from Android resources and DisplayMetrics.
 */
package com.priterel.paylibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class InitiaBitmapUtil {

    /**
     * 生成二维码图片
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // Pixels are stored row by row, so for width 200 the cell at x=3, y=1 lands at index
            // 1*200+3=203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure is printed and reaches the caller as a null bitmap, so callers
            // must check for null.
            return null;
        }
    }

    /**
     * 以省内存的方式读取本地资源图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, and it has no alpha
        // channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    /**
     * 屏幕尺寸
     */
    public static class getDisplayPixels {
        public int screenHeight;

        public getDisplayPixels(Activity activity) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Only the height in pixels is kept from the metrics.
            screenHeight = dm.heightPixels;
        }
    }
}
