/*
 * Mirrors an album-info response as nested public fields: status and msg give the outcome, data
 * holds an AlbumInfo, which holds an EquiData block and a list of AlbumInfoData tracks, each with
 * a list of AlbumInfoDataBean file entries. EquipInfoData is the one static nested type; the
 * others are inner classes and need an enclosing RecordAlbumInfoModel to be created with new.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class RecordAlbumInfoModel {

	/**
	 * status : 1
	 * msg : success
	 */

	public String msg;
	public int status;
	public AlbumInfo data;


	public class AlbumInfo {
		/**
		 * equifirst : true
		 * aid : 282
		 * collect : 0
		 */

		public EquiData equi;
		public int aid;
		public String name;
		public String artist;
		public String pic;
		public String pic_60;
		public String pic_204;
		/**
		 * A list of string lists, so each image entry is itself a sequence of strings rather than
		 * one string.
		 */
		public ArrayList<ArrayList<String>> img;
		public int collect;
		public String releasesdate;
		public ArrayList<AlbumInfoData> list;
		public boolean equifirst;

	}

	public class AlbumInfoData {
		public int mid;
		public String name;
		public String artist;

		public ArrayList<AlbumInfoDataBean> list;

	}

	public class AlbumInfoDataBean{
		/**
		 * mid : 2037225
		 * filesize : 6794070
		 * duration : 169
		 * samplerate : 44100
		 * bitrate : 320
		 * bitprecision : 24
		 * format : mp3
		 */

		public String mid;
		public String filepath;
		public String cdnpre;
		/**
		 * Size, duration, sample rate, bit rate and precision are kept as strings here, so a
		 * caller doing arithmetic must parse them and handle a null or non-numeric value.
		 */
		public String filesize;
		public String duration;
		public String samplerate;
		public String bitrate;
		public String bitprecision;
		public String format;
	}

	public class EquiData {
		public int aid;
		public String name;
		public String artist;
		public String pic;
		public String pic_60;
		public String pic_204;
		public String recommend;
		public double transfer;
		public ArrayList<LabelData> label;

		/**
		 * Player, preamp and cartridge each hold their own list of EquipInfoData, so the same
		 * equipment shape is reused for all three roles.
		 */
		public ArrayList<EquipInfoData> player;

		public ArrayList<EquipInfoData> preamp;

		public 	ArrayList<EquipInfoData> cartridge;

	}

	public static class EquipInfoData {
		public String id;
		public String name;
		public String content;
		public String icon;
		public String icon300;
	}

	public class LabelData {
		/**
		 * id : 2
		 * name : 华语
		 * ancestorid : 0
		 * parentid : 0
		 */

		public String id;
		public String name;
		public String ancestorid;
		public String parentid;
	}

}
