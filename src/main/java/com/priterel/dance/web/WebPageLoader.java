/*
 * Sets up a WebView and loads a page. It turns JavaScript on and installs default WebViewClient
 * and WebChromeClient instances. The URL is passed through HttpClient.rewrite before loading.
 */
package com.priterel.dance.web;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.basis.util.HttpClient;

/**
 * 在 WebView 中打开网页(启用 JavaScript，链接留在本页面打开)，地址经 HttpClient.rewrite 处理
 */
public class WebPageLoader {
    private Activity host;
    private WebView webView;

    public WebPageLoader(Activity host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    public void load(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links keep navigating inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(HttpClient.rewrite(url));
    }
}
