/*
 * Opens a web page in a full-screen WebView. The address comes from the "url" extra and is
 * overridden by a non-empty "url" query parameter on the intent's data URI. The activity finishes
 * with a toast when no address is found, or when the address fails either Patterns.WEB_URL or
 * URLUtil.isValidUrl. The page is loaded through HttpClient.rewrite, later link navigations stay
 * inside the same WebView, and Back steps through its history before leaving. onDestroy blanks,
 * detaches and destroys the WebView before unregistering from BaseActivity.
 */
package com.priterel.dance.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priterel.dance.R;
import com.priterel.dance.core.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.basis.util.HttpClient;

public class WebActivity extends Activity {
    public WebView webView;
    public String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_web);
        BaseActivity.getInstance().addActivity(this);
        webView = (WebView) findViewById(R.id.web_id);
        url = getIntent().getStringExtra("url");
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        webView.setBackgroundResource(R.color.black);
        // Any exception while reading the data URI is printed and ignored, so the value from the
        // "url" extra is kept.
        try {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String home = uri.getQueryParameter("home");
                // Only a non-empty query parameter replaces the extra; an empty or absent one
                // leaves it unchanged.
                if (uri.getQueryParameter("url") != null && !uri.getQueryParameter("url").isEmpty()) {
                    url = uri.getQueryParameter("url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url == null) {
            Toast.makeText(this, "数据错误，请稍后重试~", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The address must pass both the pattern match and URLUtil's check. The return stops
            // the WebView setup after finish() is called.
            if (!Patterns.WEB_URL.matcher(url).matches() || !URLUtil.isValidUrl(url)) {
                Toast.makeText(this, "数据格式错误，请稍后重试~", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            WebSettings settings = webView.getSettings();
            // 在Android 5.0+上，请将webview的WebSettings中的mix mixed-content模式设置为MIXED_CONTENT_COMPATIBILITY_MODE
            // 如果Web内容是HTML和JS库，它们通常是SSL（HTTPS），但其中包含指向的链接或图像。。如果您的网络资源的质量足以保证可以访问URL,那么您可以决定这样做
            // 1、MIXED_CONTENT_COMPATIBILITY_MODE优化了兼容性和安全性之间的权衡，如果来自安全来源，则自动允许第三方内容，并阻止其他混合来源。
            // 2、MIXED_CONTENT_NEVER_ALLOW切断任何类型的混合内容
            // 3、MIXED_CONTENT_ALWAYS_ALLOW实质上就是完全混合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode only exists from API 21 (LOLLIPOP), so older devices keep the
                // WebView's default mixed-content handling.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Wide viewport combined with overview mode makes pages lay out at their declared
            // width and start zoomed out to fit the screen.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollBarEnabled(false);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            //为了防止webview自身引起的滑动条宽度不够造成WebView的抖动,此处将滚动条设置为覆盖模式
            webView.setHorizontalScrollbarOverlay(true);
            //使用软件绘制层
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            /**
             * NARROW_COLUMNS   缩小列型，提高文本的可读性
             NORMAL   正常无优化
             SINGLE_COLUMN  单列型，只允许单列显示，更利于触屏滚动
             SMALLER    文本缩小
             TEXT_AUTOSIZING  文字自动调整大小
             */
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            //加载需要显示的网页
            webView.loadUrl(HttpClient.rewrite(url));
            //设置Web视图
            webView.setWebViewClient(new WebViewClient() {
                // Every link is reloaded into this same WebView and returns true, so no other app
                // is asked to handle the navigation.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loads a blank page and clears history before detaching from the parent and calling
            // destroy. Setting the field to null stops this block from running a second time.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        BaseActivity.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:   //Home键
                MyApplication.getInstance().exitApp();
                return true;
        }
        // Home is checked first. Back walks the WebView's history while it can go back and only
        // then reaches super, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();   //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name passed here must match the one in onResume so the analytics library pairs
        // the start and end of each visit.
        MobclickAgent.onPageEnd("WebActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebActivity");

    }
}
