/*
 * Shows a settings page of menu entries, each titled and illustrated from a locally held menu item
 * list. It marks the saved entry as selected, or the first entry when nothing is saved, and saves
 * a new choice when a confirm key is released on an item whose action is "save". onCreate reads
 * the page id and requests the layout. pageLayoutCallback then collects the menu views into
 * menuViews in layout order. dispatchKeyEvent maps the focused view back to a menu item by its
 * position in menuViews. While filling, menuItems is read at the ui item's position; while saving,
 * it is read at the view's position in menuViews.
 */
package com.priterel.dance.tv;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.bean.MenuItem;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import mo.basis.view.MenuView;

import org.json.JSONObject;

/**
 * 设置页面：加载菜单项，按确认键保存所选项
 */
public class SettingActivity extends BaseActivity {
	private RelativeLayout contentLayout;
	private ArrayList<MenuItem> menuItems;
	private PageLoader pageLoader;
	private Context context;
	/**
	 * Parsed from the intent's "pageId" string extra and set to 0 when the extra is absent. A
	 * non-numeric value makes parseInt throw inside onCreate.
	 */
	private int pageId;
	/**
	 * Filled in the order the layout callback finds menu views. clearMenuSelect walks this list,
	 * and saving relies on its index order.
	 */
	private ArrayList<MenuView> menuViews = new ArrayList<MenuView>();
	private PageBean pageBean;
	private FocusManager focusHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_setting);
		Logger.log("进入 SettingActivity");
		// The loading indicator stays visible until the layout callback sees errorCode "0". With a
		// null intent, onCreate returns here and no page is ever requested.
		showLoading(true);
		if (null == getIntent()) {
			return;
		}
		String pageIdString = getIntent().getStringExtra("pageId");
		if (pageIdString != null) {
			pageId = Integer.parseInt(pageIdString);
		} else {
			pageId = 0;
			Logger.info(SettingActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}

		this.contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		Logger.log("pageid=" + this.pageId);
		configBean = AppContext.getInstance().getConfig();
		AppContext.getInstance().setSelectColor(R.color.menu_select_color);
		focusHelper = new FocusManager(this, focusView);
		context = this;
		this.focusHelper.setUnfocusedColor(R.color.menu_loss_select_color);
		// Read once per activity. The callback indexes this list by ui item position, so a shorter
		// list makes get throw and ends the filling loop in its catch.
		menuItems = ImageHelper.getMenuItems();
		this.pageLoader = new PageLoader();
		loadPage();
	}

	private void loadPage() {
		ImageView loading = (ImageView) this.findViewById(R.id.loading_gif);
		ImageHelper.loadBackground(loading, this, 1);

		Bundle pageParams = new Bundle();
		pageParams.putString("pageId", Integer.toString(pageId));
		// The loader hands the layout JSON to pageLayoutCallback, which does all view filling.
		this.pageLoader.loadPage(this, contentLayout, focusHelper, pageParams, loading,
				pageLayoutCallback);
	}

	/**
	 * 布局回调函数：根据ui数据加载菜单项图片
	 */
	protected JsonCallback pageLayoutCallback = new JsonCallback() {

		// optString gives "" for a missing errorCode, so that case is treated like an error: it is
		// logged and the loading indicator stays shown.
		@Override
		public void onResult(JSONObject rootNode) {
			try {
				Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
				String errorCode = rootNode.optString("errorCode");
				if (errorCode.equalsIgnoreCase("0")) {
					showLoading(false);
					pageBean = new PageBean(rootNode.getJSONObject("pageData"));

					List<UiItem> uiItemList = UiDataParser.parse(rootNode
							.getJSONArray("uiData"));
					if (pageBean == null) {
						Logger.info(getClass().getName(), "mPageBean为空");
						return;
					}

					// The saved name is compared case-insensitively against each ui item's key to
					// decide which selection marker to show.
					String currentTheme = ImageHelper.getSavedName(context);

					for (int i = 0; i < uiItemList.size(); i++) {
						// 菜单项
						if (uiItemList.get(i).getViewType()
								.equalsIgnoreCase("menuView")) {
							MenuView menuView = (MenuView) findViewById(uiItemList
									.get(i).getViewId());
							if (menuView != null) {
								menuViews.add(menuView);
								ImageView imageView = menuView.getContentMenu();
								// The title comes from the menu item at the same index i, not from
								// the layout data.
								uiItemList.get(i).setTitle(
										menuItems.get(i).getName());

								// 没有已保存的选项时默认选中第一项，否则选中已保存的项
								if (currentTheme == null
										|| "".equalsIgnoreCase(currentTheme)) {
									// With no saved name, only the marker of ui item 0 is shown,
									// and only when that item is a menu view present in the
									// layout.
									if (i == 0) {
										ImageView defaultImageView = menuView
												.getFContentMenu();
										defaultImageView
												.setVisibility(View.VISIBLE);
									}
								} else {
									if (uiItemList.get(i).getKey()
											.equalsIgnoreCase(currentTheme)) {
										ImageView defaultImageView = menuView
												.getFContentMenu();
										defaultImageView
												.setVisibility(View.VISIBLE);
									}
								}
								String imageUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()
										+ menuItems.get(i).getImagePath();
								ImageHelper.loadImage(imageView, context, imageUrl);
							}
						}
					}
					// Default focus is requested only after all markers and images are set.
					View defaultFocusView = findViewById(pageBean.getDefaultFocusId());
					if (defaultFocusView != null) {
						defaultFocusView.requestFocus();
					}

				} else {
					Logger.info(getClass().getName(), "errorCode=" + errorCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info(getClass().getName(),
						"pageLayoutAfter():" + e.getLocalizedMessage());
			}
		}
	};

	/**
	 * 清除当前页面的菜单选中项
	 */
	private void clearMenuSelect() {
		try {
			Logger.debug(getClass().getName(), "进入:clearMenuSelect");
			// Hides every marker before the confirmed view's marker is shown, so one marker
			// remains visible after a save.
			for (int i = 0; i < menuViews.size(); i++) {
				menuViews.get(i).getFContentMenu()
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.info(SettingActivity.class.getName(), "clearMenuSelect()异常:"
					+ e.getMessage());
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(SettingActivity.class.getName(), "进入:dispatchKeyEvent");
		View currentFocusView = this.getCurrentFocus();
		try {

			// Only key releases are handled. The event still reaches super at the end so normal
			// focus navigation works.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (currentFocusView != null
						&& currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {

					UiItem focusTag = ((UiItem) (currentFocusView
							.getTag(AppContext.getInstance().tagKey)));

					Logger.debug(getClass().getName(),
							"dispatchKeyEvent,当前焦点:"
									+ ((UiItem) currentFocusView
											.getTag(AppContext.getInstance().tagKey)).getName());

					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (focusTag.getAction().equalsIgnoreCase("save")) {
							clearMenuSelect();
							MenuView currentMenuView = (MenuView) currentFocusView;
							ImageView defaultImageView = currentMenuView
									.getFContentMenu();
							defaultImageView.setVisibility(View.VISIBLE);
							// indexOf gives -1 for a view not in menuViews. Then get throws, and
							// the catch ends handling after the marker has already been shown.
							int index = menuViews.indexOf(currentMenuView);
							MenuItem menuItem = menuItems.get(index);
							Logger.info(getClass().getName(),
									"inex=" + menuItem.getIndex());
							Logger.info(getClass().getName(),
									"name=" + menuItem.getName());
							// Stores the index and name. On the next load, the stored name is
							// matched against ui item keys to preselect an entry.
							ImageHelper.saveSelection(this.context,
									menuItem.getIndex(), menuItem.getName());
							ImageView loading = (ImageView) this
									.findViewById(R.id.loading_gif);
							ImageHelper.loadBackground(loading, this, 1);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.info(SettingActivity.class.getName(),
					e.getMessage());
		}
		return super.dispatchKeyEvent(event);
	}
}
