/*
 * Holds a bid response: a list of seat bids, each holding a list of bids, where a bid's ext adds
 * an ldp string and the pm and cm string lists. The nested classes are inner rather than static,
 * so code creating them directly needs an ADResponseModel instance.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class ADResponseModel {
	public String id;
	public String bidid;
	public ArrayList<seatbidObj> seatbid;
	public class seatbidObj{
		public ArrayList<bidObj> bid;
	}
	public class bidObj{
		public int duration;
		public String impid;
		public String id;
		public String adm;
		public extObj ext;
		public String nurl;
		public String crid;
		public float price;
		public String dealid;
	}
	public class extObj{
		public String ldp;
		public ArrayList<String> pm;
		public ArrayList<String> cm;
	}
}
