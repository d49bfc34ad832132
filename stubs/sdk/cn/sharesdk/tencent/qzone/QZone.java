// Stand-in for ShareSDK's QZone platform (the real SDK cannot be had); only NAME is used.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
