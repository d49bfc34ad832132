/*
 * Holds app-wide state in one shared object: the login session id, user info, located city,
 * coordinates kept as strings, two navigation flags and car type strings. Callers normally go
 * through instance(), which creates the object on its first call and returns that same object
 * afterwards. setApp can swap it, and setting null makes the next instance() call start a fresh,
 * empty one.
 */
package com.midalor.bean;

public class AppInstance {
	/**
	 * Public and static, so code may read it directly, but it stays null until instance() or
	 * setApp assigns it.
	 */
	public static AppInstance app = null;
	private String sessionId;//用户保存登录后返回的sessionId
	private UserInfo userInfo	/*用户信息	*/;
	
	private String cityname;//用户定位的城市名
	//显示在搜索零配件的位置 
	private String  longitude;
	private String  latitude;
	private String  flagemain;//用于判断在主页面点击左侧跳转到main
	private String loginflage;//用于判断在主页面点击需要登录的时候跳转到登录以便登录
	private String carType;
	private String carTypePP;//车辆等级
	
	
	public String getCarTypePP() {
		return carTypePP;
	}
	public void setCarTypePP(String carTypePP) {
		this.carTypePP = carTypePP;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public static AppInstance getApp() {
		return app;
	}
	public static void setApp(AppInstance app) {
		AppInstance.app = app;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public static AppInstance instance(){
		if (app == null) {
			app = new AppInstance();
		}
		return app;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getFlagemain() {
		return flagemain;
	}
	public void setFlagemain(String flagemain) {
		this.flagemain = flagemain;
	}
	public String getLoginflage() {
		return loginflage;
	}
	public void setLoginflage(String loginflage) {
		this.loginflage = loginflage;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	
}
