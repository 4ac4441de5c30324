/*
 * Reads the page-level fields from a server pageData object once, at construction, and exposes
 * them read-only. Absent keys fall back to 0 for numbers and to the empty string for text, so the
 * string getters do not return null.
 */
package core.app.bean;

import org.json.JSONObject;

/**
 * 页面信息(服务器返回的pageData)
 */
public class PageBean {

    private int pageId;
    private String className;
    private String reserve;
    private String params;
    private String backgroundUrl;
    private int defaultFocusId;

    public PageBean(JSONObject pageData) {
        pageId = pageData.optInt("pageId", 0);
        className = pageData.optString("className", "");
        reserve = pageData.optString("reserve", "");
        params = pageData.optString("params", "");
        backgroundUrl = pageData.optString("backgroundUrl", "");
        // ExitDialog looks this id up with findViewById in the loaded content to choose the first
        // focused control.
        defaultFocusId = pageData.optInt("defaultFocusId", 0);
    }

    public int getPageId() {
        return pageId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * 页面的扩展参数，格式 k=v&k=v
     */
    public String getReserve() {
        return reserve;
    }

    public String getParams() {
        return params;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public int getDefaultFocusId() {
        return defaultFocusId;
    }
}
