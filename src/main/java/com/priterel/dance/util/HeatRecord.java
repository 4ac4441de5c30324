/*
 * Plain holder for one day's date string and heat value; they stay null and 0 until set.
 */
package com.priterel.dance.util;

/**
 * 一天的热量记录(个人页面 heat[] 的一项)
 */
public class HeatRecord {
    private String date;
    private int heat;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }
}
