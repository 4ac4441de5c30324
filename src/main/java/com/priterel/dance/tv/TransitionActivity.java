/*
 * Opens another installed app as directed by the page's configuration. onCreate reads the pageId
 * extra and loads the page layout. PageLoadCallback builds a PageBean, and handleReserve parses
 * its reserve string for the target package, activity, page id, action and file name. If the
 * package is installed, launchTarget starts that activity with those values as extras and closes
 * this screen; otherwise the screen stays open and only logs.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.basis.util.AppInstallUtil;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import core.app.bean.PageBean;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import org.json.JSONObject;

public class TransitionActivity extends BaseActivity {

	private PageLoader layoutLoader;
	private int pageId;

	private PageBean pageBean;
	/**
	 * Each target field keeps its default when the reserve string lacks the key or gives an empty
	 * value.
	 */
	private String targetPackage = null;
	private String targetActivity = null;
	private int targetPageId = 0;
	private String targetAction = null;
	private String targetFilename = null;

	private RelativeLayout rootLayout;

	private FocusManager focusManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_transition);

		Logger.log("进入 TransitionActivity");

		if (this.getIntent() == null) {
			return;
		}
		String pageIdStr = getIntent().getStringExtra("pageId");
		// A non-numeric extra makes parseInt throw NumberFormatException here.
		if (pageIdStr != null) {
			pageId = Integer.parseInt(pageIdStr);
		} else {
			pageId = 0;
			Logger.error(TransitionActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}
		Logger.log("pageid=" + pageId);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_transition_root);
		focusManager = new FocusManager(this, focusView);

		layoutLoader = new PageLoader();

		loadLayout();

	}

	private void loadLayout() {
		Bundle extras = new Bundle();
		extras.putString("pageId", Integer.toString(pageId));
		layoutLoader.loadPage(this, rootLayout, focusManager,
				extras, (ImageView) findViewById(R.id.page_loadingview),
				pageLayoutCallback);

	}

	protected JsonCallback pageLayoutCallback = new PageLoadCallback();

	private class PageLoadCallback extends JsonCallback {

		public void onResult(JSONObject json) {
			try {
				pageBean = new PageBean(json.getJSONObject("pageData"));
				if (pageBean == null) {
					Logger.error(super.getClass().getName(), "mPageBean为空");
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(PageLoadCallback.class.getName(),
						"pageLayoutAfter():" + e.getLocalizedMessage());
				return;
			}
			handleReserve();
		}

	}

	private void handleReserve() {

		String reserve = pageBean.getReserve();
		Logger.error(TransitionActivity.class.getName(),"getReserve()");
		// Parameters are split on '&', as in "pa=x.y&ac=Main&pageId=5".
		Bundle map = ViewUtil.parseParams(reserve, "\\&");
		if (map == null)
			return;
		if (map.getString("pa") != null
				&& !map.getString("pa").equalsIgnoreCase("")) {
			targetPackage = map.getString("pa");
		}
		if (map.getString("ac") != null
				&& !map.getString("ac").equalsIgnoreCase("")) {
			// Joined with the package, so "pa=x.y&ac=Main" gives "x.y.Main".
			targetActivity = targetPackage + "." + map.getString("ac");
		}
		if (map.getString("pageId") != null
				&& !map.getString("pageId").equalsIgnoreCase("")) {
			// Must be numeric, or parseInt throws.
			targetPageId = Integer.parseInt(map.getString("pageId"));
		}
		if (map.getString("action") != null
				&& !map.getString("action").equalsIgnoreCase("")) {
			targetAction = map.getString("action");
		}

		if (map.getString("filename") != null
				&& !map.getString("filename").equalsIgnoreCase("")) {
			targetFilename = map.getString("filename");
		}

		boolean flag = AppInstallUtil.isInstalled(this, targetPackage);

		if (flag) {
			Logger.debug(TransitionActivity.class.getName(), "已安装该应用，这就跳转");
			launchTarget();
		} else {
			Logger.error(TransitionActivity.class.getName(), "未安装该应用");
		}
	}

	private void launchTarget() {
		Intent intent = new Intent();
		// Builds an explicit component from the package and the full class name. pageId is passed
		// as an int extra, while the activities in this package read pageId as a string.
		intent.setClassName(targetPackage, targetActivity);
		intent.putExtra("pageId", targetPageId);
		intent.putExtra("action", targetAction);
		intent.putExtra("filename", targetFilename);
		this.startActivity(intent);
		// finish removes this screen, so leaving the target does not come back here.
		this.finish();
	}

}
