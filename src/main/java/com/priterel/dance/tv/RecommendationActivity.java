/*
 * Shows a recommendation page: it loads the server-driven layout with its default focus and, at
 * the same time, fetches video items from the configured video URL. Only the subset chosen by
 * ItemSelector is placed in itemsLayout. Each "change" press clears the layout and shows the next
 * subset, alternating the select index between 0 and 1. Other centre or enter presses on tagged
 * views go to BaseDoAction.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priterel.dance.util.ItemSelector;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.PageBean;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;
import core.app.callback.DataCallback;

import java.util.List;

import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import app.basis.util.PageLoader;
import app.basis.util.Logger;

import org.json.JSONObject;

public class RecommendationActivity extends BaseActivity {

	private int pageId;
	private PageLoader pageLoader;
	private RelativeLayout pageLayout;
	private RelativeLayout itemsLayout;
	private FocusManager focusManager;
	private ImageView backgroundImage;

	private PageBean pageBean;// 页面信息
	private List<UiItem> items;
	private UiItem focusedItem;
	private ItemSelector itemSelector;

	/**
	 * Counts refreshes. Taken modulo 2 it alternates the selection: the first load uses 0, the
	 * first "change" uses 1, the next uses 0.
	 */
	private int shuffleIndex = 0;

	/**
	 * 切换一组焦片数据
	 */
	private void refreshItems() {
		try {
			// Views are removed before the null check, so with no items the area is left empty.
			itemsLayout.removeAllViews();
			if (this.items == null || this.items.size() < 0)
				return;
			// The items fetched once are kept, so a "change" reselects from them without a new
			// request.
			List<UiItem> showUiItems = itemSelector.select(items, shuffleIndex % 2);
			++shuffleIndex;
			if (showUiItems != null)
				pageLoader.addItems(this, itemsLayout, showUiItems);
			else
				Logger.error(getClass().getName(), "random=" + shuffleIndex);
			// Hides loading after the items are placed, and also when the selection returned null.
			showLoading(false);
		} catch (Exception e) {
			Logger.error(RecommendationActivity.class.getName(), "changeUI()异常:" + e.getMessage());
		}
	}

	/**
	 * 页面信息回调接口
	 */
	protected JsonCallback pageCallback = new JsonCallback() {
		@Override
		public void onResult(JSONObject json) {
			try {
				Logger.debug(this.getClass().getName(), "进入:pageLayoutCallback()");
				String errorCode = json.optString("errorCode");
				// Only errorCode "0" applies the page data and default focus. Any other code
				// leaves loading shown until the items arrive.
				if (errorCode.equalsIgnoreCase("0")) {
					pageBean = new PageBean(json.getJSONObject("pageData"));
					showLoading(false);
					if (pageBean.getDefaultFocusId() != 0) {
						View view = findViewById(pageBean.getDefaultFocusId());
						if (view != null) {
							view.requestFocus();
						} else {
							Logger.error(this.getClass().getName(), "view.requestFocus()->view==null");
						}
					} else
						Logger.error(this.getClass().getName(), "view.requestFocus()->viewId==0");
				} else
					Logger.error(this.getClass().getName(), "errorCode=" + errorCode);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(this.getClass().getName(), "pageLayoutAfter():" + e.getLocalizedMessage());
			}
		}
	};

	private void loadPage() {
		Bundle pageParams = new Bundle();
		pageParams.putString("pageId", Integer.toString(pageId));
		// The layout and item requests are sent together with no order between their callbacks.
		// Each callback hides loading on its own.
		pageLoader.loadPage(this, pageLayout, focusManager, pageParams, backgroundImage, pageCallback);
		loadItems();
	}

	private void loadItems() {
		showLoading(true);
		Bundle params = new Bundle();
		params.putString("pageId", Integer.toString(pageId));
		HttpClient.request(AppContext.getInstance().getConfig().getLoadVideoUrl(), params, itemsCallback);
	}

	DataCallback itemsCallback = new DataCallback() {
		@Override
		public void onResult(JSONObject json) {
			try {
				items = UiDataParser.parse(json.getJSONArray("uiData"));
				refreshItems();
			} catch (Exception e) {
				Logger.error(this.getClass().getName(), "loadVideoCallBack()异常:" + e.getMessage());
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(RecommendationActivity.class.getName(), "进入:dispatchKeyEvent");
		View view = getCurrentFocus();
		try {
			// Acts on key up only, and only for views tagged with a UiItem.
			if (event.getAction() == KeyEvent.ACTION_UP && view != null
					&& view.getTag(AppContext.getInstance().tagKey) != null) {
				focusedItem = (UiItem) view.getTag(AppContext.getInstance().tagKey);
				Logger.debug(this.getClass().getName(),
						"dispatchKeyEvent,当前焦点:" + ((UiItem) view.getTag(AppContext.getInstance().tagKey)).getName());
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// "change" is handled here and consumed, so it never reaches BaseDoAction or
					// super.
					if (focusedItem.getAction().equalsIgnoreCase("change")) {
						refreshItems();
						return true;
					}
					// Other actions go to BaseDoAction, and the event still passes to super
					// afterwards.
					BaseDoAction(RecommendationActivity.this, focusedItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(RecommendationActivity.class.getName(), e.getMessage());
		}

		// Exceptions above are logged, and the event is still dispatched normally.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_rdfc);
		Logger.log("进入 RecommendationActivity");
		showLoading(true);

		if (getIntent() == null) {
			return;
		}

		String id = getIntent().getStringExtra("pageId");

		if (id != null) {
			pageId = Integer.parseInt(id);
		} else {
			pageId = 0;
			Logger.error(RecommendationActivity.class.getName(), "getIntent().getStringExtra(\"pageId\")=null");
		}
		Logger.log("pageid=" + pageId);
		pageLayout = (RelativeLayout) findViewById(R.id.page6_layout);
		itemsLayout = (RelativeLayout) findViewById(R.id.screen3_items_container);
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.screen3_scroll_view);
		backgroundImage = (ImageView) findViewById(R.id.screen3_page_bg_img);

		configBean = AppContext.getInstance().getConfig();
		// Sets the shared default focus drawable in AppContext, separate from this page's focus
		// drawable below.
		AppContext.getInstance().setDefaultDrawable(R.drawable.focusview);

		focusManager = new FocusManager(this, focusView);
		focusManager.setFocusDrawable(R.drawable.video_focus);
		pageLoader = new PageLoader();
		itemSelector = new ItemSelector();
		ImageHelper.loadBackground(backgroundImage, this, 1);
		// Called last, because it needs pageLoader, focusManager and itemSelector to exist before
		// its callbacks run.
		loadPage();

	}

}
