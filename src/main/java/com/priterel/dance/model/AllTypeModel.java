/*
 * Holds a response envelope of code, cost, expire and msg, whose data wraps a list of entries with
 * name, url, cover and id.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class AllTypeModel {
    public int code;
    public int cost;
    public int expire;
    public String msg;
    public Data data;

    public class Data {
        public ArrayList<MVdata> datalist;
    }
    /**
     * Static, unlike Data, so entries can be created without an enclosing AllTypeModel.
     */
    public static class MVdata {
        public String name;
        public String url;
        public String cover;
        public String id;
    }
}
