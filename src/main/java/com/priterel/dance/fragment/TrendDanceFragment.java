/*
 * Shows a page whose central "sand" area cycles through several child views with a 3D flip.
 * onCreateView builds the page layout from the activity's cached page JSON or requests it.
 * initPageData then parses it, starts the video layout load, reads reserve values that place
 * sandLayout and set the flip duration, and loads the child page whose "loop"-tagged items become
 * loopViews. LoopHandler ticks every 5000 ms, and each tick starts the next flip on sandLayout.
 * When that flip ends, its listener shows one view, hides the rest and starts the second
 * half-turn. Ticks are scheduled while the fragment is visible, and cleared on pause, on hide and
 * when the view is destroyed.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.util.Rotate3DAnimation;

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 翻转展示
 */
public class TrendDanceFragment extends Fragment implements DanceFragment {
	/**
	 * Second half of an even-index flip, turning 90 to 0 degrees; started from onAnimationEnd when
	 * layer is 0.
	 */
	private Rotate3DAnimation	backAnimation;
	/**
	 * Views from rootView whose uiData group tag is "loop", in uiData order; index i pairs with
	 * loopAnimations index i.
	 */
	private ArrayList<View>		loopViews;
	private IndexActivity			activity		= null;
	private View						rootView		= null;
	private RelativeLayout		contentLayout;
	private RelativeLayout		videoLayout;
	private RelativeLayout		sandLayout;
	private PageLoader			loader		= null;
	private ImageView				backgroundImage;
	/**
	 * Second half of an odd-index flip, turning 270 to 360 degrees; started from onAnimationEnd
	 * when layer is 1.
	 */
	private Rotate3DAnimation	frontAnimation;
	private FocusManager			focusManager;
	/**
	 * Last animation built by newAnimation; each call overwrites it.
	 */
	private Rotate3DAnimation	currentAnimation;

	/**
	 * Fifth reserve "left" value, passed to setDuration, so it is in milliseconds.
	 */
	private int							animationDuration;
	private int pageId;
	private Handler 		loopHandler;
	private ArrayList<Rotate3DAnimation>	loopAnimations;
	private boolean pendingPause = false;
	/**
	 * Set at the start of initVideoData, before parsing, so even a malformed video response marks
	 * data as ready.
	 */
	private boolean dataReady = false;
	private boolean visibleToUser = false;
	
	/**
	 * Rotation pivot; these defaults stay only when AppContext reports a fixed center, otherwise
	 * LoadView replaces them with half of sandLayout's measured size.
	 */
	private int centerX = 210, centerY = 280;
	// 动画参数
	private int	cameraDepth = 100;

	/** 记录当前索引 */
	private int					loopIndex = 1;
	/** 获取保留字段数据 */
	private String[] pageIds;//保存的pageID
	/**
	 * Fewer than five values makes initPageData throw when indexing, and the layout and duration
	 * are then left unset.
	 */
	private String[] leftParams;//前四个为边距,第五个为动画时长
	private PageBean pageData = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {

			rootView = inflater
					.inflate(R.layout.fragment_trend_dance, container, false);
			// 加载布局控件
			loader = new PageLoader();
			AppContext.getInstance().init();

			contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
			videoLayout = (RelativeLayout) rootView.findViewById(R.id.dance_video_layout);
			sandLayout = (RelativeLayout) rootView.findViewById(R.id.sand_layout);
			backgroundImage = (ImageView) rootView.findViewById(R.id.backgroutimg);
			// pageId must arrive as a decimal string; missing arguments or a non-numeric value
			// throw here and are only logged below.
			Bundle bundle = getArguments();
			String pageIdStr = bundle.getString("pageId");
			pageId = Integer.parseInt(pageIdStr);
			Logger.debug(getClass().getName(), "进入了TrendDanceFragment,pageId="+ pageId);
			activity = (IndexActivity) getActivity();

			focusManager = activity.focusHelper;

			loopHandler = new LoopHandler();
			// On a cache hit the layout is built and parsed right away; otherwise pageCallback
			// calls initPageData when the response arrives.
			if (activity.pageJsonMap.containsKey(pageId)) {
				JSONObject jsonObject = activity.pageJsonMap.get(pageId);
				loader.buildPageLayout(activity, contentLayout, backgroundImage, focusManager,
						jsonObject);
				initPageData(jsonObject);
				Logger.debug(getClass().getName(), "json加载page数据成功  缓存");
			} else {
				Logger.debug(getClass().getName(), "json加载page数据成功 请求网络");
				loader.loadPage(activity, contentLayout, focusManager, bundle,
						backgroundImage, pageCallback);

			}

		} catch (Exception e) {
			Logger.error(TrendDanceFragment.class.getName(),
					"onCreateView异常:" + e.getMessage());
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			Logger.debug(getClass().getName(), "进入:onDestroyView()");
			// Nulling the handler makes every later changeLoopStatus call a no-op, including calls
			// from callbacks that arrive after the view is gone.
			if (loopHandler != null) {
				loopHandler.removeMessages(1);
				loopHandler = null;
			}

			// 回收图片
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View view = contentLayout.getChildAt(i);
				if (view instanceof FocusImageViewLayout) {
					Logger.debug(getClass().getName(), "第" + i
							+ "个FocusImageViewLayout");
					recoverImage(((FocusImageViewLayout) view)
							.getContentImageView());
					recoverImage(((FocusImageViewLayout) view)
							.getFocusImageView());
				}

			}

			System.gc();
		} catch (Exception e) {
			Logger.error(TrendDanceFragment.class.getName(),
					"onDestroyView()异常" + e.getMessage());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TrendDanceFragment.class.getName(), "轮播 onPause停止");

		changeLoopStatus(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TrendDanceFragment.class.getName(), "进入onResume()");
		if (pendingPause) {
			changeLoopStatus(false);
		}

		// Both flags are needed; the first tick still waits the full 5000 ms.
		if (visibleToUser && dataReady) {
			Logger.debug(TrendDanceFragment.class.getName(), "轮播 onResume循环");
			changeLoopStatus(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.debug(TrendDanceFragment.class.getName(), "轮播 setUserVisibleHint() isVisibleToUser "
				+ isVisibleToUser + "isReady " + dataReady);
		// 可见且数据就绪时轮播,否则停止

		visibleToUser = isVisibleToUser;
		boolean open = false;
		if (isVisibleToUser && dataReady) {
			// 如果是用户可见的!!
			Logger.debug(TrendDanceFragment.class.getName(), "轮播 setUserVisibleHint循环");
			open = true;

		} else {
			Logger.debug(TrendDanceFragment.class.getName(), "轮播 setUserVisibleHint停止");

		}
		changeLoopStatus(open);
	}

	/**改变轮播状态**/
	private void changeLoopStatus(boolean open) {
		// Removing message 1 first keeps at most one tick pending, so repeated open calls restart
		// the 5 s delay instead of stacking ticks.
		try {
			if (loopHandler != null) {
				if (open) {
					loopHandler.removeMessages(1);
					loopHandler.sendEmptyMessageDelayed(1, 5000);
				} else {
					loopHandler.removeMessages(1);
				}

			}
		} catch (Exception e) {
			Logger.error(TrendDanceFragment.class.getName(), "changeLoopStatus()异常" + e.getMessage());
		}

	}

	/** 轮播的handler 控制轮播的启动和停止 */
	class LoopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks do nothing until LoadView's response has built loopAnimations.
			if (sandLayout != null && null != loopAnimations && loopIndex < loopAnimations.size()) {
				if (loopAnimations.get(loopIndex) != null) {
					// 开启动画
					sandLayout.startAnimation(loopAnimations.get(loopIndex));
					// With three animations the played indexes run 1, 2, 0, 1 and so on; each tick
					// schedules the next one.
					loopIndex++;
					if (loopIndex >= loopAnimations.size()) {
						loopIndex = 0;// 循环重头加载
					}
					// 循环启动handler
					changeLoopStatus(true);
				}
			}
		}
	}

	/**
	 * 初始化页面数据
	 **/
	JsonCallback	pageCallback	= new JsonCallback() {

			@Override
			public void onResult(JSONObject jObject) {
				initPageData(jObject);
				// initPageData runs on every response and logs failures itself; only a successful
				// response not yet cached is stored for later visits.
				if (jObject.optString("errorCode").equalsIgnoreCase("0") && !activity.pageJsonMap.containsKey(pageId)) {

					activity.pageJsonMap.put(pageId, jObject);
				}

			}
		};

	/** 视频数据请求回调 */
	JsonCallback videoCallback = new JsonCallback() {
		@Override
		public void onResult(JSONObject jObject) {
			initVideoData(jObject);
			// Same caching rule as pageCallback, keyed by the same pageId in the activity's video
			// map.
			if (jObject.optString("errorCode").equalsIgnoreCase("0") && !activity.videoJsonMap.containsKey(pageId)) {
				activity.videoJsonMap.put(pageId, jObject);
			}
			
		}

	};

	private void initPageData(JSONObject jsonObject) {

		try {
			String errorCode = jsonObject.optString("errorCode");
			// "pageData" and "uiData" must both exist; a missing key throws and skips the rest,
			// including the reserve values.
			if (errorCode.equalsIgnoreCase("0")) { // s =0标识接口调用成功
				JSONObject jsonObj = jsonObject.getJSONObject("pageData"); // 返回数据
				pageData = new PageBean(jsonObj);// 页面数据(布局)
				JSONArray uidatas = jsonObject.getJSONArray("uiData");// ui数据集
				UiDataParser.parse(uidatas);
				// Video loading is started before the reserve values are read, so its cache lookup
				// or request does not depend on them.
				loadVideo();
				// 获取字符串数据
				getReserve();
				// The first four values are passed to ViewUtil.setLayout for sandLayout in the
				// order they appear.
				ViewUtil.setLayout(sandLayout, Integer.parseInt(leftParams[0]), Integer.parseInt(leftParams[1]), Integer.parseInt(leftParams[2]), 
						Integer.parseInt(leftParams[3]));
				animationDuration = Integer.parseInt(leftParams[4]);
				// Does not check dataReady; if the video request is still pending, the tick is
				// already scheduled and runs only once loopAnimations exist.
				if(visibleToUser){
					Logger.debug(getClass().getName(), "轮播 开始");
					changeLoopStatus(true);
				}
			} else {
				Logger.error(getClass().getName(), "layoutCallback网络异常:errorCode=" + errorCode);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TrendDanceFragment.class.getName(), "layoutCallback出错"	+ e.getMessage());
		}
	}

	/** 请求视频数据 */
	private void loadVideo() {

		Logger.debug(TrendDanceFragment.class.getName(), "请求視頻數據,pageId="+pageId);
		// A cached video JSON is built immediately; a build failure is only printed, and
		// initVideoData still runs, setting dataReady.
		if (activity.videoJsonMap.containsKey(pageId)) {
			JSONObject jsonObject = activity.videoJsonMap.get(pageId);
			try {
				Logger.debug(getClass().getName(), "222223");
				 loader.buildVideoLayout(activity, videoLayout, focusManager, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initVideoData(jsonObject);
			Logger.debug(TrendDanceFragment.class.getName(), "缓存json加载video数据成功");
		} else {
			// The request carries pageId as a string, in the same form as the fragment's own
			// arguments.
			Bundle bundle = new Bundle();
			bundle.putString("pageId", pageId + "");
			loader.requestVideoLayout(activity, videoLayout,focusManager, bundle, videoCallback);
		}

	}

	/** 初始化视频数据 */
	private void initVideoData(JSONObject jsonObject) {
		try {
			dataReady = true;
			// ui视频数据解析
			JSONArray uidatas = jsonObject.getJSONArray("uiData");// 视频数据集
			 UiDataParser.parse(uidatas);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TrendDanceFragment.class.getName(),
					"videoLayoutCallback出错" + e.getMessage());
		}
	}

	/** 获取预留的模板数值 */
	private void getReserve() {
		Logger.debug(TrendDanceFragment.class.getName(), "进入:getReserve()");
		// pageIds[0] is the id of the child page that LoadView loads into sandLayout.
		pageIds = ViewUtil.getValues(pageData.getReserve(), "pageid");// 保存的pageID

		leftParams = ViewUtil.getValues(pageData.getReserve(), "left");
		Log.d("============>", leftParams[0] + "==" + leftParams[1] + "=="+ pageIds);

		// 加载中间子页面
		LoadView();

		try {
			String  s = pageData.getReserve();
			if (!s.equalsIgnoreCase("") && s != null) {
                String[] strings = ViewUtil.split(s, "\\&");
                if (strings == null) {
                    return;
                }
			}
		} catch (Exception e) {
			Logger.error(TrendDanceFragment.class.getName(), "initReserveData()异常:" + e.getMessage());
		}

	}
	/** 加载子页面 */
	public void LoadView() {
		// Uses a separate PageLoader, passing no background image, so the child page is built
		// inside sandLayout only.
		Bundle bundle = new Bundle();
		bundle.putString("pageId", pageIds[0]);
		PageLoader pageLoader = new PageLoader();
		pageLoader.loadPage(activity, sandLayout, focusManager,bundle, null,new JsonCallback() {
							
							@Override
							public void onResult(JSONObject jObject) {
								// Rebuilt on every response, so the list reflects only the latest
								// child page data.
								loopViews = new ArrayList<View>();
								try {
									List<UiItem> uiDatas = UiDataParser.parse(jObject.getJSONArray("uiData"));
									// 把几个要循环的页面加入到集合里面
									for (int i = 0; i < uiDatas.size(); i++) {
										// Views are looked up in rootView by each item's view id,
										// after the child page has been built into sandLayout.
										if (!TextUtils.isEmpty(uiDatas.get(i).getGroupTag())&& uiDatas.get(i).getGroupTag().equalsIgnoreCase("loop")) {
												loopViews.add(rootView.findViewById(uiDatas.get(i).getViewId()));
										}
									}
									// 为每个循环页面创建翻转动画
									if (loopViews.size() >= 1) {
										loopAnimations = new ArrayList<Rotate3DAnimation>();
										for (int i = 0; i < loopViews.size(); i++) {
											Log.d("===========>", i + "");
											// Odd indexes turn 0 to 90 and continue with
											// frontAnimation from 270 to 360; even indexes turn
											// 360 to 270 and continue with backAnimation from 90
											// to 0.
											if (i % 2 == 1) {
												// 从0---1
												loopAnimations.add(newAnimation(0f, 90f, true, i, 1, 270,360));
											} else if (i % 2 == 0) {
												// 1--0
												loopAnimations.add(newAnimation(360f, 270f, true, i, 0, 90,0));
											}
										}
										// 动画进行中则直接返回
										if (currentAnimation.hasStarted()
												&& !currentAnimation.hasEnded()) {
											// currentAnimation is the one newAnimation just built
											// for the last loop view.
											return;
										}

									}
									// The loop animations above were already built with the
									// earlier center values; only the front and back animations
									// use the values set here.
									if (!AppContext.getInstance().isFixedCenter()) {
										centerX = sandLayout.getMeasuredWidth() / 2;
										centerY = sandLayout.getMeasuredHeight() / 2;
									}
									// Built even when no loop views were found; loopAnimations
									// then stays as it was and ticks do nothing while it is null.
									frontAnimation = new Rotate3DAnimation(270f,360f, centerX, centerY, cameraDepth,
											false, 1);
									backAnimation= new Rotate3DAnimation(90f,	0f, centerX, centerY,cameraDepth, false,0);
									Logger.error(getClass().getName(),"sand_layout.getMeasuredHeight()="	+ sandLayout.getMeasuredHeight());
									Logger.error(getClass().getName(),"sand_layout.getMeasuredWidth()=" + sandLayout.getMeasuredWidth());
									// The second halves decelerate, while newAnimation gives the
									// first halves an accelerating interpolator, so each flip
									// speeds up toward edge-on and slows down after.
									frontAnimation.setDuration(animationDuration);
									frontAnimation.setFillAfter(true);
									frontAnimation.setInterpolator(new DecelerateInterpolator());
									backAnimation.setDuration(animationDuration);
									backAnimation.setFillAfter(true);
									backAnimation.setInterpolator(new DecelerateInterpolator());

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
	}
	/**动画的设置*/
	public Rotate3DAnimation newAnimation(final float start, final float over,
			boolean turnIn, final int index, final int layer,
			final int startShowAngel,final int endShowAngel) {
		// Each call replaces currentAnimation, so LoadView's running check sees only the last
		// animation built.
		currentAnimation = new Rotate3DAnimation(start,over, centerX,
				centerY, cameraDepth, turnIn, layer);
		currentAnimation.setDuration(animationDuration);
		currentAnimation.setFillAfter(true);
		currentAnimation.setInterpolator(new AccelerateInterpolator());
		currentAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			// 循环加载
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Once the first half ends, the view for this index is shown and every other loop
				// view is hidden. If focus was on any loop view, it moves to the shown one.
				View currentFocused = loopViews.get(index);
				currentFocused.setVisibility(View.VISIBLE);
				for (int i = 0; i < loopViews.size(); i++) {
					if (loopViews.get(i) == activity.getCurrentFocus()) {
						loopViews.get(index).requestFocus();
					}
					if (i != index) {
						loopViews.get(i).setVisibility(View.GONE);
					}
				}
				// layer picks which second half plays, so the flip finishes on the newly shown
				// view.
				if (layer == 0) {
					sandLayout.startAnimation(backAnimation);
				} else if (layer == 1) {
					sandLayout.startAnimation(frontAnimation);
				}
			}
		});
		return currentAnimation;
	}
	
	/**
	 * Clears through Glide only when the drawable is a BitmapDrawable with a bitmap that is not
	 * yet recycled; other drawables are left as they are.
	 */
	private void recoverImage(ImageView imageView) {
		try {
			Logger.debug(getClass().getName(), "进入:recoverImage()");
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						Glide.clear(imageView);
					}
					
				}
				
			}

		} catch (Exception e) {
			Logger.error(TrendDanceFragment.class.getName(),
					"recoverImage()异常" + e.getMessage());
		}

	}

}
