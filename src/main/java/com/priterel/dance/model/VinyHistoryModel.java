package com.priterel.dance.model;

/**
 * No constructor; every field is a String and starts null.
 */
public class VinyHistoryModel {
	
	public String aid;
	public String mid;
	public String songname;//歌名
	public String artist;//歌手
	public String albumname;//专辑名称
	public String filesize;//文件大小
	public String samplerate;//采样率
}
