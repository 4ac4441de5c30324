/*
 * Exposes one page-callable method that forwards to the hosting WebViewActivity.
 */
package com.priterel.dance.web;

import android.webkit.JavascriptInterface;

import com.priterel.dance.tv.WebViewActivity;

/**
 * 网页中的 window.MO：网页处理完返回键后调用 MO.resetBackFlag()，下一次返回键仍交给网页
 */
public class JsInterface {
    private WebViewActivity host;

    public JsInterface(WebViewActivity host) {
        this.host = host;
    }

    @JavascriptInterface
    public void resetBackFlag() {
        // JavaScript calls arrive on a WebView background thread, so the reset is moved to the
        // activity's UI thread.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.resetBackFlag();
            }
        });
    }
}
