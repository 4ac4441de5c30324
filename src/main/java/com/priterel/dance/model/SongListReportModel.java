/*
 * Carries one song-list report as twelve public strings, set by the constructor, with typeid, sid
 * and listname ahead of the shared device fields.
 */
package com.priterel.dance.model;

public class SongListReportModel {
	public String typeid;
	public String sid;
	public String listname;
	public String deviceid;
	public String platid;
	public String brandid;
	public String mac;
	public String logtype;
	public String device_ip;
	public String version;
	public String device_info;
	public String userid;
	/**
	 * Every parameter is a String, so the compiler cannot catch two values passed in the wrong
	 * order; match the parameter list exactly.
	 */
	public SongListReportModel(String typeid,String sid,String listname,
			String deviceid, String platid, String brandid, String mac,
			String logtype, String device_ip, String version,
			String device_info,String userid) {
		
		this.typeid = typeid;
		this.sid = sid;
		this.listname = listname;
		this.deviceid = deviceid;
		this.platid = platid;
		this.brandid = brandid;
		this.mac = mac;
		this.logtype = logtype;
		this.device_ip = device_ip;
		this.version = version;
		this.device_info = device_info;
		this.userid = userid;
	}

	
}
