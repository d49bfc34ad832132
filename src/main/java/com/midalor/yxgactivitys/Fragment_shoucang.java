/*
 * Loads the user's saved garages from the server into a list, and a tap opens that garage's detail
 * screen. newInstance keeps userId and type in static fields instead of the arguments, then
 * onCreateView runs init, which finds the views, sets the tap listener, creates the progress
 * dialog and starts the request. The request runs on a new thread and posts the raw reply to
 * handler with what 0, where three fixed strings count as failures and other text is parsed into
 * SC_GarageInfo_Bean. onItemClick reads garageList, which only a successful reply fills.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.ShouCang_ListViewAdapter;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.SC_GarageInfo_Bean;
import com.midalor.myview.CustomProgressDialog;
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
 * 我的收藏界面
 */
public class Fragment_shoucang extends Fragment implements AdapterView.OnItemClickListener {
	private ImageView btn_send;
	private ListView shoucang_LV;
	private CustomProgressDialog mpDialog;

	/**
	 * Static, so every instance shares the values from the most recent newInstance call, and
	 * getShoucangListMsg sends this userId.
	 */
	private static String userId;
	private static String type;
	private List<KSXC_GarageInfoBean> garageList;
	private TextView dialog_tv;

	static Fragment_shoucang newInstance(CharSequence label, String userId,
			String type) {
		Fragment_shoucang f = new Fragment_shoucang();
		Bundle b = new Bundle();
		b.putCharSequence("shoucang", label);
		// Only the label goes into the arguments; userId and type go to the static fields below.
		f.setArguments(b);
		Fragment_shoucang.userId = userId;
		Fragment_shoucang.type = type;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shoucang, container, false);
		init(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void init(View v) {
		findViewById(v);
		setOnListener();

		// Created before getShoucangListMsg, which shows it right away; handler dismisses it for
		// every reply.
		mpDialog = CustomProgressDialog.createDialog(getActivity());
		getShoucangListMsg();
	}

	private void findViewById(View v) {
		dialog_tv = (TextView) v.findViewById(R.id.dialog_tv);
		shoucang_LV = (ListView) v.findViewById(R.id.shoucang_LV);
	}

	private void setOnListener() {
		shoucang_LV.setOnItemClickListener(this);
	}

	/**
	 * 发送网络请求
	 */
	public void getShoucangListMsg() {
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 接收坐标
				String str = KeepLocation.readLng(getActivity())
						+ "," + KeepLocation.readLat(getActivity());
				Logger.e("position", str);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetMyGarages"));
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("position", str));

				String result = JsonUtils.getRequest(getActivity(),
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", result);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);

			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//通过id，获取车库信息
		Intent intentGarageInfo = new Intent(getActivity(), GarageInfo_Activity.class);
		// garageList is set only after a successful load, and rows exist only when it is non-empty,
		// so position indexes into the list on screen.
		intentGarageInfo.putExtra("garageId", garageList.get(position).getGarageId());
		startActivity(intentGarageInfo);
		// Adds a slide transition to the newly started garage screen.
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String str;
			switch (msg.what) {
			case 0:
				str = msg.getData().getString("str");
				// 显示数据
				Log.e("我的收藏", str);
				// These three fixed strings mean the request failed and are shown as a toast; any
				// other reply is parsed as JSON.
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(getActivity(), str);
				} else if (str.equals("意外故障！") || str.equals("加载失败！")) {
					MyToast.myToast(getActivity(), str);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<SC_GarageInfo_Bean>() {
					}.getType();
					SC_GarageInfo_Bean fromJson = gson.fromJson(str, type);
					int errorCode = fromJson.getErrorCode();
					// Only errorCode 0 replaces garageList. Other codes show errorMessage and keep
					// the old list.
					if (errorCode == 0) {
						garageList = fromJson.getData();
						int size = garageList.size();
						// With an empty list no adapter is set, so the ListView has no rows to tap
						// and onItemClick is not reached.
						if (size == 0) {
							dialog_tv.setVisibility(View.VISIBLE);
						} else {
							dialog_tv.setVisibility(View.GONE);
							shoucang_LV.setAdapter(new ShouCang_ListViewAdapter(
									getActivity(), garageList));
						}
					} else {
						MyToast.myToast(getActivity(),
								fromJson.getErrorMessage());
					}

				}
				mpDialog.dismiss();
				break;

			}
		}
	};

}
