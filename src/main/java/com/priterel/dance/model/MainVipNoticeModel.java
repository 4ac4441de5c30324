/*
 * Holds a response envelope whose data has title, islogin and showtimes strings and a list of
 * items. Each item holds price, name and oriprice, all kept as strings rather than numbers.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class MainVipNoticeModel {
    public int code;
    public int expire;
    public String msg;
    public int cost;
    public VipNoticeData data;
    public class VipNoticeData{
        public String title;
        public String islogin;
        public String showtimes;
        public ArrayList<VipNoticeItem> datalist;
    }
    public class VipNoticeItem{
        public String price;
        public String name;
        public String oriprice;
    }
}
