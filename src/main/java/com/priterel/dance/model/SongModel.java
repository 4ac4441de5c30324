/*
 * Mirrors a song response: code, msg, expire and cost report the call, and data holds a SongData
 * with the song's id, name, URL, lyric and picture strings. Fields are public and also reachable
 * through getters and setters that read and write the same fields.
 */
package com.priterel.dance.model;

public class SongModel{

	/**
	 * code : 0
	 * msg : get success
	 * expire : 0
	 * cost : 0
	 */

	public SongData data;
	public int code;
	public String msg;
	public int expire;
	public int cost;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public SongData getData() {
		return data;
	}

	public void setData(SongData data) {
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * Static, so a SongData can be created without an enclosing SongModel.
	 */
	public static class SongData {
		/**
		 * s_url : 335255600001163863221220588756
		 * s_id : 235
		 * s_name : we are chinese
		 */

		public String s_url;
		public String s_lrc;
		public String s_circlepic;
		public String s_headerpic;
		public String s_id;
		public String s_name;
		public String[] s_bkgpic;
	}
}
