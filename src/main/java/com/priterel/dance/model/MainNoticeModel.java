/*
 * Holds a response envelope whose data describes one notice. It carries title, noticeid, intent
 * type and value, imgurl, showtimes, islogin and vid as strings, plus a free_albums string list.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class MainNoticeModel {
	public int code;
	public int cost;
	public int expire;
	public String msg;
	public Noticedata data;
	public class Noticedata{
		public String title;
		public String noticeid;
		public String intenttype;
		public String intentvalue;
		public String imgurl;
		public String showtimes;
		public String islogin;
		public String vid;
		public ArrayList<String> free_albums;
	}
}
