/*
 * Holds one path report as eleven public strings, all filled by the constructor and open for
 * callers to read or change afterwards.
 */
package com.priterel.dance.model;

public class PathReportModel {
	public String deviceid;
	public String logtype;
	public String position;
	public String platid;
	public String userid;
	public String target;
	public String version;
	public String brandid;
	public String device_info;
	public String mac;
	public String device_ip;
	
	/**
	 * Each argument goes into the field of the same name without checks, so a null or empty value
	 * stays in the report as passed.
	 */
	public PathReportModel(String deviceid, String logtype, String position,
			String platid, String userid, String target, String version,
			String brandid, String device_info, String mac,String device_ip) {
		
		this.deviceid = deviceid;
		this.logtype = logtype;
		this.position = position;
		this.platid = platid;
		this.userid = userid;
		this.target = target;
		this.version = version;
		this.brandid = brandid;
		this.device_info = device_info;
		this.mac = mac;
		this.device_ip = device_ip;
	}

	
}
