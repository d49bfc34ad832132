/*
 * Shows a paged list of the user's Tencent Weibo or Sina Weibo friends, chosen by the boolean
 * "flag" intent extra (true means Tencent). Each request goes through ShareSDK's listFriend,
 * asking for 15 friends with the pageSize counter as offset. The platform callback packs the raw
 * friend maps into a Message, and the Handler turns them into TencentBean rows. Pull-down resets
 * the counter to 0 and reloads, and pull-up asks for the next page. onScroll tracks the last
 * visible row so the list can be put back in place after each adapter rebuild.
 */
package com.midalor.yxgactivitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.midalor.adapter.Tencent_ListViewAdapter;
import com.midalor.bean.TencentBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:腾讯和新浪好友
 * @File:Tencent_Sina_Activity.java
 * 
 */
public class Tencent_Sina_Activity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private ListView tencent_LV;

	private PullToRefreshView mPullToRefreshView;

	private TextView titlebar_tv;

	private ImageButton titlebar_return;

	/**
	 * True selects Tencent friends and false selects Sina; it is read once in init and checked
	 * again by both refresh callbacks.
	 */
	private boolean flag;

	/**
	 * Static, so it is shared by every instance of this activity; each fetch shows it, and the
	 * handler, onError or onCancel dismisses it.
	 */
	public static CustomProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_activity);
		init();
	}

	private void init() {
		findViewById();
		setOnListener();
		// The dialog must exist before the first fetch below, because both fetch methods call
		// show() on it straight away.
		mpDialog = CustomProgressDialog.createDialog(this);
		flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			titlebar_tv.setText("腾讯好友");
			getTencentData(pageSize);
		} else {
			getSinaData(pageSize);
			titlebar_tv.setText("新浪好友");
		}
	}

	private void findViewById() {
		tencent_LV = (ListView) findViewById(R.id.tencent_LV);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
	}

	private void setOnListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 添加上拉ListView监听
		tencent_LV.setOnScrollListener(this);
		titlebar_return.setOnClickListener(this);
	}

	// 已加载的页数，作为下一次请求的offset
	private int pageSize = 0;

	// 实例化处理者并重载处理消息的方法
	// 执行子线程和主线程的通信
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 tells which platform sent the message: 1 for Tencent and 2 for Sina. The two
			// branches differ only in the map keys they read and the adapter's boolean.
			switch (msg.arg1) {
			case 1:
				int tencentOffset = msg.getData().getInt("offset");
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> tencentFriends = (ArrayList<HashMap<String, Object>>) msg.obj;
				// An empty or missing page means there are no more friends: a toast is shown and
				// pageSize stays the same, so the next pull-up asks for the same offset again.
				if (tencentFriends == null || tencentFriends.size() == 0) {
					MyToast.myToast(Tencent_Sina_Activity.this,
							R.string.dataover);
				} else {
					// Offset 0 means a first load or a pull-down refresh, so old rows are dropped.
					// Later pages are appended; for example, the first pull-up after the initial
					// load runs with offset 1 and adds up to 15 rows.
					if (tencentOffset == 0) {
						listdm.clear();
					}
					for (int i = 0; i < tencentFriends.size(); i++) {
						TencentBean tb = new TencentBean();
						tb.setHead(tencentFriends.get(i).get("head").toString());
						tb.setId(tencentFriends.get(i).get("name").toString());
						tb.setNick(tencentFriends.get(i).get("nick").toString());
						listdm.add(tb);
					}
					// A new adapter is built over the whole listdm each time, which puts the list
					// back at its top; the setSelection call below is there for that reason.
					tencent_LV.setAdapter(new Tencent_ListViewAdapter(
							Tencent_Sina_Activity.this, listdm, false));
					if (tencentOffset != 0) {
						// Jumps back to the row that was last on screen before the append, so a
						// pull-up keeps the user's place.
						tencent_LV.setSelection(visibleLastIndex);
					}
					// Counted only for a non-empty page, so the next offset is the number of pages
					// loaded, not the number of friends.
					pageSize++;
				}
				mpDialog.dismiss();
				break;
			case 2:
				int sinaOffset = msg.getData().getInt("offset");
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> sinaFriends = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (sinaFriends == null || sinaFriends.size() == 0) {
					MyToast.myToast(Tencent_Sina_Activity.this,
							R.string.dataover);
				} else {
					if (sinaOffset == 0) {
						listdm.clear();
					}
					for (int i = 0; i < sinaFriends.size(); i++) {
						TencentBean tb = new TencentBean();
						// Sina friend maps use keys other than Tencent's: avatar_large for the
						// picture, idstr for the id and name for the display name.
						tb.setHead(sinaFriends.get(i).get("avatar_large")
								.toString());
						tb.setId(sinaFriends.get(i).get("idstr").toString());
						tb.setNick(sinaFriends.get(i).get("name").toString());
						listdm.add(tb);
					}
					tencent_LV.setAdapter(new Tencent_ListViewAdapter(
							Tencent_Sina_Activity.this, listdm, true));
					if (sinaOffset != 0) {
						tencent_LV.setSelection(visibleLastIndex);
					}
					pageSize++;
				}
				mpDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取新浪好友
	 */
	private void getSinaData(final int offset) {
		mpDialog.show();
		ShareSDK.initSDK(this);
		SinaWeibo weibo = new SinaWeibo(getApplicationContext());
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform weibo, int action, Throwable t) {
				t.printStackTrace();
				mpDialog.dismiss();
			}

			@Override
			public void onComplete(Platform weibo, int action,
					HashMap<String, Object> res) {
				// Only the friend-list action is handled; results for any other action are ignored
				// here.
				if (action == Platform.ACTION_GETTING_FRIEND_LIST) {
					Logger.e(">>>", res.toString());
					// Sina keeps the friends under "users". The list travels to the UI thread as
					// msg.obj, and the requested offset goes in the bundle so the handler knows
					// whether to clear or append.
					ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) res
							.get("users");

					Message ms = new Message();
					ms.obj = friends;
					ms.arg1 = 2;
					Bundle b = new Bundle();
					Logger.e("offset", offset + "");
					b.putInt("offset", offset);
					ms.setData(b);

					hand.sendMessage(ms);
				}
			}

			@Override
			public void onCancel(Platform weibo, int action) {
				mpDialog.dismiss();
			}
		});
		// The result comes back later through the listener set above.
		weibo.listFriend(15, offset, null);
	}

	// listView数据集合
	private List<TencentBean> listdm = new ArrayList<TencentBean>();

	/**
	 * 获取腾讯好友
	 */
	private void getTencentData(final int offset) {
		mpDialog.show();
		ShareSDK.initSDK(this);
		TencentWeibo tweibo = new TencentWeibo(getApplicationContext());
		tweibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform weibo, int action, Throwable t) {
				t.printStackTrace();
				mpDialog.dismiss();
			}

			@Override
			public void onComplete(Platform weibo, int action,
					HashMap<String, Object> res) {
				if (action == Platform.ACTION_GETTING_FRIEND_LIST) {
					Logger.e(">>>", res.toString());
					ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) res
							.get("info");
					Message ms = new Message();
					ms.obj = friends;// arg1等于1，代表是获取腾讯好友
					ms.arg1 = 1;
					Bundle b = new Bundle();
					b.putInt("offset", offset);
					ms.setData(b);
					hand.sendMessage(ms);
				}
			}

			@Override
			public void onCancel(Platform weibo, int action) {
				if (action == Platform.ACTION_GETTING_FRIEND_LIST) {
					Logger.e(">>>===onCancel=", "onCancel");
				}
				mpDialog.dismiss();
			}
		});
		tweibo.listFriend(15, offset, null);
	}

	/** 下拉刷新 **/
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		pageSize = 0;
		if (flag) {
			getTencentData(pageSize);
		} else {
			getSinaData(pageSize);
		}
		// Marks the header refresh as done as soon as the request is sent, not when the data
		// arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/** 上拉刷新 **/
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Uses the current pageSize as offset; for example, after two non-empty pages it asks for
		// offset 2.
		if (flag) {
			getTencentData(pageSize);
		} else {
			getSinaData(pageSize);
		}

		mPullToRefreshView.onFooterRefreshComplete();
	}

	// 用户最后所看见的item
	private int visibleLastIndex = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen; for example, first visible 3 with 5 rows showing gives
		// 7. The handler uses it to restore the position after a page is appended.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onDestroy() {
		// Pairs with the initSDK call made by each fetch.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;

		default:
			break;
		}
	}

}
