/*
 * Holds the server base addresses, the request action names and a login result code as public
 * static fields. The host is read once from the system property midalor.server, with a fixed
 * default used when that property is unset.
 */
package com.midalor.utils;

public class MyUrl {
	
	/**
	 * 地址栏
	 */
	public static String com=System.getProperty("midalor.server", "http://203.0.113.10:8080")+"/pub/";
	//host地址
	public static String com1=System.getProperty("midalor.server", "http://203.0.113.10:8080");
	//服务器器地址参数
	public static String webservice="webservice.php";

	/**
	 * Computed once at class initialization from com and webservice, so it must stay below them,
	 * and reassigning com later does not change it. With the property unset, it is the default
	 * host followed by /pub/webservice.php.
	 */
	public static String getAds=com+webservice;
	public static String version_code_url="GetAds";
	/**
	 *外地址的参数
	 */
	
	public static String querygarages = "QueryGarages";
	public static String garagesdetails = "GetGarage";
	public static String getgarageevents = "GetGarageEvents";
	public static String getgaragepictures = "GetGaragePictures";
	public static String getRepairPrices = "GetRepairPrices";
	public static String getLogin = "SignIn";//登录地址
	public static String getRegister =  "SignUp";//注册地址
	public static String getMyDongTai =  "GetMyFollowingEvents";//消息地址
	public static String getVersion =  "Version";//获取版本号
	public static String getFollowGarage =  "FollowGarage";//关注车库
	public static String getUnFollowGarage =  "UnFollowGarage";//取消关注车库
	
	public static String getComment =  "Comment";//评论
	public static String getLeaveWord =  "LeaveWord";//留言
	public static String getRepair =  "Repair";
	public static String getGetBrands =  "GetBrands";//获取品牌列表
	public static String getgetBrandCarTypes =  "getBrandCarTypes";//获取品牌具体型号列表
	public static String getApplyGarageOwner =  "ApplyGarageOwner";//车库认证
	public static String getAddGaragePicture =  "AddGaragePicture";//车库添加图片
	public static String getOrderAd = "OrderAd";
	/**
	 * 用户登录界面跳转，根据结果返回，从而判断登录情况。
	 */
	public static int userLoginResultCode=100;
	

}
