/*
 * Decides at launch whether to show a four-page intro pager or go straight to Splash_Activity,
 * using a stored first-run marker. On the last page, a left swipe longer than a third of the
 * screen width, or a tap, requests the full-screen ad. Unless the request fails, the handler
 * either downloads the first ad's image on another thread or goes on at once. Both of those paths
 * end in message 1, which stores the marker and opens Splash. The activity finishes itself in
 * onStop, so it does not stay behind Splash.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.IndexPagerAdapter;
import com.midalor.bean.AdsBean;
import com.midalor.bean.AdsListBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.DownloaderSplashImage;
import com.midalor.utils.GetHostMessage;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 欢迎页面
 * 
 */
public class Welcome_Activity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener {
	private LinearLayout alldots;
	private ViewPager viewPager;
	private List<View> pageViews;
	/**
	 * Set only by onPageSelected; onTouch ignores every gesture until it is true.
	 */
	private boolean onLastPage = false;
	// 判断是否向左滑动屏幕
	private float x = 0;
	/**
	 * Raw x of the last ACTION_DOWN on the last page, compared with x on ACTION_UP to measure the
	 * swipe.
	 */
	private float oldx = 0;

	private RelativeLayout rlstart;
	
	private CustomProgressDialog mpDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// "1" is written in handler message 1 just before Splash opens, so any launch after the
		// intro has been passed skips the pager.
		if (KeepFirst.readFirstMsg(getApplicationContext()).equals("1")) {
			startActivity(new Intent(this, Splash_Activity.class));
		} else {
			initViewPager();
		}
	}

	private void initViewPager() {
		alldots = (LinearLayout) findViewById(R.id.alldots);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		pageViews = new ArrayList<View>();
		int[] imgs = { R.drawable.splash1, R.drawable.splash2,
				R.drawable.splash3, R.drawable.splash4 };

		// The count of 4 matches imgs and gives one dot per page, which onPageSelected relies on
		// to detect the last page.
		for (int i = 0; i < 4; i++) {
			View view = getLayoutInflater().inflate(R.layout.viewpage_item,
					null);
			ImageView imv = (ImageView) view.findViewById(R.id.img);
			imv.setImageResource(imgs[i]);
			pageViews.add(view);

			View dot = new View(getApplicationContext());
			// Each dot is 10 by 10 pixels with 5-pixel side margins; only the first starts
			// focused, matching the pager's initial page 0.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			alldots.addView(dot);
		}

		viewPager.setAdapter(new IndexPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(this);// 设置监听
		viewPager.setOnTouchListener(this);// 设置监听
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		int size = alldots.getChildCount();
		for (int i = 0; i < size; i++) {
			if (i == position) {
				alldots.getChildAt(position).setBackgroundResource(
						R.drawable.dot_focused);
			} else {
				alldots.getChildAt(i)
						.setBackgroundResource(R.drawable.dot_normal);
			}
		}
		// With 4 dots the last page is position 3; paging back off it clears the flag again.
		if (position == size - 1) {
			onLastPage = true;
		} else {
			onLastPage = false;
		}
	}

	@Override
	public void onClick(View v) {

	}

	// -------------------------------重写onTouch监听事件-------------------------------//
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (onLastPage) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldx = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				x = event.getRawX();
				DisplayMetrics dm = GetHostMessage
						.getHostPixels(Welcome_Activity.this);
				int width = dm.widthPixels;
				// Raw x shrinks as the finger moves left, so oldx - x is the leftward distance; on
				// a 1080-pixel wide screen width / 3 is 360, so a swipe from 900 to 500 (400)
				// qualifies.
				if (oldx - x > width / 3) {
					requestData();
				}
				// No horizontal movement counts as a tap on the last page and also enters the app.
				if (oldx - x == 0) {
					requestData();
				}
				break;
			}
		}
		// Returning false leaves the event to the ViewPager, so paging still works while this
		// listener watches.
		return false;
	}

	// -------------------------------进入应用，请求首页数据-------------------------------//
	public void requestData() {
		// Created here rather than in onCreate because it is only needed once the intro is left;
		// the handler dismisses it on both failure paths and in message 1.
		mpDialog = CustomProgressDialog.createDialog(Welcome_Activity.this);
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetAds"));
				params.add(new BasicNameValuePair("area", "fullScreen"));
				// Ads are requested for this fixed city, not for a stored location.
				params.add(new BasicNameValuePair("city", "北京"));
				String json = JsonUtils.getRequest(Welcome_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	// -------------------------------返回结果处理-------------------------------//
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				Logger.e("加载首页广告图", json);
				// On either failure message the dialog closes and the user stays on the last page,
				// where another swipe or tap sends the request again.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(Welcome_Activity.this, json);
					mpDialog.dismiss();
				} else if (json.equals("加载失败！")) {
					MyToast.myToast(Welcome_Activity.this, json);
					mpDialog.dismiss();
				} else {
					Gson gson = new Gson();
					TypeToken<AdsListBean> typeToken = new TypeToken<AdsListBean>() {
					};
					Type type = typeToken.getType();
					AdsListBean adsListBean = gson.fromJson(json, type);
					// With an ad its image is downloaded first; with none (an error or an empty
					// list) the app is entered at once (message 1), and Splash keeps its own
					// background.
					if (adsListBean.getErrorCode() == 0 && adsListBean.getAdList().size() > 0) {
						List<AdsBean> tempList = adsListBean.getAdList();
						String url = tempList.get(0).getImage();
						loadImage(url);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
				break;
			case 1:
				mpDialog.dismiss();
				KeepFirst.keepFirst(getApplicationContext(), "1");
				Intent intent = new Intent(Welcome_Activity.this, Splash_Activity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	// -------------------------------下载首页图片-------------------------------//
	public void loadImage(final String url) {
		new Thread() {
			public void run() {
				// Message 1 is sent once downBgImg returns, whatever it did, so the app is entered
				// after the download attempt.
				DownloaderSplashImage down = new DownloaderSplashImage();
				down.downBgImg(url, Welcome_Activity.this);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 停止时结束当前页面
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}


}
