/*
 * Shows a paged list of repair garages, fetched ten at a time either within a chosen radius of the
 * stored location or by a garage name. Each fetch runs on a new thread and posts the raw JSON and
 * its request offset to the main-thread handler. The handler parses the reply, replaces the list
 * when the offset is 0 or appends to it otherwise, and advances pageSize by 10. searchName records
 * which kind of query the list holds, so pull-up loading continues that query. A tab area under
 * the title bar holds one panel at a time, either a radius picker or a search box.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.KSXC_ListViewAdapter;
import com.midalor.bean.KSXC_GarageBean;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own pull-to-refresh, click and scroll listener. These callbacks and the handler run
 * on the main thread, and the request threads never touch the list fields.
 */
public class KSXC_Activity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	private ListView garages_lv;
	private TextView show_dis;
	private RelativeLayout select_dis;
	private LinearLayout ll_oil_station_tab_indition;
	private CustomProgressDialog mpDialog;
	/**
	 * Offset of the next page for pull-up loading: 0 after a fresh load starts, then 10 after its
	 * first page, 20 after one more.
	 */
	private int pageSize = 0; // 所有分页统一从第一页开始-----10条数据 第二页从第11条开始
	/**
	 * Used as the offset of every new name search and never changed here, so each search starts at
	 * 0 and replaces the list.
	 */
	private int searchpageSize = 0; // 所有分页统一从第一页开始-----10条数据 第二页从第11条开始
	/**
	 * Backs the adapter and is handed to the map screen; the handler is the only code that clears
	 * or fills it.
	 */
	private List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans_List = new ArrayList<KSXC_GarageInfoBean>();
	private EditText editText;
	private String search_info;
	// The name the list was searched by, or null while it lists garages by radius.
	private String searchName;
	/**
	 * Radius in km, sent as maxDistance. The handler also checks it for "100" to choose the
	 * empty-result toast.
	 */
	private String distance = "2";
	/**
	 * Index of the checked button in the radius panel, kept in step with distance: 0 to 5 stand
	 * for 2, 5, 10, 20, 50 and 100 km.
	 */
	int distanceSelectIndex = 0;
	private TextView titlebar_tv;
	private ImageButton titlebar_return;
	private LinearLayout sousuo_imgbtn;
	private LinearLayout map_ms;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Intent extra "name". The value "ksxc" opens the radius list; any other value is searched by
	 * name.
	 */
	private String garage_name;
	/**
	 * Updated on every scroll and used after an appended page to bring the rebuilt list back to
	 * where the user was.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * True until the first radius load in onResume, so coming back to this screen keeps the loaded
	 * list instead of reloading page one.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ksxc_listview_layout);
		mpDialog = CustomProgressDialog.createDialog(KSXC_Activity.this);
		garage_name = getIntent().getStringExtra("name");
		findViewById();
		setOnListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Name mode searches again on every resume; radius mode loads only once, guarded by flag.
		if (!garage_name.equals("ksxc")) {
			searchGaragesListMsg(searchpageSize, garage_name);
		} else {
			if (flag) {
				init();
				flag = false;
			}
		}
		// Set again on each resume. The clicked position indexes the same list the adapter shows,
		// and that row's id goes out as the string extra "garageId".
		garages_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(KSXC_Activity.this,
						GarageInfo_Activity.class);
				intent.putExtra("garageId",
						ksxc_GarageInfoBeans_List.get(position).getGarageId()
								+ "");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

	}

	private void init() {
		// pageSize is still 0 on the first resume, so this is a fresh load that replaces the list.
		getGaragesListMsg(this.pageSize, distance);
	}

	// 初始化控件
	private void findViewById() {
		// Must run after setContentView and before setOnListener, which uses each view looked up
		// here.
		garages_lv = (ListView) this.findViewById(R.id.garages_lv);
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.main_pull_refresh_view);
		select_dis = (RelativeLayout) this.findViewById(R.id.select_dis);
		show_dis = (TextView) this.findViewById(R.id.show_dis);

		titlebar_tv = (TextView) this.findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("快速修车");

		ll_oil_station_tab_indition = (LinearLayout) this
				.findViewById(R.id.ll_oil_station_tab_indition);
		sousuo_imgbtn = (LinearLayout) this.findViewById(R.id.sousuo_imgbtn);
		map_ms = (LinearLayout) this.findViewById(R.id.map_ms); // 地图模式
		titlebar_return = (ImageButton) this.findViewById(R.id.titlebar_return); // 返回按钮
	}

	// 监听事件
	private void setOnListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Scroll events keep visibleLastIndex current for restoring the position after a page is
		// appended.
		garages_lv.setOnScrollListener(this);
		select_dis.setOnClickListener(this);
		sousuo_imgbtn.setOnClickListener(this);
		map_ms.setOnClickListener(this);
		titlebar_return.setOnClickListener(this);
	}

	/**
	 * 获取门店列表信息
	 * 从offset开始，拉取10条数据
	 */
	public void getGaragesListMsg(final int offset, final String distance) {
		// The handler dismisses the dialog once the reply is processed, whatever the outcome.
		mpDialog.show();
		// Clearing searchName switches pull-up loading back to radius mode. This happens on the
		// calling thread before the request starts.
		searchName = null;
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",
						MyUrl.querygarages));
				params.add(new BasicNameValuePair("orderBy", "position"));
				params.add(new BasicNameValuePair("maxDistance", distance));
				params.add(new BasicNameValuePair("offset",offset + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				// Sent as "longitude,latitude", read from what KeepLocation has stored.
				params.add(new BasicNameValuePair("position", KeepLocation.readLng(KSXC_Activity.this)
						+ "," + KeepLocation.readLat(KSXC_Activity.this)));
				String json = JsonUtils.getRequest(KSXC_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// Sent back with the reply so the handler can decide between replacing and
				// appending.
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取搜索门店列表
	 */
	public void searchGaragesListMsg(final int offset,
			final String garage_name) {
		mpDialog.show();
		// Remembered so that pull-up loading asks for the next page of this same name.
		searchName = garage_name;
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",
						MyUrl.querygarages));
				params.add(new BasicNameValuePair("orderBy", "position"));
				// A name search sends an empty city and no maxDistance, unlike the radius request.
				params.add(new BasicNameValuePair("city", ""));
				params.add(new BasicNameValuePair("garageName", garage_name));
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				params.add(new BasicNameValuePair("position",KeepLocation.readLng(KSXC_Activity.this)+","+KeepLocation.readLat(KSXC_Activity.this)));
				String json = JsonUtils.getRequest(KSXC_Activity.this, MyUrl.getAds,params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// The offset is also echoed back to the handler, where 0 replaces the list.
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str"); // 返回来的数据
				int start = b.getInt("offset"); // 请求的offset
				Logger.e("快速修车返回数据", json);
				// Failure strings returned by JsonUtils.getRequest are shown as toasts instead of
				// being parsed.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(KSXC_Activity.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(KSXC_Activity.this, json);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<KSXC_GarageBean>() {
					}.getType();
					KSXC_GarageBean ksxc_GarageBean = JsonUtils.fromJson(gson, json, type);
					// 判断请求是否成功
					if (ksxc_GarageBean == null || ksxc_GarageBean.getErrorCode() == 0
							&& ksxc_GarageBean.getGarageList() == null) {
						// Reached when nothing parsed, or when errorCode is 0 but there is no
						// list. Because && binds tighter than ||, a non-zero errorCode skips both
						// branches, and only the dialog is dismissed.
						MyToast.myToast(KSXC_Activity.this, "加载失败！");
					} else if (ksxc_GarageBean.getErrorCode() == 0) {
						List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans = ksxc_GarageBean
								.getGarageList();
						int listSize = ksxc_GarageInfoBeans.size();
						if (listSize != 0) {
							// A reply to offset 0 starts over, so pageSize is reset before the +=
							// 10 below. For example, a new radius leaves pageSize at 10 after its
							// first page.
							if (start == 0) {
								ksxc_GarageInfoBeans_List.clear();
								pageSize = 0;
							}
							for (int i = 0; i < listSize; i++) {
								ksxc_GarageInfoBeans_List
										.add(ksxc_GarageInfoBeans.get(i));
							}
							// A new adapter is built over the whole list on each reply instead of
							// notifying the old one.
							garages_lv
									.setAdapter(new KSXC_ListViewAdapter(
											KSXC_Activity.this,
											ksxc_GarageInfoBeans_List));
							// Only appended pages restore the scroll. For example, with rows 3 to
							// 9 visible before the load, visibleLastIndex is 9 and row 9 is
							// selected.
							if (start != 0) {
								garages_lv
										.setSelection(visibleLastIndex);
							}
							// Grows by 10 for each non-empty page, even when fewer than 10 rows
							// came back.
							pageSize += 10;
						} else { // 请求的门店列表为空
							// An empty fresh load leaves none of the previous query's garages shown.
							if (start == 0) {
								ksxc_GarageInfoBeans_List.clear();
								pageSize = 0;
								garages_lv.setAdapter(new KSXC_ListViewAdapter(
										KSXC_Activity.this, ksxc_GarageInfoBeans_List));
							}
							// Reads the field, which is the radius currently chosen. At 100, the
							// widest option, the toast does not suggest widening the range.
							if (distance.equals("100")) {
								MyToast.myToast(KSXC_Activity.this, "抱歉，我们只能报道你这儿了");
							} else {
								MyToast.myToast(KSXC_Activity.this, "请扩大搜索范围");
							}
						}
					}
				}
				// Dismissed for every what-0 reply, including failures.
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads by radius from offset 0, which also clears searchName.
		getGaragesListMsg(0, distance);
		// Completion is reported right away, while the request is still running; the progress
		// dialog covers the wait.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (searchName != null) {
			// Continues whichever query filled the list, at the offset pageSize has reached.
			searchGaragesListMsg(this.pageSize, searchName);
		} else {
			getGaragesListMsg(this.pageSize, distance);
		}
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		LayoutInflater layoutInflater;
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.map_ms:
			Intent intent = new Intent(this, KSXC_Map_Activity.class);
			intent.putExtra("flage", "KSXC");
			// The field is an ArrayList, so the cast holds. The map screen receives the rows
			// loaded so far.
			intent.putExtra("ksxclist", (Serializable)ksxc_GarageInfoBeans_List);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.sousuo_imgbtn:
			// Same one-panel toggle as the radius panel, keyed by the tag "choose_select".
			if (ll_oil_station_tab_indition.getChildCount() > 0) {
				View childView = ll_oil_station_tab_indition.getChildAt(0);
				String tag = (String) childView.getTag();
				ll_oil_station_tab_indition.removeAllViews();
				if ("choose_select".equals(tag)
						&& childView.getVisibility() == View.VISIBLE) {
					break;
				}
			}
			layoutInflater = this.getLayoutInflater();
			View search_view = layoutInflater.inflate(
					R.layout.sousuo_layout, null);
			ImageView select_iv = (ImageView) search_view
					.findViewById(R.id.select_iv);

			search_view.setTag("choose_select");
			editText = (EditText) search_view
					.findViewById(R.id.select_info);

			select_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input that is empty after trimming only shows a toast. Otherwise the panel
					// closes and the search starts at searchpageSize, which stays 0, so the
					// results replace the list.
					search_info = editText.getText().toString().trim();
					if (!search_info.equals("")) {
						ll_oil_station_tab_indition.removeAllViews();
						searchGaragesListMsg(searchpageSize, search_info);
					} else {
						Toast.makeText(KSXC_Activity.this, "请输入查询条件",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_oil_station_tab_indition.addView(search_view, layoutParams1);
			break;
		case R.id.select_dis:
			// Picking a radius below resets pageSize so that it loads from offset 0 and replaces the
			// list rather than appending to it; closing the panel leaves the paging as it was.
			// The tab area holds at most one panel. Tapping while this same panel is visible just
			// closes it; any other panel is swapped for this one.
			if (ll_oil_station_tab_indition.getChildCount() > 0) {
				View childView = ll_oil_station_tab_indition.getChildAt(0);
				String tag = (String) childView.getTag();
				ll_oil_station_tab_indition.removeAllViews();
				if ("choose_distance".equals(tag)
						&& childView.getVisibility() == View.VISIBLE) {
					break;
				}
			}
			layoutInflater = this.getLayoutInflater();
			final View distance_view = layoutInflater.inflate(
					R.layout.layout_oil_station_distance_subview, null);
			distance_view.setTag("choose_distance");
			// Checks the button at distanceSelectIndex, so a reopened panel shows the radius in
			// use. This relies on the group's children being in the 2-to-100 order.
			RadioGroup rg_distances = (RadioGroup) distance_view
					.findViewById(R.id.rg_distances);
			((RadioButton) rg_distances.getChildAt(distanceSelectIndex))
					.setChecked(true);
			RadioButton rb_2 = (RadioButton) distance_view
					.findViewById(R.id.rb_2);
			rb_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding with GONE rather than removing the view means a later tap on
					// select_dis finds a child that is not VISIBLE. That tap removes the child and
					// inflates a fresh panel.
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 0;
					distance = "2";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			RadioButton rb_5 = (RadioButton) distance_view
					.findViewById(R.id.rb_5);
			rb_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 1;
					distance = "5";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			RadioButton rb_10 = (RadioButton) distance_view
					.findViewById(R.id.rb_10);
			rb_10.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 2;
					distance = "10";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			RadioButton rb_20 = (RadioButton) distance_view
					.findViewById(R.id.rb_20);
			rb_20.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 3;
					distance = "20";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			RadioButton rb_50 = (RadioButton) distance_view
					.findViewById(R.id.rb_50);
			rb_50.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 4;
					distance = "50";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			RadioButton rb_100 = (RadioButton) distance_view
					.findViewById(R.id.rb_100);
			rb_100.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					distance_view.setVisibility(View.GONE);
					distanceSelectIndex = 5;
					distance = "100";
					show_dis.setText(distance + " km");
					pageSize = 0;
					getGaragesListMsg(pageSize, distance);
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The new panel is added only after any earlier panel was removed above, so the tab
			// area never holds two.
			ll_oil_station_tab_indition.addView(distance_view, layoutParams);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same exit animation as the title-bar back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onBackPressed();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen. For example, a first visible row of 3 with 7 rows shown
		// gives 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * The scroll state is not used; only onScroll matters here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
