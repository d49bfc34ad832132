/*
 * Shows a paged list of repair price comparisons, loaded ten rows at a time from the server. A
 * worker thread builds each request and posts the raw JSON, with its offset, to the handler. The
 * handler parses it on the UI thread and replaces the rows when the offset is 0, or appends them
 * otherwise. pageSize holds the offset of the next page and grows only when a page arrives with
 * rows. A header pull resets it to 0 and a footer pull requests the next page; when the intent's
 * flag extra is false, every request is narrowed to one garage.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.WXBJ_ListViewAdapter;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.bean.WXBJ_InfoListBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 维修比价界面
 * 
 */
public class WXBJ_Activity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener,
		AbsListView.OnScrollListener {
	private ListView repairListView;

	private PullToRefreshView mPullToRefreshView;
	private CustomProgressDialog mpDialog;

	private ImageButton titlebar_return;
	private TextView titlebar_tv;
	
	private int pageSize = 0;
	private List<WXBJ_InfoBean> repairPrices = new ArrayList<WXBJ_InfoBean>();
	private boolean flag = true;
	private String garageId = "";
	private int visibleLastIndex = 0;// 最后的可视项索引
	
	/**
	 * Makes init run on the first onResume only, so coming back from the detail screen keeps the
	 * loaded rows and the current offset instead of reloading.
	 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxbj);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			init();	
			firstResume = false;
		}		
	}
	
	private void init() {
		findViewById();
		setOnListener();
		mpDialog = CustomProgressDialog.createDialog(this);
		flag = getIntent().getBooleanExtra("flag", true);
		if (!flag) {
			garageId = getIntent().getStringExtra("garageId");
		}
		getRepairPricesListMsg(pageSize);
	}

	private void findViewById() {
		repairListView = (ListView) findViewById(R.id.listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		titlebar_return = (ImageButton)findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView)findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("维修比价");
	}

	private void setOnListener() {
		repairListView.setOnItemClickListener(this);
		repairListView.setOnScrollListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		titlebar_return.setOnClickListener(this);
	}
	

	/**
	 * 获取维修比价列表
	 */
	public void getRepairPricesListMsg(final int offset) {
		// Shown on the UI thread; the handler dismisses it first thing for any message, and the
		// thread below sends one message per call.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetRepairPrices"));
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				if (!flag) {
					// 传车店id
					params.add(new BasicNameValuePair("garageId", garageId));
				}
				// Blocking network call, so it stays on this worker thread; its string result goes
				// to the handler, which checks it against the two failure messages before parsing.
				String json = JsonUtils.getRequest(WXBJ_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// The offset travels with the response, so the handler decides between replacing
				// and appending by what was requested, not by what pageSize has become since.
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
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mpDialog.dismiss();
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				int offset = b.getInt("offset");
				Logger.e("维修比价返回数据", json);
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(WXBJ_Activity.this, json);
				} else if (json.equals("加载失败！")) {
					MyToast.myToast(WXBJ_Activity.this, json);
				} else {
					Gson gson = new Gson();
					TypeToken<WXBJ_InfoListBean> typeToken = new TypeToken<WXBJ_InfoListBean>() {
					};
					Type type = typeToken.getType();
					WXBJ_InfoListBean rpListBean = JsonUtils.fromJson(gson, json, type);
					// Because && binds tighter than ||, this fires for a missing bean, or for
					// error code 0 with no list; a nonzero error code skips both branches and
					// leaves the list as it was.
					if (rpListBean == null || rpListBean.getErrorCode() == 0
							&& rpListBean.getCommentList() == null) {
						MyToast.myToast(WXBJ_Activity.this, "加载失败！");
					} else if (rpListBean.getErrorCode() == 0) {
						List<WXBJ_InfoBean> tempList = rpListBean.getCommentList();
						int size = tempList.size();
						// An empty page leaves pageSize unchanged, so the next footer pull asks
						// for the same offset again.
						if (size == 0) {
							MyToast.myToast(WXBJ_Activity.this, "数据已加载全部！");
						} else {
							if (offset == 0) {
								repairPrices.clear();
							}
							for (int i = 0; i < size; i++) {
								repairPrices.add(tempList.get(i));
							}
							// A new adapter is set for every page, which puts the list back at its
							// top; for an appended page the setSelection below returns it to the
							// last row that was visible.
							WXBJ_ListViewAdapter adapter = new WXBJ_ListViewAdapter(
									WXBJ_Activity.this, repairPrices);
							repairListView.setAdapter(adapter);
							if (offset!=0) {
							repairListView.setSelection(visibleLastIndex);
							}
							adapter.notifyDataSetChanged();
							// Advances by the fetch size, not by the rows received: after offsets
							// 0 and 10 it is 20, even if the second page held only 4 rows.
							pageSize = pageSize + 10;
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intentXQ = new Intent(WXBJ_Activity.this, WXBJXQ_Activity.class);
		// The bean is passed as an intent extra, so WXBJ_InfoBean has to be Serializable or
		// Parcelable; position indexes repairPrices directly, which is the list the adapter was
		// given.
		intentXQ.putExtra("RPInfoBean", repairPrices.get(position));
		startActivity(intentXQ);
	}

	// 顶部刷新时间，和更新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageSize = 0;
		getRepairPricesListMsg(pageSize);
		// The pull indicator closes at once while the request runs on its thread; the progress
		// dialog covers the wait.
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	// 底部刷新时间，和更新数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getRepairPricesListMsg(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, e.g. first visible 12 with 6 visible gives 17; restored
		// after the adapter is replaced.
		visibleLastIndex =   firstVisibleItem + visibleItemCount - 1;
	}
}
