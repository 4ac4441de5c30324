/*
 * Holds a response envelope whose data carries a t_template string and a list of videos with
 * author, id, name, pic, pos and url strings.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class HomeMVModel {

	public int code;
	public int cost;
	public int expire;
	public String msg;
	public MVsData data;

	public class MVsData {
		public ArrayList<MVdata> datalist;
		public String t_template;
	}

	public class MVdata {
		public String v_author;
		public String v_id;
		public String v_name;
		public String v_pic;
		public String v_pos;
		public String v_url;
	}
}
