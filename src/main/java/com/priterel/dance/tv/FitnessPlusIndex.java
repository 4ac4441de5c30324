/*
 * Runs an Android TV screen that shows a paged, two-column course list for one of three tabs (cj,
 * zj, gj), along with each course's viewing progress. onCreate sets up the views and starts
 * loadPageLayout. pageLayoutCallback reads each tab's page id from the layout data and loads the
 * cj tab. loadSubClass fetches a tab's course list and passes it to loadSubClassInfo, which
 * fetches per-user progress, sets each item's status, shows the first four items and starts the
 * focus thread. dispatchKeyEvent switches tabs, moves through subPageBeans four items at a time,
 * and opens course pages. The focusPending flag blocks key input after every resume until
 * focusHandler has focused the list.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.PageBean;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;
import core.app.callback.DataCallback;

import com.priterel.dance.util.SubClassAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.PageLoader;
import app.basis.util.Logger;
import app.basis.util.ImageHelper;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.TVRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitnessPlusIndex extends BaseActivity {
	private RelativeLayout rootLayout;
	private FocusManager focusManager;
	private PageBean pageData;
	private PageLoader pageLoader;
	private int pageId;
	private List<UiItem> uiBeans;
	private ImageView bgImage;
	private FocusImageViewLayout zjFocusLayout;
	private FocusImageViewLayout gjFocusLayout;
	/**
	 * Tab page ids stay 0 until pageLayoutCallback fills them from the layout's "subtype" items;
	 * the two params hold the text after the first "=" of the zj and gj items' params.
	 */
	private int cjPageId=0, zjPageId=0,gjPageId=0;
	private String zjPageParam,gjPageParam;
	private TVRecyclerView recyclerView;
	private SubClassAdapter adapter;
	private TextView pageIndexText;
	/**
	 * totalPages is recomputed on each progress load, and currentPage counts from 1; together they
	 * drive the "current/total" label and which four-item slice the adapter shows.
	 */
	private int totalPages;
	private int currentPage=1;
	/**
	 * Tab selection compares against this, so choosing the tab already shown does not reload it.
	 */
	private String currentTab="cj";	//初始为cj
	private UiItem currentItem;
	/**
	 * Page id of the tab on screen, reloaded by onResume; it is 0 until pageLayoutCallback or a
	 * tab switch sets it.
	 */
	private int currentPageId=0;
	/**
	 * Holds every item of the current tab; the adapter only ever receives subList views of at most
	 * four items, and the list is cleared and refilled in place, never replaced.
	 */
	private final List<UiItem> subPageBeans = new ArrayList<>();
	/**
	 * Both maps are keyed by a course's toPageId as a string; values are the played count and the
	 * completion date, both kept as the server's strings.
	 */
	private Map<String,String> playedCounts;
	private Map<String,String> completeDates;	//已完成课程的完成日期
	/**
	 * playedTotal and totalCount are added to on every successful progress response, across tabs
	 * and resumes.
	 */
	private int firstSubPageId, playedTotal = 0, totalCount = 0;	//第一个课程的pageId;累计已播;全部;
	/**
	 * True from onResume until focusHandler focuses the first list child; while set, only Back is
	 * let through.
	 */
	private boolean focusPending=false;
	private Thread setRecyclerViewFocusThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Logger.debug(this.getClass().getName(), "进入:onCreate()");
			super.onCreate(savedInstanceState);
			initContentView(R.layout.activity_fitness_plus_index);
			Logger.log("进入 FitnessPlusIndex");
			showLoading(true);
			if (getIntent()==null) return;
			// The page id arrives as a string extra; a non-numeric value throws here, and the
			// outer catch then ends setup with views left unset.
			String pageIdStr=getIntent().getStringExtra("pageId");
			if(pageIdStr!=null){
				pageId=Integer.parseInt(pageIdStr);
			}else{
				pageId=0;
				Logger.error(this.getClass().getName(),"getIntent().getStringExtra(\"pageId\")=null");
			}
			Logger.log("pageid="+pageId);
			rootLayout = findViewById(R.id.index_fitness_plus);
			RelativeLayout top_rl = findViewById(R.id.top_rl);

			pageIndexText = findViewById(R.id.fitness_page_no);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins and sizes are given in fixed design units and scaled to the screen by
			// DensityUtil.
			param.setMargins(DensityUtil.scaleX(780), DensityUtil.scaleY(622), 0, 0);
			pageIndexText.setLayoutParams(param);

			recyclerView = findViewById(R.id.recyclerView);
			recyclerView.setNestedScrollingEnabled(false);
			RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(
					DensityUtil.scaleWidth(840), DensityUtil.scaleHeight(444));
			recyclerParams.setMargins(DensityUtil.scaleX(366), DensityUtil.scaleY(179), 0, 0);
			recyclerView.setLayoutParams(recyclerParams);
			adapter=new SubClassAdapter(this);
			recyclerView.setAdapter(adapter);
			// Two columns with four items per page give a 2x2 grid of courses.
			GridLayoutManager gm = new GridLayoutManager(this, 2);
			recyclerView.setLayoutManager(gm);

			bgImage = findViewById(R.id.page_background);
			configBean = AppContext.getInstance().getConfig();

			AppContext.getInstance().setDefaultDrawable(R.drawable.default_drawable);
			focusManager = new FocusManager(this, focusView);
			focusManager.setFocusDrawable(R.drawable.focus_frame);
			pageLoader = new PageLoader();
			ImageHelper.loadBackground(bgImage, this, 1);
			// Starts the async chain: layout, then the cj tab, then progress, then focus.
			loadPageLayout();
		}catch(Exception e){
			Logger.error(FitnessPlusIndex.class.getName(), "onCreate异常():"+e.getLocalizedMessage());
		}

	}
	
	@Override
	protected void onResume() {
	    Logger.debug(FitnessPlusIndex.class.getName(), "进入:onResume()");
		// Runs on every resume, including the first after onCreate, so progress is refreshed after
		// returning from a course; currentPageId may still be 0 if the layout callback has not
		// arrived yet.
		focusPending=true;
	    loadSubClass(currentPageId,currentTab);
	    super.onResume();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    Logger.debug(FitnessPlusIndex.class.getName(), "进入:dispatchKeyEvent");
	    View focus = getCurrentFocus();
		try {
            // Consumes both down and up events of every non-Back key while the list is being
            // refocused.
            if(focusPending&&event.getKeyCode()!= KeyEvent.KEYCODE_BACK) return true;
	        if (event.getAction() == KeyEvent.ACTION_UP) {
	            if (focus != null && focus.getTag(AppContext.getInstance().tagKey) != null) {
	            	// currentItem is refreshed from the focused view's tag on each key up, and the
	            	// DPAD_DOWN handling below reads it on the next key down.
	            	currentItem = (UiItem) focus.getTag(AppContext.getInstance().tagKey);
	            	Logger.debug(this.getClass().getName(),"dispatchKeyEvent,当前焦点:"+((UiItem) focus.getTag(AppContext.getInstance().tagKey)).getSubType());
	                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                    // A tab loads only when it differs from currentTab; choosing the shown tab
	                    // matches none of the type checks below and so falls through to
	                    // BaseDoAction. currentTab changes at once, although the list arrives
	                    // asynchronously.
	                    if (currentItem.getSubType().equalsIgnoreCase("cj")&&(!currentItem.getSubType().equalsIgnoreCase(currentTab))) {
							loadSubClass(cjPageId,"cj");
							currentTab="cj";
							currentPageId = cjPageId;
	                    	return true;
	                    } else if(currentItem.getSubType().equalsIgnoreCase("zj")&&(!currentItem.getSubType().equalsIgnoreCase(currentTab))) {
	                    	loadSubClass(zjPageId,"zj");
	                    	currentTab="zj";
							currentPageId = zjPageId;
	                    	return true;
	                    } else if(currentItem.getSubType().equalsIgnoreCase("gj")&&(!currentItem.getSubType().equalsIgnoreCase(currentTab))){
	                    	loadSubClass(gjPageId,"gj");
	                    	currentTab="gj";
							currentPageId = gjPageId;
	                    	return true;
	                    }else if(currentItem.getType().equalsIgnoreCase("pageup")){
	                    	// Earlier pages are always full, so no clamping is needed here; for
	                    	// example, going from page 3 to page 2 shows subList(4, 8).
	                    	if(currentPage==1){
								Toast.makeText(FitnessPlusIndex.this,"当前已经是第一页了",Toast.LENGTH_SHORT).show();
	                    	}else{
	                    		currentPage--;
								pageIndexText.setText(currentPage + "/" + totalPages);
	                    		adapter.setData(subPageBeans.subList((currentPage-1)*4,(currentPage-1)*4+4));
	                    	}
	                    	return true;
	                    }else if(currentItem.getType().equalsIgnoreCase("pagedown")){
	                    	if(currentPage==totalPages){
								Toast.makeText(FitnessPlusIndex.this,"当前已经是最后一页了",Toast.LENGTH_SHORT).show();
	                    	}else{
	                    		currentPage++;
								pageIndexText.setText(currentPage + "/" + totalPages);
	                    		// The end is clamped to the list size; with 10 items, page 3 shows
	                    		// subList(8, 10).
	                    		adapter.setData(subPageBeans.subList((currentPage-1)*4,Math.min((currentPage-1)*4+4,subPageBeans.size())));
	                    	}
	                    	return true;
	                    }else if(currentItem.getType().equalsIgnoreCase("href")){
	                    	String className = currentItem.getClassName();
	                    	Intent i = new Intent();
							i.setClassName(this, className);
							i.putExtra("pageId", Integer.toString(currentItem.getToPageId()));
							i.putExtra("fromPageId", Integer.toString(currentItem.getPageId()));
							// The played count is parsed from playedCounts by target page id; with
							// no entry, parseInt(null) throws, the catch logs it, and no activity
							// starts.
							i.putExtra("playedCount",Integer.parseInt(playedCounts.get(Integer.toString(currentItem.getToPageId()))));
							// The completion date is passed as "data" only when one is recorded
							// and it is not empty.
							if (completeDates.get(Integer.toString(currentItem.getToPageId())) != null && !completeDates.get(Integer.toString(currentItem.getToPageId())).equalsIgnoreCase("")) {
								i.putExtra("data",completeDates.get(Integer.toString(currentItem.getToPageId())));
							}
							// Tells the target page whether it is the first course of the last
							// progress response.
							if(firstSubPageId == currentItem.getToPageId())
								i.putExtra("firstSubPage",true);
							else
								i.putExtra("firstSubPage",false);
							startActivity(i);
	                    	return true;
	                    }else{
	                    	// Any other item type is handed to the BaseActivity action handler.
	                    	BaseDoAction(this, currentItem);
	                    }
	                }
	            }
	        }else if(event.getAction() == KeyEvent.ACTION_DOWN){
	        	if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
	        		// Moves focus to the item's configured down target when one is set;
	        		// currentItem comes from the last key up, and a null item or missing view
	        		// throws and is caught below.
	        		if(currentItem.getNextFocusDownId()!=0)findViewById(currentItem.getNextFocusDownId()).requestFocus();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(FitnessPlusIndex.class.getName(),e.getMessage());
		}
	    // Events not consumed above go to the default handling, which moves focus between views.
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * Handles the page-layout response: it records each tab's page id and view, then loads the cj
	 * tab.
	 */
	protected JsonCallback pageLayoutCallback = new JsonCallback() {
		@Override
		public void onResult(JSONObject obj) {
			try{
				Logger.debug(this.getClass().getName(), "进入:pageLayoutCallback()");
				String errorCode = obj.optString("errorCode");
				// Only errorCode "0" counts as success; any other code is just logged and the
				// loading indicator stays on.
				if (errorCode.equalsIgnoreCase("0")) {
					pageData = new PageBean(obj.getJSONObject("pageData"));
					uiBeans = UiDataParser.parse(obj.getJSONArray("uiData"));
					for(int i=0;i<uiBeans.size();i++){
						if(uiBeans.get(i).getType().equalsIgnoreCase("subtype")){
							if(uiBeans.get(i).getSubType().equalsIgnoreCase("cj")){
								cjPageId=uiBeans.get(i).getToPageId();
								currentPageId=cjPageId;	//设置默认
							}
							if(uiBeans.get(i).getSubType().equalsIgnoreCase("zj")){
								zjFocusLayout = findViewById(uiBeans.get(i).getViewId());
								zjPageId = uiBeans.get(i).getToPageId();
								// If params has no "=", indexOf returns -1 and the whole string is
								// kept.
								zjPageParam = uiBeans.get(i).getParams().substring(uiBeans.get(i).getParams().indexOf("=")+1);
							}
							if(uiBeans.get(i).getSubType().equalsIgnoreCase("gj")){
								gjFocusLayout = findViewById(uiBeans.get(i).getViewId());
								gjPageId = uiBeans.get(i).getToPageId();
								gjPageParam = uiBeans.get(i).getParams().substring(uiBeans.get(i).getParams().indexOf("=")+1);
							}
						}
					}
					showLoading(false);
					// If the layout had no cj item, cjPageId is still 0 and page 0 is requested.
					loadSubClass(cjPageId,"cj");	//默认加载cj
				}else{
					Logger.error(this.getClass().getName(),"errorCode=" + errorCode);
				}
			}catch(Exception e){
				e.printStackTrace();
				Logger.error(this.getClass().getName(), "pageLayoutAfter():"+e.getLocalizedMessage());
			}
		};
	};
	
	private void loadPageLayout() {
		Bundle params=new Bundle();
		params.putString("pageId", Integer.toString(pageId));
		pageLoader.loadPage(this, rootLayout, focusManager, params, (ImageView)findViewById(R.id.page_background), pageLayoutCallback);
	}


	/**
	 * Polls up to 10 times at 500 ms intervals (about 5 seconds) for the list's first child, then
	 * posts to focusHandler so focus is set on the UI thread. Each call starts a new thread.
	 */
	private void setFocusViewDelay(){
		try{
			Logger.debug(this.getClass().getName(), "进入:setFocusViewDelay()");
			//等待列表子项出现后再设置焦点,最多尝试10次
			setRecyclerViewFocusThread=new Thread(){
				public void run(){
					int n=0;
					while (n<10) {
						try {
							Logger.debug(this.getClass().getName(), "setRecyclerViewFocusThread查找焦点中");
							if ((recyclerView != null)&&(recyclerView.getChildCount() > 0)) {
								Message message=new Message();
								focusHandler.sendMessage(message);
								break;
							}else{
							    Thread.sleep(500);
								n++;
							}
						} catch (Exception e) {
							Logger.error(this.getClass().getName(), "setRecyclerViewFocusThread()异常:"+e.getLocalizedMessage());
							break;
						}
					}
				}
			};
			setRecyclerViewFocusThread.start();
		}catch(Exception e){
			Logger.error(FitnessPlusIndex.class.getName(), "setFocusViewDelay()异常:"+e.getMessage());
		}
	}
	
	/**
	 * Created during activity construction with no looper given, so it binds to the constructing
	 * thread's looper and handles messages there.
	 */
	Handler focusHandler=new Handler(){
		public void handleMessage(Message msg){
			try{
				Logger.debug(this.getClass().getName(), "进入:handleMessage()");
				// Focuses the first child the list currently holds; clearing focusPending then
				// lets keys through again.
				recyclerView.getChildAt(0).requestFocus();
				focusPending=false;
				Logger.debug(this.getClass().getName(), "setRecyclerViewFocusThread完成焦点设置");
			}catch(Exception e){
				Logger.error(this.getClass().getName(),"handleMessage()异常:"+e.getMessage());
			}
		}
	};


	/**
	 * Requests the course list for one tab page and collects each entry's "topageid" in order;
	 * these ids are later matched by position against the server's progress list.
	 */
	private void loadSubClass(final int loadPageId, final String subType){
		Logger.debug(FitnessPlusIndex.class.getName(),"进入:buildSubClass()");
		Bundle params = new Bundle();
		params.putString("pageId", Integer.toString(loadPageId));
		HttpClient.request(AppContext.getInstance().getConfig().getLoadVideoUrl(), params, new DataCallback(){
			@Override
			public void onResult(JSONObject obj) {
				try{
                    if(obj.getString("errorCode").equals("0")){
                    	JSONArray array=obj.getJSONArray("uiData");
                    	List<String> pageIds=new ArrayList<>();
						for(int t=0;t<array.length();t++){
							JSONObject object= array.getJSONObject(t);
							pageIds.add(object.optString("topageid"));
						}//for循环结束
                    	loadSubClassInfo(pageIds, array, subType);
                    }else{
                    	Logger.error(this.getClass().getName(), "buildSubClass():errorCode=" + obj.getString("errorCode"));
                    }
				}catch(Exception e){
					Logger.error(this.getClass().getName(), "buildSubClass():"+e.getMessage());
				}
			}
		});
	}

	/**
	 * Parses the course items and sets the page count, then requests progress for all the ids and,
	 * on success, fills subPageBeans and the adapter.
	 */
	private void loadSubClassInfo(List<String> pageIds,final JSONArray array, final String subType){
		try{
			Logger.debug(this.getClass().getName(), "进入:getSubClassInfo()");
			final List<UiItem> items=UiDataParser.parse(array);
			// The page count rounds up: 9 items give 3 pages, 8 give 2, and 0 give 0, which shows
			// as "1/0".
			if(array.length()%4!=0){
				totalPages=(array.length()/4)+1;
			}else{
				totalPages=array.length()/4;
			}
			pageIndexText.setText(1 + "/" + totalPages);
			// Joins the ids with commas, for example 101, 102 and 103 become "101,102,103".
			String ids="";
			if(pageIds.size()>0){
				for(int t=0;t<pageIds.size();t++){
					ids+=pageIds.get(t);
					if(t+1<pageIds.size())ids+=",";
				}
			}
			Bundle params=new Bundle();
			params.putString("pageIds", ids);
			params.putString("userId", AppContext.getInstance().getUser().getUserId());
			HttpClient.request(AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_getprivatefit.jsp", params, new DataCallback() {
				@Override
				public void onResult(JSONObject obj) {
					try{
						if(obj.getString("errorCode").equals("0")){
                            // Both maps are replaced on each success, so entries from a previous
                            // tab do not carry over.
                            playedCounts = new ArrayMap<>();	//初始化课程已播数据
							completeDates = new ArrayMap<>();	//初始化课程完成数据
                            subPageBeans.clear();
							subPageBeans.addAll(items);
							JSONArray array=obj.getJSONArray("course");
							for(int i=0;i<array.length();i++){
								JSONObject object=array.getJSONObject(i);
								// Progress entry i must carry the same pageId as item i; on a
								// mismatch the item keeps no status or counts. If progress has
								// more entries than items, get(i) throws, the catch logs it, and
								// the adapter is not updated.
								if(subPageBeans.get(i).getToPageId()==object.getInt("pageId")){
									if (i==0) {	//第一个课程
										firstSubPageId = object.getInt("pageId");
									}
									playedTotal += object.getInt("played");	//累计已观看
									totalCount += object.getInt("total");	//累计总数
									playedCounts.put(Integer.toString(subPageBeans.get(i).getToPageId()),object.getString("played"));
									// A course counts as complete only when played equals total
									// and total is above 0; its date is then recorded.
									if (object.getInt("played")==object.getInt("total")&&object.getInt("total")>0) {	//已播等于总数且大于0才算完成
										completeDates.put(Integer.toString(subPageBeans.get(i).getToPageId()),object.getString("date"));	//记录完成日期
									}
									String status="";
									// Status is "done" when complete, the played count as text
									// when played is less than total (3 of 8 gives "3"), and
									// "locked" otherwise (0 of 0, or played above total).
									if (object.getInt("played")==object.getInt("total")&&object.getInt("total")!=0) {
										status+="done";
									} else if(object.getInt("played")<object.getInt("total")){
										status+=object.optInt("played",-1);
									} else{
										status+="locked";
									}
									subPageBeans.get(i).setStatus(status);
								}else{
									Logger.error(this.getClass().getName(),"uiBean.get(t).getToPageId()!=(object.optInt('pageId',0));uiBean.get(t).getToPageId()="+items.get(i).getToPageId()+";object.optInt('pageId',0)="+object.optInt("pageId",0));
								}
							}
							// Every successful load returns to page 1, shows at most the first
							// four items, and starts the focus search.
							currentPage = 1;
							adapter.setData(subPageBeans.subList(0,Math.min(4,subPageBeans.size())));
							setFocusViewDelay();
						}else{
							Logger.error(this.getClass().getName(), "getSubClassInfo():errorCode=" +obj.getString("errorCode"));
						}
					}catch(Exception e){
						Logger.error(this.getClass().getName(), "getSubClassInfo():"+e.getMessage());
					}
				}
			});
		}catch(Exception e){
			Logger.error(FitnessPlusIndex.class.getName(), "getSubClassInfo():"+e.getMessage());
		}
	}
}
