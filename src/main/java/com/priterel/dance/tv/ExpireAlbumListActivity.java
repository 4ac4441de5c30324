/*
 * Shows a grid of expired albums for one page id, loading it in two stages. onCreate asks the
 * PageLoader for the page layout; pageLayoutCallback reads the page settings, applies grid padding
 * and parses "pageList" into album items. If there are albums, it installs the adapter and
 * requests the remaining layout, whose callback marks the screen ready and shows the grid. Until
 * then, dispatchKeyEvent swallows every key except BACK; once ready, enter on a tagged view runs
 * its action.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priterel.dance.adapter.AlbumAdapter;
import com.priterel.dance.adapter.SpacingDecoration;

import core.app.bean.AlbumItem;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;

import app.basis.util.ActionDispatcher;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expire albums
 */
public class ExpireAlbumListActivity extends BaseActivity {
    /**
     * 当前页id
     */
    private int pageId;
    private PageBean pageBean;
    private PageLoader loader = null;
    private FocusManager focusHelper;
    private RelativeLayout rootLayout;


    /**
     * Set to true only in loadCallback; when no albums are found, loadCallback is never requested,
     * so this stays false and only BACK gets through.
     */
    private boolean ready = false;

    private VerticalGridView gridView;
    private ArrayList<AlbumItem> albumItems;
    /**
     * Set by parseAlbumList and read by loadCallback to choose between showing the grid and hiding
     * it.
     */
    private boolean hasAlbums = false;


    /**
     * Returns null for a missing or empty "pageList" or on a parse error; hasAlbums becomes true
     * only when the array has at least one entry.
     */
    private ArrayList<AlbumItem> parseAlbumList(JSONObject result) {
        try {
            if(result == null || result.optJSONArray("pageList") == null){
                return null;
            }
            JSONArray pageArray = result.optJSONArray("pageList");
            if(pageArray!=null&&pageArray.length()>0){
                hasAlbums = true;
                return UiDataParser.parseAlbums(pageArray);
            }
        } catch (Exception e) {
            Logger.error(ExpireAlbumListActivity.class.getName(), e.getMessage());
        }
        return null;
    }

    /**
     * Handles the page-layout reply; a non-zero errorCode is only logged and leaves the loading
     * indicator on screen.
     */
    JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject result) {
            try {
                String errorCode = result.optString("errorCode", "");
                if (!errorCode.equalsIgnoreCase("0")) {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                    return;
                }
                pageBean = new PageBean(result.getJSONObject("pageData"));
                // Padding is applied before the adapter is set, from the page's reserve string.
                loadReserve(pageBean);
                albumItems = parseAlbumList(result);
                if (albumItems != null && albumItems.size() > 0) {
                    setupAdapter();
                    Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
                    loadAlbums();
                }else{
                    //放弃显示专辑列表
                    showLoading(false);
                }
            } catch (Exception e) {
                Logger.error(getClass().getName(), "pageLayoutCallback()异常:" + e.getLocalizedMessage());
            }
        }
    };
    /**
     * Handles the second layout request. The screen becomes ready and the loading indicator is
     * hidden even when errorCode is not "0".
     */
    JsonCallback loadCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject result) {
            try {
                ready = true;
                showLoading(false);
                String errorCode = result.optString("errorCode", "");
                if (!errorCode.equalsIgnoreCase("0")) {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
                setGridVisible(hasAlbums);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The reserve string is read for its "pos" values; an empty or null reserve leaves the grid
     * padding unchanged, and a bad number is caught and logged.
     */
    private void loadReserve(PageBean bean) {
        try {
            Logger.debug(getClass().getName(), "进入:getReserve()");
            if (bean.getReserve() != null && !bean.getReserve().equalsIgnoreCase("")) {
                String[] pos = ViewUtil.getValues(bean.getReserve(), "pos");
                setGridPadding(pos);
            }
        } catch (Exception e) {
            Logger.error(ExpireAlbumListActivity.class.getName(), "getReserve()异常:" + e.getMessage());
        }
    }

    /**
     * When hidden, focus goes to the page's default focus view if it has one and that view is
     * present.
     */
    private void setGridVisible(boolean visible) {
        if (visible) {
            gridView.setVisibility(View.VISIBLE);
            gridView.requestFocus();
        } else {
            gridView.setVisibility(View.GONE);
            if (pageBean != null && pageBean.getDefaultFocusId() != 0) {
                View view = findViewById(pageBean.getDefaultFocusId());
                if (view != null) {
                    view.requestFocus();
                }
            }
        }
    }

    /**
     * Expects at least four integer strings from "pos", passed in array order to
     * ViewUtil.setPadding.
     */
    private void setGridPadding(String[] array) {
        ViewUtil.setPadding(gridView, Integer.parseInt(array[0]), Integer.parseInt(array[1]),
                Integer.parseInt(array[2]), Integer.parseInt(array[3]));
    }

    /**
     * Adds a 10-unit spacing decoration and binds the parsed albums to the grid; it runs once per
     * page-layout reply.
     */
    private void setupAdapter() {
        gridView.addItemDecoration(new SpacingDecoration(10, 10, 10, 10));
        if(albumItems==null) {
            albumItems = new ArrayList<AlbumItem>();
        }
        AlbumAdapter adapter = new AlbumAdapter(this ,albumItems,null);
        gridView.setAdapter(adapter);
    }

    /**
     * Requests the layout for pageId into rootLayout; its reply goes to loadCallback.
     */
    private void loadAlbums() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Bundle data = new Bundle();
            data.putString("pageId", Integer.toString(pageId));
            loader.requestVideoLayout(this, rootLayout, focusHelper, data, loadCallback);
        } catch (Exception e) {
            Logger.error(ExpireAlbumListActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "dispatchKeyEvent()  action=" + event.getAction() + " ,keyCode="+event.getKeyCode());
            if (!ready && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                Logger.error(getClass().getName(), "isReady=" + ready);
                return true;
            }
            View view = getCurrentFocus();
            if (view != null && view.getTag(AppContext.getInstance().tagKey) != null && view.getTag(AppContext.getInstance().tagKey) instanceof UiItem) {
                UiItem item = (UiItem) view.getTag(AppContext.getInstance().tagKey);
                if(event.getAction() == KeyEvent.ACTION_UP){
                     // Only enter or center on a view tagged with a UiItem is consumed here;
                     // everything else goes to the superclass.
                     if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                         BaseDoAction(ExpireAlbumListActivity.this, item);
                         return true;
                     }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(ExpireAlbumListActivity.class.getName(), "dispatchKeyEvent()异常" + e.getMessage());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_album_list);
        Logger.debug(ExpireAlbumListActivity.class.getName(), "进入CollectActivity");
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        gridView = (VerticalGridView) findViewById(R.id.mGrid);
        ImageView defaultView = (ImageView) findViewById(R.id.default_image);
        ImageHelper.loadBackground(defaultView, this, 1);

        Intent intent = getIntent();
        if (intent != null) {
            pageId = Integer.parseInt(intent.getStringExtra("pageId"));
            loader = new PageLoader();
            focusHelper = new FocusManager(this, focusView);
            focusHelper.setFocusDrawable(R.drawable.bg_focus);
            // Tells ActionDispatcher which page is active before any item action can run.
            ActionDispatcher.setPageId(pageId);

            Bundle data = new Bundle();
            data.putString("pageId", Integer.toString(pageId));
            showLoading(true);
            loader.loadPage(this, rootLayout, focusHelper, data, defaultView, pageLayoutCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // An exception thrown by the superclass teardown is caught and logged rather than passed
        // on.
        try {
            Logger.debug(getClass().getName(), "进入:onDestroy()");
            super.onDestroy();
        } catch (Exception e) {
            Logger.error(ExpireAlbumListActivity.class.getName(), "onDestroy()异常" + e.getMessage());
        }
    }

}
