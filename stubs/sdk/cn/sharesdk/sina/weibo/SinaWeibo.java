// Stand-in for ShareSDK's SinaWeibo platform (the real SDK cannot be had).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** 新浪微博：好友在结果的 "users" 下（avatar_large、idstr、name）。 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}
}
