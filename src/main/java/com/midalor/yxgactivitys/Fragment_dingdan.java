/*
 * Shows a paged list of orders fetched from the server and lets the user submit a garage rating
 * and review from a panel in the same layout. onCreateView wires the views and starts the first
 * fetch. getDingDanListMsg and plSend each run their HTTP request on a new thread and post the raw
 * response string to handler or handlerSendPL, which update the views on the main thread. The
 * pageSize field is the server offset for the next page: it grows by 10 after each non-empty page,
 * and pull-down resets it to 0.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.DingDan_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.DingDanBean;
import com.midalor.bean.DingDanListBean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_dingdan extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	private ListView dingdan_LV;
	/**
	 * Index of the last row on screen, kept current by onScroll so a load-more can scroll back to
	 * where the user was.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	// 服务器获取得到数据集合
	private List<DingDanBean> listdm = new ArrayList<DingDanBean>();
	/**
	 * These public static fields are shared by every instance and reachable from other classes;
	 * adapter is replaced on each non-empty page and the rest on each view creation.
	 */
	public static DingDan_ListViewAdapter adapter;
	public static PullToRefreshView mPullToRefreshView;
	public static CustomProgressDialog mpDialog;
	/**
	 * Offset sent with the next request, not a page size: 0 for the first page, then 10, 20 and so
	 * on as pages arrive.
	 */
	private int pageSize = 0;
	
	private TextView xiaciba;
	private TextView pinglun_dingdan;
	//评价相关
	private Button fbpl_btn;
	private RatingBar ratingBar2;
	private EditText pl_xm;
	private EditText pl_fy;
	private EditText pl_sc;
	private EditText pl_pj;
	private LinearLayout pl_content_kuang;//评论框
	public static RelativeLayout ll_wanchekuang;//完车框框
	private TextView dialog_tv;
	// 获取服务器返回的数据
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread with the response string and the offset it was requested with;
		// results arriving after the fragment has lost its activity are dropped. The three known
		// strings are error texts from JsonUtils.getRequest and are only toasted, anything else is
		// parsed as a DingDanListBean.
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				int offset = b.getInt("offset");
				Log.e("我的订单", json);
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(getActivity(), json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(getActivity(), json);
				}else{
					Gson gson = new Gson();
					Type type = new TypeToken<DingDanListBean>() {
					}.getType();
					DingDanListBean dingDanListBean = gson.fromJson(json, type);
					List<DingDanBean> tempList = dingDanListBean.getOrderList();
					int size = tempList.size();
					// Offset 0 means a first load or pull-down refresh, so old rows are discarded
					// even if the new page turns out empty.
					if (offset == 0) {// 刷新，先把集合数据全部删除
						listdm.clear();
					}
					if (size != 0) {
						dialog_tv.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						for (int i = 0; i < size; i++) {
							listdm.add(tempList.get(i));
						}
						// A fresh adapter over the whole accumulated list resets the scroll
						// position, which is why setSelection follows.
						adapter = new DingDan_ListViewAdapter(getActivity(),
								listdm);
						dingdan_LV.setAdapter(adapter);
						// Example: rows 0 to 9 loaded and rows 5 to 9 on screen give
						// visibleLastIndex 9, so after rows 10 to 19 arrive row 9 is scrolled to
						// the top.
						if (offset != 0) {// 加载更多，定位到之前的可视位置
							dingdan_LV.setSelection(visibleLastIndex);
						}
						pageSize += 10;
					} else {
						// An empty page hides the list and shows dialog_tv instead.
						mPullToRefreshView.setVisibility(View.GONE);
						dialog_tv.setVisibility(View.VISIBLE);
					}
				}
				// Reached on every outcome, error strings included, so the footer spinner and the
				// progress dialog are always closed.
				mPullToRefreshView.onFooterRefreshComplete();
				mpDialog.dismiss();
				break;
			}

		}
	};

	/**
	 * userId and type go into static fields, so the most recent newInstance call decides what
	 * every instance requests.
	 */
	static Fragment_dingdan newInstance(CharSequence label,String userId,String type) {
		Fragment_dingdan f = new Fragment_dingdan();
		Bundle b = new Bundle();
		b.putCharSequence("dingdan", label);
		f.setArguments(b);
		Fragment_dingdan.userId = userId;
		Fragment_dingdan.type = type;
		return f;
	}
	public static String userId;
	public static String type;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_dingdan, container, false);
		init(v);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * findViewById must run first because setOnListener and the fetch use the views it assigns,
	 * and mpDialog must exist before getDingDanListMsg shows it.
	 */
	private void init(View v) {
		findViewById(v);
		setOnListener();
		mpDialog = CustomProgressDialog.createDialog(getActivity());

		getDingDanListMsg(pageSize);
	}

	private void findViewById(View v) {
		dialog_tv=(TextView) v.findViewById(R.id.dialog_tv);
		pl_content_kuang=(LinearLayout) v.findViewById(R.id.pl_content_kuang);
		ll_wanchekuang=(RelativeLayout) v.findViewById(R.id.ll_wanchekuang);
        dingdan_LV=(ListView) v.findViewById(R.id.dingdan_LV);
		xiaciba=(TextView) v.findViewById(R.id.xiaciba);
		pinglun_dingdan=(TextView) v.findViewById(R.id.pinglun_dingdan);
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		
		// 评论投票
		fbpl_btn = (Button) v.findViewById(R.id.fbpl_btn);
		fbpl_btn.setOnClickListener(this);
		ratingBar2 = (RatingBar) v.findViewById(R.id.garage_star1);
		pl_xm=(EditText) v.findViewById(R.id.pl_xm);
		pl_fy=(EditText) v.findViewById(R.id.pl_fy);
		pl_sc=(EditText) v.findViewById(R.id.pl_sc);
		pl_pj=(EditText) v.findViewById(R.id.pl_pj);
		pl_pj.setOnEditorActionListener(new emailFinish());
	}

	// 给控件设置监听
	private void setOnListener() {
		// 设置上拉刷新下拉刷新监听
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		dingdan_LV.setOnScrollListener(this);
		xiaciba.setOnClickListener(this);
		pinglun_dingdan.setOnClickListener(this);
	}

	/**
	 * 获取订单列表
	 * 
	 * @param pageSize
	 */
	public void getDingDanListMsg(final int pageSize) {
		// Requests 10 orders from the given offset. For type "taren" the request names another
		// user by userId; otherwise it sends the signed-in user's sessionId and encryptKey. The
		// offset is echoed in the message so the handler can tell a refresh from a load-more.
		mpDialog.show();
		new Thread() {
			public void run() {
				UserInfo userInfo=AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetMyOrders"));
				if("taren".equals(type)){
					params.add(new BasicNameValuePair("userId", userId));
				}else{
					params.add(new BasicNameValuePair("sessionId", userInfo.getSessionId()));
					params.add(new BasicNameValuePair("encryptKey", userInfo.getEncryptKey()));
				}
				params.add(new BasicNameValuePair("offset", pageSize + ""));
				params.add(new BasicNameValuePair("fetchCount", "10"));
				String json=JsonUtils.getRequest(getActivity(), MyUrl.getAds, params);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes the handler clear the list before adding the fresh first page.
		pageSize = 0;
		getDingDanListMsg(pageSize);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The current pageSize is the offset just past the rows already shown.
		getDingDanListMsg(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 and visibleItemCount 5 give 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the finish panel and shows the order list again.
		case R.id.xiaciba:
			ll_wanchekuang.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			break;
		case R.id.pinglun_dingdan:
			pl_content_kuang.setVisibility(View.VISIBLE);
			break;
		case R.id.fbpl_btn:
			// All four review fields must be non-blank after trimming, or a toast asks for them
			// and nothing is sent. The rating goes as a string (3.5 stars becomes "3.5"), and the
			// garage comes from DingDan_ListViewAdapter.garageId.
			if(pl_fy.getText().toString().trim().equals("")||pl_xm.getText().toString().trim().equals("")||pl_sc.getText().toString().trim().equals("")||pl_pj.getText().toString().trim().equals("")){
				MyToast.myToast(getActivity(), "请将评论信息填写完整");
			}else{
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				String score = String.valueOf(ratingBar2.getRating());
				plSend(DingDan_ListViewAdapter.garageId ,userInfo.getEncryptKey(), userInfo.getSessionId(), score);
			}
			break;
		}
	}


	
	public void  plSend( final String garageId ,
			final String encryptKey,final String sessionId,final String score) {
		mpDialog.show();
		new Thread() {
			public void run() {
				// Position is sent as "longitude,latitude" from the saved location; the review
				// texts are read from the edit fields when the thread runs.
				String position=KeepLocation.readLng(getActivity())+","+KeepLocation.readLat(getActivity());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getComment));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("carTypeId",KeepUserMsg.readUserMyCarTypes(getActivity())+""));
				params.add(new BasicNameValuePair("belongType", "garage"));
				params.add(new BasicNameValuePair("belongId", garageId));
				params.add(new BasicNameValuePair("content", pl_pj.getText().toString().trim()));
				params.add(new BasicNameValuePair("score", score));
				params.add(new BasicNameValuePair("positon", position));
				params.add(new BasicNameValuePair("repairSubject", pl_xm.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairPrice", pl_fy.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairHours", pl_sc.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairPicture1", ""));
				String json = JsonUtils.getRequest(getActivity(), MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handlerSendPL.sendMessage(msg);
			};
		}.start();
	}
	// 获取服务器返回的数据
		@SuppressLint("HandlerLeak")
		Handler handlerSendPL = new Handler() {
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 0:
					Bundle b = msg.getData();
					String jsonStr = b.getString("str");
					if ("请检查网络连接！".equals(jsonStr)) {
						MyToast.myToast(getActivity(), jsonStr);
					} else if (jsonStr.equals("加载失败！")) {
						MyToast.myToast(getActivity(), jsonStr);
					} else {
						try {
							// Keeps only the span from the first '{' to the last '}', dropping any
							// text around the JSON object.
							String json = jsonStr.substring(jsonStr.indexOf("{"),
									jsonStr.lastIndexOf("}") + 1);
							JSONObject object = new JSONObject(json);
							// errorCode 0 means success, so the fields are emptied and both panels
							// hidden. The server's errorMessage is toasted on success and failure
							// alike.
							if (object.getInt("errorCode") == 0) {
								pl_fy.setText("");
								pl_pj.setText("");
								pl_sc.setText("");
								pl_xm.setText("");
								pl_content_kuang.setVisibility(View.GONE);
								ll_wanchekuang.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
							}
							MyToast.myToast(getActivity(),
									object.getString("errorMessage"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Dismissed whether parsing succeeded or a JSONException was only printed.
					mpDialog.dismiss();
					break;
				}
			}
		};
		

	 /**
	  * Hides the soft keyboard when the editor action fires on the review field; returning false
	  * leaves the default handling of the action in place.
	  */
	 private class emailFinish implements TextView.OnEditorActionListener {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				//得到InputMethodManager对象
		        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        //强制隐藏键盘
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);				
				return false;
			}
	  }

}
