/*
 * Shows a fitness summary page: a page layout with a video area, plus text views for a lesson
 * title, days, heat and play time. The page layout and video layout come from IndexActivity's
 * pageJsonMap and videoJsonMap caches, keyed by pageId, or from the network when they are not
 * cached. A successful layout response loads the style arrays, then the video layout, then
 * requests the user's fitness figures. The fitness response styles, shows and fills the four text
 * views. Once video data has been handled, isReady lets onResume and setUserVisibleHint refresh
 * the figures whenever the page is visible.
 */
package com.priterel.dance.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.dance.R;
import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;

import com.priterel.dance.model.ConfigBean;
import core.app.bean.PageBean;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;
import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.MarqueeTextView;

import org.json.JSONObject;

public class FitnessPlusFragment extends Fragment implements DanceFragment {

    /**
     * Appended to serverConfig.getEpgBaseUrl() to build the URL for the personal fitness request.
     */
    private String videoApiPath = "ott_getvideo.jsp";
    private IndexActivity indexActivity = null;
    private PageLoader layoutViewUtil = null;
    private View rootView = null;
    private ImageView imageView;
    private RelativeLayout contentLayout;
    /**
     * Set by initVideoData; until then, onResume and setUserVisibleHint skip the fitness request.
     */
    private boolean isReady = false;
    public ConfigBean serverConfig = null;
    private PageBean pageBean = null;
    
    /**
     * Parsed from the "pageId" string argument; it is the key for both activity caches and is sent
     * with the video request.
     */
    private int pageId;
    
    private MarqueeTextView titleView; // 课程名称
    private TextView playTimesView; // 累计时长分钟
    private TextView heatView; // 累计消耗
    private TextView daysView; // 坚持天数


    // 获取样式
    private String[] lessonStyle = null;
    /**
     * Style arrays are filled by getReserve; applyStyles uses an array only when it has exactly
     * five entries.
     */
    private String[] timeStyle = null;
    private String[] heatStyle = null;
    private String[] dayStyle = null;

    private RelativeLayout videoLayout;
    private FocusManager focusManager;

    /**
     * Holds the outcome of the last fitness response: true when it carried a data object, false on
     * a non-zero errorCode.
     */
    private boolean dataValid = true;
    /**
     * Mirrors the last setUserVisibleHint value so onResume can tell whether the page is showing.
     */
    private boolean isVisibleToUser = false;

    /**
     * 页面配置信息加载完成回调
     */
    JsonCallback layoutCallback = new JsonCallback() {
        // Initializes the page, then caches the response only when errorCode is "0" and pageId is
        // not yet cached, so an existing cache entry is never replaced; a missing errorCode reads
        // as "" and is not cached.
        @Override
        public void onResult(JSONObject json) {
            initPageData(json);
            if (json.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.pageJsonMap.containsKey(pageId)) {
                indexActivity.pageJsonMap.put(pageId, json);
            }
        }
    };

    /**
     * 视屏流数据加载完成回调
     */
    JsonCallback videoCallback = new JsonCallback() {
        // Same caching rule as the layout callback, but into videoJsonMap, so later views of this
        // page can build the video layout without a request.
        @Override
        public void onResult(JSONObject json) {
            initVideoData(json);
            if (json.optString("errorCode").equalsIgnoreCase("0") && !indexActivity.videoJsonMap.containsKey(pageId)) {
                indexActivity.videoJsonMap.put(pageId, json);
            }
        }
    };
    /**
     * 获取个人健身数据的返回 初始化页面数据 设置坚持天数 累计时长 累计消耗
     */
    DataCallback fitnessCallback = new DataCallback() {
        // On errorCode "0" with a data object, the views are styled, shown, raised and filled in
        // that order; errorCode "0" without data changes nothing, and any other code hides the
        // views. An exception, such as a non-numeric style entry, is logged and skips the
        // remaining steps.
        @Override
        public void onResult(JSONObject responseInfo) {
            try {
                Logger.debug(this.getClass().getName(), "getFitnessCallback()");
                String errorCode = responseInfo.optString("errorCode");
                if (errorCode.equalsIgnoreCase("0")) {
                    JSONObject data = responseInfo.optJSONObject("data");
                    if (data != null) {
                        dataValid = true;
                        // 设置样式
                        applyStyles();
                        setContentVisible(dataValid);
                        bringViewsToFront();
                        bindPageInfo(data);
                    }
                } else {
                    dataValid = false;
                    setContentVisible(dataValid);
                    Logger.error(this.getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception ex) {
                Logger.error(this.getClass().getName(), "getFitnessCallback()异常:" + ex.getMessage());
            }
        }
    };

    /**
     * 格式化累计消耗
     */
    private String formatCount(int times) {
        // Zero and negatives show as "0" (for example, -5 gives "0"); positive values are printed
        // unchanged.
        if (times <= 0) {
            return "0";
        } else {
            return Integer.toString(times);
        }
    }

    /**
     * Needs serverConfig, which onCreateView sets, and a current user from AppContext; personal is
     * always sent as "1".
     */
    private void requestFitnessData() {
        Bundle parameters = new Bundle();
        parameters.putString("userId", AppContext.getInstance().getUser().getUserId());
        parameters.putString("personal", "1");
        String path = serverConfig.getEpgBaseUrl() + videoApiPath;
        HttpClient.request(path, parameters, fitnessCallback);
    }

    /**
     * 绑定数据
     */
    private void bindPageInfo(JSONObject json) {
        // Missing keys fall back to "" or 0; days is printed as is, while heat and playtimes pass
        // through their formatters.
        if (json != null) {
            String title = json.optString("pagenamecn", "");
            titleView.setText(title);
            int days = json.optInt("days", 0);
            daysView.setText(days + "");
            int heat = json.optInt("heat", 0);
            heatView.setText(formatCount(heat));
            int duration = json.optInt("playtimes", 0);
            playTimesView.setText(formatDuration(duration));
        }
    }

    /**
     * @param visible ：设置内容是否可见
     */
    private void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the views' space in the layout, so the styled positions
        // don't shift when data returns.
        int value = View.VISIBLE;
        if (visible)
            value = View.VISIBLE;
        else
            value = View.INVISIBLE;
        titleView.setVisibility(value);
        daysView.setVisibility(value);
        heatView.setVisibility(value);
        playTimesView.setVisibility(value);
    }

    /**
     * @param duration ：格式化累计时长时间
     */
    private String formatDuration(int duration) {
        // Any positive value below 60 shows as "1"; larger values are divided by 60 and rounded
        // up. For example, 125 gives 2.083, which rounds up to "3", and 120 gives exactly "2".
        String result = "0";
        if (duration <= 0) {
            return result;
        } else if (duration < 60) {
            return "1";
        } else {
            Double din = duration / 60.0;
            int dout = (int) Math.ceil(din);
            result = dout + "";
            return result;
        }
    }

    /**
     * @Title: applyStyles
     * @Description: 应用样式
     */
    private void applyStyles() {
        // Each array is read as width, height, offsetX, offsetY and font size; the font size goes
        // through DensityUtil.toPx and is set in pixel units. Only the title is made non-focusable
        // and left-aligned and vertically centered.
        int width, height, offsetX, offsetY, fontSize;
        if (lessonStyle != null && lessonStyle.length == 5) {
            width = Integer.parseInt(lessonStyle[0]);
            height = Integer.parseInt(lessonStyle[1]);
            offsetX = Integer.parseInt(lessonStyle[2]);
            offsetY = Integer.parseInt(lessonStyle[3]);
            ViewUtil.setLayout(titleView, width, height, offsetX, offsetY);
            fontSize = Integer.parseInt(lessonStyle[4]);
            fontSize = DensityUtil.toPx(fontSize);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            titleView.setFocusable(false);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        if (dayStyle != null && dayStyle.length == 5) {
            width = Integer.parseInt(dayStyle[0]);
            height = Integer.parseInt(dayStyle[1]);
            offsetX = Integer.parseInt(dayStyle[2]);
            offsetY = Integer.parseInt(dayStyle[3]);
            ViewUtil.setLayout(daysView, width, height, offsetX, offsetY);
            fontSize = Integer.parseInt(dayStyle[4]);
            fontSize = DensityUtil.toPx(fontSize);
            daysView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        if (heatStyle != null && heatStyle.length == 5) {
            width = Integer.parseInt(heatStyle[0]);
            height = Integer.parseInt(heatStyle[1]);
            offsetX = Integer.parseInt(heatStyle[2]);
            offsetY = Integer.parseInt(heatStyle[3]);
            ViewUtil.setLayout(heatView, width, height, offsetX, offsetY);
            fontSize = Integer.parseInt(heatStyle[4]);
            fontSize = DensityUtil.toPx(fontSize);
            heatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        if (timeStyle != null && timeStyle.length == 5) {
            width = Integer.parseInt(timeStyle[0]);
            height = Integer.parseInt(timeStyle[1]);
            offsetX = Integer.parseInt(timeStyle[2]);
            offsetY = Integer.parseInt(timeStyle[3]);
            ViewUtil.setLayout(playTimesView, width, height, offsetX, offsetY);
            fontSize = Integer.parseInt(timeStyle[4]);
            fontSize = DensityUtil.toPx(fontSize);
            playTimesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }


    /**
     * @Title: bringViewsToFront
     * @Description: 将控件置于顶层
     */
    private void bringViewsToFront() {
        // Moves each text view to the top of its parent's child order, so it draws above sibling
        // views.
        titleView.bringToFront();
        daysView.bringToFront();
        heatView.bringToFront();
        playTimesView.bringToFront();
    }

    /**
     * 获取样式
     */
    private void getReserve() {
        // All four arrays come from PageLoader.getReserveData() under the keys lesson, day, heat
        // and time. If one lookup throws, the arrays already read keep their new values and the
        // rest keep their old ones.
        Logger.debug(FitnessPlusFragment.class.getName(), "进入:getReserve()");
        try {
            //获取reserve
            lessonStyle = ViewUtil.getValues(PageLoader.getReserveData(), "lesson");
            dayStyle = ViewUtil.getValues(PageLoader.getReserveData(), "day");
            heatStyle = ViewUtil.getValues(PageLoader.getReserveData(), "heat");
            timeStyle = ViewUtil.getValues(PageLoader.getReserveData(), "time");
        } catch (Exception ex) {
            Logger.error(FitnessPlusFragment.class.getName(), "initReserveData()异常:" + ex.getMessage());
        }
    }

    /**
     * 初始化页面数据
     */
    private void initPageData(JSONObject json) {
        // On success, the style arrays are loaded before requestFitnessData, so they are in place
        // when the fitness callback applies them. A missing pageData throws JSONException, which
        // is logged and skips all three steps.
        try {
            String errorCode = json.optString("errorCode");
            if (errorCode.equalsIgnoreCase("0")) {
                JSONObject pageData = json.getJSONObject("pageData");
                pageBean = new PageBean(pageData);
                //load style
                getReserve();
                //load video
                loadVideo();
                //load content info
                requestFitnessData();
            } else {
                Logger.error(this.getClass().getName(), "layoutCallback网络异常:errorCode=" + errorCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(FitnessPlusFragment.class.getName(), "layoutCallback出错" + ex.getMessage());
        }
    }

    /**
     * 初始化视频数据
     */
    private void initVideoData(JSONObject json) {
        // Only marks the page ready; the video JSON itself is not read here.
        try {
            isReady = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(FitnessPlusFragment.class.getName(), "videoLayoutCallback出错" + ex.getMessage());
        }
    }

    /**
     * A cached video JSON builds the layout directly; if building throws, the error is printed and
     * initVideoData still runs, so the page becomes ready anyway. Otherwise the layout is
     * requested with pageId, and videoCallback finishes the work.
     */
    private void loadVideo() {
        Logger.debug(FitnessPlusFragment.class.getName(), "请求視頻數據,pageId=" + pageId);
        if (indexActivity.videoJsonMap.containsKey(pageId)) {
            JSONObject videoJson = indexActivity.videoJsonMap.get(pageId);
            try {
                layoutViewUtil.buildVideoLayout(indexActivity, videoLayout, focusManager, videoJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            initVideoData(videoJson);
            Logger.debug(FitnessPlusFragment.class.getName(), "缓存json加载video数据成功");
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("pageId", pageId + "");
            layoutViewUtil.requestVideoLayout(indexActivity, videoLayout, focusManager, parameters, videoCallback);
        }

    }


    /**
     * 释放内存
     */
    private void recoverImage(ImageView image) {
        // Clears the view through Glide only when it shows a BitmapDrawable whose bitmap exists
        // and is not yet recycled; other drawables are left alone.
        try {
            Logger.debug(this.getClass().getName(), "进入:recoverImage()");
            if (image != null) {
                Drawable drawable = image.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Glide.clear(image);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(FitnessPlusFragment.class.getName(), "recoverImage()异常" + ex.getMessage());
        }
    }

    /**
     * A cached page JSON builds the layout and initializes the page at once; otherwise loadPage is
     * passed the fragment's own arguments and layoutCallback. A missing or non-numeric pageId
     * argument throws, and the exception is logged, but rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_fitnessplus, container, false);
            layoutViewUtil = new PageLoader();
            serverConfig = AppContext.getInstance().getConfig();

            contentLayout = (RelativeLayout) rootView.findViewById(R.id.background_layout);
            videoLayout = (RelativeLayout) rootView.findViewById(R.id.video_layout);
            imageView = (ImageView) rootView.findViewById(R.id.background_image_view);
            // 初始化本地控件
            titleView = (MarqueeTextView) rootView.findViewById(R.id.lesson_text);
            playTimesView = (TextView) rootView.findViewById(R.id.time_text);
            heatView = (TextView) rootView.findViewById(R.id.heat_text);
            daysView = (TextView) rootView.findViewById(R.id.day_text);

            Bundle parameters = getArguments();
            pageId = Integer.parseInt(parameters.getString("pageId"));
            Logger.debug(this.getClass().getName(), "进入了FitnessPlusFragment,pageId=" + pageId);
            indexActivity = (IndexActivity) getActivity();
            focusManager = indexActivity.focusHelper;
            if (indexActivity.pageJsonMap.containsKey(pageId)) {
                JSONObject layoutJson = indexActivity.pageJsonMap.get(pageId);
                layoutViewUtil.buildPageLayout(indexActivity, contentLayout, imageView, focusManager, layoutJson);
                initPageData(layoutJson);
                Logger.debug(this.getClass().getName(), "json加载page数据成功  缓存");
            } else {
                Logger.debug(this.getClass().getName(), "json加载page数据成功 请求网络");
                layoutViewUtil.loadPage(indexActivity, contentLayout, focusManager, parameters, imageView, layoutCallback);
            }

        } catch (Exception ex) {
            Logger.error(FitnessPlusFragment.class.getName(), "onCreateView异常:" + ex.getMessage());
        }
        return rootView;
    }

    /**
     * 相关资源回收
     */
    @Override
    public void onDestroyView() {
        // Only direct children of contentLayout are checked, and for each FocusImageViewLayout
        // both its content and focus images are cleared.
        super.onDestroyView();
        try {
            Logger.debug(this.getClass().getName(), "进入:onDestroyView()");
            View childView;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                childView = contentLayout.getChildAt(i);
                if (childView instanceof FocusImageViewLayout) {
                    Logger.debug(this.getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) childView).getContentImageView());
                    recoverImage(((FocusImageViewLayout) childView).getFocusImageView());
                }
            }

            System.gc();
        } catch (Exception exception) {
            Logger.error(FitnessPlusFragment.class.getName(), "onDestroyView()异常" + exception.getMessage());

        }

    }

    /**
     * Refreshes the fitness figures on return only when video data is ready and the page is the
     * visible one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isReady && isVisibleToUser) {
            requestFitnessData();
        }
    }

    /**
     * May be called before onCreateView; isReady is still false then, so no request is made before
     * serverConfig exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(FitnessPlusFragment.class.getName(), "setUserVisibleHint() isVisibleToUser " + isVisibleToUser + "isReady " + isReady);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isReady) {
            requestFitnessData();

        }
    }

}
