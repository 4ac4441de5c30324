package com.priterel.dance.model;

/**
 * All three request values are Strings, including aid and plat.
 */
public class ReqAlbumInfoModel {
	/**
	 * aid : 12345
	 * accesskey : <access-key>
	 * plat : 1
	 */

	public String aid;
	public String accesskey;
	public String plat;

}
