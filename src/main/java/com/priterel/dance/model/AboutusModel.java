/*
 * Holds a response envelope whose data carries the privacyagt and useragt agreement strings.
 */
package com.priterel.dance.model;

public class AboutusModel {
	public int code;
	public int cost;
	public int expire;
	public String msg;
	public AgreementData data;
	public class AgreementData{
		public String privacyagt;
		public String useragt;
	}
}
