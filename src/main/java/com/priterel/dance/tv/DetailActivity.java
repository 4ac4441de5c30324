/*
 * Shows one dance course on a TV screen: its header, the course and actor tiles, and a paged list
 * of videos, all driven by remote-control keys. onCreate reads pageId and courseId from the intent
 * and asks the PageLoader for the page layout. When pageLayoutCallback succeeds, it binds the
 * indicator, album and actor views, then starts the course-data request and the first video-page
 * request. The two callbacks run independently and share pageBean, pageIndex, pageTotal and the
 * bound views. dispatchKeyEvent turns enter presses into paging, a praise post, opening the
 * actor's page, or the item's generic action.
 */
package com.priterel.dance.tv;

import android.content.Intent;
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

import core.app.bean.PageBean;
import core.app.bean.UiDataParser;
import core.app.bean.UiItem;
import core.app.manager.AppContext;
import core.app.manager.FocusManager;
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
import mo.basis.view.WithTextImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {
    /**
     * 当前PageBean
     */
    private PageBean pageBean;
    /**
     * Created in onCreate and used for both the header layout and every video page, so it must
     * exist before loadPageLayout runs.
     */
    private PageLoader loader;
    private int pageId;
    private RelativeLayout headerLayout;
    private RelativeLayout listLayout;
    /**
     * 用于获取页面数据
     */
    private String pageDataUrl;
    /**
     * 用户点赞请求url
     */
    private String praiseUrl;
    /**
     * 视频列表总页数
     */
    private int pageTotal = 0;
    
    /**
     * Static, so course ids recorded here are shared by every DetailActivity for as long as the
     * process lives, not only this screen.
     */
    private static ArrayList<Integer> likedCourseIds = new ArrayList<Integer>();
    /**
     * 课程id
     */
    private int courseId = 0;
    /**
     * 当前视频的课程
     */
    private CourseBean course;
    private ActorBean actor;
    
    /**
     * 列表页码
     */
    private int pageIndex;
    private TextView pageIndicator;
    private UiItem focusedItem;
    private FocusManager focusHelper;
    /**
     * 视频列表布局回调
     */
    JsonCallback videoLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                if (jsonObject.optString("errorCode").equalsIgnoreCase("0")) {
                    JSONObject pageObject = jsonObject.getJSONObject("pagination");
                    pageTotal = pageObject.getInt("pageTotal");
                    // 重新获得焦点
                    if (pageBean.getDefaultFocusId() != 0 && pageIndex == 1) {
                        View autoPlayView = findViewById(pageBean.getDefaultFocusId());
                        if (autoPlayView != null) {
                            autoPlayView.requestFocus();
                        }
                    }
                    // Shows the 1-based position, e.g. pageIndex 2 of pageTotal 5 gives "2/5".
                    pageIndicator.setText( pageIndex + "/" + pageTotal);
                    JSONArray uiData = jsonObject.getJSONArray("uiData");
                    List<UiItem> uiItemList = UiDataParser.parse(uiData);
                    loader.fillLayout(listLayout, uiItemList);
                }else{
                    // On a non-zero errorCode nothing is drawn into listLayout and focus moves to
                    // the album tile.
                    albumView.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "videoLayoutCallback出错" + e.getMessage());
            }
        }
    };
    /**
     * Runs once the header layout is back; it has to bind the views before loadCourse and
     * loadVideo, whose callbacks write into pageIndicator and albumView.
     */
    protected JsonCallback pageLayoutCallback = new JsonCallback() {
        @Override
        public void onResult(JSONObject result) {
            try {
                Logger.debug(getClass().getName(), "进入:pageLayoutCallback()");
                String errorCode = result.optString("errorCode");
                if (errorCode.equalsIgnoreCase("0")) {
                    pageBean = new PageBean(result.getJSONObject("pageData"));
                    JSONArray jsonUiData = result.getJSONArray("uiData");
                    List<UiItem> uiDataList = UiDataParser.parse(jsonUiData);
                    // The views are matched by viewType and name; if several "text" items are
                    // present, the last one wins as the page indicator.
                    for (int i = 0; i < uiDataList.size(); i++) {
                        if( uiDataList.get(i).getViewType().equalsIgnoreCase("text"))
                        {
                            pageIndicator = (TextView) findViewById(uiDataList.get(i).getViewId());
                        }
                        if (uiDataList.get(i).getViewType().equalsIgnoreCase("WithTextImageView") &&
                                uiDataList.get(i).getName().equalsIgnoreCase("album")) {
                            albumView = (WithTextImageView) findViewById(uiDataList.get(i).getViewId());
                        }
                        if (uiDataList.get(i).getViewType().equalsIgnoreCase("WithTextImageView") &&
                                uiDataList.get(i).getName().equalsIgnoreCase("actor")) {
                            actorView = (WithTextImageView) findViewById(uiDataList.get(i).getViewId());
                        }
                    }

                    ImageView defaultView = (ImageView) findViewById(R.id.default_image);
                    ImageHelper.loadBackground(defaultView, DetailActivity.this, 1);

                    //课程值
                    loadCourse(courseId);


                    if (pageBean == null) {
                        Logger.error(getClass().getName(), "mPageBean为空");
                        return;
                    }

                    //开始获取视频列表
                    loadVideo();
                    showLoading(false);
                } else {
                    Logger.error(getClass().getName(), "errorCode=" + errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "pageLayoutAfter():" + e.getLocalizedMessage());
            }
        }
    };
    private WithTextImageView albumView;
    private WithTextImageView actorView;
    /**
     * Fetches course and actor details from pageDataUrl for the given course and the current user;
     * the response is handled by showCourse.
     */
    private void loadCourse(int courseId){
        Bundle bundle = new Bundle();
        bundle.putString("userid", AppContext.getInstance().getUser().getUserId());
        bundle.putString("courseId", Integer.toString(courseId));
        HttpClient.request( pageDataUrl, bundle, new DataCallback() {
            @Override
            public void onResult(JSONObject result) {
                showCourse(result);
            }
        });
    }

    /**
     * Fills the course and actor beans and their tiles. Each get call throws JSONException on a
     * missing key, which is caught here, so a missing course field also leaves the actor tile
     * unfilled.
     */
    private void showCourse(JSONObject result){
        try {
            JSONObject jsonCourse = result.getJSONObject("course");
            course = new CourseBean();
            course.setActorId(jsonCourse.getInt("actorid"));
            course.setPraiseCount(jsonCourse.getInt("praises"));
            course.setDescription(jsonCourse.getString("descr"));
            course.setName(jsonCourse.getString("name"));
            course.setPic1(jsonCourse.getString("pic1"));
            course.setPic2(jsonCourse.getString("pic2"));
            albumView.getmTextView().setText(""+course.getPraiseCount());
            // The image path from the course is relative and is prefixed with the EPG base URL
            // from the config.
            String url = AppContext.getInstance().getConfig().getEpgBaseUrl() + course.getImage();
            ImageLoader.getInstance().loadImage(this, albumView.getContentImageView(), url, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
            JSONObject jsonActor = result.getJSONObject("actor");
            actor = new ActorBean(jsonActor);
            actorView.getmTextView().setText(""+actor.getName());
            String url2 = AppContext.getInstance().getConfig().getEpgBaseUrl() + actor.getImage();
            ImageLoader.getInstance().loadImage(this, actorView.getContentImageView(), url2, Priority.NORMAL, ImageLoader.ImageType.BITMAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the header layout for pageId into headerLayout, with R.id.default_image passed
     * along; the result arrives in pageLayoutCallback.
     */
    private void loadPageLayout() {
        Bundle data = new Bundle();
        data.putString("pageId", Integer.toString(pageId));
        ImageView defaultView = (ImageView) findViewById(R.id.default_image);
        loader.loadPage(this, headerLayout, focusHelper, data, defaultView, pageLayoutCallback);
    }

    /**
     * Requests one page of videos for pageId, courseId and the current pageIndex into listLayout;
     * the reply goes to videoLayoutCallback.
     */
    private void loadVideo() {
        try {
            Logger.debug(getClass().getName(), "进入:loadVideo()");
            Logger.debug(getClass().getName(), "请求下一页数据,pageId=" + pageId + ",pageIndex=" + pageIndex);
            Bundle data = new Bundle();
            data.putString("pageId", Integer.toString(pageId));
            data.putString("pageIndex", Integer.toString(pageIndex));
            data.putString("courseId", Integer.toString(courseId));

            loader.requestVideoLayout(this, listLayout, focusHelper, data, videoLayoutCallback);
        } catch (Exception ex) {
            Logger.error(DetailActivity.class.getName(), "loadVideo()异常:" + ex.getMessage());
        }

    }

    /**
     * Moves one page forward. Example: pageIndex 2, pageTotal 3 becomes 3 and reloads; at 3, or
     * while pageTotal is still 0, it returns without a request.
     */
    private void pageDown() {
        Logger.debug(DetailActivity.class.getName(), "进入:pageDown()");
        if (pageIndex == pageTotal || pageTotal == 0) {
            return;
        }
        pageIndex += 1;
        if (pageIndex > pageTotal) {
            pageIndex = pageTotal;
        }
        loadVideo();
    }

    /**
     * Moves one page back. It stops at page 1 and does nothing while pageTotal is 0, that is,
     * before any video page has reported its total.
     */
    private void pageUp() {
        Logger.debug(DetailActivity.class.getName(), "进入:pageUp");
        if (pageIndex == 1 || pageTotal == 0) {
            return;
        }
        pageIndex--;
        if (pageIndex < 1) {
            pageIndex = 1;
        }
        loadVideo();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug(DetailActivity.class.getName(), "进入:dispatchKeyEvent");
        View focusedView = getCurrentFocus();
        try {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    if (focusedView != null && focusedView.getTag(AppContext.getInstance().tagKey) != null) {
                        focusedItem = (UiItem) focusedView.getTag(AppContext.getInstance().tagKey);
                        Logger.debug(getClass().getName(), "dispatchKeyEvent,当前焦点:" + ((UiItem) focusedView.getTag(AppContext.getInstance().tagKey)).getName());
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Paging items consume the key, so they skip the superclass dispatch
                            // and BaseDoAction.
                            if (focusedItem.getAction().equalsIgnoreCase("pagedown")) {
                                pageDown();
                                return true;
                            }
                            if (focusedItem.getAction().equalsIgnoreCase("pageup")) {
                                pageUp();
                                return true;
                            }

                            // The praise is triggered by the album tile's dot image, not the tile
                            // itself, and the key then still reaches BaseDoAction and the
                            // superclass.
                            if(focusedView == albumView.getDotImage()){
                                praiseCourse();
                            }

                            // The actor page gets the focused item's pageId and an actionData
                            // string such as "actorId=12"; this needs actor to have been filled by
                            // showCourse.
                            if(focusedView == actorView){
                                Intent intent = new Intent(DetailActivity.this, SingerDetailActivity.class);
                                intent.putExtra("pageId", Integer.toString(focusedItem.getPageId()));
                                intent.putExtra("actionData", "actorId=" + actor.getActorId());
                                startActivity(intent);
                            }
                            BaseDoAction(DetailActivity.this, focusedItem);

                        }
                    }
                    break;
                case KeyEvent.ACTION_DOWN:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(DetailActivity.class.getName(), e.getMessage());
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Posts a praise for the current course and, on errorCode "0", bumps the shown count by one
     * locally instead of reloading it.
     */
    private void praiseCourse(){
        Bundle bundle = new Bundle();
        bundle.putString("userid", AppContext.getInstance().getUser().getUserId());
        // With courseId 0, the duplicate check is skipped and the post is sent with only the user
        // id.
        if (courseId != 0) {

            // 检查该用户是否对courseId点过赞
            if(likedCourseIds.contains(courseId))
            {
                Toast.makeText(this,"您已经赞过啦",Toast.LENGTH_SHORT).show();
                return;
            }

            bundle.putString("courseId", Integer.toString(courseId));
            // The id is recorded before the post is sent, so a second press is refused with a
            // toast whatever the server replies.
            likedCourseIds.add(courseId);
        }
        HttpClient.post(praiseUrl , bundle, new DataCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject.optString("errorCode").equalsIgnoreCase("0") && course != null) {
                    course.setPraiseCount(course.getPraiseCount() + 1);
                    albumView.getmTextView().setText(""+course.getPraiseCount());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_detail);
        Logger.log("进入 DetailActivity");
        showLoading(true);
        if (getIntent() == null) {
            return;
        }

        String pageIdString = getIntent().getStringExtra("pageId");
        if(pageIdString!=null){
            // pageId arrives as a string extra and is parsed here; a missing extra falls back to 0
            // and is logged.
            pageId =  Integer.parseInt(pageIdString);
        }else {
            pageId = 0;
            Logger.error(DetailActivity.class.getName(), "getIntent().getStringExtra(\"pageId\")=null");
        }

        if (getIntent().getStringExtra("actionData") != null) {
            // actionData is a parameter string split on the escaped ampersand; courseId keeps its
            // default 0 when the key is absent.
            Bundle actionBundle = ViewUtil.parseParams(getIntent().getStringExtra("actionData"), "\\&");
            if(actionBundle!=null&&actionBundle.getString("courseId")!=null)
                courseId =  Integer.parseInt(actionBundle.getString("courseId"));
        }


        Logger.log("pageid=" + pageId);
        Logger.log("courseId" + courseId);


        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        listLayout = (RelativeLayout) findViewById(R.id.listLayout);
        pageDataUrl = AppContext.getInstance().getConfig().getEpgBaseUrl() + "ott_loadpagedata_2.jsp";
        praiseUrl = AppContext.getInstance().getConfig().getEpgBaseUrl()+ "ott_userpraise.jsp";
        // The video list starts at page 1, the value that videoLayoutCallback checks to restore
        // the default focus.
        pageIndex = 1;
        configBean = AppContext.getInstance().getConfig();
        AppContext.getInstance().setStyle(R.style.FullscreenTheme);


        focusHelper = new FocusManager(this, focusView);
        focusHelper.setFocusDrawable(R.drawable.bg_focus);
        loader = new PageLoader();

        //开始获取页面模块数据
        loadPageLayout();
    }

}
