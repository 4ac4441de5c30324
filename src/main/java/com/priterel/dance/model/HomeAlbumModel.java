/*
 * Holds a response envelope whose data lists blocks. Each block has a template, two names and a
 * list of items, and each item carries an id, gravity, name, intent type and value, and picture
 * URL, all as strings.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class HomeAlbumModel {
    public int code;
    public int expire;
    public int cost;
    public String msg;
    public RecomData data;

    public class RecomData {
        public ArrayList<MRecome> datalist;
    }

    public class MRecome {
        public String template;
        public String block_name;
        public String visible_name;
        public ArrayList<RecomeItemData> item;

        /**
         * Nested two levels deep and non-static, so an item instance is bound to an MRecome, which
         * is in turn bound to a HomeAlbumModel.
         */
        public class RecomeItemData {
            public String v_id;
            public String v_gravity;
            public String v_name;
            public String v_intent_type;
            public String v_intent_value;
            public String v_pic_url;
        }
    }
}
