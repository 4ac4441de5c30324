/*
 * Keeps user and device state in one mutable object: identity, platform and version, screen size,
 * authentication state, account data and network details. Every field is public and most also have
 * a getter and setter on the same field, so either path sees the same value. Defaults give a 1920
 * by 1080 screen, authState -1, zero balance and empty strings; sn, userId, maccAddress, ipa and
 * parentLocker start as null and density as 0.
 */
package com.priterel.dance.model;

/**
 *	用户相关信息缓存类
 */
public class UserBean {

	public String sn;
	public String userId; 
	/**
	 * Starts as an empty string, so reading it before setCookie gives "" rather than null.
	 */
	public String cookie = "";
	public String stbid =""; 
	public String platform =""; 
	public String version =""; 
	//像素宽
	public int deviceWidthPixs = 1920;
	//像素高
	public int deviceHeightPixs = 1080;
	//用户鉴权状态
	public int authState = -1;
	//用户名
	public String userName = "";
	public String userType="";
	//余额
	public float balance = 0;
	public String maccAddress;
	/**
	 * Starts at 0, so sizes scaled by it before setDensity runs come out as zero.
	 */
	public float density;
	public String ipa;

	public String parentLocker;
	public int intercept=0;
	public String cityCode = "";
	//渠道
	public String channel = "";

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStbid() {
		return stbid;
	}

	public void setStbid(String stbid) {
		this.stbid = stbid;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getAuthState() {
		return authState;
	}

	public void setAuthState(int authState) {
		this.authState = authState;
	}

	public String getUserId() {
		return userId;
	}

	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public int getDeviceWidthPixs() {
		return deviceWidthPixs;
	}

	public void setDeviceWidthPixs(int deviceWidthPixs) {
		this.deviceWidthPixs = deviceWidthPixs;
	}

	public int getDeviceHeightPixs() {
		return deviceHeightPixs;
	}

	public void setDeviceHeightPixs(int deviceHeightPixs) {
		this.deviceHeightPixs = deviceHeightPixs;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getMaccAddress() {
		return maccAddress;
	}

	public void setMaccAddress(String maccAddress) {
		this.maccAddress = maccAddress;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getDensity() {
		return density;
	}

	public void setIpa(String ipa) {
		this.ipa = ipa;
	}

	public String getIpa() {
		return ipa;
	}

	public String getParentLocker() {
		return parentLocker;
	}

	public void setParentLocker(String parentLocker) {
		this.parentLocker = parentLocker;
	}

	public int getIntercept() {
		return intercept;
	}

	public void setIntercept(int intercept) {
		this.intercept = intercept;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * No getter exists for channel; code reading it uses the public field.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
}
