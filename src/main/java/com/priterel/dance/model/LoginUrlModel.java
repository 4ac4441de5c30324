/*
 * Holds a response envelope whose data carries wxurl, qqurl, privilege and unicode strings.
 */
package com.priterel.dance.model;

public class LoginUrlModel {

	public int code;
	public int cost;
	public String msg;
	public LoginInfo data;
	public class LoginInfo{
		public String wxurl;
		public String qqurl;
		public String privilege;
		public String unicode;
	}
}
