/*
 * Extends ConfigBean with terminal settings: a free flag, a free play count and an app info JSON
 * object, each read and replaced through plain accessors.
 */
package com.priterel.dance.bean;

import com.priterel.dance.model.ConfigBean;

import org.json.JSONObject;

/**
 * OTT终端相关辅助信息
 */
public class OttConfigBean extends ConfigBean {

    private int isFree = 0;
    private int freePlayCount = 10;
    private JSONObject appInfo = null;

    public JSONObject getAppInfo() {
        // Returns a fresh empty object while none is set, so callers never get null.
        return appInfo == null ? new JSONObject() : appInfo;
    }

    public int getFreePlayCount() {
        return freePlayCount;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setAppInfo(JSONObject appInfo) {
        this.appInfo = appInfo;
    }

    public void setFreePlayCount(int freePlayCount) {
        this.freePlayCount = freePlayCount;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }
}
