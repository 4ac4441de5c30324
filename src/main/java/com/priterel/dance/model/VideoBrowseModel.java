/*
 * Describes one browse event: user, device, display and client status, platform, brand and
 * version, plus a list of VideoRecData items, each naming a video, its position, type, image and
 * rec_class.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class VideoBrowseModel {
	public String userid;
	public String devid;
	public String display;
	public String client_status;
	public ArrayList<VideoRecData> data;
	public String rec_type;
	public String platformid;
	public String brandid;
	public String version;

	public static class VideoRecData {
		public String vid;
		public String position;
		public String typename;
		public String imgurl;
		public String rec_class;

		public VideoRecData(String vid, String position, String typename, String imgurl, String rec_class) {
			this.vid = vid;
			this.position = position;
			this.typename = typename;
			this.imgurl = imgurl;
			this.rec_class = rec_class;
		}
	}

	public VideoBrowseModel(String userid, String devid, String display, String client_status
			, ArrayList<VideoRecData> data, String rec_type, String platformid, String brandid, String version) {
		this.userid = userid;
		this.devid = devid;
		this.display = display;
		this.client_status = client_status;
		// Stores the caller's list reference, not a copy, so later changes to that list show up in
		// this model.
		this.data = data;
		this.rec_type = rec_type;
		this.platformid = platformid;
		this.brandid = brandid;
		this.version = version;
	}
}
