/*
 * Shows a page whose video tiles sit in a single-column VerticalGridView. onCreate reads the page
 * id, binds the views and asks PageLoader for the page. pageLayoutCallback stores pageData,
 * preloads the background, positions the grid from the reserve text and calls loadVideo. loadVideo
 * sets an empty VideoAdapter and fetches the tiles over HttpClient; one second after they arrive,
 * unlockHandler focuses the first tile, hides loading and clears blockKeys. Until then
 * dispatchKeyEvent swallows every key except Back, and afterwards confirm keys show a toast for
 * collect items or run BaseDoAction.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.basis.util.ActionDispatcher;
import app.basis.util.HttpClient;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import com.priterel.dance.model.ConfigBean;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import com.priterel.dance.adapter.VideoAdapter;
import com.priterel.dance.util.ItemParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用列表页
 */
public class CommonListActivity extends BaseActivity {
    private FocusManager focusHelper;
    private VerticalGridView gridView = null;
    private int pageId = 0;
    private PageBean pageData;
    private RelativeLayout rootLayout = null;
    private PageLoader pageLoader = null;
    private ArrayList<VideoItem> videoItems = null;
    /**
     * Stays true from creation until unlockHandler runs.
     */
    private boolean blockKeys = true;
    /**
     * Sent with each video request; nothing in this class changes it from 0.
     */
    private int pageIndex = 0;

    /**
     * 设置列表的位置（初始化保留字段）
     */
    private void setListPosition(int left, int top, int right, int bottom) {
        try {
            Logger.debug(getClass().getName(), "进入:setListPosition()");
            // Does nothing if bindView did not find the grid; ViewUtil.setLayout receives the four
            // values exactly as parsed from the reserve text.
            if (gridView == null) return;
            ViewUtil.setLayout(gridView, left, top, right, bottom);
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "setListPosition()异常:" + e.getMessage());
        }
    }

    /**
     * 绑定控件
     */
    private void bindView() {
        try {
            Logger.debug(getClass().getName(), "进入:bindView()");
            gridView = (VerticalGridView) findViewById(R.id.common_list_grid);
            rootLayout = (RelativeLayout) findViewById(R.id.activity_common_page);
            RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.activity_common_list);
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "bindView()异常:" + e.getMessage());
        }
    }

    /**
     * 获取从首页传递过来的数据
     */
    private void getIntentData() {
        try {
            Logger.debug(getClass().getName(), "进入:getIntentData()");
            // pageId keeps its default of 0 when there is no intent, no pageId extra, or a
            // non-numeric one, which the catch logs.
            if (getIntent() == null) return;
            String pageIdString = getIntent().getStringExtra("pageId");
            if (pageIdString != null) {
                pageId = Integer.parseInt(pageIdString);
            } else {
                Logger.error(getClass().getName(), "getStringExtra(\"pageId\")=null");
            }
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "getIntentData()异常:" + e.getMessage());
        }
    }

    /**
     * 初始化保留字段
     */
    private void initReserveData() {
        try {
            Logger.debug(getClass().getName(), "进入:initReserveData()");
            String reserve = pageData.getReserve();
            // The empty-string comparison is null-safe, so a null reserve also skips parsing.
            if (!"".equalsIgnoreCase(reserve) && reserve != null) {
                Bundle bundle = ViewUtil.parseParams(reserve, "\\&");

                //设置列表显示的位置
                if (bundle.getString("position") != null) {
                    // position needs four comma-separated integers in the order
                    // left,top,right,bottom, for example 100,50,0,0. Fewer parts or a non-number
                    // throws, the catch handles it, and the grid is left where it was.
                    String[] position = bundle.getString("position").split(",");
                    setListPosition(Integer.parseInt(position[0]),
                            Integer.parseInt(position[1]),
                            Integer.parseInt(position[2]),
                            Integer.parseInt(position[3]));
                }
            }
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "initReserveData()异常:" + e.getMessage());
        }
    }

    /**
     * 调用PageLoader加载默认数据
     */
    private void loadPage() {
        try {
            Logger.debug(getClass().getName(), "进入:loadPage()");
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            pageLoader.loadPage(this, rootLayout, focusHelper, bundle, (ImageView) findViewById(R.id.activity_common_background), pageLayoutCallback);
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "loadPage()异常:" + e.getMessage());
        }
    }

    /**
     * 加载视频
     */
    private void loadVideo() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            bundle.putString("pageIndex", Integer.toString(pageIndex));
            ConfigBean config = AppContext.getInstance().getConfig();

            // A new adapter with no data is set before the request, so the grid stays empty until
            // the reply arrives; the grid always shows one column.
            final VideoAdapter adapter = new VideoAdapter(this, null, pageLoader);

            gridView.setNumColumns(1);
            gridView.setAdapter(adapter);
            HttpClient.request(config.getLoadVideoUrl(), bundle, new DataCallback() {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        Logger.debug(getClass().getName(), "进入:loadVideo_callback()");
                        //UI数据
                        JSONArray uiDataArray = json.getJSONArray("uiData");
                        List<UiItem> uiDataList = UiDataParser.parse(uiDataArray);

                        // The unlock is posted one second after the data reaches the adapter.
                        // videoItems is filled later in this same callback, so on success it is
                        // set before keys are unblocked.
                        adapter.setData(uiDataList, json);
                        unlockHandler.sendEmptyMessageDelayed(0, 1000);

                        //获取播放用的视频集合
                        videoItems = ItemParser.parseVideoItems(json);
                    } catch (Exception e) {
                        Logger.error(getClass().getName(), "loadVideo_callback()异常:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(CommonListActivity.class.getName(), "loadVideo()异常:" + e.getMessage());
        }
    }

    protected JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject responseObject) {
            try {
                Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
                String errorCode = responseObject.optString("errorCode");
                if (errorCode.equalsIgnoreCase("0")) {
                    //pageData
                    pageData = new PageBean(responseObject.getJSONObject("pageData"));
                    ImageLoader.getInstance().preload(CommonListActivity.this, configBean.getResourceUrl() + pageData.getBackgroundUrl());
                    // initReserveData needs pageData, and it runs before loadVideo so the grid is
                    // positioned before it is filled.
                    initReserveData();  //加载保留字段
                    loadVideo();
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "pageLayoutAfter():" + e.getLocalizedMessage());
            }
        }
    };

    Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Focus goes to the first grid child if one exists; with an empty grid, only loading
            // and the key block are cleared.
            if (gridView.getChildCount() > 0) {
                gridView.getChildAt(0).requestFocus();
            }
            showLoading(false);
            blockKeys = false;
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug(CommonListActivity.class.getName(), "进入:dispatchKeyEvent");
        View currentFocusView = getCurrentFocus();
        //处理按键
        try {
            // Back skips the block and continues to the handling below; while blockKeys is true,
            // every other key is consumed here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            } else if (blockKeys) {
                Logger.debug(getClass().getName(), "拦截按键");
                return true;
            }

            // Actions run only on key release, and only for a focused view tagged with a UiItem.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (currentFocusView != null && currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {
                    UiItem uiItem = (UiItem) currentFocusView.getTag(AppContext.getInstance().tagKey);
                    String focusName = uiItem.getName();
                    String action = uiItem.getAction();
                    Logger.debug(getClass().getName(), "当前焦点:" + focusName);
                    Logger.debug(getClass().getName(), "当前action:" + action);

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // collect is handled here with a toast and consumed. Every other confirmed
                        // action goes to BaseDoAction and then on to the superclass; play first
                        // sets videoItems as the play list.
                        if ("collect".equalsIgnoreCase(action)) {
                            Toast.makeText(CommonListActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            if (uiItem.getAction().equalsIgnoreCase("play")) {
                                AppContext.getInstance().setPlayList(videoItems);
                            }
                            BaseDoAction(CommonListActivity.this, uiItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(CommonListActivity.class.getName(), e.getMessage());
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(CommonListActivity.class.getName(), "进入:CommonListActivity()");
        showLoading(true);
        initContentView(R.layout.activity_common_list);
        //初始化数据
        getIntentData();
        bindView();

        // The grid itself cannot take focus, so focus lands on its children, and unlockHandler
        // focuses the first of them.
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);

        //数据加载
        pageLoader = new PageLoader();
        focusHelper = new FocusManager(this, focusView);
        focusHelper.setFocusDrawable(R.drawable.item_focus);
        // pageLoader and focusHelper must exist before loadPage, which passes both to PageLoader.
        loadPage();

        ActionDispatcher.setPageId(pageId);
    }
}
