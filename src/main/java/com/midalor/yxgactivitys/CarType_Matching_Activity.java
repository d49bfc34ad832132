/*
 * Shows a paged list of garages matched to the user's car type and opens a garage's detail screen
 * when a row is tapped. getGaragesListMsg builds the request on a worker thread and posts the JSON
 * and the requested offset to the main-thread handler. The handler parses the reply with Gson and
 * then either replaces or extends ksxc_GarageInfoBeans_List, rebuilding the adapter each time.
 * pageSize holds the next offset: header refresh asks for offset 0, footer refresh asks for
 * pageSize, and a distance pick resets it. mpDialog is created in init on the first onResume, and
 * every fetch shows it, so no fetch may run before that.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.KSXC_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.KSXC_GarageBean;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarType_Matching_Activity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	private ListView garages_lv;
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout select_dis;
	private TextView show_dis;
	private LinearLayout map_ms;

	private ImageButton titlebar_return;
	private LinearLayout sousuo_imgbtn;
	private TextView titlebar_tv;
	private EditText editText;
	private String search_info;
	/**
	 * Next offset to request. It grows by 10 per non-empty page, so after pages at 0 and 10 it is
	 * 20.
	 */
	private int pageSize = 0;
	private int searchpageSize = 0;
	/**
	 * Backing list of the adapter; item clicks index into it by row position, so it must match
	 * what is shown.
	 */
	private List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans_List = new ArrayList<KSXC_GarageInfoBean>();
	private CustomProgressDialog mpDialog;
	private LinearLayout ll_oil_station_tab_indition;
	/**
	 * Kilometres, sent as maxDistance only when a stored position exists; "2" matches
	 * distanceSelectIndex 0.
	 */
	private String distance = "2";
	/**
	 * Position in rg_distances checked when the picker opens; the listeners below map 0..5 to 2,
	 * 5, 10, 20, 50 and 100 km.
	 */
	int distanceSelectIndex = 0;

	TextView search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ppxc_listview_layout);
		findViewById();
		setOnListener();

		garages_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(CarType_Matching_Activity.this,
						GarageInfo_Activity.class);
				// arg2 is the tapped row, which is also the index into ksxc_GarageInfoBeans_List
				// because the adapter is built on that list.
				intent.putExtra("garageId",
						String.valueOf(ksxc_GarageInfoBeans_List.get(arg2)
								.getGarageId()));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

			}
		});

	}

	/**
	 * Re-read on every resume and sent as "cartype", but only in the logged-out branches of
	 * getGaragesListMsg.
	 */
	private String carType;

	@Override
	protected void onResume() {
		super.onResume();
		carType = AppInstance.instance().getCarTypePP();

		KeepFirst.saveUserHead(getApplicationContext(), "");

		if (AppInstance.instance().getLoginflage().equals("no")) {

			search.setText(AppInstance.instance().getCarType());

		} else {

			search.setText(KeepUserMsg
					.readUserMyCarTypeName(getApplicationContext()));

		}

		// flag is cleared after the first load, so coming back from the car type picker updates
		// the label but does not refetch; a header refresh does.
		if (flag) {
			init();
			flag = false;
		}
	}

	private void init() {
		// Every fetch calls mpDialog.show(), so the dialog must exist before the first request.
		mpDialog = CustomProgressDialog.createDialog(this);
		getGaragesListMsg(pageSize, distance);
	}

	private void findViewById() {
		garages_lv = (ListView) findViewById(R.id.garages_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		select_dis = (RelativeLayout) findViewById(R.id.select_dis);
		show_dis = (TextView) findViewById(R.id.show_dis);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("匹配车型");
		ll_oil_station_tab_indition = (LinearLayout) findViewById(R.id.ll_oil_station_tab_indition);
		sousuo_imgbtn = (LinearLayout) findViewById(R.id.sousuo_imgbtn);
		search = (TextView) findViewById(R.id.search);
		map_ms = (LinearLayout) findViewById(R.id.map_ms);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);

	}

	private void setOnListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		garages_lv.setOnScrollListener(this);

		select_dis.setOnClickListener(this);
		sousuo_imgbtn.setOnClickListener(this);
		map_ms.setOnClickListener(this);

		titlebar_return.setOnClickListener(this);
	}

	/**
	 * Four branches choose the filters: a known position sends maxDistance and position, and an
	 * empty one sends city instead. Logged-in users send session credentials, logged-out users
	 * send carType. If the flag is neither "yes" nor "no", only action, offset and fetchCount are
	 * sent.
	 */
	public void getGaragesListMsg(final int offset, final String distance) {
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.querygarages));
				params.add(new BasicNameValuePair("offset",
						String.valueOf(offset)));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				// Equals "," exactly when both stored coordinates are empty strings, which selects
				// the city branches below.
				String position = KeepLocation.readLng(getApplicationContext())
						+ ","
						+ KeepLocation.readLat(getApplicationContext());
				String city = KeepLocation.readCity(getApplicationContext());
				String loginFlage = AppInstance.instance().getLoginflage();

				if (!",".equals(position) && loginFlage.equals("yes")) {

					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("maxDistance", distance));
					params.add(new BasicNameValuePair("position", position));
					UserInfo userInfo = AppInstance.instance().getUserInfo();
					params.add(new BasicNameValuePair("sessionId", userInfo
							.getSessionId()));
					params.add(new BasicNameValuePair("encryptKey", userInfo
							.getEncryptKey()));

				} else if (",".equals(position) && loginFlage.equals("yes")) {
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("city", city));
					UserInfo userInfo = AppInstance.instance().getUserInfo();
					params.add(new BasicNameValuePair("sessionId", userInfo
							.getSessionId()));
					params.add(new BasicNameValuePair("encryptKey", userInfo
							.getEncryptKey()));

				} else if (!",".equals(position) && loginFlage.equals("no")) {
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("maxDistance", distance));
					params.add(new BasicNameValuePair("position", position));
					params.add(new BasicNameValuePair("cartype", carType));

				} else if (",".equals(position) && loginFlage.equals("no")) {
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("city", city));
					params.add(new BasicNameValuePair("cartype", carType));

				}

				// The reply is either JSON or one of the error strings that the handler checks
				// before parsing.
				String json = JsonUtils.getRequest(CarType_Matching_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// The offset travels with the reply so the handler can tell a replacement (0) from
				// an append.
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Searches by garage name, ordered by position, with an empty city and no fetchCount or offset
	 * parameter. Passing offset 0 makes the handler replace the list.
	 */
	public void searchGaragesListMsg(final int offset, final String garageName) {
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.querygarages));
				params.add(new BasicNameValuePair("orderBy", "position"));
				params.add(new BasicNameValuePair("city",""));
				params.add(new BasicNameValuePair("garageName", garageName));
				params.add(new BasicNameValuePair("position", KeepLocation.readLng(CarType_Matching_Activity.this) + "," + KeepLocation.readLat(CarType_Matching_Activity.this)));

				String json = JsonUtils.getRequest(CarType_Matching_Activity.this,MyUrl.getAds, params);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread, where the list and
	 * adapter may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Bundle b = msg.getData();
				String json = b.getString("str");
				int offset = b.getInt("offset");
				Logger.e("快速修车返回数据", json);
				// Each error string is only toasted; the list and pageSize stay as they were.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(
							CarType_Matching_Activity.this,
							json);

				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(
							CarType_Matching_Activity.this,
							json);

				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<KSXC_GarageBean>() {
					}.getType();
					KSXC_GarageBean ksxc_GarageBean = JsonUtils.fromJson(gson, json, type);

					// && binds tighter than ||, so this is null OR (errorCode 0 AND no list). A
					// nonzero error code matches neither branch: nothing is shown and the dialog
					// just closes.
					if (ksxc_GarageBean == null || ksxc_GarageBean.getErrorCode() == 0
							&& ksxc_GarageBean.getGarageList() == null) {
						MyToast.myToast(CarType_Matching_Activity.this, "加载失败！");
					} else if (ksxc_GarageBean.getErrorCode() == 0) {

						List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans = ksxc_GarageBean
								.getGarageList();
						int size = ksxc_GarageInfoBeans.size();
						// An empty page means nothing more to load. After a later page pageSize
						// stays put, so the next footer refresh asks for the same offset again.
						if (size != 0) {
							if (offset == 0) {
								ksxc_GarageInfoBeans_List.clear();
								// a fresh first page restarts the paging offset
								pageSize = 0;
							}
							for (int i = 0; i < size; i++) {
								ksxc_GarageInfoBeans_List
										.add(ksxc_GarageInfoBeans.get(i));

							}
							// A new adapter resets the scroll to the top, which is why appended
							// pages restore the position below.
							garages_lv
									.setAdapter(new KSXC_ListViewAdapter(CarType_Matching_Activity.this,
											ksxc_GarageInfoBeans_List));
							if (offset != 0) {
								// If rows 5..9 were visible before the append, visibleLastIndex is
								// 9 and the list reopens at row 9.
								garages_lv.setSelection(visibleLastIndex);
							}
							// Adds 10 whatever the size: a page at offset 10 with 3 rows still
							// moves pageSize to 20.
							pageSize += 10;
						} else {
							// An empty first page leaves none of the previous filter's garages shown.
							if (offset == 0) {
								ksxc_GarageInfoBeans_List.clear();
								pageSize = 0;
								garages_lv.setAdapter(new KSXC_ListViewAdapter(
										CarType_Matching_Activity.this, ksxc_GarageInfoBeans_List));
							}
							MyToast.myToast(
									CarType_Matching_Activity.this,
									"数据已加载全部！");

						}
					}
				}
				// Runs after every kind of reply, including errors, so the dialog shown by the
				// fetch always closes.
				mpDialog.dismiss();
			}
				break;
			default:

				break;
			}
		};
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The fetch is asynchronous, so the pull spinner completes at once; mpDialog covers the
		// wait.
		getGaragesListMsg(0, distance);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the last one appended.
		getGaragesListMsg(pageSize, distance);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.map_ms:
			Intent intent = new Intent(this, KSXC_Map_Activity.class);
			intent.putExtra("flage", "PPCX");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.sousuo_imgbtn:
			// On return, onResume rewrites the search label from the new car type, but the list is
			// not refetched.
			Intent intentChois = new Intent(this, ChoisCarType_Activity.class);
			intentChois.putExtra("flage", "pp");
			startActivity(intentChois);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;


		case R.id.select_dis:

			// A distance picked below resets pageSize, so it reloads from offset 0 and replaces the
			// list instead of appending; closing the picker leaves the paging as it was.
			// A second tap closes a visible picker. A picker hidden by a pick, or any other view,
			// is removed and a fresh picker shown.
			if (ll_oil_station_tab_indition.getChildCount() > 0) {
				// Only the first child is examined; the tag tells the distance picker apart from
				// any other view placed there.
				View childView = ll_oil_station_tab_indition.getChildAt(0);
				String tag = (String) childView.getTag();
				ll_oil_station_tab_indition.removeAllViews();
				if ("choose_distance".equals(tag)
						&& childView.getVisibility() == View.VISIBLE) {
					break;
				}
			}

			LayoutInflater layoutInflater = getLayoutInflater();
			// Inflated without a parent; its layout params are supplied when it is added below.
			final View distance_view = layoutInflater.inflate(
					R.layout.layout_oil_station_distance_subview, null);
			distance_view.setTag("choose_distance");
			// The stored index picks the button by its position in the group, so the order of the
			// group's children must match the 0..5 mapping in the listeners.
			RadioGroup rg_distances = (RadioGroup) distance_view
					.findViewById(R.id.rg_distances);
			((RadioButton) rg_distances.getChildAt(distanceSelectIndex))
					.setChecked(true);

			RadioButton rb_2 = (RadioButton) distance_view
					.findViewById(R.id.rb_2);
			rb_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding instead of removing leaves the picker as a GONE child, so the next
					// tap on select_dis removes it and builds a fresh one.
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
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_oil_station_tab_indition.addView(distance_view, params);

			break;

		default:
			break;
		}

	}

	/**
	 * True until the first onResume has triggered the initial load.
	 */
	private boolean flag = true;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// super.onBackPressed also finishes the activity, after the exit transition has been set.
		super.onBackPressed();
	}

	/**
	 * Last row visible on screen, used to restore the scroll after a page is appended.
	 */
	private int visibleLastIndex = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 3 and 6 visible rows it is 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
