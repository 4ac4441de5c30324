/*
 * Holds a response envelope with no expire field, whose data carries a pic, an int res_id and an
 * md5 string.
 */
package com.priterel.dance.model;

public class LoadSplashModel {

	public int code;
	public int cost;
	public String msg;
	public SpalshP data;
	public class SpalshP{
		public String pic;
		public int res_id;
		public String md5;
	}
}
