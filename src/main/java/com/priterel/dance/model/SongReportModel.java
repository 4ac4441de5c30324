/*
 * Carries one song-playback report as thirteen public strings, set by the constructor.
 */
package com.priterel.dance.model;

public class SongReportModel {
	public String songid;
	public String duration;
	public String totaltime;
	public String songname;
	public String deviceid;
	public String platid;
	public String mac;
	public String logtype;
	public String device_ip;
	public String version;
	public String brandid;
	public String device_info;
	public String userid;
	
	/**
	 * Parameter order differs from field order: brandid is the seventh parameter, before mac,
	 * while the fields list mac first. Callers must follow the parameters, because every argument
	 * is a String and a swap would still compile.
	 */
	public SongReportModel(String songid,String duration,String totaltime,
			String songname, String deviceid, String platid, String brandid,String mac,
			String logtype, String device_ip, String version,
			String device_info,String userid) {
		
		this.songid = songid;
		this.duration = duration;
		this.totaltime = totaltime;
		this.songname = songname;
		this.deviceid = deviceid;
		this.platid = platid;
		this.mac = mac;
		this.logtype = logtype;
		this.device_ip = device_ip;
		this.version = version;
		this.brandid = brandid;
		this.device_info = device_info;
		this.userid = userid;
	}

	
}
