/*
 * Shows a detail page for an actor, singer or course chosen by ids in the intent's actionData: a
 * header image with a praise count, a row of recommendation tiles and a paged video list. onCreate
 * parses the ids, builds the endpoint URLs and requests the layout. pageLayoutCallback finds the
 * counter, header and tile views, then starts the detail request for the actor or else the singer,
 * and also for the course when courseId is set. Each detail response fills the header and calls
 * loadRecommend, which fills the tiles and then calls loadVideo for the current page. Key handling
 * pages through videos, switches to a recommended entry or sends praise, which the static id lists
 * allow once per id for the life of the process.
 */
package com.priterel.dance.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;

import com.priterel.dance.bean.ActorBean;
import com.priterel.dance.bean.CourseBean;
import com.priterel.dance.bean.SingerBean;

import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.ActionDispatcher;
import app.basis.util.HttpClient;
import app.basis.util.ImageHelper;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.WithTextImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手详细页面
 * 
 */
public class SingerDetailActivity extends BaseActivity {
	private RelativeLayout videoLayout;
	private RelativeLayout topLayout;
	private int pageId;
	/**
	 * Stays 0 until the first video response. Both pageDown and pageUp do nothing while it is 0.
	 */
	private int totalPages = 0;
	private TextView pageCounter;
	private UiItem focusTag;
	private String pageUrl;
	private String praiseUrl;
	/**
	 * These lists are static, so they outlive each activity instance. Praise for an id already in
	 * its list is refused with a toast.
	 */
	private static ArrayList<Integer> sentFlowerIds = new ArrayList<Integer>();
	private static ArrayList<Integer> praisedSingerIds = new ArrayList<Integer>();
	private static ArrayList<Integer> praisedCourseIds = new ArrayList<Integer>();
	private WithTextImageView headerView;
	/**
	 * Holds the "tj" focusImageView tiles in uiData order. Tile i shows entry i of the response's
	 * recommendList.
	 */
	private ArrayList<FocusImageViewLayout> recommendViews = new ArrayList<FocusImageViewLayout>();
	private PageLoader videoLoader;
	private PageBean pageBean;
	/**
	 * A 1-based page number. It is set to 1 in onCreate and again whenever a recommendation is
	 * opened.
	 */
	private int pageIndex;
	private SingerBean singer;
	private ActorBean actor;
	private CourseBean course;
	/**
	 * 0 means unset. Requests, paging parameters, praise and recommendation switching all check
	 * actorId first, then singerId, then courseId.
	 */
	private int singerId = 0;
	private int actorId = 0;
	private int courseId = 0;
	/**
	 * Only nonzero ids are added, so positions can drift from recommendViews. For example,
	 * recommendList ids 5, 0, 7 give [5, 7], and tile 2 then has no entry.
	 */
	private ArrayList<Integer> recommendIds = new ArrayList<Integer>();
	private FocusManager focusHelper;

	private void loadPage() {
		ImageView loading = (ImageView) this.findViewById(R.id.loading_gif);
		Bundle pageParams = new Bundle();
		pageParams.putString("pageId", Integer.toString(pageId));
		videoLoader.loadPage(this, topLayout, focusHelper, pageParams, loading,
				pageLayoutCallback);
	}

	/**
	 * 布局回调函数
	 */
	protected JsonCallback pageLayoutCallback = new JsonCallback() {

		@Override
		public void onResult(JSONObject rootNode) {
			try {
				Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
				String errorCode = rootNode.optString("errorCode");
				// Only errorCode "0" fills the page. Any other code is just logged and the loading
				// indicator stays on.
				if (errorCode.equalsIgnoreCase("0")) {

					pageBean = new PageBean(rootNode.getJSONObject("pageData"));
					List<UiItem> uiItemList = UiDataParser.parse(rootNode
							.getJSONArray("uiData"));
					for (int i = 0; i < uiItemList.size(); i++) {
						if (uiItemList.get(i).getViewType()
								.equalsIgnoreCase("text")) {
							// When several "text" items exist, the last one found becomes the page
							// counter.
							pageCounter = (TextView) findViewById((uiItemList
									.get(i).getViewId()));

						}
						if (uiItemList
								.get(i)
								.getViewType()
								.equalsIgnoreCase("WithTextImageView")
								&& uiItemList
										.get(i)
										.getName()
										.equalsIgnoreCase("actor")) {
							headerView = (WithTextImageView) findViewById((uiItemList
									.get(i).getViewId()));
						}
						if (uiItemList
								.get(i)
								.getViewType()
								.equalsIgnoreCase("focusImageView")
								&& uiItemList
										.get(i)
										.getGroupTag()
										.equalsIgnoreCase("tj")) {
							int viewId = uiItemList.get(i).getViewId();
							FocusImageViewLayout recommendView = (FocusImageViewLayout) topLayout
									.findViewById(viewId);
							recommendViews.add(recommendView);
						}

					}
					// Actor and singer are mutually exclusive here. The course is requested
					// independently, so with both an actor and a course set, two responses write
					// the header.
					if (actorId != 0) {
						loadActor();
					} else if (singerId != 0) {
						loadSinger();
					}
					if (courseId != 0) {
						loadCourse();
					}
					ImageView loading = (ImageView) findViewById(R.id.loading_gif);
					ImageHelper.loadBackground(loading, SingerDetailActivity.this, 1);
					if (pageBean == null) {
						Logger.info(getClass().getName(), "mPageBean为空");
						return;
					}
					// Loading is hidden once the detail requests have been started, not when their
					// responses arrive.
					showLoading(false);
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

	private void loadCourse() {
		Bundle params = new Bundle();
		params.putString("courseId", Integer.toString(courseId));
		// Sends only courseId to the shared page-data endpoint. The response must contain "course"
		// and "recommendList".
		HttpClient.request(pageUrl, params, new DataCallback() {

			@Override
			public void onResult(JSONObject rootNode) {
				try {
					JSONObject courseNode = rootNode.getJSONObject("course");
					course = new CourseBean();
					course.setActorId(courseNode.getInt("actorid"));
					course.setPraiseCount(courseNode.getInt("praises"));
					course.setDescription(courseNode.getString("descr"));
					course.setName(courseNode.getString("name"));
					course.setPic1(courseNode.getString("pic1"));
					course.setPic2(courseNode.getString("pic2"));
					headerView.getmTextView()
							.setText(course.getPraiseCount() + "");
					String imageUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()
							+ course.getImage();
					ImageLoader.getInstance().loadImage(SingerDetailActivity.this,
							headerView.getContentImageView(), imageUrl,
							Priority.NORMAL, ImageLoader.ImageType.BITMAP);
					// A missing key throws JSONException, which is only printed. In that case
					// neither the recommendations nor the video list are loaded.
					loadRecommend(rootNode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadSinger() {
		Bundle singerBund = new Bundle();
		singerBund.putString("singerId", Integer.toString(singerId));
		HttpClient.request(pageUrl, singerBund, new DataCallback() {

			@Override
			public void onResult(JSONObject rootNode) {
				try {
					JSONObject singerNode = rootNode.getJSONObject("singer");
					// Android's getJSONObject throws JSONException for a missing "singer" key.
					// That exception is caught below.
					if (singerNode != null) {
						singer = new SingerBean(singerNode);
						headerView.getmTextView().setText(
								singer.getPraiseCount() + "");
						String imageUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()
								+ singer.getImage();
						ImageLoader.getInstance().loadImage(SingerDetailActivity.this,
								headerView.getContentImageView(), imageUrl,
								Priority.NORMAL, ImageLoader.ImageType.BITMAP);
						loadRecommend(rootNode);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * @param rootNode
	 *            相关推荐数据.
	 * @throws JSONException
	 */
	private void loadRecommend(JSONObject rootNode) throws JSONException {
		// A missing "recommendList" throws to the caller's catch, so loadVideo is not reached.
		JSONArray recommendArray = rootNode.getJSONArray("recommendList");
		recommendIds.clear();
		for (int i = 0; i < recommendArray.length(); i++) {
			JSONObject itemNode = recommendArray.getJSONObject(i);
			// Entries beyond the number of tiles are skipped. Tiles beyond the number of entries
			// keep whatever image they had before.
			if (i < recommendViews.size()) {

				FocusImageViewLayout itemFocusImageViewLayout = recommendViews
						.get(i);
				// optInt defaults to 0, and 0 ids are left out of recommendIds.
				if (itemNode.optInt("id", 0) != 0) {
					recommendIds.add(itemNode.optInt("id"));
				}
				String itemImageOne = AppContext.getInstance().getConfig().getEpgBaseUrl()
						+ itemNode.optString("pic1");
				ImageLoader.getInstance().loadImage(SingerDetailActivity.this,
						itemFocusImageViewLayout.getContentImageView(),
						itemImageOne, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
			}

		}
		// The video page is requested only after the recommendations have been parsed.
		loadVideo();
	}

	private void loadActor() {
		Bundle actorBund = new Bundle();
		actorBund.putString("actorId", Integer.toString(actorId));
		HttpClient.request(pageUrl, actorBund, new DataCallback() {

			@Override
			public void onResult(JSONObject rootNode) {
				try {
					JSONObject actorNode = rootNode.getJSONObject("actor");
					if (actorNode != null) {
						actor = new ActorBean(actorNode);
						headerView.getmTextView().setText(
								actor.getPraiseCount() + "");
						String imageUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()
								+ actor.getImage();
						ImageLoader.getInstance().loadImage(SingerDetailActivity.this,
								headerView.getContentImageView(), imageUrl,
								Priority.NORMAL, ImageLoader.ImageType.BITMAP);
						loadRecommend(rootNode);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_singer_detail);
		Logger.log("进入 SingerDetailActivity");
		showLoading(true);
		// With a null intent, onCreate stops with loading shown and no layout request.
		if (null == getIntent()) {
			return;
		}
		String pageIdString = getIntent().getStringExtra("pageId");
		if (pageIdString != null) {
			pageId = Integer.parseInt(pageIdString);
		} else {
			pageId = 0;
			Logger.info(SingerDetailActivity.class.getName(),
					"getIntent().getStringExtra(\"pageId\")=null");
		}
		// Ids come from the actionData string, split on "&" into a Bundle. Any non-numeric id
		// makes parseInt throw in onCreate.
		if (getIntent().getStringExtra("actionData") != null) {
			Bundle bund = ViewUtil.parseParams(
					getIntent().getStringExtra("actionData"), "\\&");
			if (bund != null) {
				if (bund.getString("singerId") != null) {
					singerId = Integer.parseInt(bund.getString("singerId"));
				}
				if (bund.getString("actorId") != null) {
					actorId = Integer.parseInt(bund.getString("actorId"));
				}
				if (bund.getString("courseId") != null) {
					courseId = Integer.parseInt(bund.getString("courseId"));
				}

			}
		}
		 // Both endpoints are built on the configured EPG base URL. They are used by the detail
		 // requests and the praise post.
		 pageUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()
				+ "ott_loadpagedata_2.jsp";
		 praiseUrl = AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_userpraise.jsp";
		Logger.log("pageid=" + this.pageId);
		Logger.log("singerid=" + this.singerId);
		Logger.log("actorId=" + this.actorId);
		this.topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		this.videoLayout = (RelativeLayout) findViewById(R.id.singer_video_layout);
		// Set to 1 before loadPage so the first video request asks for page 1.
		this.pageIndex = 1;
		configBean = AppContext.getInstance().getConfig();
		AppContext.getInstance().setSelectColor(R.color.menu_select_color);
		focusHelper = new FocusManager(this, focusView);
		this.focusHelper.setUnfocusedColor(R.color.menu_loss_select_color);
		this.videoLoader = new PageLoader();
		loadPage();
	}

	/**
	 * 获取并加载视频列表数据
	 * 
	 */
	JsonCallback videoLayoutCallback = new JsonCallback() {

		@Override
		public void onResult(JSONObject rootNode) {
			try {

				// On success, the response's pageTotal sets totalPages and the counter shows, for
				// example, "2/5" for page 2 of 5. On a nonzero errorCode, focus moves to the
				// header instead.
				String errorCode = rootNode.optString("errorCode");
				if (errorCode.equalsIgnoreCase("0")) {

					JSONObject paginationNode = rootNode
							.getJSONObject("pagination");
					totalPages = paginationNode.getInt("pageTotal");
					// Default focus is applied only on page 1, so paging keeps the user's current
					// focus.
					if (pageBean.getDefaultFocusId() != 0 && pageIndex == 1) {
						View defaultFocusView = findViewById(pageBean.getDefaultFocusId());
						if (defaultFocusView != null) {
							defaultFocusView.requestFocus();
						}
					}
					pageCounter.setText(pageIndex + "/" + totalPages);
					List<UiItem> actorUiItemList = UiDataParser
							.parse(rootNode.getJSONArray("uiData"));
					// The response's uiData items are laid out into the video area by the loader.
					videoLoader.fillLayout(videoLayout, actorUiItemList);

				} else {
					headerView.requestFocus();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info(getClass().getName(),
						"videoLayoutCallback出错" + e.getMessage());
			}
		}
	};

	/**
	 * 获取视频列表数据
	 */
	private void loadVideo() {
		try {
			Logger.debug(getClass().getName(), "进入:loadVideo()");
			Logger.debug(getClass().getName(), "请求下一页数据,pageId=" + this.pageId + ",pageIndex="
					+ this.pageIndex);
			Bundle pageParamsBundle = new Bundle();
			pageParamsBundle.putString("pageId", Integer.toString(pageId));
			pageParamsBundle.putString("pageIndex", Integer.toString(pageIndex));
			// Only one id is sent, with actor taking priority over singer and singer over course.
			if (actorId != 0) {
				pageParamsBundle.putString("actorId", Integer.toString(actorId));
			} else if (singerId != 0) {
				pageParamsBundle
						.putString("singerId", Integer.toString(singerId));
			} else if (courseId != 0) {
				pageParamsBundle
						.putString("courseId", Integer.toString(courseId));

			}

			// The same loader and focus manager used for the page layout handle the video layout,
			// and the result goes to videoLayoutCallback.
			videoLoader.requestVideoLayout(this, videoLayout, focusHelper, pageParamsBundle,
					videoLayoutCallback);
		} catch (Exception e) {
			Logger.info(SingerDetailActivity.class.getName(),
					"loadVideo()异常:" + e.getMessage());
		}
	}

	private void pageDown() {
		Logger.debug(SingerDetailActivity.class.getName(), "进入:pageDown()");
		// For example, on page 2 of 3 this moves to page 3 and reloads. On page 3 of 3, or before
		// totals are known, nothing happens.
		if (pageIndex != this.totalPages && totalPages != 0) {
			pageIndex++;
			if (pageIndex > totalPages) {
				pageIndex = totalPages;
			}

			loadVideo();

		}
	}

	private void pageUp() {
		Logger.debug(SingerDetailActivity.class.getName(), "进入:pageUp");
		// Going back stops at page 1. For example, page 2 becomes page 1 and reloads, while page 1
		// stays put.
		if (pageIndex != 1 && totalPages != 0) {
			pageIndex--;
			if (pageIndex < 1) {
				pageIndex = 1;
			}
			loadVideo();

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(SingerDetailActivity.class.getName(), "进入:dispatchKeyEvent");
		View currentFocusView = this.getCurrentFocus();
		try {

			// Only key releases are handled here. Non-paging actions still pass the event on to
			// super below.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (currentFocusView != null
						&& currentFocusView.getTag(AppContext.getInstance().tagKey) != null) {

					focusTag = ((UiItem) (currentFocusView
							.getTag(AppContext.getInstance().tagKey)));

					Logger.debug(getClass().getName(),
							"dispatchKeyEvent,当前焦点:"
									+ ((UiItem) currentFocusView
											.getTag(AppContext.getInstance().tagKey)).getName());

					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
						// The paging actions return true, so super never receives these events.
						if (focusTag.getAction().equalsIgnoreCase("pagedown")) {
							pageDown();
							return true;
						}
						if (focusTag.getAction().equalsIgnoreCase("pageup")) {
							pageUp();
							return true;
						}
						// Confirming on the header's dot image posts praise. Handling then
						// continues to the checks below.
						if (currentFocusView == headerView.getDotImage()) {
							sendFlowerOrPraise();
						}
						// The tile's position selects an id from recommendIds. That id replaces
						// the active actor, singer or course id, then the detail reloads and the
						// video list restarts at page 1.
						if (recommendViews.contains(currentFocusView)) {
							int indexOf = recommendViews
									.indexOf(currentFocusView);
							if (actorId != 0) {
								actorId = recommendIds.get(indexOf);
								loadActor();
							} else if (singerId != 0) {
								singerId = recommendIds.get(indexOf);
								loadSinger();
							} else if (courseId != 0) {
								courseId = recommendIds.get(indexOf);
								loadCourse();
							}
							pageIndex = 1;
							loadVideo();
						}
						// Runs for every confirm key press that is not consumed by paging, using
						// the focused view's UiItem tag.
						BaseDoAction(this, focusTag);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.info(SingerDetailActivity.class.getName(), e.getMessage());
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 请求网络赠送花和赞
	 */
	private void sendFlowerOrPraise() {
		// The id is recorded in the static list before the post is sent, so a later press is
		// refused even if this request fails. When all three ids are 0, only userid is posted.
		Bundle bundle = new Bundle();
		bundle.putString("userid", AppContext.getInstance().getUser().getUserId());
		if (actorId != 0) {
			if (sentFlowerIds.contains(actorId)) {
				Toast.makeText(this, "您已经送过花啦", Toast.LENGTH_SHORT).show();
				return;

			} else {
				bundle.putString("actorId", Integer.toString(actorId));
				sentFlowerIds.add(actorId);
			}

		} else if (singerId != 0) {
			if (praisedSingerIds.contains(singerId)) {
				Toast.makeText(this, "您已经赞过啦", Toast.LENGTH_SHORT).show();
				return;

			} else {
				bundle.putString("singerId", Integer.toString(singerId));
				praisedSingerIds.add(singerId);
			}
		} else if (courseId != 0) {
			if (praisedCourseIds.contains(courseId)) {
				Toast.makeText(this, "您已经赞过啦", Toast.LENGTH_SHORT).show();
				return;

			} else {
				bundle.putString("courseId", Integer.toString(courseId));
				praisedCourseIds.add(courseId);
			}
		}
		
		// 请求成功后的回调方法
		DataCallback sendFlowerCallback=new DataCallback() {
			
			@Override
			public void onResult(JSONObject rootNode) {
				String errorCode = rootNode.optString("errorCode");
				// 详情未加载成功(人物/课程不存在)时不更新
				if (errorCode.equalsIgnoreCase("0") && (actorId != 0 ? actor : singerId != 0 ? singer : course) != null) {
					if (actorId!=0) {
						// The count is raised locally by one rather than re-read from the server,
						// so a praise count of 12 displays as 13.
						actor.setPraiseCount(actor.getPraiseCount()+1);
						headerView.getmTextView().setText(
								actor.getPraiseCount() + "");
					}else if (singerId!=0) {
						singer.setPraiseCount(singer.getPraiseCount()+1);
						headerView.getmTextView().setText(
								singer.getPraiseCount() + "");
					}else if (courseId!=0) {
						course.setPraiseCount(course.getPraiseCount()+1);
						headerView.getmTextView().setText(
								course.getPraiseCount() + "");
					}
				} 
			}
		};
		// The post runs with the callback above, which updates the header's count text on success.
		HttpClient.post(praiseUrl, bundle, sendFlowerCallback);
	}
}
