package com.priterel.dance.model;

public class VideoDefModel{
	/**
	 * code : 0
	 * msg : get success
	 * expire : 0
	 * cost : 0
	 */

	public DefData data;
	public int code;
	public String msg;
	public int expire;
	public int cost;

	/**
	 * Non-static inner class; direct construction needs an enclosing VideoDefModel.
	 */
	public class DefData {
		public String v_url;
	}
}
