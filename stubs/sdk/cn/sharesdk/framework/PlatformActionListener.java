// Stand-in for ShareSDK's PlatformActionListener (the real SDK cannot be had).
package cn.sharesdk.framework;

import java.util.HashMap;

/** 平台操作的回调；可能在后台线程调用。 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
