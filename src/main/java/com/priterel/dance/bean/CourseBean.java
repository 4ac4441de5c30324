/*
 * Plain course holder filled through setters, not from JSON. Only the praise count and the first
 * picture can be read back, and each field stays 0 or null until it is set.
 */
package com.priterel.dance.bean;

/**
 * 课程(ott_loadpagedata_2.jsp 返回的 course{actorid, praises, descr, name, pic1, pic2})
 */
public class CourseBean {
    private int actorId;
    private int praiseCount;
    private String description;
    private String name;
    private String pic1;
    private String pic2;

    public void setActorId(int actorId) {
        this.actorId = actorId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    /**
     * 课程图片(pic1)
     */
    public String getImage() {
        return pic1;
    }
}
