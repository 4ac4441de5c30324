package com.priterel.dance.model;

import java.util.ArrayList;

public class RecordNewStyleModel {

	/**
	 * status : 1
	 * data : [{"sid":35,"name":"DJ"},{"sid":9,"name":"Hip hop"},{"sid":15,"name":"传统歌曲"},{"sid":5,"name":"古典"},{"sid":2,"name":"经典流行"}]
	 * msg : success
	 */

	public int status;
	public String msg;
	public ArrayList<NewStyle> data;

	/**
	 * sid is kept as a String, although the samples show numbers like 35.
	 */
	public class NewStyle {
		/**
		 * sid : 35
		 * name : DJ
		 */

		public String sid;
		public String name;

	}
}
