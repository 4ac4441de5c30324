/*
 * Holds a response envelope whose data lists recommendation entries, each with intent type and
 * value, title, islogin and vid strings.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class NewMVRecModel {
    public int code;
    public String msg;
    public int cost;
    public int expire;
    public MVRecData data;

    public class MVRecData {
        public ArrayList<MVRecObj> datalist;
    }

    public static class MVRecObj {
        public String intenttype;
        public String intentvalue;
        public String title;
        public String islogin;
        public String vid;

        /**
         * The only constructor takes all five strings in field order. Code that builds entries
         * must pass every value, using null where one is absent.
         */
        public MVRecObj(String intenttype, String intentvalue, String title, String islogin, String vid) {
            this.intenttype = intenttype;
            this.intentvalue = intentvalue;
            this.title = title;
            this.islogin = islogin;
            this.vid = vid;
        }
    }
}
