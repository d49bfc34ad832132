// Stand-in for ShareSDK's TencentWeibo platform (the real SDK cannot be had).
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** 腾讯微博：好友在结果的 "info" 下（head、name、nick）。 */
public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context, NAME);
	}

	@Override
	protected String friendListKey() {
		return "info";
	}
}
