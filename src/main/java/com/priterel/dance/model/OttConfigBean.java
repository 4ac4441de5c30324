/*
 * Extends ConfigBean with an isFree flag, a free play count that defaults to 10, and an optional
 * JSON app-info object.
 */
package com.priterel.dance.model;

import org.json.JSONObject;

public class OttConfigBean extends ConfigBean {
    public int isFree = 0;
    public int freePlayCount = 10;
    public JSONObject appInfo = null;

    /**
     * Never returns null. When appInfo is unset, each call returns a new empty JSONObject that is
     * not stored, so changes made to it are lost.
     */
    public JSONObject getAppInfo() {
        if (appInfo != null) {
            return appInfo;
        }
        return new JSONObject();
    }

    public int getFreePlayCount() {
        return freePlayCount;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setAppInfo(JSONObject json) {
        appInfo = json;
    }

    public void setFreePlayCount(int freePlayCount) {
        this.freePlayCount = freePlayCount;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }
}
