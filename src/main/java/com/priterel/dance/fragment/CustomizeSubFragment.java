/*
 * Lays out one sub-area of the TV index screen from its fragment arguments, fills it with a loaded
 * page layout and a two-column grid of video items, and plays a video full screen when an item is
 * confirmed. onCreateView binds the views, positions the area and its image, then starts a
 * two-request chain: PageLoader builds the page into pageLayout and calls buildPageLayoutCallback,
 * which sets the title and introduction and requests video data for loadVideoDataCallback. That
 * callback sums play counts, fills the adapter and starts a polling thread that posts a message to
 * the handler so the first grid item gets focus. onDestroyView cancels the pending message and the
 * thread and clears the images Glide loaded into the page.
 */
package com.priterel.dance.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.priterel.dance.base.DanceFragment;
import com.priterel.dance.tv.IndexActivity;
import com.priterel.dance.tv.MediaPlayerFullScreenPlayActivity;
import com.priterel.dance.util.CustomizeAdapter;
import com.priterel.dance.R;

import com.priterel.dance.model.ConfigBean;
import core.app.bean.PageBean;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
import core.app.callback.DataCallback;
import core.app.callback.JsonCallback;

import app.basis.util.DensityUtil;
import app.basis.util.HttpClient;
import app.basis.util.ImageLoader;
import app.basis.util.Logger;
import app.basis.util.PageLoader;
import app.basis.util.ViewUtil;

import mo.basis.view.FocusImageViewLayout;
import mo.basis.view.TVRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The DanceFragment methods getPagebean and getCommander return null here, and onPageSelected does
 * nothing.
 */
public class CustomizeSubFragment extends Fragment implements DanceFragment {

    private IndexActivity indexActivity;
    private RelativeLayout customizeSubLayout;
    private ImageView show;

    private RelativeLayout videoLayout; // 显示视频信息的布局
    private RelativeLayout pageLayout; // 显示将按钮的页面布局
    private TVRecyclerView listView;
    private CustomizeAdapter customizeAdapter;
    /**
     * Parsed from the "pageId" argument in onCreateView and sent back as a string in both
     * requests.
     */
    private int pageId; //页面编号

    private View view; // 当前自定义配置Fragment的页面
    /**
     * Fragment arguments; initSubLayout reads "position", "viewLeft", "viewTop", "viewWidth",
     * "viewHeight" and "showUrl", and onCreateView reads "pageId".
     */
    private Bundle subLayoutInfo; // 当前自定义布局子碎片

    private Thread setRecyclerViewFocusThread;// 设置RecyclerView中的首个元素的焦点的线程
    /**
     * Message code shared by the polling thread that sends it, the handler that acts on it and
     * onDestroyView, which removes it.
     */
    private int focusFirstItemMessage = 1; // 获取RecyclerView中首个元素的焦点

    private TextView title;
    private TextView playTimes;
    private TextView introduction;
    private ConfigBean configBean;

    private FocusManager focusManager;
    private LinearLayout textArea;
    /**
     * Both heights are in dp and are converted to pixels with DensityUtil.toPx in initView.
     */
    private final int introductionHeight = 105;
    private final int textAreaHeight = 45;

    // 第一步完成之后调用的Callback
    JsonCallback buildPageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                // Only an errorCode of "0" counts as success; a missing code defaults to the empty
                // string and falls into the error branch, so the second request is never made.
                String errorCode = jsonObject.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    Logger.debug(getClass().getName(), "进入:buildPageLayoutCallback()");
                    PageBean pageBean = new PageBean(jsonObject.getJSONObject("pageData"));
                    // The page's reserve string is split at each ampersand (the regex "\\&") into
                    // a bundle, from which only the title and introduction keys are read.
                    Bundle data = ViewUtil.parseParams(pageBean.getReserve(), "\\&");
                    if (data.getString("title") != null) {
                        title.setText(data.getString("title"));
                    }
                    if (data.getString("introduction") != null) {
                        // The leading tab indents the first line of the introduction.
                        introduction.setText("\t" + data.getString("introduction"));
                    }

                    // 获取布局完成后,页面需要填充数据
                    Bundle bundle = new Bundle();
                    // Second step: the same pageId and userId go to the EPG base URL, and the
                    // reply is handled by loadVideoDataCallback.
                    bundle.putString("pageId", Integer.toString(pageId));
                    bundle.putString("userId", AppContext.getInstance().getUser().getUserId());
                    HttpClient.request(AppContext.getInstance().getConfig().getEpgBaseUrl(), bundle, loadVideoDataCallback);
                } else {
                    Logger.error(getClass().getName(), "buildPageLayoutCallback()||errorCode=" + errorCode);
                }
            } catch (Exception e) {
                // A reply without pageData throws here, is logged, and stops the chain before the
                // video request.
                Logger.error(getClass().getName(), "buildPageLayoutCallback()异常:" + e.getMessage());
            }
        }
    };

    // 第二步完成之后调用的Callback
    DataCallback loadVideoDataCallback = new DataCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                String errorCode = jsonObject.optString("errorCode", "");
                if (errorCode.equalsIgnoreCase("0")) {
                    Logger.debug(getClass().getName(), "进入:loadVideoDataCallback()");
                    JSONArray videoList = jsonObject.getJSONArray("videoList");
                    // Play counts arrive as strings and a missing one counts as "0"; for counts
                    // "10", "5" and none the label shows 15. A non-numeric count throws, so the
                    // grid is then left unfilled.
                    int totalPlayTimes = 0;
                    for (int i = 0; i < videoList.length(); i++) {
                        JSONObject jsonObject1 = videoList.getJSONObject(i);
                        totalPlayTimes += Integer.parseInt(jsonObject1.optString("playcounts", "0"));
                    }
                    playTimes.setText("播放次数:" + totalPlayTimes);
                    JSONArray uiData = jsonObject.getJSONArray("uiData");
                    List<UiItem> uiItemList = new ArrayList<>();
                    for (int i = 0; i < uiData.length(); i++) {
                        JSONObject jsonObject1 = uiData.getJSONObject(i);
                        uiItemList.add(new UiItem(jsonObject1));
                    }
                    // The adapter receives every uiData entry wrapped as a UiItem, in reply order.
                    customizeAdapter.setData(uiItemList);
                    // Focus can only be set once the grid has laid out children for the new data,
                    // so the polling thread is started here rather than earlier.
                    setFocusViewDelay();
                } else {
                    Logger.error(getClass().getName(), "buildVideoLayoutCallback()||errorCode=" + errorCode);
                }
            } catch (Exception e) {
                Logger.error(getClass().getName(), "buildVideoLayoutCallback()异常:" + e.getMessage());
            }
        }
    };

    /**
     * 初始化子布局
     */
    private void initSubLayout() {
        try {
            Logger.debug(getClass().getName(), "进入:initSubLayout()");
            // Without arguments neither the area nor the image is positioned.
            if (subLayoutInfo != null) {
                String position = subLayoutInfo.getString("position");
                if (position != null) {
                    // "position" must hold four comma-separated integers, passed to
                    // ViewUtil.setLayout in order; fewer parts or a non-number throws and skips
                    // the image setup below.
                    String[] split = position.split(",");
                    ViewUtil.setLayout(customizeSubLayout, Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
                }
                // Bundle.getInt gives 0 for any absent key, so missing values place the image at 0
                // with zero size.
                int left = subLayoutInfo.getInt("viewLeft");
                int top = subLayoutInfo.getInt("viewTop");
                int width = subLayoutInfo.getInt("viewWidth");
                int height = subLayoutInfo.getInt("viewHeight");
                ViewUtil.setLayout(show, left, top, width, height);
                // "showUrl" is appended to the EPG base URL, so it must be a path relative to it.
                ImageLoader.getInstance().loadImage(getActivity(), show, configBean.getEpgBaseUrl() + subLayoutInfo.getString("showUrl"),
                        Priority.NORMAL, ImageLoader.ImageType.BITMAP);
            }
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "initSubLayout()异常:" + e.getMessage());
        }
    }

    /**
     * A Handler built with no Looper uses the constructing thread's looper, so the focus request
     * sent from the background thread runs on that thread instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only the first-item focus message is acted on; other codes are ignored.
                if (msg.what == focusFirstItemMessage) {
                    // 获取首个元素的焦点
                    Logger.debug(getClass().getName(), "进入:handleMessage()");
                    // Child 0 is the first grid item currently laid out; if there is none, the
                    // resulting exception is caught and logged.
                    listView.getChildAt(0).requestFocus();
                    Logger.debug(getClass().getName(), "setRecyclerViewFocusThread完成焦点设置");
                }
            } catch (Exception e) {
                Logger.error(getClass().getName(), "handleMessage()异常:" + e.getMessage());
            }
        }
    };

    private void initView() {
        try {
            Logger.debug(getClass().getName(), "进入:initView()");
            videoLayout = view.findViewById(R.id.video_layout);
            pageLayout = view.findViewById(R.id.page_layout);
            customizeSubLayout = view.findViewById(R.id.customize_sub_layout);
            show = view.findViewById(R.id.show);
            listView = (TVRecyclerView) view.findViewById(R.id.list_view_customize);
            customizeAdapter = new CustomizeAdapter(indexActivity);
            listView.setAdapter(customizeAdapter);
            // Two columns, so items fill rows left to right in pairs.
            GridLayoutManager manager = new GridLayoutManager(indexActivity, 2);
            listView.setLayoutManager(manager);
            title = (TextView) view.findViewById(R.id.title);
            playTimes = (TextView) view.findViewById(R.id.play_times);
            introduction = (TextView) view.findViewById(R.id.introduction);
            introduction.setHeight(DensityUtil.toPx(introductionHeight));
            textArea = (LinearLayout) view.findViewById(R.id.text_area);
            // Replaces the text area's layout params with full width and a fixed 45 dp height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.toPx(textAreaHeight));
            textArea.setLayoutParams(params);
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "initView()异常:" + e.getMessage());
        }
    }

    /**
     * Clears the Glide load on an image only when it shows a bitmap that is not yet recycled;
     * other drawables and null views are left alone.
     */
    private void recoverImage(ImageView imageView) {
        try {
            Logger.debug(getClass().getName(), "进入:recoverImage()");
            if (imageView != null) {
                Drawable d = imageView.getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Glide.clear(imageView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "recoverImage()异常" + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_customize_sub, container, false);
            indexActivity = (IndexActivity) getActivity();
            Logger.debug(getClass().getName(), "进入了CustomizeFragment,pageId=" + this.pageId);
            // Arguments and config must be read before initSubLayout, and initView must run first
            // because initSubLayout uses the views it binds.
            subLayoutInfo = this.getArguments();
            configBean = AppContext.getInstance().getConfig();
            initView();
            initSubLayout(); // 设置子布局的位置信息
            // A missing "pageId" argument throws here, which skips page loading; the inflated view
            // is still returned.
            this.pageId = Integer.parseInt(subLayoutInfo.getString("pageId"));
            this.focusManager = indexActivity.focusHelper;

            // 填充内容
            PageLoader pageLoader = new PageLoader();
            Bundle bundle = new Bundle();
            bundle.putString("pageId", Integer.toString(pageId));
            bundle.putString("userId", AppContext.getInstance().getUser().getUserId());
            // Starts the chain: after the page is built into pageLayout with the shared focus
            // manager, buildPageLayoutCallback runs.
            pageLoader.loadPage(indexActivity, pageLayout, focusManager, bundle, null, buildPageLayoutCallback);
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "onCreateView()异常:" + e.getMessage());
        }
        return view;
    }

    /**
     * 设置当前的焦点延时0.5秒
     */
    private void setFocusViewDelay() {
        try {
            Logger.debug(getClass().getName(), "进入:setFocusViewDelay()");
            setRecyclerViewFocusThread = new Thread() {
                @Override
                public void run() {
                    // Checks up to 10 times, 500 ms apart, so it waits about five seconds at most
                    // and then gives up without setting focus.
                    int counter = 0;
                    // 最多等待10次,每次0.5秒
                    while (counter < 10) {
                        try {
                            Logger.debug(getClass().getName(), "setRecyclerViewFocusThread查找焦点中");
                            // A child count above zero means the grid has laid out at least one
                            // item for the new data.
                            if (listView != null && listView.getChildCount() > 0) {
                                Message msg = new Message();
                                msg.what = focusFirstItemMessage;
                                // Focus is not requested from this thread; the message hands that
                                // work to the handler.
                                handler.sendMessage(msg);
                                break;
                            } else {
                                // An interrupt from onDestroyView during this sleep throws, which
                                // is caught below and ends the loop.
                                Thread.sleep(500);
                                counter++;
                            }
                        } catch (Exception e) {
                            Logger.error(getClass().getName(), "setRecyclerViewFocusThread()异常:" + e.getLocalizedMessage());
                            break;
                        }
                    }
                }
            };
            setRecyclerViewFocusThread.start();
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "setFocusViewDelay()异常:" + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        try {
            Logger.debug(getClass().getName(), "进入:onDestroyView()");
            if (handler != null) {
                // Removing the queued message keeps a focus request from running after the view is
                // gone.
                handler.removeMessages(focusFirstItemMessage);
                handler = null;
            }
            if (setRecyclerViewFocusThread != null) {
                setRecyclerViewFocusThread.interrupt();
                setRecyclerViewFocusThread = null;
            }
            // Only direct children of pageLayout are checked; for each FocusImageViewLayout both
            // its content and focus images are cleared.
            for(int i = 0; i < pageLayout.getChildCount(); i++) {
                View v = pageLayout.getChildAt(i);
                if (v instanceof FocusImageViewLayout) {
                    Logger.debug(getClass().getName(), "第" + i + "个FocusImageViewLayout");
                    recoverImage(((FocusImageViewLayout) v).getContentImageView());
                    recoverImage(((FocusImageViewLayout) v).getFocusImageView());
                }
            }
            System.gc();

        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "onDestroyView()异常" + e.getMessage());
        }
        // Called after the cleanup whether or not it threw, as the framework requires.
        super.onDestroyView();
    }


    /**
     * 按确认键时全屏播放当前焦点对应的视频
     * @param event 键盘点击事件
     * @return 是否已处理该事件
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            Logger.debug(getClass().getName(), "进入:dispatchKeyEvent()");
            // Only the key release is handled; key-down events fall through and return false.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View view = indexActivity.getCurrentFocus();
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // A confirm with nothing focused is consumed so it goes no further.
                    if (view == null) {
                        Logger.error(getClass().getName(), "view=null");
                        return true;
                    }
                    // The focused view carries its UiItem under AppContext's tag key; views
                    // without one are not handled.
                    UiItem uiItem = (UiItem) view.getTag(AppContext.getInstance().tagKey);
                    if (uiItem != null && uiItem.getVideo() != null) {
                        indexActivity.isMainFragment = false;
                        // The shared play list is replaced so the player gets exactly the one
                        // selected video.
                        AppContext.getInstance().getPlayList().clear();
                        AppContext.getInstance().getPlayList().add(uiItem.getVideo());
                        Intent intent = new Intent(indexActivity, MediaPlayerFullScreenPlayActivity.class);
                        // Both ids are passed as strings built by concatenation.
                        intent.putExtra("pageId", ""+uiItem.getPageId());
                        intent.putExtra("fromPageId", ""+uiItem.getFromPageId());
                        indexActivity.startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CustomizeSubFragment.class.getName(), "dispatchKeyEvent()异常" + e.getMessage());
        }
        // False for other keys, items without a video and any exception, so the caller can handle
        // the event.
        return false;
    }

    public PageBean getPagebean() {
        return null;
    }

    public View getCommander() {
        return null;
    }

    public void onPageSelected() {
        return;
    }

}
