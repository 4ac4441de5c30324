/*
 * Holds one actor read from a JSON object. The constructor uses the strict getters, so a missing
 * or mistyped "actorid", "name", "pic" or "praises" key throws JSONException. Only the praise
 * count can change afterwards.
 */
package com.priterel.dance.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演员/教练(ott_loadpagedata_2.jsp 返回的 actor{actorid, name, pic, praises})
 */
public class ActorBean {
    private int actorId;
    private String name;
    private String image;
    private int praiseCount;

    public ActorBean(JSONObject json) throws JSONException {
        actorId = json.getInt("actorid");
        name = json.getString("name");
        image = json.getString("pic");
        praiseCount = json.getInt("praises");
    }

    public int getActorId() {
        return actorId;
    }

    public String getName() {
        return name;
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
