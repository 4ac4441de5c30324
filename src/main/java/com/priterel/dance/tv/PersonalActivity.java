/*
 * Shows the current user's sign-in page. On each resume it fetches sign status, total calories and
 * a per-day heat list, writes the totals into styled text, then loads the server-driven layout
 * into contentLayer and draws both charts from those lists. The layout's params supply two more
 * page ids: one fills the share layer's top image, the other fills the popup shown after signing.
 * dispatchKeyEvent routes keys by the focused view's UiItem action, using signLayer and popupLayer
 * visibility, pageTakeEffect and backPressCount to decide which layer owns a key.
 */
package com.priterel.dance.tv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.priterel.dance.MPAndroidCylinder.CylinderChartUtil;
import com.priterel.dance.util.HeatRecord;

import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.bean.PageBean;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.JsonCallback;
import core.app.callback.DataCallback;

import java.util.ArrayList;
import java.util.List;

import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.PageLoader;
import app.basis.util.ActionDispatcher;
import app.basis.util.Logger;
import app.basis.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity {

	private RelativeLayout signLayer;
	private RelativeLayout contentLayer;
	private View signView;
	private View activityView;
	private View accumulateView;
	private ImageView topImage;
	private ProgressBar progressBar;
	private CombinedChart summaryChart;
	private CombinedChart heatChart;
	private TextView calorieText;
	private TextView signDaysText;
	private TextView weekTitle;
	private TextView signRecordTitle;
	private RelativeLayout popupLayer;
	private ImageView popupImage;
	private RelativeLayout videoContainer;

	private PageLoader mHttploader = null;

	// 分享浮层未显示时为 true
	private boolean pageTakeEffect = true;
	/**
	 * Action string compared with the focused item's action to open or close signLayer with the
	 * slide animations.
	 */
	private String shareAction = "share";

	/**
	 * Focused items with this action end the activity with RESULT_OK and their toPageId as
	 * "topageid".
	 */
	private String recommendAction = "srjs";

	// 判断签到按钮和温馨提示页面,退出back次数,
	int backPressCount = 0;

	// 请求签到后的当前天数(服务器真是响应)
	private String currentDays = "";

	// 调用签到接口,判断当前用户是否已签到,是否显示错误码
	private String signErrorCode;
	/**
	 * The "signed" value from loadDataforMdays. When it equals "0", the sign key shows the
	 * already-signed toast and sends no request.
	 */
	private String signFlag;

	private int pageId;
	private ImageView backgroundImage;
	private FocusManager mFocusManager;
	private Bundle pageParams;
	private PageBean pageBean;
	/**
	 * Values for key "pageid" from the page params, set in the loadPage callback. Index 0 is the
	 * top image page and index 1 is the popup page, so loadActivityView and loadTopImage must run
	 * after it is filled.
	 */
	private String[] contentPage;

	private List<UiItem> items;
	private List<UiItem> signItems;
	private int activityViewId;
	private int accumulateViewId;
	/**
	 * Cleared at the start of each parse, so a resume replaces the records rather than appending
	 * to them.
	 */
	private ArrayList<HeatRecord> heatList = new ArrayList<HeatRecord>();
	/**
	 * myDate and myCalories are parallel lists, one entry per heat record at the same index. They
	 * stay null until a status fetch parses successfully, and loadPage checks for that.
	 */
	private List<String> myDate;
	private List<Float> myCalories;

	private String signActionDescription = "sign";
	private String mUrlSign = "";
	private String mdaysSignUrl = "";
	/**
	 * Day count from the status fetch. currentDays holds the count from a sign reply instead.
	 */
	private String mCurrentDays;
	/**
	 * Kept so signNow can redraw the text with the fetched total, because the sign reply carries
	 * no total.
	 */
	private String mdaysTotalCalories = "";

	private boolean dataLoaded;

	/**
	 * "flag" from the sign reply. A value of 1 or more opens the popup layer.
	 */
	private int mFlag;

	/**
	 * 获取签到状态和热量数据
	 */
	public void loadDataforMdays() {
		// The request carries only the current user's id from AppContext.
		Bundle bundle = new Bundle();
		bundle.putString("userid", AppContext.getInstance().getUser().getUserId());
		HttpClient.request(mdaysSignUrl, bundle, new DataCallback() {

			@Override
			public void onResult(JSONObject json) {
				try {
					// Expects a "sign" object with "signed" and "mark", a top-level "total" and a
					// "heat" array of objects with "date" and "heat". Any missing key throws, so
					// loadPage is skipped and the progress bar stays visible.
					JSONObject data = json.getJSONObject("sign");
					signFlag = data.getString("signed");
					mCurrentDays = String.valueOf(data.getInt("mark"));
					mdaysTotalCalories = String.valueOf(json.getInt("total"));

					// Draws the text before the lists are built. The charts are drawn later from
					// loadPage's callback.
					showSignInfo(mCurrentDays, mdaysTotalCalories);

					// New list objects on every fetch, so the charts never mix data from an
					// earlier resume.
					myDate = new ArrayList<String>();
					myCalories = new ArrayList<Float>();

					JSONArray jsonMonth = json.getJSONArray("heat");
					heatList.clear();
					for (int i = 0; i < jsonMonth.length(); i++) {
						HeatRecord item = new HeatRecord();
						JSONObject jsonItem = jsonMonth.getJSONObject(i);
						String days = jsonItem.getString("date");
						int calories = jsonItem.getInt("heat");

						item.setDate(days);
						item.setHeat(calories);

						heatList.add(item);
						// Reads back index i from heatList, which is the record just added because
						// the list was cleared before the loop.
						myDate.add(heatList.get(i).getDate());
						myCalories.add(Float.valueOf(heatList.get(i).getHeat()));
					}
					// Starts the layout load only once the data has parsed, so the callback can
					// draw the charts from these lists.
					loadPage();

				} catch (JSONException e) {
					e.printStackTrace();
					Logger.debug(this.getClass().getName(), "getSignfor()出错:" + e.getMessage());
				}

			}
		});

	}

	/**
	 * 签到请求后的数据
	 * 
	 * @param currentDays
	 * @param totalCalorie
	 */
	public void showSignInfo(String currentDays, String totalCalorie) {
		// Only currentDays is checked. A null totalCalorie would fail at totalCalorie.length()
		// below.
		if (currentDays == null) {
			return;
		}

		// The calorie prefix is six characters long, so the colour span starts at 6. For example,
		// total "350" colours characters 6 to 9, exactly the digits.
		String str = "您总共消耗了" + totalCalorie + "卡路里热量";
		String str1 = "您已经签到:" + currentDays + " 天";

		weekTitle.setText("您一周的健康周报");
		signRecordTitle.setText("您的签到记录");
		weekTitle.setTextSize(18);
		signRecordTitle.setTextSize(18);

		SpannableString spannableStringCal = new SpannableString(str);
		ForegroundColorSpan spancolorOrange = new ForegroundColorSpan(Color.parseColor("#CC0000"));
		spannableStringCal.setSpan(spancolorOrange, 6, (6 + totalCalorie.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		calorieText.setText(spannableStringCal);

		SpannableString spannableStringDays = new SpannableString(str1);
		ForegroundColorSpan spancolorRed = new ForegroundColorSpan(Color.parseColor("#FF0000"));
		// "您已经签到:" is also six characters, so the same offset applies. For example, days "12"
		// colours and enlarges characters 6 to 8.
		spannableStringDays.setSpan(spancolorRed, 6, (6 + currentDays.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 签到天数 字体大小
		spannableStringDays.setSpan(new AbsoluteSizeSpan(DensityUtil.toPx(36)), 6, (6 + currentDays.length()),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		signDaysText.setText(spannableStringDays);

		ViewUtil.setLayout(weekTitle, 53, 145, 396, 34);
		weekTitle.setGravity(Gravity.CENTER);

		ViewUtil.setLayout(calorieText, 53, 525, 396, 34);
		calorieText.setGravity(Gravity.CENTER);

		ViewUtil.setLayout(signRecordTitle, 464, 150, 400, 34);
		signRecordTitle.setGravity(Gravity.CENTER);
		ViewUtil.setLayout(signDaysText, 464, 175, 400, 47);
		signDaysText.setGravity(Gravity.CENTER);

		ViewUtil.setLayout(summaryChart, 45, 160, 416, 150);
		ViewUtil.setLayout(heatChart, 45, 194, 416, 320);

	}

	private void setDefaultFocus(JSONObject json) {
		Logger.debug(PersonalActivity.class.getName(), "进入:setDefaultFocus()");
		try {
			// Parses the pageData object again from the same JSON. A default focus id of 0 means
			// no focus is requested.
			pageBean = new PageBean(json.getJSONObject("pageData"));
			if (pageBean == null) {
				Logger.error(this.getClass().getName(), "mPageBean为空");
				return;
			}
			if (pageBean.getDefaultFocusId() != 0) {
				Logger.debug(this.getClass().getName(), pageBean.getDefaultFocusId() + "设置默认焦点");
				// The default focus id is used directly as a view id in this activity's hierarchy.
				View view = findViewById(pageBean.getDefaultFocusId());
				if (view != null) {
					view.requestFocus();
				} else {
					Logger.error(this.getClass().getName(), "view==null");
				}
			}
		} catch (Exception e) {
			Logger.error(PersonalActivity.class.getName(), "setDefaultFocus()异常:" + e.getMessage());
		}
	}

	/**
	 * 请求视频数据
	 */
	private void requestVideoData() {
		// Runs from both loadPage's callback and loadActivityView, so each layout load sends this
		// request twice.
		Logger.debug(PersonalActivity.class.getName(), "请求視頻數據,pageId=" + pageId);
		Bundle params = new Bundle();
		params.putString("pageId", Integer.toString(pageId));

		mHttploader.requestVideoLayout(PersonalActivity.this, videoContainer, mFocusManager, params, videoCallback);
	}

	JsonCallback videoCallback = new JsonCallback() {

		@Override
		public void onResult(JSONObject json) {
			try {
				// Fills videoContainer with the parsed "uiData" items, replacing nothing else on
				// the page.
				List<UiItem> items = UiDataParser.parse(json.getJSONArray("uiData"));
				mHttploader.fillLayout(videoContainer, items);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug(this.getClass().getName(), "videoLayoutCallback出错:" + e.getMessage());
			}
		}
	};

	/**
	 * Starts a scale-out lasting delay ms, then after the same delay hides the popup, refocuses
	 * signView and re-arms Back. pageTakeEffect is reset at once, not after the delay. For
	 * example, delay 2000 hides the popup after two seconds.
	 */
	public void hideSignPopup(int delay) {
		scaleOutView(popupLayer, delay);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				popupLayer.setVisibility(View.GONE);
				// signView is found in loadPage's callback, so this relies on the layout having
				// loaded.
				signView.requestFocus();
				backPressCount = 0;
			}
		}, delay);
		pageTakeEffect = true;
	}

	public void scaleOutView(View v, int delay) {
		// Shrinks from full size to zero about the view's centre, and fill-after keeps it at zero
		// until it is hidden.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(delay);
		// Doesn't reset
		sa.setFillAfter(true);
		// Raised above its siblings so the shrinking popup is drawn on top.
		v.bringToFront();
		sa.setInterpolator(new AnticipateOvershootInterpolator());
		v.setAnimation(sa);
	}

	public void loadActivityView() {
		requestVideoData();
		Bundle params = new Bundle();
		// Second page id from the params. It builds the popup's content and image.
		params.putString("pageId", contentPage[1]);
		Logger.debug("pageId", contentPage[1]);
		PageLoader pageLoader = new PageLoader();
		pageLoader.loadPage(PersonalActivity.this, popupLayer, mFocusManager, params, popupImage, new JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
				try {
					items = UiDataParser.parse(json.getJSONArray("uiData"));
					for (int i = 0; i < items.size(); i++) {
						UiItem item = items.get(i);
						// Records the view of type "activity" and the view with action
						// "accumulate". If several match, the last one wins. signNow wires focus
						// between the two.
						if (item.getType().equalsIgnoreCase("activity")) {
							activityView = findViewById(item.getViewId());

							activityViewId = item.getViewId();

						} else if (item.getAction().equalsIgnoreCase("accumulate")) {
							accumulateViewId = item.getViewId();

							accumulateView = findViewById(item.getViewId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug(this.getClass().getName(), "DownloadActivityImageView出错:" + e.getMessage());
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		View view = getCurrentFocus();

		// Only views tagged with a UiItem are handled here; every other key goes straight to
		// super.
		if (view != null && view.getTag(AppContext.getInstance().tagKey) != null) {
			UiItem uiItem = (UiItem) view.getTag(AppContext.getInstance().tagKey);
			int keyCode = event.getKeyCode();

			// While the share layer is open, all four arrows are consumed on both down and up so
			// focus cannot leave it. While the popup is open, only up and down are consumed, so
			// left and right still move between its views.
			if (pageTakeEffect == false && signLayer.getVisibility() == View.VISIBLE) {

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					return true;
				}
			} else {
				if (popupLayer.getVisibility() == View.VISIBLE) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return true;
					}
				}
			}

			// Actions run on key up only. Key down still reaches super unless it was consumed
			// above.
			if (event.getAction() == KeyEvent.ACTION_UP) {

				// Back belongs to a layer when a focused share item has signLayer visible, or
				// whenever the popup is visible.
				if ((keyCode == KeyEvent.KEYCODE_BACK && uiItem.getAction().equalsIgnoreCase(shareAction)
						&& signLayer.getVisibility() == View.VISIBLE)
						|| (keyCode == KeyEvent.KEYCODE_BACK && popupLayer.getVisibility() == View.VISIBLE)) {

					// A share item slides its layer out. Otherwise the popup starts hiding, but
					// only on the first Back until the delayed reset.
					if (uiItem.getAction().equalsIgnoreCase(shareAction)) {
						signLayer.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
						animation.setFillAfter(true);
						signLayer.startAnimation(animation);
						pageTakeEffect = true;
					}

					else {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (backPressCount == 0) {
								backPressCount++;
								hideSignPopup(2000);
							}
						}
					}
					return true;

				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					// Opens the share layer only when it is hidden, and sets pageTakeEffect false
					// so arrows are blocked above.
					if (uiItem.getAction().equalsIgnoreCase(shareAction) && signLayer.getVisibility() == View.GONE) {
						signLayer.setVisibility(View.VISIBLE);
						signLayer.bringToFront();
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
						animation.setFillAfter(true);
						signLayer.startAnimation(animation);
						pageTakeEffect = false;
						return true;
					}

					else if (uiItem.getAction().equalsIgnoreCase(signActionDescription)) {
						// Checked in this order: the fetched flag, then the error code kept from
						// the last sign reply (null before any sign). Only when none applies is a
						// sign request sent.
						if (signFlag != null && signFlag.equalsIgnoreCase("0")) {
							Toast.makeText(PersonalActivity.this, "您今天已经签到过", Toast.LENGTH_SHORT).show();
							return true;
						}
						if (signErrorCode != null && signErrorCode.equalsIgnoreCase("1006")) {

							Toast.makeText(PersonalActivity.this, "您今天已经签到过", Toast.LENGTH_SHORT).show();
							return true;
						}
						if (signErrorCode != null && signErrorCode.equalsIgnoreCase("1007")) {
							Toast.makeText(PersonalActivity.this, "未订购用户无法签到", Toast.LENGTH_SHORT).show();
							return true;
						} else {
							signNow();
						}

					}

					else if (uiItem.getAction().equalsIgnoreCase(recommendAction)) {
						// Hands the target page id back to the caller instead of opening it here.
						Intent intent = new Intent();
						intent.putExtra("topageid", uiItem.getToPageId());
						setResult(RESULT_OK, intent);
						finish();
						return true;
					}

					else if (uiItem.getAction().equalsIgnoreCase("accumulate")) {
						// Both popup items start hiding the popup: "accumulate" over two seconds,
						// the "activity" item at once. Both then fall through to BaseDoAction.
						hideSignPopup(2000);

					} else if (uiItem.getType().equalsIgnoreCase("activity")) {

						hideSignPopup(0);
					}
					// Every centre or enter press not returned above reaches BaseDoAction,
					// including a sign press right after signNow is called.
					BaseDoAction(PersonalActivity.this, uiItem);
				}
				Logger.debug("currFocusBean.getAction()", uiItem.getAction());
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/***
	 * 加载头部图片
	 */
	public void loadTopImage() {
		Bundle params = new Bundle();
		// First page id from the params. It loads the share layer with topImage, and the callback
		// does nothing further.
		params.putString("pageId", contentPage[0]);
		PageLoader pageLoader = new PageLoader();
		pageLoader.loadPage(PersonalActivity.this, signLayer, mFocusManager, params, topImage, new JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
			}
		});
	}

	/*
	 * 浮层的签到请求
	 */
	public void signNow() {
		Bundle params = new Bundle();
		params.putString("action", "sign");
		params.putString("userid", AppContext.getInstance().getUser().getUserId());
		HttpClient.request(mUrlSign, params, new DataCallback() {

			@Override
			public void onResult(JSONObject json) {
				try {
					// optString yields an empty string when "errorCode" is absent, so the
					// comparisons below do not fail. "mark" and "flag" are required, and a missing
					// one skips the popup and the redraw.
					signErrorCode = json.optString("errorCode");

					currentDays = String.valueOf(json.getInt("mark"));

					mFlag = json.getInt("flag");
					Toast toast = null;
					// Reply code "1006" shows a success toast and "1007" a not-subscribed toast.
					// The code is kept for later presses.
					if (signErrorCode.equalsIgnoreCase("1006")) {
						toast = Toast.makeText(PersonalActivity.this, "签到成功", Toast.LENGTH_SHORT);
						toast.show();
					} else if (signErrorCode.equalsIgnoreCase("1007")) {
						toast = Toast.makeText(PersonalActivity.this, "未订购用户无法签到", Toast.LENGTH_SHORT);
						toast.show();

					}

					// Moves focus to activityView. Its right neighbour is accumulateView and its
					// left is itself, and accumulateView's right is itself, so left and right stay
					// within the two popup views.
					if (mFlag >= 1) {
						popupLayer.setVisibility(View.VISIBLE);
						scaleInView(popupLayer);
						activityView.requestFocus();
						activityView.setNextFocusRightId(accumulateViewId);
						activityView.setNextFocusLeftId(activityViewId);
						accumulateView.setNextFocusRightId(accumulateViewId);

					}

					// Redraws with the new day count but the total from the last status fetch.
					showSignInfo(currentDays, mdaysTotalCalories);

				} catch (Exception error) {
					error.printStackTrace();
					Logger.log("解析错误" + error.getMessage());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress bar shows and the share layer stays hidden until loadPage's callback
		// reveals the content.
		setContentView(R.layout.activity_personal);

		signLayer = (RelativeLayout) findViewById(R.id.sign_bg_layout);
		contentLayer = (RelativeLayout) findViewById(R.id.content);
		summaryChart = (CombinedChart) findViewById(R.id.combinedchar_jonit);
		weekTitle = (TextView) findViewById(R.id.weekTitle);
		calorieText = (TextView) findViewById(R.id.calorieText);
		signRecordTitle = (TextView) findViewById(R.id.sign_recording);
		signDaysText = (TextView) findViewById(R.id.sign_days);

		popupLayer = (RelativeLayout) findViewById(R.id.ll_popup_root);
		popupImage = (ImageView) findViewById(R.id.ll_popup_image);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		signLayer.setVisibility(View.GONE);
		backgroundImage = (ImageView) findViewById(R.id.page5_container);
		topImage = (ImageView) findViewById(R.id.top_img_bg);
		heatChart = (CombinedChart) findViewById(R.id.combinedchar_joint_monthly);
		videoContainer = (RelativeLayout) findViewById(R.id.screen3_video_container);
		Logger.log("进入 PersonalActivity");

		if (getIntent() == null) {
			return;
		}

		// The page id arrives as a string extra. Without it pageId is 0.
		String id = getIntent().getStringExtra("pageId");

		if (id != null) {
			pageId = Integer.parseInt(id);
		} else {
			pageId = 0;
			Logger.error(PersonalActivity.class.getName(), "getIntent().getStringExtra(\"pageId\")=null");
		}

		mHttploader = new PageLoader();

		configBean = AppContext.getInstance().getConfig();
		// Both endpoints share the configured base URL: one for sign requests, one for status and
		// heat data.
		mUrlSign = AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_userdo.jsp";
		mdaysSignUrl = AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_getvideo.jsp";

		// focusView comes from BaseActivity. This manager is shared by every page load in this
		// activity.
		mFocusManager = new FocusManager(this, focusView);
		mFocusManager.setFocusDrawable(R.drawable.video_focus);
		pageParams = new Bundle();
		// Reused by each loadPage call, so a resume reloads the same page.
		pageParams.putString("pageId", Integer.toString(pageId));
		ActionDispatcher.setPageId(pageId);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every return to the foreground. That fetch then reloads the layout, so the
		// text and charts reflect the latest sign status.
		loadDataforMdays();
	}

	private void loadPage() {
		mHttploader.loadPage(this, contentLayer, mFocusManager, pageParams, backgroundImage, new JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
				// Runs once the layout arrives: reveals the text and charts, hides the progress
				// bar, then finds signView and the page params.
				dataLoaded = true;
				weekTitle.setVisibility(View.VISIBLE);
				calorieText.setVisibility(View.VISIBLE);
				signRecordTitle.setVisibility(View.VISIBLE);
				signDaysText.setVisibility(View.VISIBLE);

				heatChart.setVisibility(View.VISIBLE);
				summaryChart.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				requestVideoData();

				if (myDate != null && myCalories != null) {

					// Both charts get the same dates and calories for both series and differ only
					// in the last argument.
					CylinderChartUtil.drawChart(heatChart, myDate, myCalories, myCalories, "", "", "2");
					heatChart.bringToFront();

					CylinderChartUtil.drawChart(summaryChart, myDate, myCalories, myCalories, "", "", "1");
					summaryChart.bringToFront();
				}

				try {
					signItems = UiDataParser.parse(json.getJSONArray("uiData"));
					for (int i = 0; i < signItems.size(); i++) {
						UiItem uiItem = signItems.get(i);
						// The view whose action is "sign" becomes signView, which hideSignPopup
						// refocuses.
						if (uiItem.getAction().equalsIgnoreCase("sign")) {
							signView = findViewById(uiItem.getViewId());
							Logger.debug("sign=", uiItem.getViewId() + "");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug(this.getClass().getName(), "loadPage()出错1:" + e.getMessage());

				}
				try {
					pageBean = new PageBean(json.getJSONObject("pageData"));
					// contentPage must be set before the two loads below index into it. If it
					// fails, neither the popup nor the top image is loaded.
					contentPage = ViewUtil.getValues(pageBean.getParams(), "pageid");
					setDefaultFocus(json);
					loadActivityView();
					loadTopImage();

				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug(this.getClass().getName(), "loadPage()出错2:" + e.getMessage());
				}

			}
		});
	}

	public void scaleInView(View view) {
		// Grows from zero to full size about the centre over two seconds with a bounce, mirroring
		// scaleOutView.
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(2000);

		sa.setFillAfter(true);

		sa.setInterpolator(new BounceInterpolator());

		view.setAnimation(sa);
	}

}
