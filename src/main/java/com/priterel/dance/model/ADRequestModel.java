/*
 * Holds an ad bid request as plain public fields. The top-level request carries a list of
 * impressions plus app, device, user, site and deal data, and each impression can describe a video
 * slot, a banner slot or both. Every nested class is static, so each part can be built and filled
 * on its own before being attached. The content, site and ext classes declare no fields and carry
 * no data.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class ADRequestModel {
	public ArrayList<impObj> imp;
	public String id;
	public appObj app;
	public deviceObj  device;
	public userObj user;
	public String dealid;
	public siteObj site;
	public static class impObj {
		public String id;
		public String tagid;
		/**
		 * Float floor value; it defaults to 0 when never set.
		 */
		public float bidfloor;
		public videoObj video;
		public bannerObj banner;
	}
	public static class videoObj{
		public ArrayList<String> mimes;
		public int minduration;
		public int maxduration;
		public int pos;
		public int linearity;
		public int w;
		public int h;
		public extObj ext;
	}
	public static class bannerObj{
		public ArrayList<String> mimes;
		public int pos;
		public int w;
		public int h;
		public extObj ext;
	}
	public static class appObj{
		public String bundle;
		public String name;
		public String ver;
		public contentObj content;
	}
	public static class contentObj{
	}
	public static class deviceObj{
		public String id;
		public String mac;
		public int carrier;
		public int devicetype;
		public String make;
		public String model;
		public int w;
		public int h;
		public String os;
		public String osv;
		public String ip;
		public int connectiontype;
		public String ua;
		public String dpid;
	}
	public static class userObj{
		public String id;
	}
	public static class siteObj{
	}
	public static class extObj{
	}
}
