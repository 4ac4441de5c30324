/*
 * Holds app-wide settings with built-in defaults. Most values are public fields that also have
 * getter and setter pairs, so direct access and accessor calls read and write the same storage.
 * The three device-auth values are private and change only through setFree, setFreeDuration and
 * setFreeCount. String settings mostly start empty, but a few start as null, so their readers must
 * check for null.
 */
package com.priterel.dance.model;

public class ConfigBean {

	/**
	 * Starts as "DEBUG" until setRunMode replaces it.
	 */
	public String runMode = "DEBUG";
	public int zoomDuration = 10;
	/**
	 * Float multiplier with a default of 1.2f.
	 */
	public float zoomScale = 1.2f;
	public int translateDuration = 100;

	/**
	 * These three URLs default to null rather than to an empty string, so getLoadConfigUrl,
	 * getEpgBaseUrl and getLoadPageinfoUrl return null until they are set.
	 */
	public String loadConfigUrl = null;
	public String epgBaseUrl = null;
	public String loadPageinfoUrl = null;
	public String loadVideoUrl = "";
	public String getRstpEPG = "";
	public String subTitles = "";
	/**
	 * Yes/no switches are stored as text defaulting to "yes", so callers compare strings instead
	 * of reading booleans.
	 */
	public String needParentlocker = "yes";
	public String needConfirmOrder = "yes";
	public String orderFocusonSubmit = "yes";
	public int freePlayTimes = 1000;
	/**
	 * Reference layout size of 1280 by 720, returned unchanged until a setter overrides it.
	 */
	public int designWidthPixs = 1280;
	public int designHeightPixs = 720;

	public String getRtspServerUrl = "";
	/**
	 * Written as 1000 * 10, which evaluates to 10000.
	 */
	public int playSeekTimes = 1000 * 10;
	public int loadImageThreads = 3;

	/**
	 * Percentage values, each defaulting to 5, as does diskcacheholdpercent below.
	 */
	public int imageCachePercent = 5;
	/**
	 * Written as 1000 * 60, which evaluates to 60000.
	 */
	public int playCollectTipTimes = 1000 * 60;

	public String userdoUrl = "";
	public String userPayUrl = "";
	public int welcomeDelayTimes = 1000;

	public String ccnPayUrl = "";
	public String payChannel = "";
	public String chargeUrl = "";
	public String userlogUrl = "";
	public int diskcacheholdpercent = 5;

	public String versionName = "";
	public String upgradeUrl = "";
	/**
	 * Has no initializer, so getWelcomeImageUrl returns null until it is set.
	 */
	public String welcomeImageUrl;
	public String marqueetext = "";

	/**
	 * Has no initializer, so it starts at 0.
	 */
	public int returnBack;

	public String appKey = "";
	public String appId = "";
	public String userInfoUrl = "";
	public String payUrl = "";
	/**
	 * The default is a bare file name rather than a full URL.
	 */
	public String getVideoUrl = "ott_getvideo.jsp";
	public int imageVersion = 0;
	/**
	 * Has a non-empty default, so getEncryptKey returns a non-empty value unless the setter
	 * replaces it.
	 */
	public String encryptKey = "motv";

	/**
	 * Defaults to 1.
	 */
	public int selectVideoMaxs = 1;

	public String screenMode = "";

	// 设备鉴权(pay/videocheck)结果：free=1 不受试看限制；freeDuration 试看时长(毫秒)；freeCount 每天免费播放次数
	// (不公开，配置解析不会改写)
	private int free = 0;
	private int freeDuration = 0;
	private int freeCount = 0;

	// 背景图等资源地址的前缀
	public String resourceUrl = "";
	// 1:深度链接进入其他页面时，先打开首页
	public int indexFirst = 0;
	/**
	 * Defaults to 0.
	 */
	public int fadingEdgeMillis = 0;

	/**
	 * Each getter returns its field directly, with no copying and no fallback for null.
	 */
	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCcnPayUrl() {
		return ccnPayUrl;
	}

	public String getChargeUrl() {
		return chargeUrl;
	}

	public int getDesignHeightPixs() {
		return designHeightPixs;
	}

	public int getDesignWidthPixs() {
		return designWidthPixs;
	}

	public int getDiskcacheholdpercent() {
		return diskcacheholdpercent;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public String getEpgBaseUrl() {
		return epgBaseUrl;
	}

	public int getFreePlayTimes() {
		return freePlayTimes;
	}

	public int getFadingEdgeMillis() {
		return fadingEdgeMillis;
	}

	/**
	 * Returns 0 until setFree is called, because the private field starts at 0.
	 */
	public int getFree() {
		return free;
	}

	public int getFreeCount() {
		return freeCount;
	}

	public int getFreeDuration() {
		return freeDuration;
	}

	/**
	 * The doubled "get" comes from the field name getRstpEPG plus the accessor prefix; the two
	 * accessors that follow are named the same way.
	 */
	public String getGetRstpEPG() {
		return getRstpEPG;
	}

	public String getGetRtspServerUrl() {
		return getRtspServerUrl;
	}

	public String getGetVideoUrl() {
		return getVideoUrl;
	}

	public int getImageCachePercent() {
		return imageCachePercent;
	}

	public int getImageVersion() {
		return imageVersion;
	}

	public String getLoadConfigUrl() {
		return loadConfigUrl;
	}

	public int getIndexFirst() {
		return indexFirst;
	}

	public int getLoadImageThreads() {
		return loadImageThreads;
	}

	public String getLoadPageinfoUrl() {
		return loadPageinfoUrl;
	}

	public String getLoadVideoUrl() {
		return loadVideoUrl;
	}

	public String getMarqueetext() {
		return marqueetext;
	}

	public String getNeedConfirmOrder() {
		return needConfirmOrder;
	}

	public String getNeedParentlocker() {
		return needParentlocker;
	}

	public String getOrderFocusonSubmit() {
		return orderFocusonSubmit;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public int getPlayCollectTipTimes() {
		return playCollectTipTimes;
	}

	public int getPlaySeekTimes() {
		return playSeekTimes;
	}

	public int getReturnBack() {
		return returnBack;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getRunMode() {
		return runMode;
	}

	public String getScreenMode() {
		return screenMode;
	}

	public int getSelectVideoMaxs() {
		return selectVideoMaxs;
	}

	public String getSubTitles() {
		return subTitles;
	}

	public int getTranslateDuration() {
		return translateDuration;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public String getUserInfoUrl() {
		return userInfoUrl;
	}

	public String getUserPayUrl() {
		return userPayUrl;
	}

	public String getUserdoUrl() {
		return userdoUrl;
	}

	public String getUserlogUrl() {
		return userlogUrl;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getWelcomeDelayTimes() {
		return welcomeDelayTimes;
	}

	public String getWelcomeImageUrl() {
		return welcomeImageUrl;
	}

	public int getZoomDuration() {
		return zoomDuration;
	}

	public float getZoomScale() {
		return zoomScale;
	}

	/**
	 * Setters store the argument as given, with no null or range check, so a null can replace a
	 * non-empty default.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCcnPayUrl(String ccnPayUrl) {
		this.ccnPayUrl = ccnPayUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}

	public void setDesignHeightPixs(int designHeightPixs) {
		this.designHeightPixs = designHeightPixs;
	}

	public void setDesignWidthPixs(int designWidthPixs) {
		this.designWidthPixs = designWidthPixs;
	}

	public void setDiskcacheholdpercent(int diskcacheholdpercent) {
		this.diskcacheholdpercent = diskcacheholdpercent;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public void setEpgBaseUrl(String epgBaseUrl) {
		this.epgBaseUrl = epgBaseUrl;
	}

	public void setFreePlayTimes(int freePlayTimes) {
		this.freePlayTimes = freePlayTimes;
	}

	/**
	 * The only way to change the private free flag, because it has no public field.
	 */
	public void setFree(int free) {
		this.free = free;
	}

	/**
	 * Like setFree, this is the only writer of its private field; setFreeDuration below works the
	 * same way.
	 */
	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public void setFreeDuration(int freeDuration) {
		this.freeDuration = freeDuration;
	}

	public void setGetRstpEPG(String getRstpEPG) {
		this.getRstpEPG = getRstpEPG;
	}

	public void setGetRtspServerUrl(String getRtspServerUrl) {
		this.getRtspServerUrl = getRtspServerUrl;
	}

	public void setGetVideoUrl(String getVideoUrl) {
		this.getVideoUrl = getVideoUrl;
	}

	public void setImageCachePercent(int imageCachePercent) {
		this.imageCachePercent = imageCachePercent;
	}

	public void setImageVersion(int imageVersion) {
		this.imageVersion = imageVersion;
	}

	public void setLoadConfigUrl(String loadConfigUrl) {
		this.loadConfigUrl = loadConfigUrl;
	}

	public void setLoadImageThreads(int loadImageThreads) {
		this.loadImageThreads = loadImageThreads;
	}

	public void setLoadPageinfoUrl(String loadPageinfoUrl) {
		this.loadPageinfoUrl = loadPageinfoUrl;
	}

	public void setLoadVideoUrl(String loadVideoUrl) {
		this.loadVideoUrl = loadVideoUrl;
	}

	public void setMarqueetext(String marqueetext) {
		this.marqueetext = marqueetext;
	}

	public void setNeedConfirmOrder(String needConfirmOrder) {
		this.needConfirmOrder = needConfirmOrder;
	}

	public void setNeedParentlocker(String needParentlocker) {
		this.needParentlocker = needParentlocker;
	}

	public void setOrderFocusonSubmit(String orderFocusonSubmit) {
		this.orderFocusonSubmit = orderFocusonSubmit;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setPlayCollectTipTimes(int playCollectTipTimes) {
		this.playCollectTipTimes = playCollectTipTimes;
	}

	public void setPlaySeekTimes(int playSeekTimes) {
		this.playSeekTimes = playSeekTimes;
	}

	public void setReturnBack(int returnBack) {
		this.returnBack = returnBack;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public void setScreenMode(String screenMode) {
		this.screenMode = screenMode;
	}

	public void setSelectVideoMaxs(int selectVideoMaxs) {
		this.selectVideoMaxs = selectVideoMaxs;
	}

	public void setSubTitles(String subTitles) {
		this.subTitles = subTitles;
	}

	public void setTranslateDuration(int translateDuration) {
		this.translateDuration = translateDuration;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public void setUserInfoUrl(String userInfoUrl) {
		this.userInfoUrl = userInfoUrl;
	}

	public void setUserPayUrl(String userPayUrl) {
		this.userPayUrl = userPayUrl;
	}

	public void setUserdoUrl(String userdoUrl) {
		this.userdoUrl = userdoUrl;
	}

	public void setUserlogUrl(String userlogUrl) {
		this.userlogUrl = userlogUrl;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setWelcomeDelayTimes(int welcomeDelayTimes) {
		this.welcomeDelayTimes = welcomeDelayTimes;
	}

	public void setWelcomeImageUrl(String welcomeImageUrl) {
		this.welcomeImageUrl = welcomeImageUrl;
	}

	public void setZoomDuration(int zoomDuration) {
		this.zoomDuration = zoomDuration;
	}

	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

}
