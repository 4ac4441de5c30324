/*
 * Runs a TV home screen in which a row of menu views drives a ViewPager holding one fragment per
 * menu, with wrap-around paging. loadMenuData collects the menu views and page options from JSON,
 * and then initFragment adds two edge copies and builds the fragments, so loadMenuData has to run
 * first. Key events go to the current fragment first and then to the menu logic. The menu logic
 * handles focus, wraps left and right at the ends, and swallows repeated key-downs. onPageSelected
 * maps an edge copy back to its real menu. currentMenuIndex, firstMenuIndex and lastMenuIndex are
 * indexes into menuViews, and every method here reads or updates them.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.priterel.dance.util.DepthPageTransformer;
import com.priterel.dance.util.ViewPagerScroller;

import core.app.bean.UiItem;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.manager.AppContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.basis.fragment.MyPagerAdapter;
import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.ViewUtil;
import mo.basis.view.MenuView;

import org.json.JSONObject;

public class IndexActivityFragment extends IndexActivityDialog implements
		ViewPager.OnPageChangeListener {

	public View contentView;

	private ViewPager viewPager;

	/**
	 * Menu views in display order. After initFragment it holds [copy of last, real menus..., copy
	 * of first], so page positions match these indexes.
	 */
	private ArrayList<MenuView> menuViews;

	private ArrayList<Fragment> fragments;

	Fragment currentFragment;

	private MyPagerAdapter pagerAdapter;

	/**
	 * Index in menuViews of the selected menu. It also serves as the page position of the current
	 * fragment.
	 */
	public int currentMenuIndex = 0;

	/**
	 * Index of the first real menu. It becomes 1 once the head copy is inserted.
	 */
	public int firstMenuIndex = 0;

	/**
	 * loadMenuData sets it to the menu count n, and initFragment sets it to n+1, the tail copy's
	 * index. So lastMenuIndex - 1 is always the real last menu; with 3 menus the list is
	 * [H,m1,m2,m3,T], first=1, last=4 and the real last is 3.
	 */
	private int lastMenuIndex = 0;

	public boolean hasEdgeMenus = false;

	/**
	 * Value of the "slide" page parameter. "1" turns on the slow depth animation.
	 */
	private String slideMode = null;

	/**
	 * Menu indexes, as strings, whose page id has already been reported to ActionDispatcher. The
	 * value is only a marker.
	 */
	private Map<String, Object> loadedPages = new HashMap<String, Object>();

	/**
	 * View id of the menu that last received a key-down. Top buttons use it as their focus-down
	 * target; -1 is View.NO_ID, which leaves the default focus search in place.
	 */
	private int lastFocusId = -1;

	/**
	 * Cleared by a key-down on a menu and set again by the key-up, so a held key's repeated downs
	 * are ignored.
	 */
	private boolean menuKeyReady = true;

	/**
	 * Finds the menu's index by comparing view ids and highlights it. When isClick is true, it
	 * moves the pager to that page without animation. It returns currentFragment, which stays
	 * unchanged when isClick is false or the index is 0.
	 */
	private Fragment selectMenu(MenuView menu, UiItem data, boolean isClick) {

		try {

			Logger.debug(getClass().getName(), "进入:setMenuSelected");

			for (int i = 0; i < menuViews.size(); i++) {
				if (menuViews.get(i).getId() == menu.getId()) {
					currentMenuIndex = i;
				}

			}
			menu.setContentFocus(true);

			// currentMenuIndex is updated before setCurrentItem, so the onPageSelected callback
			// this triggers sees the same index and returns early.
			if (isClick && currentMenuIndex != 0) {
				viewPager.setCurrentItem(currentMenuIndex, false);
				currentFragment = pagerAdapter.getItem(viewPager
						.getCurrentItem());
			}

			// 判断是否第一个菜单按钮
			setFirstMenuSelected(currentMenuIndex == firstMenuIndex);

			// 首次触发，才执行
			if (this.loadedPages.get(Integer.toString(currentMenuIndex)) == null) {
				this.loadedPages.put(Integer.toString(currentMenuIndex), "1");

				ActionDispatcher.setPageId(data.getPageId());
			}

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "setMenuSelected()异常:" + ex.getMessage());

		}

		return this.currentFragment;
	}


	/**
	 * Reacts to a key-up on a tagged view according to its UiItem type. A menu becomes the
	 * selected page. The top buttons send focus back down, and for the top-left button also left,
	 * to the last menu that had a key-down.
	 */
	private void handleFocus(View aView, UiItem currentProperty) {

		try {
			Logger.debug(getClass().getName(), "进入:handleFocus()");

			if (currentProperty.getType().equalsIgnoreCase("menu")) {
				clearMenuSelect();
				selectMenu((MenuView) aView, currentProperty, true);
			}

			if (currentProperty.getType().equalsIgnoreCase("topleftbtn")) {
				aView.setNextFocusDownId(lastFocusId);
				aView.setNextFocusLeftId(lastFocusId);
			}

			if (currentProperty.getType().equalsIgnoreCase("topbtn")) {
				aView.setNextFocusDownId(lastFocusId);

			}

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "handleFocus()异常" + ex.getMessage());

		}

	}

	private void clearMenuSelect() {

		try {
			Logger.debug(getClass().getName(), "进入:clearMenuSelect()");

			for (MenuView m : menuViews) {
				m.setContentFocus(false);
			}
		} catch (Exception ex) {
			Logger.error(getClass().getName(), "clearMenuSelect()异常:" + ex.getMessage());

		}

	}

	/**
	 * Looks up a dispatchKeyEvent(KeyEvent) method declared directly on the fragment's own class
	 * and calls it. getDeclaredMethod ignores inherited methods, so a fragment without its own
	 * declaration throws, is logged, and yields false, as does a null fragment.
	 */
	public Boolean dispatchKeyEventToFragment(KeyEvent event) {

		Boolean result = false;

		try {
			Logger.debug(getClass().getName(), "进入:dispatchKeyEventToFragment()");

			if (currentFragment != null) {

				Method method = currentFragment.getClass()
						.getDeclaredMethod("dispatchKeyEvent", KeyEvent.class);
				result = (Boolean) method.invoke(currentFragment, event);
			}
		} catch (Exception ex) {

			Logger.error(getClass().getName(), "dispatchKeyEventToFragment()异常" + ex.getMessage());

		}

		return result;
	}

	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}

	/**
	 * Shows page id without animation and returns the menu at the same index. An out-of-range id
	 * is caught and yields null.
	 */
	MenuView selectMenuItem(int id) {
		try {
			Logger.debug(getClass().getName(), "进入:setCurrentItem");
			viewPager.setCurrentItem(id, false);
			return this.menuViews.get(id);
		} catch (Exception ex) {
			Logger.error(getClass().getName(), "setCurrentItem()异常:" + ex.getMessage());
			return null;
		}

	}

	/**
	 * Does nothing when loadMenuData found no menus.
	 */
	void initFragment(RelativeLayout view, int viewpagerId) {

		try {

			Logger.debug(getClass().getName(), "进入:initFragment()");

			if (this.menuViews == null || this.menuViews.size() <= 0) {

				return;
			}

			viewPager = (ViewPager) view.findViewById(viewpagerId);
			fragments = new ArrayList<Fragment>();

			if (slideMode != null && slideMode.equalsIgnoreCase("1")) {

				ViewPagerScroller scroller = new ViewPagerScroller(this);

				scroller.setScrollDuration(1500);// 设置切换页面时长
				scroller.attach(viewPager);

				viewPager.setPageTransformer(true, new DepthPageTransformer());
				// Applies only in slide mode, together with the 1500 ms scroller and the depth
				// transformer.
				viewPager.setOffscreenPageLimit(0);
			}

			// 首尾添加另外两个按钮

			MenuView btnTail = new MenuView(this);
			UiItem currentProperty = (UiItem) this.menuViews.get(0).getTag(
					AppContext.getInstance().tagKey);
			UiItem newProperty = (UiItem) currentProperty.clone();
			newProperty.setViewId(10001);
			btnTail.setTag(AppContext.getInstance().tagKey, newProperty);

			MenuView btnHead = new MenuView(this);
			currentProperty = (UiItem) this.menuViews
					.get(this.menuViews.size() - 1).getTag(AppContext.getInstance().tagKey);
			newProperty = (UiItem) currentProperty.clone();
			newProperty.setViewId(10002);
			btnHead.setTag(AppContext.getInstance().tagKey, newProperty);

			this.menuViews.add(0, btnHead);
			this.menuViews.add(btnTail);

			this.firstMenuIndex = 1;
			this.lastMenuIndex = this.menuViews.size() - 1;
			this.hasEdgeMenus = true;

			// Each menu with a non-empty url gets a fragment whose class name is that url.
			// Instantiating it needs a public no-argument constructor.
			for (int i = 0; i < menuViews.size(); i++) {
				if (menuViews.get(i).getTag(AppContext.getInstance().tagKey) != null) {
					UiItem ui = (UiItem) menuViews.get(i).getTag(AppContext.getInstance().tagKey);

					if (!TextUtils.isEmpty(ui.getUrl())) {

						String className = ui.getUrl();

						Fragment fragment = (Fragment) this.getClassLoader()
								.loadClass(className).newInstance();

						Bundle b = new Bundle();
						
						if(!TextUtils.isEmpty(ui.getParams())){
							// Params such as "a=1&b=2" are split on '&' into the bundle; the regex
							// escape only matches a literal '&'.
							b = ViewUtil.parseParams(ui.getParams(), "\\&");
						}
						
						// The page id is always added, so each fragment can tell which page it
						// shows.
						b.putString("pageId", Integer.toString(ui.getPageId()));
						
						

						fragment.setArguments(b);

						fragments.add(fragment);
					}
				}
			}

			pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
					fragments);
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(this);

			// Position 1 is the first real menu's fragment, not the head copy.
			currentFragment = pagerAdapter.getItem(this.firstMenuIndex);

		} catch (Exception ex) {

			Logger.error(getClass().getName(), "initFragment()异常:" + ex.getMessage());

		}

	}

	/**
	 * Selects the real menu whose UiItem page id equals toPageId and returns it. It returns null
	 * for id 0, no menus, no match, or when that menu is already current.
	 */
	MenuView switchFragmentByPageId(int toPageId) {
		try {

			Logger.debug(getClass().getName(), "进入:switchFragmentByToPageId");

			if (toPageId == 0 || menuViews == null || menuViews.size() == 0) {
				return null;
			}

			// Edge copies repeat the page ids of the end menus and are skipped, so a match always
			// lands on a real menu.
			int start = 0, end = menuViews.size();

			if (hasEdgeMenus) {
				start = 1;
				end = menuViews.size() - 1;
			}

			for (int i = start; i < end; i++) {

				if (menuViews.get(i) != null) {
					UiItem up = (UiItem) menuViews.get(i).getTag(AppContext.getInstance().tagKey);
					if (up.getPageId() == toPageId && currentMenuIndex != i) {
						Logger.debug(getClass().getName(), "switchFragmentByToPageId跳转fragmentto"
										+ "pageid" + toPageId + "url" + up.getUrl());

						clearMenuSelect();
						this.menuViews.get(i).requestFocus();
						selectMenu(this.menuViews.get(i), up, true);

						return menuViews.get(i);

					}
				}

			}
		} catch (Exception ex) {
			Logger.error(getClass().getName(), "switchFragmentByToPageId()异常"+ ex.getMessage());

		}

		return null;
	}

	/**
	 * Parses "uiData" into items and keeps those whose view type is "menuView", looking up each
	 * one's view by viewId in list order. Reads the "slide" option from the page params.
	 */
	void loadMenuData(JSONObject jsonData) {
		try {
			Logger.debug(getClass().getName(), "进入:getMenuData()");

			List<UiItem> list = UiDataParser.parse(jsonData.getJSONArray("uiData"));
			PageBean pageData = new PageBean(jsonData.getJSONObject("pageData"));
			
			String pageParams =pageData.getParams();

			if (list != null && list.size() != 0) {

				menuViews = new ArrayList<MenuView>();

				for (int i = 0; i < list.size(); i++) {

					if (list.get(i).getViewType().equalsIgnoreCase("menuView")) {
						menuViews.add((MenuView) findViewById(list.get(i).getViewId()));
					}

				}
			}
			
			Bundle bundle = ViewUtil.parseParams( pageParams,"\\&");
			if(bundle.getString("slide")!=null){
				this.slideMode = bundle.getString("slide");
			}	

			
			this.lastMenuIndex = menuViews.size();

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "getMenuData()异常:" + ex.getMessage());

		}

	}
	
	/**
	 * Gives the current fragment the first chance at the key. After that, menu handling applies
	 * only when the focused view carries a UiItem tag; anything left over goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		try {

			Logger.debug(getClass().getName(), "IndexActivityFragment  dispatchKeyEvent");

			Logger.debug(getClass().getName(),
					"dispatchKeyEvent()  action=" + event.getAction()
							+ " ,keyCode=" + event.getKeyCode());

			// 若fragment已处理,则退出
			if (this.dispatchKeyEventToFragment(event)) {
				return true;
			}

			View currentFocusView = this.getCurrentFocus();

			if (currentFocusView != null
					&& currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {

				UiItem currentProperty = (UiItem) currentFocusView
						.getTag(AppContext.getInstance().tagKey);

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& currentProperty.getType().equalsIgnoreCase("menu")) {

					this.lastFocusId = currentProperty.getViewId();

					// Left on the first real menu wraps to the real last menu, and right on the
					// real last menu wraps to the first.
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
							&& this.currentMenuIndex == this.firstMenuIndex)
					{
						switchToLastFragment();

						return true;
					}

					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
							&& this.currentMenuIndex == this.lastMenuIndex - 1)
					{
						this.switchToFirstFragment();

						return true;
					}

					Logger.debug(getClass().getName(), "menuIsDownReady="
							+ this.menuKeyReady);
					// Repeated key-downs are swallowed until the next key-up, except Back and
					// Escape, which always pass.
					if (!this.menuKeyReady
							&& event.getKeyCode() != KeyEvent.KEYCODE_BACK
							&& event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE) {
						Logger.debug(getClass().getName(), "!menuIsDownReady");
						return true;
					}

					this.menuKeyReady = false;
				}

				if (event.getAction() == KeyEvent.ACTION_UP) {

					this.menuKeyReady = true;

					// If focus has moved into the pager itself, the current menu is highlighted
					// again so the row still shows which page is displayed.
					if (currentFocusView instanceof ViewPager
							&& this.menuViews.get(this.currentMenuIndex) != null) {
						this.clearMenuSelect();
						this.menuViews.get(this.currentMenuIndex)
								.setContentFocus(true);
					}

					if (currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {
						handleFocus(currentFocusView, currentProperty);

						// Enter and D-pad center run the item's action on key-up, and the event
						// stops here.
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
							BaseDoAction(this, currentProperty);
							return true;
						}

					}
				}
			}

			if (super.dispatchKeyEvent(event)) {
				return true;
			}
		} catch (Exception ex) {
			Logger.error(getClass().getName(), "dispatchKeyEvent()异常" + ex.getMessage());

		}

		return false;

	}

	/**
	 * Calls a no-argument onPageSelected declared directly on the current fragment's class, if it
	 * has one. A failure is only logged.
	 */
	public void fragmentOnPageSelected() {

		Logger.debug("mo.kitchen.activity.IndexActivity", "进入fragmentOnPageSelected() ");

		// 调用方法
		if (currentFragment != null) {
			try {
				Method method = currentFragment.getClass().getDeclaredMethod(
						"onPageSelected");
				method.invoke(currentFragment);

			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("mo.kitchen.activity.IndexActivity", "onPageSelected() "
						+ ex.getMessage());
			}

		}
	}

	/**
	 * Focuses and selects the first real menu with isClick true, which also moves the pager to its
	 * page.
	 */
	void switchToFirstFragment() {
		try {

			Logger.debug(getClass().getName(), "进入:switchToFirstFragment()");

			if (this.menuViews.get(this.firstMenuIndex).getTag(AppContext.getInstance().tagKey) != null) {

				this.menuViews.get(this.firstMenuIndex).requestFocus();

				View focusMenu = this.menuViews.get(this.firstMenuIndex);

				this.clearMenuSelect();

				selectMenu((MenuView) focusMenu, (UiItem) menuViews.get(
						this.firstMenuIndex).getTag(AppContext.getInstance().tagKey), true);

			}
		} catch (Exception ex) {
			Logger.error(getClass().getName(), "switchToFirstFragment()异常"
					+ ex.getMessage());

		}

	}

	/**
	 * Same as switchToFirstFragment, but for the real last menu at lastMenuIndex - 1.
	 */
	void switchToLastFragment() {

		try {

			Logger.debug(getClass().getName(), "进入:switchToLastFragment()");

			if (this.menuViews.get(this.lastMenuIndex - 1).getTag(AppContext.getInstance().tagKey) != null) {

				this.menuViews.get(this.lastMenuIndex - 1).requestFocus();

				View focusMenu = this.menuViews.get(this.lastMenuIndex - 1);

				this.clearMenuSelect();

				selectMenu((MenuView) focusMenu, (UiItem) menuViews.get(
						this.lastMenuIndex - 1).getTag(AppContext.getInstance().tagKey), true);
			}

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "switchToLastFragment()异常"
					+ ex.getMessage());

		}

	}

	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		// Removing the listener stops page callbacks from reaching this activity after it is
		// destroyed.
		if (this.viewPager != null) {
			this.viewPager.clearOnPageChangeListeners();
		}

		super.onDestroy();
	}
	
	/**
	 * Syncs the menu row with a page reached by swiping. A position equal to currentMenuIndex
	 * means selectMenu already handled this change, so the method returns.
	 */
	@Override
	public void onPageSelected(int position) {

		try {

			Logger.debug(getClass().getName(), "进入:onPageSelected");

			int itemId = position;

			if (itemId == currentMenuIndex) {

				return;
			}

			Logger.debug("mo.kitchen.IndexActivity", "onPageSelected() itemId="
					+ itemId + ",currMenuId=" + currentMenuIndex);

			// Position 0 is the head copy, so the pager jumps to the real last page; with 3 menus
			// that is position 3. selectMenu gets isClick false because the pager has already been
			// moved.
			if (itemId == 0) {
				this.viewPager.setCurrentItem(this.lastMenuIndex - 1, false);
				this.currentFragment = this.pagerAdapter.getItem(this.viewPager
						.getCurrentItem());

				if (menuViews.get(this.lastMenuIndex - 1).getTag(AppContext.getInstance().tagKey) != null) {

					this.clearMenuSelect();

					selectMenu((MenuView) menuViews.get(this.lastMenuIndex - 1),
							(UiItem) menuViews.get(this.lastMenuIndex - 1).getTag(
									AppContext.getInstance().tagKey), false);

				}

			} else if (itemId == this.menuViews.size() - 1) {
				this.viewPager.setCurrentItem(this.firstMenuIndex, false);
				this.currentFragment = this.pagerAdapter.getItem(this.viewPager
						.getCurrentItem());

				if (menuViews.get(this.firstMenuIndex).getTag(AppContext.getInstance().tagKey) != null) {

					this.clearMenuSelect();

					selectMenu((MenuView) menuViews.get(this.firstMenuIndex),
							(UiItem) menuViews.get(this.firstMenuIndex).getTag(
									AppContext.getInstance().tagKey), false);

				}

			} else {

				this.currentFragment = this.pagerAdapter.getItem(this.viewPager
						.getCurrentItem());

				if (menuViews.get(itemId).getTag(AppContext.getInstance().tagKey) != null) {
					this.clearMenuSelect();

					selectMenu((MenuView) menuViews.get(itemId),
							(UiItem) menuViews.get(itemId).getTag(AppContext.getInstance().tagKey),
							false);
				}

			}

			this.fragmentOnPageSelected();

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "onPageSelected()异常:" + ex.getMessage());

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Logger.debug(getClass().getName(), "进入:onResume()");

		} catch (Exception ex) {
			Logger.error(getClass().getName(), "onResume()异常"
					+ ex.getMessage());

		}
	}

}
