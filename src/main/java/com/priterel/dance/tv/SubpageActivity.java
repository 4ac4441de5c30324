/*
 * Loads a subpage whose main layout comes from the page service and whose video area is filled one
 * page at a time. onCreate reads the pageId extra, builds the loader and focus manager, then calls
 * loadPageData. Its callback sets the default focus, finds the page-number text view, collects
 * actor and singer parameters, and then calls loadVideo. loadVideo requests one page of video
 * items for the current pageIndex, and VideoCallback writes the returned page total into the
 * indicator and fills the video area. Pressing an item whose action is pageup or pagedown moves
 * pageIndex and reloads the video area; other items go to the shared action handler.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.basis.util.ActionDispatcher;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubpageActivity extends BaseActivity {
	private PageLoader layoutLoader = null;
	private int pageId;
	private Bundle pageArgs;
	/**
	 * Each entry is a whole parameter string such as "actorId=12", not just the id, and is added
	 * while the page layout is parsed.
	 */
	public List<String> actorIds = new ArrayList<String>();
	public List<String> singerIds = new ArrayList<String>();

	private UiItem focusedItem;

	private RelativeLayout contentLayout;
	private RelativeLayout videoLayout;// 舞蹈视频栏目的容器

	private ImageView logoView;
	private ImageView loadingView;

	private TextView pageIndicator;
	/**
	 * One-based index of the video page shown; pageUp and pageDown keep it between 1 and
	 * pageTotal.
	 */
	private int pageIndex = 1;
	/**
	 * Zero until the first video response arrives, which blocks paging in both directions.
	 */
	private int pageTotal = 0;

	private FocusManager focusManager;

	JsonCallback videoLayoutCallback = new VideoCallback();

	private class VideoCallback extends JsonCallback {// 舞蹈视频栏目的回调接口

		@Override
		public void onResult(JSONObject json) {
			// Any failure is caught and logged, and the video area then stays as it was. This
			// includes a missing pagination object or an indicator view that was not found while
			// parsing the page.
			try {

				JSONObject pagination = json.getJSONObject("pagination");
				pageTotal = pagination.getInt("pageTotal");
				// For example, pageIndex 2 and pageTotal 5 shows "2/5".
				pageIndicator.setText(pageIndex + "/" + pageTotal);
				JSONArray uiDatas = json.getJSONArray("uiData");
				List<UiItem> items = UiDataParser.parse(uiDatas);
				layoutLoader.fillLayout(videoLayout, items);

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(super.getClass().getName(), "videoLayoutCallback出错"
						+ e.getMessage());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subpage);

		contentLayout = (RelativeLayout) findViewById(R.id.activity_subpage_rl);
		videoLayout = (RelativeLayout) findViewById(R.id.activity_subpage_videoinfo_rl);
		logoView = (ImageView) findViewById(R.id.activity_subpage_logo);
		loadingView = (ImageView) findViewById(R.id.loadingview);

		// Without an intent nothing is loaded and the loader stays null.
		if (this.getIntent() == null) {
			return;
		}

		String pageIdStr = getIntent().getStringExtra("pageId");
		if (pageIdStr != null) {
			// A non-numeric extra makes parseInt throw NumberFormatException here.
			pageId = Integer.parseInt(pageIdStr);
		} else {
			pageId = 0;
			Logger.error(SubpageActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}

		layoutLoader = new PageLoader();
		configBean = AppContext.getInstance().getConfig();
		focusManager = new FocusManager(this, focusView);
		focusManager.setFocusDrawable(R.drawable.focus);
		// Only pageId is sent for the layout request; the video request builds its own bundle that
		// also carries the page index.
		pageArgs = new Bundle();
		pageArgs.putString("pageId", Integer.toString(pageId));

		ActionDispatcher.setPageId(pageId);

		loadPageData();
	}

	public void loadPageData() {

		layoutLoader.loadPage(this, contentLayout, focusManager, pageArgs, logoView,
				new JsonCallback() {
					public void onResult(JSONObject json) {
						ImageHelper.loadBackground(loadingView, SubpageActivity.this, 1);
						setDefaultFocus(json);
						// optString returns "" when the key is absent, so a missing errorCode
						// skips parsing, but loadVideo below still runs.
						String errorCode = json.optString("errorCode");
						if (errorCode.equalsIgnoreCase("0")) {
							try {
								JSONArray uiDatas = json.getJSONArray("uiData");
								List<UiItem> items = UiDataParser
										.parse(uiDatas);
								for (int i = 0; i < items.size(); i++) {

									// A text item is taken as the page indicator; if there are
									// several, the last one wins, and its text size is set to 20.
									if (items.get(i).getViewType()
											.equalsIgnoreCase("text")) {
										pageIndicator = (TextView) SubpageActivity.this
												.findViewById(items.get(i)
														.getViewId());
										pageIndicator.setTextSize(20);
									}
									if (!items.get(i).getParams().equals("")) {
										// getParamName takes the text before the first '=', so
										// "singerId=7&x=1" is sorted as singerId. A parameter
										// without '=' throws, and the catch below ends the loop.
										if (getParamName(items.get(i).getParams())
												.equals("actorId")) {
											actorIds.add(items.get(i)
													.getParams());
										} else if (getParamName(
												items.get(i).getParams()).equals(
												"singerId")) {
											singerIds.add(items.get(i)
													.getParams());
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// Called whatever the error code, so the video area is requested even when
						// the layout data failed to parse.
						loadVideo();

					}
				});
	}

	private PageBean pageBean;

	private void setDefaultFocus(JSONObject json) {// 设置默认的焦点
		Logger.debug(SubpageActivity.class.getName(), "进入:setDefaultFocus()");
		try {
			// A default focus id of 0 means none is set; otherwise the view with that id is
			// focused, and a missing view is only logged.
			pageBean = new PageBean(json.getJSONObject("pageData"));
			if (pageBean == null) {
				Logger.error(super.getClass().getName(), "mPageBean为空");
				return;
			}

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
			Logger.error(SubpageActivity.class.getName(), "setDefaultFocus()异常:"
					+ e.getMessage());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// focusedItem is refreshed on every key event and is null when the focused view has no
		// tag.
		View focusView = this.getCurrentFocus();
		if (focusView != null)
			focusedItem = (UiItem) focusView.getTag(AppContext.getInstance().tagKey);

		if (focusView != null
				&& focusView.getTag(AppContext.getInstance().tagKey) != null) {
			// Only the key-up of centre or enter triggers an action, so one press is not handled
			// twice.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				if (focusedItem.getAction().equalsIgnoreCase("pagedown")) {
					pageDown();
					// Returning true consumes the event, so the paging item does not also go
					// through the default dispatch.
					return true;
				}
				if (focusedItem.getAction().equalsIgnoreCase("pageup")) {
					pageUp();
					return true;
				}

				// Other actions run, and the event still goes on to the default dispatch.
				BaseDoAction(this, focusedItem);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	private void pageDown() {
		Logger.debug(SubpageActivity.class.getName(), "进入:pageDown()");
		// Page 3 of 3 does nothing, and page 2 of 3 becomes 3 and reloads. If the total has
		// shrunk, say to page 5 of 3, the index rises to 6 and is clamped to 3.
		if ((pageIndex != pageTotal) && (0 != pageTotal)) {
			pageIndex++;
			if (pageIndex > pageTotal) {
				pageIndex = pageTotal;
			}
			loadVideo();
		}
	}

	private void pageUp() {
		Logger.debug(SubpageActivity.class.getName(), "进入:pageUp");
		// From page 1 nothing happens; from page 2 it goes to 1 and reloads.
		if ((pageIndex != 1) && (0 != pageTotal)) {
			pageIndex--;
			if (pageIndex < 1) {
				pageIndex = 1;
			}
			loadVideo();
		}

	}

	private void loadVideo() {

		Logger.debug(SubpageActivity.class.getName(), "进入:loadVideo()");
		Logger.debug(SubpageActivity.class.getName(), "请求下一页数据,pageId="
				+ pageId + ",pageIndex=" + pageIndex);

		// The request carries only pageId and pageIndex; the collected actor and singer parameters
		// are not added.
		Bundle extras = new Bundle();
		extras.putString("pageId", Integer.toString(pageId));
		extras.putString("pageIndex", Integer.toString(pageIndex));

		// 只检查人物id，不加入请求参数
		if (actorIds.size() <= 1 || getPersonId(actorIds.get(0)).equals("")) {
			if (singerIds.size() > 1) {
				getPersonId(singerIds.get(0)).equals("");
			}
		}
		layoutLoader.requestVideoLayout(this, this.videoLayout, focusManager,
				extras, videoLayoutCallback);
	}

	/**
	 * Returns the key part of a "key=value" string, so "actorId=12" gives "actorId".
	 */
	public String getParamName(String param) {
		return param.substring(0, param.indexOf("="));
	}

	/**
	 * Splits the string on '&' into a bundle and prefers singerId over actorId, so
	 * "actorId=3&singerId=9" gives "9". Returns null when neither key is present or parsing yields
	 * null.
	 */
	public String getPersonId(String reserve) {
		Bundle map = ViewUtil.parseParams(reserve, "\\&");
		if (map == null)
			return null;
		else if (map.getString("singerId") != null) {
			return map.getString("singerId");
		} else if (map.getString("actorId") != null) {
			return map.getString("actorId");
		} else {
			return null;
		}
	}

}
