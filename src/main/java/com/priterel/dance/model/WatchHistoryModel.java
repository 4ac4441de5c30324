/*
 * Holds one watched video's id, name and URL as public strings.
 */
package com.priterel.dance.model;

public class WatchHistoryModel {
	public String v_id;
	public String v_name;
	public String v_url;
}
