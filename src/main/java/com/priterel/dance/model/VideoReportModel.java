/*
 * Carries one video-playback report as sixteen public strings. Two constructors fill it and differ
 * only in topicid, which the shorter one leaves null.
 */
package com.priterel.dance.model;

public class VideoReportModel {
	public String videoid;
	public String duration;
	public String totaltime;
	public String topicname;
	public String position;
	public String deviceid;
	public String platid;
	public String brandid;
	public String mac;
	public String logtype;
	public String videoname;
	public String device_ip;
	public String version;
	public String device_info;
	public String userid;
	public String topicid;
	
	/**
	 * Fifteen-argument form: topicid is never set and stays null, so any reader of topicid must
	 * allow for that.
	 */
	public VideoReportModel(String videoid, String duration, String totaltime,
			String topicname,String position,
			String deviceid, String platid, String brandid, String mac,
			String logtype, String videoname, String device_ip, String version,
			String device_info,String userid) {
		
		this.videoid = videoid;
		this.duration = duration;
		this.totaltime = totaltime;
		this.topicname = topicname;
		this.position = position;
		this.deviceid = deviceid;
		this.platid = platid;
		this.brandid = brandid;
		this.mac = mac;
		this.logtype = logtype;
		this.videoname = videoname;
		this.device_ip = device_ip;
		this.version = version;
		this.device_info = device_info;
		this.userid = userid;
	}

	/**
	 * Sixteen-argument form, with topicid fourth, just before topicname. Java picks the
	 * constructor by argument count alone, so adding or dropping one string at a call site
	 * switches forms and shifts every later value, for example a topic name landing in topicid.
	 */
	public VideoReportModel(String videoid, String duration, String totaltime,
			String topicid, String topicname,String position,
			String deviceid, String platid, String brandid, String mac,
			String logtype, String videoname, String device_ip, String version,
			String device_info,String userid) {
		
		this.videoid = videoid;
		this.duration = duration;
		this.totaltime = totaltime;
		this.topicid = topicid;
		this.topicname = topicname;
		this.position = position;
		this.deviceid = deviceid;
		this.platid = platid;
		this.brandid = brandid;
		this.mac = mac;
		this.logtype = logtype;
		this.videoname = videoname;
		this.device_ip = device_ip;
		this.version = version;
		this.device_info = device_info;
		this.userid = userid;
	}

}
