/*
 * Shares the app's share text (R.string.share_content) to QZone, Sina Weibo, Tencent Weibo or
 * WeChat through ShareSDK. onCreate starts the SDK and routes the four buttons to onClick, which
 * maps each button id to a platform name for share. share makes this activity the platform's
 * listener, so the outcome comes back through onComplete, onError or onCancel, and the first two
 * report it with a toast. onDestroy stops the SDK before the superclass teardown.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.midalor.utils.MyToast;

import java.util.HashMap;

/**
 * 分享：QQ空间、新浪微博、腾讯微博、微信，分享应用的分享文字。
 */
public class Share_Activity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Must run before share calls ShareSDK.getPlatform; onDestroy pairs it with stopSDK.
		ShareSDK.initSDK(this);
		findViewById(R.id.qqshare).setOnClickListener(this);
		findViewById(R.id.sinashare).setOnClickListener(this);
		findViewById(R.id.tenxunshare).setOnClickListener(this);
		findViewById(R.id.weixinshare).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqshare:
			share(QZone.NAME);
			break;
		case R.id.sinashare:
			share(SinaWeibo.NAME);
			break;
		case R.id.tenxunshare:
			share(TencentWeibo.NAME);
			break;
		case R.id.weixinshare:
			share(Wechat.NAME);
			break;
		}
	}

	private void share(String name) {
		Platform platform = ShareSDK.getPlatform(this, name);
		platform.setPlatformActionListener(this);
		// Only starts the share, with no return value to check; the result arrives later on the
		// listener set on the line above.
		platform.share(getString(R.string.share_content));
	}

	// 回调可能在后台线程，提示回到界面线程
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		toast(R.string.share_completed);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		toast(R.string.share_failed);
	}

	/**
	 * A cancelled share shows no toast.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	private void toast(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				MyToast.myToast(getApplicationContext(), resId);
			}
		});
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
