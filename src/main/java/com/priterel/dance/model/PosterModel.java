/*
 * Mirrors a poster response: code, msg, expire and cost report the call, and data's datalist holds
 * Poster entries, each carrying one pic string.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class PosterModel{

	/**
	 * code : 0
	 * msg : get success
	 * expire : 0
	 * cost : 0
	 */

	public PostData data;
	public int code;
	public String msg;
	public int expire;
	public int cost;

	public class PostData {
		public ArrayList<Poster> datalist;
	}

	public class Poster {
		public String pic;
	}
}
