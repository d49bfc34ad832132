/*
 * Shows a paged feed of a user's events fetched from the server, ten at a time, with pull-down to
 * refresh and pull-up to load more. onCreateView wires the views and starts the first fetch.
 * getDongTaiListMsg runs the request on a new thread and posts the response with its offset to
 * handler, which appends or replaces rows on the main thread. pageSize holds the offset of the
 * next page and grows by 10 after each non-empty page.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.DongTai_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.DongTaiBean;
import com.midalor.bean.DongTaiList;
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

public class Fragment_dongtai extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AbsListView.OnScrollListener {

	private static Fragment_dongtai f;
	private ListView dongtai_LV;
	private int visibleLastIndex = 0; // 最后的可视项索引
	// 服务器获取得到数据集合
	private List<DongTaiBean> listdm = new ArrayList<DongTaiBean>();
	private PullToRefreshView mPullToRefreshView;
	private CustomProgressDialog mpDialog;
	/**
	 * Offset of the next page to request: 0, then 10, 20 and so on.
	 */
	private int pageSize = 0;
	private TextView dialog_tv;

	// 获取服务器返回的数据
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Known error strings from JsonUtils.getRequest are toasted. Other responses are parsed as
		// a DongTaiList and used only when errorCode is "0"; otherwise the server's errorMessage
		// is toasted.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				int offset = b.getInt("offset");
				Log.e("我的动态", json);
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(getActivity(), json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(getActivity(), json);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<DongTaiList>() {
					}.getType();
					DongTaiList dongTaiList = gson.fromJson(json, type);
					if(dongTaiList.getErrorCode().equals("0")){
						List<DongTaiBean> tempList = dongTaiList.getEventList();
						int size = tempList.size();
						if (size != 0) {
							dialog_tv.setVisibility(View.GONE);
							// Old rows are cleared only when the refreshed page has rows, so an
							// empty refresh leaves the previous rows in place.
							if (offset == 0) {// 刷新，先把集合数据全部删除
								listdm.clear();
							}
							for (int i = 0; i < size; i++) {
								listdm.add(tempList.get(i));
								Logger.e("长度", listdm.size() + "");
							}
							// A new adapter over the whole list resets scrolling, so on a
							// load-more the row that was last on screen is moved to the top.
							dongtai_LV.setAdapter(new DongTai_ListViewAdapter(getActivity(),
									listdm));
							if (offset != 0) {// 加载更多，定位到之前的可视位置
								dongtai_LV.setSelection(visibleLastIndex);
							}
							pageSize += 10;
						} else {
							dialog_tv.setVisibility(View.VISIBLE);
						}
					}else{
						MyToast.myToast(getActivity(),dongTaiList.getErrorMessage());
					}
				}
				// Runs for every outcome, so the footer spinner and the dialog are always closed.
				mPullToRefreshView.onFooterRefreshComplete();
				mpDialog.dismiss();
				break;
			}

		}
	};

	/**
	 * userId and type go into static fields, so the latest call sets them for all instances.
	 */
	static Fragment_dongtai newInstance(CharSequence label, String userId,
			String type) {
		Fragment_dongtai f = new Fragment_dongtai();
		Bundle b = new Bundle();
		b.putCharSequence("dongtai", label);
		f.setArguments(b);
		Fragment_dongtai.userId = userId;
		Fragment_dongtai.type = type;
		return f;
	}

	private static String userId;
	private static String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_dongtai, container, false);
		init(v);
		return v;

	}

	private void init(View v) {
		findViewById(v);
		setOnListener();
		// The dialog must exist before getDongTaiListMsg calls show on it.
		mpDialog = CustomProgressDialog.createDialog(getActivity());
		getDongTaiListMsg(pageSize);
	}

	private void findViewById(View v) {
		dialog_tv = (TextView) v.findViewById(R.id.dialog_tv);
		dongtai_LV = (ListView) v.findViewById(R.id.dongtai_LV);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
	}

	// 给控件设置监听
	private void setOnListener() {
		// 设置上拉刷新下拉刷新监听
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			dongtai_LV.setOnScrollListener(this);
	}

	/**
	 * 获取车友动态
	 * 
	 * @param pageSize
	 */
	public void getDongTaiListMsg(final int pageSize) {
		mpDialog.show();
		new Thread() {
			public void run() {
				super.run();
				AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Type "taren" picks the action for another user's events, otherwise
				// GetUserEvents. userId is sent either way, with the offset and a fetch count of
				// 10.
				if ("taren".equals(type)) {// 查看别人的动态
					params.add(new BasicNameValuePair("action",
							MyUrl.getMyDongTai));
				} else {// 自己的动态
					params.add(new BasicNameValuePair("action",
							"GetUserEvents"));
				}
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("offset", pageSize + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				String json = JsonUtils.getRequest(getActivity(),
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putInt("offset", pageSize);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Back to offset 0, so the handler replaces the list with the first page.
		pageSize = 0;
		getDongTaiListMsg(pageSize);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getDongTaiListMsg(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 3 with 6 rows visible gives 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
