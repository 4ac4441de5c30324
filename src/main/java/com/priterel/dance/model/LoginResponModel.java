/*
 * Holds login result fields, all as strings, including numeric-looking ones such as balance, exp
 * and level.
 */
package com.priterel.dance.model;

public class LoginResponModel {
	public String token;
	public String balance;
	public String discount;
	public String exp;
	public String deadline;
	public String level;
	public String maxexp;
	public String nickname;

	public String id;
	public String avatarurl;



}
