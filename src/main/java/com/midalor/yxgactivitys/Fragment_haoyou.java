/*
 * Loads three friend lists from the server one after another and shows them as the groups of an
 * expandable list. newInstance stores the user id and the load type in static fields, which the
 * request thread and the handler then read. init shows a progress dialog and requests type 1. Each
 * reply comes back to the main thread through the handler, which parses it with Gson, appends it
 * to listData, then requests the next type until 3 is done. Only after the third reply is the
 * adapter built, editable only for "ziji".
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.HaoYou_EListViewAdapter;
import com.midalor.bean.HaoYouBean;
import com.midalor.bean.HaoYouListBean;
import com.midalor.myview.CustomProgressDialog;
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
 * @Title: Fragment_haoyou.java
 * @Package com.midalor.yxgactivitys
 * @Description: 此Tab页面为你展示所有好友的信息
 */
public class Fragment_haoyou extends Fragment {
	/**
	 * Static, so it holds the id passed to the most recent newInstance call and is read by the
	 * background request thread.
	 */
	public static String	userId;				// 当前用户Id
	/**
	 * Compared with "taren" and "ziji" once all groups have loaded; any other value leaves the
	 * list without an adapter.
	 */
	public static String	type;				// 传递过来的加载类型

	private CustomProgressDialog	mpDialog;
	private ExpandableListView		expandableListView;

	/**
	 * One inner list per friend-list type, in request order, so group 0 holds type 1.
	 */
	private List<List<HaoYouBean>>	listData	= new ArrayList<List<HaoYouBean>>();

	/**
	 * Advanced in the handler after each parsed reply; reaching 4 ends the request chain.
	 */
	private int						typenum		= 1;		// 好友列表类型，依次请求 1 到 3

	/**
	 * @Title: newInstance
	 * @Description: 获取展示页面
	 */
	static Fragment_haoyou newInstance(CharSequence haoyou, String identityId,
			String userType) {
		Fragment_haoyou f = new Fragment_haoyou();
		Bundle b = new Bundle();
		b.putCharSequence("haoyou", haoyou);
		f.setArguments(b);
		// Stored in static fields rather than in the arguments bundle, so every instance sees the
		// values from the last call.
		userId = identityId;
		type = userType;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_haoyou, container, false);
		init(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 初始化获取控件
	private void init(View v) {
		findViewById(v);
		setOnListener();

		mpDialog = CustomProgressDialog.createDialog(getActivity());
		mpDialog.show();
		// Starts the chain with type 1; types 2 and 3 are requested from the handler.
		getHyListMsg(typenum);
	}

	private void findViewById(View v) {
		expandableListView = (ExpandableListView) v
				.findViewById(R.id.expandableListView);
	}

	private void setOnListener() {

	}

	// 获取好友列表
	public void getHyListMsg(final int type) {
		// The request runs off the main thread; the reply string goes back to the handler as
		// message 0 under the key "str".
		new Thread() {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetMyFriends"));
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("type", type + ""));

				String json = JsonUtils.getRequest(getActivity(), MyUrl.getAds,
						params);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");

				Logger.e("json", json);
				// A reply equal to one of these fixed strings is shown as a toast and no further
				// type is requested, so the list gets no adapter.
				if ("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01".equals(json)) {
					MyToast.myToast(getActivity(), json);
				} else if (json.equals("\u610f\u5916\u6545\u969c\uff01") || json.equals("\u52a0\u8f7d\u5931\u8d25\uff01")) {
					MyToast.myToast(getActivity(), json);
				} else {
					Gson gson = new Gson();
					TypeToken<HaoYouListBean> typeToken = new TypeToken<HaoYouListBean>() {
					};
					Type type = typeToken.getType();
					HaoYouListBean friendListBean = gson.fromJson(json, type);
					listData.add(friendListBean.getFriendList());
					// Example: after the reply for type 3, typenum becomes 4, so the adapter is
					// built from three groups.
					typenum++;
					if (typenum < 4) {
						getHyListMsg(typenum);
					} else {
						// The boolean passed to the adapter is true only for "ziji".
						if (Fragment_haoyou.type.equals("taren")) {
							expandableListView
									.setAdapter(new HaoYou_EListViewAdapter(
											getActivity(), listData, false));
						} else if (Fragment_haoyou.type.equals("ziji")) {
							expandableListView
									.setAdapter(new HaoYou_EListViewAdapter(
											getActivity(), listData, true));
						}
					}
				}
				// Runs after every reply, so the dialog closes after the first type while types 2
				// and 3 are still loading.
				mpDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};

}
