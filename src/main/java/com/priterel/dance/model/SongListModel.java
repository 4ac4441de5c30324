package com.priterel.dance.model;

import java.util.ArrayList;

public class SongListModel{

	/**
	 * Non-static inner class; building one directly needs an enclosing SongListModel.
	 */
	public class SongListData {
		/**
		 * s_topicname : 热门推荐
		 */

		public String s_topicbkg;
		public String s_topicname;

		/**
		 * s_id : 81
		 * s_name : we are chinese
		 * s_singer : 青花瓷
		 */

		public ArrayList<SongListItem> datalist;
	}

	/**
	 * code : 0
	 * msg : get success
	 * expire : 0
	 * cost : 0
	 * totalpage : 1
	 */

	public int code;
	public SongListData data;
	public String msg;
	public int expire;
	public int cost;
	public int totalpage;

	/**
	 * Static, so items can be created without a SongListModel.
	 */
	public static class SongListItem {
		public String s_id;
		public String s_name;
		public String s_singer;
	}
}
