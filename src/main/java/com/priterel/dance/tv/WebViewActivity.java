/*
 * Shows a web page inside the app, taking the page address from the page configuration. onCreate
 * reads pageId and loads the page layout. PageLoadCallback sets the default focus and passes the
 * reserve string to loadUrlFromReserve, which takes the text after its first '=' as the address
 * for initWebView. initWebView sets up the WebView, registers a JsInterface for page scripts and
 * loads the address through WebPageLoader. The back key is first offered to the page script, and a
 * second press closes the screen unless resetBackFlag has cleared the flag in between.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.PageLoader;

import com.priterel.dance.web.JsInterface;
import com.priterel.dance.web.WebPageLoader;

import core.app.bean.PageBean;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private RelativeLayout playerLayout;
	private int pageId;

	public FocusManager focusManager = null;
	private PageLoader layoutLoader = null;

	WebView webView = null;

	/**
	 * True once the page has been asked to handle back; the next back press finishes the activity.
	 */
	private boolean backKeyPressed = false;
	private boolean pageLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_webview);
		Logger.debug(WebViewActivity.class.getName(), "欢迎进入WebViewActivity");

		Intent intent = this.getIntent();

		if (this.getIntent() == null) {
			return;
		}
		String pageIdStr = getIntent().getStringExtra("pageId");
		if (pageIdStr != null) {
			// A non-numeric extra makes parseInt throw NumberFormatException here.
			pageId = Integer.parseInt(pageIdStr);
		} else {
			pageId = 0;
			Logger.error(WebViewActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}

		layoutLoader = new PageLoader();
		configBean = AppContext.getInstance().getConfig();
		focusManager = new FocusManager(this, focusView);
		focusManager.setFocusDrawable(R.drawable.focus);

		// Stored on the shared AppContext instance, so it applies beyond this screen.
		AppContext.getInstance().setDefaultDrawable(R.drawable.menu_player);
		playerLayout = (RelativeLayout) findViewById(R.id.activity_webview_rl);

		Logger.debug(WebViewActivity.class.getName(),
				"pageId=" + intent.getStringExtra("pageId"));
		if (intent != null) {

			ActionDispatcher.setPageId(pageId);
			Bundle extras = new Bundle();
			extras.putString("pageId", Integer.toString(pageId));
			layoutLoader.loadPage(this, playerLayout, focusManager,
					extras,(ImageView) this.findViewById(R.id.page_loadingview),
					pageLayoutCallback);
		}

	}

	JsonCallback pageLayoutCallback = new PageLoadCallback();

	private class PageLoadCallback extends JsonCallback {

		public void onResult(JSONObject json) {
			try {
				pageLoaded = true;
				setDefaultFocus(json);

				String reserve = json.getJSONObject("pageData")
						.optString("reserve", "").trim();

				// A reserve of zero or one character is treated as missing and only logged, and
				// the web view then stays unloaded.
				if (reserve.length() > 1) {
					loadUrlFromReserve(reserve);
				} else {
					Logger.error(super.getClass().getName(),
							"pageLayoutAfter.reserve异常，无法获得播放窗口坐标位置:" + reserve);
				}

			} catch (Exception e) {
				Logger.error(PageLoadCallback.class.getName(), "fillCallback()异常:"
						+ e.getLocalizedMessage());
			}

		}

	}

	private void loadUrlFromReserve(String reserve) {

		Logger.debug(WebViewActivity.class.getName(), "进入:pageLayoutCallback");

		if (reserve.length() > 1) {

			try {
				// Everything after the first '=' is kept, so "url=page.html?x=1" gives
				// "page.html?x=1". With no '=', indexOf returns -1, so the whole string is used.
				String urlInfo = reserve.substring(reserve.indexOf("=") + 1,
						reserve.length());
				Logger.debug("urlInfo", urlInfo);
				initWebView(urlInfo);

			} catch (Exception e) {
				Logger.error(WebViewActivity.class.getName(),
						"获得MediaPlayer布局位置异常，JSON中'reserve'参数有误");

			}
		}
	}

	private void setDefaultFocus(JSONObject json) {// 设置默认的焦点
		Logger.debug(WebViewActivity.class.getName(), "进入:setDefaultFocus()");
		try {
			PageBean pageBean = new PageBean(json.getJSONObject("pageData"));

			// A default focus id of 0 means none is set; a missing view is only logged.
			if (pageBean.getDefaultFocusId() != 0) {
				Logger.debug(super.getClass().getName(), pageBean.getDefaultFocusId()
						+ "设置默认焦点");
				View view = this.findViewById(pageBean.getDefaultFocusId());
				if (view != null)
					view.requestFocus();
				else
					Logger.error(super.getClass().getName(), "view==null");

			}
		} catch (Exception e) {// 异常处理
			Logger.error(WebViewActivity.class.getName(), "setDefaultFocus()异常:"
					+ e.getMessage());
		}
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView(String urlInfo) {

		try {
			Logger.debug(super.getClass().getName(), "进入:initWebView()");
			if (urlInfo != null) {
				Logger.debug(super.getClass().getName(), "WebView : url=" + urlInfo);
				webView = (WebView) findViewById(R.id.activity_webview_wv);
				// Page scripts reach the JsInterface under the global name MO.
				webView.addJavascriptInterface(new JsInterface(this), "MO");
				// The three named bridge objects are removed from the page.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");

				WebSettings settings = webView.getSettings();
				settings.setSavePassword(false);
				// Universal file access is enabled only on Jelly Bean and later, where the setting
				// exists; older versions only log.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					settings.setAllowUniversalAccessFromFileURLs(true);
				} else {
					Logger.error(super.getClass().getName(), "WebView : url=null");
				}

				webView.setVisibility(View.VISIBLE);
				// Shown and raised above its siblings so the loaded layout does not cover it.
				webView.bringToFront();

				WebPageLoader loader = new WebPageLoader(this, webView);
				loader.load(urlInfo);

			} else {
				Logger.error(super.getClass().getName(), "WebView : url=null");
			}
		} catch (Exception e) {
			Logger.error(WebViewActivity.class.getName(), "initWebView()异常:"
					+ e.getLocalizedMessage());
		}

	}

	/**
	 * Clearing the flag makes the next back press go to the page script again.
	 */
	public void resetBackFlag() {
		this.backKeyPressed = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.debug(WebViewActivity.class.getName(), "keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			try {

				// The first release of back calls the page's onAndroidKeyBackClicked and consumes
				// the key, so the page can handle it.
				if (!backKeyPressed) {
					backKeyPressed = true;
					webView.loadUrl("javascript:onAndroidKeyBackClicked() ");

					return true;

				}else{
					// The second release closes the activity, and the event still reaches the
					// default handler below.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(WebViewActivity.class.getName(), e.getMessage());

			}

		}
		return super.onKeyUp(keyCode, event);
	}

}
