/*
 * Holds a response envelope whose data wraps video entries. v_type is the only int field in an
 * entry; the other entry fields are strings.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class HomeMVTopicModel {
public int code;
public int expire;
public int cost;
public String msg;
public MVsData data;
public class MVsData{
	public ArrayList<MVdata> datalist;
}
public static class MVdata{
	public String v_pic;
	public String v_duration;
	public String v_name;
	public String v_url;
	public String v_id;
	public String v_author;
	public int v_type;
	public String v_pos;
}
}
