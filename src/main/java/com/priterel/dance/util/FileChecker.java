/*
 * Sends a blocking HEAD request and reports true only for status 200; any other status, or an
 * IOException, gives false. Because execute blocks, it must not run on the main thread.
 */
package com.priterel.dance.util;

import java.io.IOException;

import app.basis.util.HttpClient;
import app.basis.util.Logger;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查网络文件是否存在（在子线程中调用）
 */
public class FileChecker {
    public static boolean exists(String url) {
        Request request = new Request.Builder().url(url).head().build();
        // Try-with-resources closes the response after the status is read.
        try (Response response = HttpClient.getClient().newCall(request).execute()) {
            return response.code() == 200;
        } catch (IOException e) {
            Logger.error(FileChecker.class.getName(), "exists()异常:" + e.getMessage());
            return false;
        }
    }
}
