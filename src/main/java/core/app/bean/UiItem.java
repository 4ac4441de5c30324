/*
 * Holds one control described by the server's uiData. The constructor copies each known lowercase
 * JSON key into a field, turns nested video objects into VideoItem instances and wraps the
 * optional id strings in IdValue. Most fields are read-only after parsing. viewId, title, action
 * and status can be changed, and FocusManager stores the zoom animators of the item's view here as
 * focus moves. clone makes a shallow copy.
 */
package core.app.bean;

import android.animation.Animator;

import org.json.JSONObject;

/**
 * 页面控件信息(服务器返回的uiData中的一项)，位置与大小为设计尺寸(1280x720)
 */
public class UiItem implements Cloneable {

    private int viewId;
    private String viewType;
    private String type;
    private String name;
    private String title;
    private String action;
    private String params;
    private String reserve;
    private int pageId;
    private int toPageId;
    private int fromPageId;
    private String url;
    private String className;
    private VideoItem video;
    private VideoItem backupVideo;
    private String imagePath;
    private String focusImagePath;
    private String groupTag;
    private String subType;
    private String state;
    private String status;
    private String key;
    private String showUrl;
    private int left;
    private int top;
    private int width;
    private int height;
    private int nextFocusLeftId;
    private int nextFocusRightId;
    private int nextFocusUpId;
    private int nextFocusDownId;
    private String replayData;
    private String tplayData;
    private IdValue primaryId;
    private IdValue secondaryId;
    /**
     * FocusManager replaces this on each zoom of the view this item is tagged on, so it holds the
     * latest animation only.
     */
    private ItemAnimator focusAnimator;
    private ItemAnimator blurAnimator;

    public UiItem(JSONObject item) {
        // Missing numeric keys default to 0 and missing text keys to the empty string. The
        // nextfocus ids therefore hold 0 when the server gives no neighbour.
        viewId = item.optInt("viewid", 0);
        viewType = item.optString("viewtype", "");
        type = item.optString("type", "");
        // The control name is read from the "focusid" key, not from "name".
        name = item.optString("focusid", "");
        title = item.optString("title", "");
        action = item.optString("action", "");
        params = item.optString("params", "");
        reserve = item.optString("reserve", "");
        pageId = item.optInt("pageid", 0);
        toPageId = item.optInt("topageid", 0);
        fromPageId = item.optInt("frompageid", 0);
        url = item.optString("url", "");
        className = item.optString("classname", "");
        // Without a "video" object the field stays null, so getVideo and getBackupVideo can return
        // null.
        if (item.optJSONObject("video") != null) {
            video = new VideoItem(item.optJSONObject("video"));
        }
        if (item.optJSONObject("backupvideo") != null) {
            backupVideo = new VideoItem(item.optJSONObject("backupvideo"));
        }
        imagePath = item.optString("imagepath", "");
        focusImagePath = item.optString("focusimagepath", "");
        groupTag = item.optString("grouptag", "");
        subType = item.optString("subtype", "");
        state = item.optString("state", "");
        key = item.optString("key", "");
        showUrl = item.optString("showurl", "");
        left = item.optInt("left", 0);
        top = item.optInt("top", 0);
        width = item.optInt("width", 0);
        height = item.optInt("height", 0);
        nextFocusLeftId = item.optInt("nextfocusleftid", 0);
        nextFocusRightId = item.optInt("nextfocusrightid", 0);
        nextFocusUpId = item.optInt("nextfocusupid", 0);
        nextFocusDownId = item.optInt("nextfocusdownid", 0);
        // has() tells an absent key, kept as null, from a present one, which may hold an empty
        // string. The replay and tplay data and both ids follow this rule.
        replayData = item.has("replaydata") ? item.optString("replaydata") : null;
        tplayData = item.has("tplaydata") ? item.optString("tplaydata") : null;
        primaryId = item.has("primaryid") ? new IdValue(item.optString("primaryid")) : null;
        // status is not read from JSON. It stays null until setStatus is called.
        secondaryId = item.has("secondaryid") ? new IdValue(item.optString("secondaryid")) : null;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies field values only, so the clone shares its VideoItem, IdValue
            // and animator objects with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and this null
            // return is not reached.
            return null;
        }
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /** 控件类型: focusImageView, menuView, WithTextImageView, text ... */
    public String getViewType() {
        return viewType;
    }

    /** 按钮类型: menu, topbtn, pagedown, pageup, pagetext, href, focus, hl ... */
    public String getType() {
        return type;
    }

    /** 控件名称(focusid) */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** 动作参数，格式 k=v&k=v */
    public String getParams() {
        return params;
    }

    /** 扩展参数，格式 k=v&k=v */
    public String getReserve() {
        return reserve;
    }

    public int getPageId() {
        return pageId;
    }

    public int getToPageId() {
        return toPageId;
    }

    public int getFromPageId() {
        return fromPageId;
    }

    /** 菜单对应的fragment即该菜单页面 */
    public int getFragmentId() {
        // Same value as getPageId: a menu's page id also serves as its fragment id.
        return pageId;
    }

    /** 菜单对应的Fragment类名 */
    public String getUrl() {
        return url;
    }

    /** href跳转的Activity类名 */
    public String getClassName() {
        return className;
    }

    public VideoItem getVideo() {
        return video;
    }

    public VideoItem getBackupVideo() {
        return backupVideo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFocusImagePath() {
        return focusImagePath;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public String getSubType() {
        return subType;
    }

    public String getState() {
        return state;
    }

    /** 课程状态(健身+): done, locked, watching, first 或已播节数 */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNextFocusLeftId() {
        return nextFocusLeftId;
    }

    public int getNextFocusRightId() {
        return nextFocusRightId;
    }

    public int getNextFocusUpId() {
        return nextFocusUpId;
    }

    public int getNextFocusDownId() {
        return nextFocusDownId;
    }

    public String getReplayData() {
        return replayData;
    }

    public String getTplayData() {
        return tplayData;
    }

    public IdValue getPrimaryId() {
        return primaryId;
    }

    public IdValue getSecondaryId() {
        return secondaryId;
    }

    /** 获得焦点时的放大动画(FocusManager设置) */
    public ItemAnimator getFocusAnimator() {
        return focusAnimator;
    }

    public void setFocusAnimator(ItemAnimator focusAnimator) {
        this.focusAnimator = focusAnimator;
    }

    /** 失去焦点时的还原动画(FocusManager设置) */
    public ItemAnimator getBlurAnimator() {
        return blurAnimator;
    }

    public void setBlurAnimator(ItemAnimator blurAnimator) {
        this.blurAnimator = blurAnimator;
    }

    /**
     * Wraps the raw string of "primaryid" or "secondaryid" without parsing it.
     */
    public static class IdValue {
        private String value;

        public IdValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Lets code that holds only a UiItem stop the zoom animation that FocusManager started on the
     * item's view.
     */
    public static class ItemAnimator {
        private Animator animator;

        public ItemAnimator(Animator animator) {
            this.animator = animator;
        }

        /**
         * @param toEnd true:直接跳到动画结束状态 false:停在当前状态
         */
        public void end(boolean toEnd) {
            if (toEnd) {
                animator.end();
            } else {
                animator.cancel();
            }
        }
    }
}
