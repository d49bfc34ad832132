// Stand-in for ShareSDK's ShareSDK entry class (the real SDK cannot be had).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/** 入口：帐号与好友都来自 Platform 说明的帐号文件，无需初始化。 */
public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		}
		return new Platform(context, name);
	}
}
