// Stand-in for ShareSDK's Wechat platform (the real SDK cannot be had); only NAME is used.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
