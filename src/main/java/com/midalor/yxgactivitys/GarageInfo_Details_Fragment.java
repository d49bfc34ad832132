/*
 * Loads one garage's details from the server and shows them in the fragment's views.
 * searchGaragesListMsg shows the progress dialog and sends the request on a worker thread, which
 * posts the raw response to the handler as a what-0 Message under the key "str". The handler runs
 * on the thread that built the fragment, parses the response into ksxc_GarageInfoBean and fills
 * the rating, name, phones, address and car types. mpDialog is only created in onCreateView, so
 * the search must not be called before the view exists. The lifecycle overrides only log with the
 * text tag.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midalor.bean.GarageEventsInfo;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GarageInfo_Details_Fragment extends Fragment {
	private View view;
	private ListView yhxm_lv;
	private String garageId;
	private ScrollView garage_layout;
	private ImageView fx_btn, img_sc;
	private RatingBar ratingBar;
	private TextView garage_name, fbyh_phone;
	private TextView phone, phone_24;
	private TextView address, cklx_tv;
	private TextView garage_wxcx;
	private RelativeLayout fbyh_layout;
	private TextView no_wxbj;
	private ImageView zwyh_iv;
	private ListView wxbj_lv;
	private ListView events_lv;
	private Button img_pl;
	List<WXBJ_InfoBean> list;
	private RadioGroup rg_garage;
	private RadioButton rb_garageinfo, rb_wxbj, rb_garageyh;
	private CustomProgressDialog mpDialog;
	private Boolean yh_flage = false, dt_flage = false;
	private RelativeLayout callphone_layout, callphone_24_layout;
	DisplayImageOptions options;
	KSXC_GarageInfoBean ksxc_GarageInfoBean;
	/**
	 * Tag set by the one-argument constructor and appended to each lifecycle log line; it stays
	 * null when the no-argument constructor is used.
	 */
	String text = null;
	public GarageInfo_Details_Fragment() {

	}

	public GarageInfo_Details_Fragment(String text) {
		Log.e("FragmentLog", text);
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment keeps this instance across configuration changes, so text and the
		// loaded bean survive while the view is rebuilt.
		setRetainInstance(true);
		Log.e("FragmentLog", "onCreate:" + text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("FragmentLog", "onCreateView:" + text);
		view = inflater.inflate(R.layout.garage_info_yhxm, null);
		initialize();
		return view;
	}

	private void initialize() {
		// The dialog exists only once onCreateView has run, and searchGaragesListMsg depends on
		// it.
		mpDialog = CustomProgressDialog.createDialog(getActivity());
	}

	private String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}

	@Override
	public void onDestroy() {
		Log.e("FragmentLog", "onDestroy:" + text);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("FragmentLog", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("FragmentLog", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("FragmentLog", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("FragmentLog", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("FragmentLog", "onStop:" + text);
		super.onStop();
	}

	private int pageSize = 0;

	// 获取修理厂详细信息
	public void searchGaragesListMsg(final String garageId) {
		// 显示进度对话框
		mpDialog.show();
		// The network call runs off the UI thread, and only the handler touches views.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",
						MyUrl.garagesdetails));
				params.add(new BasicNameValuePair("garageId", garageId));
				// The request carries the garagesdetails action and the garageId. The unparsed
				// response string is handed to the handler, including the failure messages.
				String str = JsonUtils.getRequest(getActivity(), MyUrl.getAds,
						params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private List<GarageEventsInfo> garageEventsInfos_List = new ArrayList<GarageEventsInfo>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				// 判断请求结果
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(getActivity(), str);
				} else {
					if (("加载失败！".equals(str))) {
						MyToast.myToast(getActivity(), str);
					} else {
						try {
							// Keeps the span from the first "{" to the last "}", dropping text
							// around the JSON. For example, "ok{\"a\":1}\n" becomes "{\"a\":1}".
							String json = str.substring(str.indexOf("{"),
									str.lastIndexOf("}") + 1);
							ksxc_GarageInfoBean = JsonUtils
									.jsonjx(json)
									.getData();
							// An unparsable score leaves 0, and any value below 1 is raised to 1.
							// So "0.3" shows 1 star, "abc" shows 1, and "4.5" shows 4.5.
							float rating = 0;
							try {
								rating = Float
									.parseFloat(ksxc_GarageInfoBean
											.getScore());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (rating < 1) {
								rating = 1;
							}
							ratingBar.setRating(rating);
							garage_name.setText(ksxc_GarageInfoBean
									.getGarageName());
							phone.setText(ksxc_GarageInfoBean.getTel());
							// An empty emergency number shows the no-rescue-service text instead
							// of a blank field.
							if (ksxc_GarageInfoBean.getEmergencyTel().equals(
									"")) {
								phone_24.setText("不提供救援服务");
							} else {
								phone_24.setText(ksxc_GarageInfoBean
										.getEmergencyTel());
							}
							address.setText(ksxc_GarageInfoBean.getAddress());

							// A null car-type string shows the placeholder in gray1. A non-null
							// one, even if empty, is shown as is.
							if (ksxc_GarageInfoBean.getCarTypeNames() == null) {
								garage_wxcx.setText("暂   无");
								garage_wxcx
										.setTextColor(getActivity()
												.getResources()
												.getColor(
														R.color.gray1));
							} else {
								garage_wxcx.setText(ksxc_GarageInfoBean
										.getCarTypeNames());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.myToast(getActivity(), "加载失败！");
						}
					}
				}
				// The dialog is dismissed after success and after each handled failure in this
				// case.
				mpDialog.dismiss();
				break;
			}

		}
	};

	String[] imageUrls;
}
