/*
 * Lists offers for one category, ten at a time, searched either by the stored city or by the
 * stored coordinates. A worker thread builds each GetAds request and posts the raw JSON, with its
 * offset, to the handler. On the UI thread the handler replaces the rows when the offset is 0 and
 * appends them otherwise, then closes the progress dialog. pageSize is the offset of the next
 * page: a header pull resets it to 0 and a footer pull asks for it. The title bar also offers a
 * shop-name search that opens KSXC_Activity, and a call button.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.Ads_ListViewAdapter;
import com.midalor.bean.AdsBean;
import com.midalor.bean.AdsListBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠列表
 *
 */
public class YH_Activity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private ListView adListView;

	private PullToRefreshView mPullToRefreshView;
	private CustomProgressDialog mpDialog;

	private ImageButton titlebar_return;
	private TextView titlebar_tv;
	private EditText searchName;
	private ImageView searchImg;
	
	private RelativeLayout zwyh_rl;
	private RelativeLayout bddh;

	/**
	 * Offset for the next request; it grows by 10 per non-empty page, so after two full pages a
	 * footer pull asks for offset 20.
	 */
	private int pageSize = 0;
	private List<AdsBean> listAds = new ArrayList<AdsBean>();
	private String typestr = null;
	private String categoryName = "";
	/**
	 * When true, requests always search by city; when false, coordinates are sent if any are
	 * stored.
	 */
	private boolean flag = false;

	private int visibleLastIndex = 0;// 最后的可视项索引
	private String nameType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yh);
		init();
	}

	private void init() {
		findViewById();
		setOnListener();
		mpDialog = CustomProgressDialog.createDialog(this);
		flag = getIntent().getBooleanExtra("flag", false);
		// subStr names the category; the value "全部" (all) switches both the title and the
		// requested category to the nametype extra.
		categoryName = getIntent().getStringExtra("subStr");
		nameType = getIntent().getStringExtra("nametype");
		if (categoryName.equals("全部")) {
			titlebar_tv.setText(nameType);
			categoryName = nameType;
		}else {
			titlebar_tv.setText(categoryName);
		}

		getAdsListMsg(pageSize);
	}

	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		adListView = (ListView) findViewById(R.id.listview);
		searchName = (EditText) findViewById(R.id.searchname);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		zwyh_rl = (RelativeLayout) findViewById(R.id.zwyh_rl);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		bddh = (RelativeLayout) findViewById(R.id.bddh);
	}

	private void setOnListener() {
		adListView.setOnItemClickListener(this);
		adListView.setOnScrollListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		titlebar_return.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		bddh.setOnClickListener(this);
	}

	/**
	 * 获取优惠列表
	 */
	public void getAdsListMsg(final int offset) {
		// Shown on the UI thread; the handler dismisses it after every response, whatever the
		// outcome.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetAds"));
				params.add(new BasicNameValuePair("area", "position"));
				params.add(new BasicNameValuePair("category", categoryName));
				Logger.e("city", KeepLocation.readCity(getApplicationContext()));
				// Longitude then latitude, joined by a comma; if both stored values are empty the
				// result is just ",", which the branch below treats as no location and falls back
				// to the city.
				String position = KeepLocation.readLng(getApplicationContext())
						+ "," + KeepLocation.readLat(getApplicationContext());
				String city = KeepLocation.readCity(getApplicationContext());
				if (flag) {
					params.add(new BasicNameValuePair("city", city));
				} else {
					if (",".equals(position)) {
						params.add(new BasicNameValuePair("city", city));
					} else {
						params.add(new BasicNameValuePair("position", position));
					}
				}
				// Offset and fetchCount 10 together page through the results; the handler advances
				// pageSize by the same 10.
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				String json = JsonUtils.getRequest(YH_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// The handler reads this copy rather than pageSize, so it knows whether this
				// response was a first page even if pageSize has changed since.
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	// -------------------------------返回结果处理-------------------------------//
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created on the UI thread with the activity, so handleMessage runs there and may update
		// views and listAds.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				int offset = b.getInt("offset");
				Logger.e("加载首页广告图列表", json);
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(YH_Activity.this, json);
				} else if (json.equals("加载失败！")) {
					MyToast.myToast(YH_Activity.this, json);
				} else {
					Gson gson = new Gson();
					TypeToken<AdsListBean> typeToken = new TypeToken<AdsListBean>() {
					};
					Type type = typeToken.getType();
					AdsListBean adsListBean = gson.fromJson(json, type);
					// A nonzero error code skips all updates; only the dialog is dismissed below.
					if (adsListBean.getErrorCode() == 0) {
						List<AdsBean> tempList = adsListBean.getAdList();
						int size = tempList.size();
						// An empty first page clears the rows and shows the no-offers placeholder. An
						// empty later page only reports that all data is loaded.
						if (size == 0) {
							if (offset == 0) {
								listAds.clear();
								adListView.setAdapter(new Ads_ListViewAdapter(YH_Activity.this, listAds));
								zwyh_rl.setVisibility(View.VISIBLE);
							} else {
								MyToast.myToast(YH_Activity.this,
										R.string.dataover);
							}
						} else {
							// Offset 0 means the first load or a header pull, so the old rows are
							// replaced and the placeholder is hidden.
							if (offset == 0) {
								listAds.clear();
								zwyh_rl.setVisibility(View.GONE);
							}
							for (int i = 0; i < size; i++) {
								listAds.add(tempList.get(i));
							}
							Ads_ListViewAdapter adapter = new Ads_ListViewAdapter(
									YH_Activity.this, listAds);
							// A fresh adapter puts the list back at its top, so for appended pages
							// setSelection restores the last row that was visible before the load.
							adListView.setAdapter(adapter);
							if (offset != 0) {
								adListView.setSelection(visibleLastIndex);
							}
							adapter.notifyDataSetChanged();
							// Advances by the fetch size, not the rows received: a last page of 3
							// rows still moves it from 20 to 30.
							pageSize = pageSize + 10;
						}
					}
				}
				// Reached after every branch, including both failure toasts, so every response
				// closes the dialog.
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 顶部刷新时间，和更新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageSize = 0;
		getAdsListMsg(pageSize);
		// The pull indicator closes at once; the progress dialog shown by getAdsListMsg covers the
		// request.
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	// 底部刷新时间，和更新数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getAdsListMsg(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last row on screen, e.g. first visible 20 with 7 visible gives 26; restored after a page
		// is appended.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.searchImg:
			// Trimmed, so a name of only spaces is rejected like an empty one.
			String name = searchName.getText().toString().trim();
			if ("".equals(name)) {
				MyToast.myToast(getApplicationContext(), "请输入店铺名！");
			} else {
				// 搜索（跳到KSXC界面）
				Intent searchIntent = new Intent(this, KSXC_Activity.class);
				searchIntent.putExtra("name", name);
				startActivity(searchIntent);
			}
			break;
		case R.id.bddh:
			// The number is taken from the phone_no string resource.
			JsonUtils.phoneCall(getString(R.string.phone_no), YH_Activity.this);// 拨打电话
			break;
		}
	}
}
