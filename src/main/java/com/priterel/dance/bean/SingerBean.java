/*
 * Holds a singer's picture and praise count read from JSON. The strict getters make a missing
 * "pic" or "praises" key throw JSONException, and only the praise count can change after
 * construction.
 */
package com.priterel.dance.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手(ott_loadpagedata_2.jsp 返回的 singer{pic, praises})
 */
public class SingerBean {
    private String image;
    private int praiseCount;

    public SingerBean(JSONObject json) throws JSONException {
        image = json.getString("pic");
        praiseCount = json.getInt("praises");
    }

    public String getImage() {
        return image;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
