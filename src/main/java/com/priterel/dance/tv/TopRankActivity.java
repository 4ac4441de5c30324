/*
 * Shows a ranking screen with four vertical lists side by side. onCreate positions the four grids
 * and starts loadLayout. Once the page layout arrives, loadData requests the list data with the
 * user id and pageId. dataCallback then parses four arrays into RankAdapters and reads the play
 * page id and URL from the page's reserve string. Clicking a list entry plays its video through
 * ActionDispatcher using the first play page id and URL, and dispatchKeyEvent steers focus from
 * the outer lists into the inner ones.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.basis.util.ActionDispatcher;
import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import com.priterel.dance.util.RankAdapter;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.VideoItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜界面
 * 
 */
public class TopRankActivity extends BaseActivity {

    private PageLoader layoutLoader = null;
	/**
	 * Parallel arrays read from the reserve string; only index 0 of each is used when playing.
	 */
	private String[] playPageIds;
	private String[] playPageUrls;
	private int pageId;
	private Bundle pageArgs;

	private ImageView bannerView;

	private RelativeLayout rootLayout;// 排行榜的容器

	/**
	 * Columns from left to right, fed by the gcw, clw, etw and js+ arrays respectively.
	 */
	private VerticalGridView leftGrid, centerLeftGrid, centerRightGrid,
			rightGrid;

	private FocusManager focusManager;
	private ArrayList<UiItem> gcwItems;
	private ArrayList<UiItem> clwItems;
	private ArrayList<UiItem> etwItems;
	private ArrayList<UiItem> jsItems;
	private RankAdapter leftAdapter;
	private RankAdapter centerLeftAdapter;
	private RankAdapter centerRightAdapter;
	private RankAdapter rightAdapter;

	private String dataUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toprank);
		bannerView = (ImageView) findViewById(R.id.activity_toprank_bannerview);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_toprank_rl);
		leftGrid = (VerticalGridView) findViewById(R.id.toprank_left_grid);
		centerLeftGrid = (VerticalGridView) findViewById(R.id.toprank_center_left_grid);
		centerRightGrid = (VerticalGridView) findViewById(R.id.toprank_center_right_grid);
		rightGrid = (VerticalGridView) findViewById(R.id.toprank_right_grid);
		
		// List data is requested from this page under the configured EPG base URL.
		dataUrl = (AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_loadvideodata.jsp");
		
		if (this.getIntent() == null) {
			return;
		}
		String pageIdStr = getIntent().getStringExtra("pageId");
		if (pageIdStr != null) {
			// A non-numeric extra makes parseInt throw NumberFormatException here.
			pageId = Integer.parseInt(pageIdStr);
		} else {
			pageId = 0;
			Logger.error(TopRankActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}

		// Each column is 270 wide and 390 tall with its top at 224. Left edges of 80, 364, 649 and
		// 933 leave gaps of 14, 15 and 14 between the columns.
		ViewUtil.setLayout(leftGrid, 80, 224, 270, 390);
		ViewUtil.setLayout(centerLeftGrid, 364, 224, 270, 390);
		ViewUtil.setLayout(centerRightGrid, 649, 224, 270, 390);
		ViewUtil.setLayout(rightGrid, 933, 224, 270, 390);

		layoutLoader = new PageLoader();
        configBean = AppContext.getInstance().getConfig();
		focusManager = new FocusManager(TopRankActivity.this, focusView);
		focusManager.setFocusDrawable(R.drawable.focus);
		pageArgs = new Bundle();
		pageArgs.putString("pageId", Integer.toString(pageId));

		ActionDispatcher.setPageId(pageId);

		loadLayout();
	}

	DataCallback dataCallback = new DataCallback(){


		@Override
		public void onResult(JSONObject json) {
			try {
				// A missing key, including any of the four arrays, stops parsing before any
				// adapter is built, so the grids get nothing from this response.
				PageBean bean = new PageBean(json.getJSONObject("pageData"));
				TopRankActivity.this.playPageIds = ViewUtil.getValues(bean.getReserve(), "playPageid");
				TopRankActivity.this.playPageUrls = ViewUtil.getValues(bean.getReserve(), "playPageUrl");
				
				JSONObject uiDatas = json.getJSONObject("uiData");
				JSONArray clwArray = uiDatas.getJSONArray("clw");
				JSONArray etwArray = uiDatas.getJSONArray("etw");
				JSONArray gcwArray = uiDatas.getJSONArray("gcw");
				// The key includes the plus sign.
				JSONArray jsArray = uiDatas.getJSONArray("js+");
				clwItems = UiDataParser
						.parse(clwArray);
				etwItems = UiDataParser
						.parse(etwArray);
				gcwItems = UiDataParser
						.parse(gcwArray);
				jsItems = UiDataParser
						.parse(jsArray);
				leftAdapter = new RankAdapter(gcwItems);
				leftGrid.setAdapter(leftAdapter);
				centerLeftAdapter = new RankAdapter(
						clwItems);
				centerLeftGrid.setAdapter(centerLeftAdapter);
				centerRightAdapter = new RankAdapter(
						etwItems);
				centerRightGrid.setAdapter(centerRightAdapter);
				rightAdapter = new RankAdapter(jsItems);
				rightGrid.setAdapter(rightAdapter);

				// All four adapters share one listener, which receives the clicked list itself, so
				// it does not need to know which column was used.
				leftAdapter.setOnItemClickListener(itemClickListener);
				centerLeftAdapter.setOnItemClickListener(itemClickListener);
				centerRightAdapter.setOnItemClickListener(itemClickListener);
				rightAdapter.setOnItemClickListener(itemClickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};

	RankAdapter.ItemClickListener itemClickListener = new RankAdapter.ItemClickListener() {

		// 监听item被点击的事件
		public void onItemClick(int position, ArrayList<UiItem> uiItems) {
			VideoItem video = null;
			// Falls back to the backup video when the item has no main video; both paths play
			// through the same page id and URL. playPageIds must hold a numeric first entry, so
			// clicks work only after dataCallback has filled it.
			if (uiItems.get(position).getVideo() != null) {
				video = uiItems.get(position).getVideo();
				ActionDispatcher.playVideo(TopRankActivity.this,
						Integer.parseInt(TopRankActivity.this.playPageIds[0]),
						TopRankActivity.this.playPageUrls[0], pageId, video);
			} else {
				video = uiItems.get(position).getBackupVideo();
				ActionDispatcher.playVideo(TopRankActivity.this,
						Integer.parseInt(TopRankActivity.this.playPageIds[0]),
						TopRankActivity.this.playPageUrls[0], pageId, video);
			}

		}
	};

	private void loadData(){
		Bundle params = new Bundle();
		// Sent with the current user's id and this page's id.
		params.putString("userid", AppContext.getInstance().getUser().getUserId());
		params.putString("pageId", pageId+"");
		
		HttpClient.request(dataUrl, params, dataCallback);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		View focusView = this.getCurrentFocus();
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Fires when the focused view is the left list's focused item and right is pressed
			// down.
			if (focusView == leftGrid.getFocusedChild() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// The focus change is posted 1 ms later, so it runs after the default dispatch
				// below and overrides the focus that dispatch chose with the first visible item of
				// the centre-left list.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						centerLeftGrid.getChildAt(0).requestFocus();
					}
				}, 1);
			}
			// Mirror case: left from the right list sends focus to the first visible item of the
			// centre-right list.
			if (focusView == rightGrid.getFocusedChild() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						centerRightGrid.getChildAt(0).requestFocus();
					}
				}, 1);
			}

		}
		return super.dispatchKeyEvent(event);
	}

	public void loadLayout(){
		layoutLoader.loadPage(this,this.rootLayout,focusManager,pageArgs,bannerView,new JsonCallback(){
			public void onResult(JSONObject json) {
				// List data is requested only from the layout callback, so the two requests run
				// one after the other.
				loadData();
	            ImageHelper.loadBackground((ImageView)findViewById(R.id.activity_toprank_loadingview),TopRankActivity.this,1);
	        }
		});
	    
	}
}
