/*
 * Mirrors a VIP offer response: code, msg, expire and cost report the call, and data holds a
 * notice, a background string and a datalist of PayItem entries.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class VipInfoModel {

	public class PayItem {
		/**
		 * p_mark :
		 * p_price : 10
		 * p_name : 开通会员
		 * p_id : 1
		 */

		public String p_mark;
		/**
		 * Price is kept as a string, so any comparison or total needs parsing first.
		 */
		public String p_price;
		public String p_name;
		public String p_id;
	}

	/**
	 * datalist : [{"p_mark":"","p_price":"10","p_name":"开通会员","p_id":"1"},{"p_mark":"","p_price":"100","p_name":"升级会员","p_id":"2"},{"p_mark":"","p_price":"100","p_name":"会员续费","p_id":"3"},{"p_mark":"","p_price":"200","p_name":"终身钻石会员","p_id":"4"}]
	 */

	public VipData data;
	public int code;
	public String msg;
	public int expire;
	public int cost;

	public class VipData {
		public String p_notice;
		public ArrayList<PayItem> datalist;
		public String p_bkg;
	}
}
