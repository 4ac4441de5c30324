/*
 * Holds a response envelope whose data carries starttime, a numeric paymode and timestamp, with
 * both times kept as strings.
 */
package com.priterel.dance.model;

public class CheckVipModel {
    public int code;
    public int cost;
    public int expire;
    public String msg;
    public CheckData data;

    public class CheckData {
        public String starttime;
        public int paymode;
        public String timestamp;
    }
}
