/*
 * Holds two independent helpers: one downloads an update package and hands it to the system
 * installer, the other finds which mounted storage volume holds a given path. The download runs on
 * its own thread with a blocking OkHttp call, writes the APK into the external cache and then
 * starts the install screen; failures are only logged. The storage search lists /storage. When
 * nothing is mounted, it keeps one static mount receiver that retries the search once media
 * appears, and release unregisters it.
 */
package app.basis.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import core.app.callback.UsbCallback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 升级包下载安装，U盘资源查找
 */
public class ApkUtil {
    /**
     * At most one mount receiver exists at a time; non-null means it is still registered.
     */
    private static BroadcastReceiver usbReceiver = null;

    /**
     * 下载apk后调用系统安装
     */
    public static void downloadApk(final Activity activity, final String url, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpClient.getClient().newCall(new Request.Builder().url(url).build()).execute();
                    // On a non-2xx status the response is closed and the thrown IOException falls
                    // into the catch below, so nothing is installed.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // A given package name always maps to the same file name, so a new download
                    // overwrites the previous file.
                    File apk = new File(activity.getExternalCacheDir(), packageName + ".apk");
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    response.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Android 7.0 起不能把 file:// 地址交给其他应用，经 FileProvider 授权读取
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                            : Uri.fromFile(apk);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the FileProvider content URI; the
                    // authority built above must match the provider declared for this app.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(ApkUtil.class.getName(), "downloadApk()异常:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 在已挂载的存储设备中查找 relPath，找到时回调 onFound(设备根目录)；
     * 没有存储设备时回调 onError(1) 并等待重新插入，设备上没有该目录时回调 onError(2)
     */
    public static void findUsbFile(final Context context, final String relPath, final UsbCallback callback) {
        File[] roots = new File("/storage").listFiles();
        if (roots == null || roots.length == 0) {
            callback.onError(1);
            // While a receiver is pending, later calls only get onError(1), and the retry runs
            // with the first call's context, path and callback.
            if (usbReceiver == null) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // Unregistering first clears usbReceiver, so the retry can register a
                        // fresh receiver if the volume list is still empty.
                        release(context);
                        findUsbFile(context, relPath, callback);
                    }
                };
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                // Media-mounted broadcasts carry a file: data URI, and a filter without a data
                // scheme would not match them.
                filter.addDataScheme("file");
                context.registerReceiver(usbReceiver, filter);
            }
            return;
        }
        for (File root : roots) {
            // The first root holding relPath wins, in the order listFiles returns them.
            if (new File(root, relPath).exists()) {
                callback.onFound(root.getAbsolutePath());
                return;
            }
        }
        callback.onError(2);
    }

    /**
     * 注销U盘挂载监听
     */
    public static void release(Context context) {
        // Must be given the Context that registered the receiver; unregistering through another
        // Context fails.
        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }
}
