/*
 * Process-wide singleton holding state shared across the app: context, config, user, current page
 * id, play list, storage path and UI settings. Fields are plain getters and setters without
 * synchronization; only getInstance is synchronized. Config and user stay null until setConfigBean
 * and setAppInfo run, and the request builders in ActionDispatcher and PageLoader read them.
 */
package core.app.manager;

import android.content.Context;

import com.priterel.dance.R;
import com.priterel.dance.model.ConfigBean;
import com.priterel.dance.model.UserBean;

import java.util.ArrayList;
import java.util.List;

import core.app.bean.VideoItem;

/**
 * 全局运行信息：配置、用户、播放列表、界面公共设置
 */
public class AppContext {

    private static AppContext instance = null;

    /** 控件上保存UiItem的tag key */
    public int tagKey = R.id.tag_focus_bean_id;

    private Context context;
    private ConfigBean configBean;
    private UserBean userBean;
    private boolean debugMode = false;
    private boolean printLog = false;
    private int pageId;
    private long startTime;
    private boolean usbMode = false;
    private String basePath = "";
    /**
     * Starts as an empty list, so getPlayList returns a list even before any play list is set.
     */
    private List<VideoItem> playList = new ArrayList<VideoItem>();
    private int lyricColor;
    private boolean fixedCenter = false;
    /**
     * 0 means no default image, in which case PageLoader leaves empty content images blank.
     */
    private int defaultDrawable;
    private int selectColor;
    private int style;

    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 已在启动时(MainActivity)用 init(Context) 初始化，这里沿用已有的 Context
     */
    public void init() {
    }

    public Context getContext() {
        return context;
    }

    public ConfigBean getConfig() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }

    public UserBean getUser() {
        return userBean;
    }

    public void setAppInfo(UserBean userBean) {
        this.userBean = userBean;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    /** 当前页面id */
    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** U盘(本地)播放模式 */
    public boolean isUsbMode() {
        return usbMode;
    }

    /** 本地文件根目录(U盘模式) */
    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public List<VideoItem> getPlayList() {
        return playList;
    }

    public void setPlayList(List<VideoItem> playList) {
        // Copies into a new list, so later changes to the caller's list do not reach the play
        // list, and each call yields a new object, which ActionDispatcher's identity check relies
        // on. getPlayList returns this stored list itself, so edits made through it change the
        // shared list.
        this.playList = new ArrayList<VideoItem>(playList);
    }

    public void setLyricColor(int lyricColor) {
        this.lyricColor = lyricColor;
    }

    public boolean isFixedCenter() {
        return fixedCenter;
    }

    /** 控件图片未加载时显示的默认图片 */
    public int getDefaultDrawable() {
        return defaultDrawable;
    }

    public void setDefaultDrawable(int defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    /** 获得焦点的文字颜色 */
    public int getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
