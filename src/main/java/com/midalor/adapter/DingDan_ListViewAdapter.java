/*
 * Lists the user's orders and lets them cancel or finish an order from its row. Each button click
 * starts a thread that posts an action, session id, encrypt key and order number to MyUrl.getAds.
 * The reply goes to the shared handler as message 0, with a flag ("cancel" or "finish") and, for
 * cancel, the row position. The handler runs on the thread that built the adapter, shows the
 * server message as a toast, and then removes the cancelled row or swaps the list for
 * Fragment_dingdan's ll_wanchekuang view. It then closes Fragment_dingdan's mpDialog, which each
 * request opens first.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.AppInstance;
import com.midalor.bean.DingDanBean;
import com.midalor.bean.UserInfo;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.yxgactivitys.Fragment_dingdan;
import com.midalor.yxgactivitys.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表Adapter
 * */
public class DingDan_ListViewAdapter extends ArrayAdapter<DingDanBean> {

	/**
	 * This is the same list passed to super, so removing from it in the handler changes what the
	 * ArrayAdapter shows.
	 */
	private List<DingDanBean> dingDanBeanList;
	private LayoutInflater inflater;
	/**
	 * Holds the item of the most recent getView call.
	 */
	DingDanBean dingDanBean;
	private TextView status;
	private Context context;

	public DingDan_ListViewAdapter(Context context,
			List<DingDanBean> dingDanBeanList) {
		super(context, 0, dingDanBeanList);
		this.dingDanBeanList = dingDanBeanList;
		// The context must be an Activity, because its inflater is taken here.
		inflater = ((Activity) context).getLayoutInflater();
		this.context = context;
	}

	public View getView(final int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		dingDanBean = getItem(position);
		// first check to see if the view is null. if so, we have to inflate it.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.dingdan_listview_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.txt_dd_time = (TextView) rowView
					.findViewById(R.id.txt_dd_time);
			viewHolder.txt_dpname = (TextView) rowView
					.findViewById(R.id.txt_dpname);
			viewHolder.txt_adsname = (TextView) rowView
					.findViewById(R.id.txt_adsname);
			viewHolder.txt_price = (TextView) rowView
					.findViewById(R.id.txt_price);
			viewHolder.txt_status = (TextView) rowView
					.findViewById(R.id.txt_status);
			viewHolder.txt_qxdd = (TextView) rowView
					.findViewById(R.id.txt_qxdd);
			viewHolder.txt_ddwc = (TextView) rowView
					.findViewById(R.id.txt_ddwc);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.txt_dd_time.setText("  "
				+ JsonUtils.zqDatezi(dingDanBean.getOrderTime()));
		viewHolder.txt_dpname.setText("  " + dingDanBean.getGarageName());
		viewHolder.txt_adsname.setText("  " + dingDanBean.getAdTitle());
		viewHolder.txt_price.setText("  " + dingDanBean.getCurrPrice());
		String orderStatus = dingDanBean.getStatus();
		viewHolder.txt_status.setText("  " + orderStatus);
		// When Fragment_dingdan.type is "taren", neither action button is shown. Otherwise both
		// buttons appear only for orders whose status is 已下单.
		if (Fragment_dingdan.type.equals("taren")) {
			viewHolder.txt_ddwc.setVisibility(View.GONE);
			viewHolder.txt_qxdd.setVisibility(View.GONE);
		} else {
			if ("已下单".equals(orderStatus)) {
				viewHolder.txt_ddwc.setVisibility(View.VISIBLE);
				viewHolder.txt_qxdd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.txt_ddwc.setVisibility(View.GONE);
				viewHolder.txt_qxdd.setVisibility(View.GONE);
			}
		}
		// Listeners are reset on each bind and look up the item by position at click time, so a
		// recycled row acts on the item it now shows.
		viewHolder.txt_qxdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancalOrder(getItem(position).getOrderNumber(), position);
			}
		});

		viewHolder.txt_ddwc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = (TextView) v;
				// The garage of the order being finished is kept in the public static garageId
				// before the request starts.
				garageId = getItem(position).getGarageId();
				finishOrder(getItem(position).getOrderNumber());
			}
		});

		// finally return the View to the ListView we were working on, and
		// populate is with the list data.
		return rowView;
	}

	/**
	 * Written by each finish click; the most recent click's value is the one kept, shared by every
	 * instance of this adapter.
	 */
	public static String garageId;
	/**
	 * The no-argument Handler uses the looper of the thread that builds the adapter, and the view
	 * updates below run there. The adapter must therefore be built on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				String flag = b.getString("flag");
				// Finish messages carry no "ps" key, so clickPosition reads as 0 for them. It is
				// used only in the cancel branch.
				int clickPosition = b.getInt("ps");
				Logger.e("加载首页广告图列表", json);
				// Replies equal to either of these two literal messages are shown as a toast and
				// are not parsed as JSON.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(context, json);
				} else {
					if (json.equals("加载失败！")) {
						MyToast.myToast(context, json);
					} else {
						JSONObject jb;
						try {
							jb = new JSONObject(json);
							// errorCode "0" counts as success. A finish then hides the
							// pull-to-refresh list and shows ll_wanchekuang, while a cancel
							// removes the row at the clicked position and refreshes
							// Fragment_dingdan.adapter. Any other code also shows ll_wanchekuang,
							// together with the server's errorMessage.
							if ("0".equals(jb.getString("errorCode"))) {
								MyToast.myToast(context,
										jb.getString("errorMessage"));
								if ("finish".equals(flag)) {
									Fragment_dingdan.ll_wanchekuang.setVisibility(View.VISIBLE);
									Fragment_dingdan.mPullToRefreshView.setVisibility(View.GONE);
								} else {
									dingDanBeanList.remove(clickPosition);
									Fragment_dingdan.adapter.notifyDataSetChanged();
								}
							} else {
								Fragment_dingdan.ll_wanchekuang.setVisibility(View.VISIBLE);
								Fragment_dingdan.mPullToRefreshView.setVisibility(View.GONE);
								Fragment_dingdan.adapter.notifyDataSetChanged();
								MyToast.myToast(context,
										jb.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached after every branch above, including a caught JSONException, so the
				// dialog opened by cancalOrder or finishOrder is closed.
				Fragment_dingdan.mpDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * The network call runs on a new thread, and its reply comes back only through handler. The
	 * position travels in the bundle so the handler knows which row to drop.
	 */
	private void cancalOrder(final String orderId, final int position) {
		Fragment_dingdan.mpDialog.show();
		new Thread() {
			public void run() {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "CancelOrder"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				params.add(new BasicNameValuePair("orderNumber", orderId));
				String json = JsonUtils.getRequest(context,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putString("flag", "cancel");
				b.putInt("ps", position);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Sends the same request as cancalOrder but with action FinishOrder and flag "finish". No
	 * position is sent, because success hides the whole list.
	 */
	private void finishOrder(final String orderId) {
		Fragment_dingdan.mpDialog.show();
		new Thread() {
			public void run() {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "FinishOrder"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				params.add(new BasicNameValuePair("orderNumber", orderId));
				String json = JsonUtils.getRequest(context,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putString("flag", "finish");
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 设置视图
	 * */
	static class ViewHolder {
		TextView txt_dd_time;
		TextView txt_dpname;
		TextView txt_adsname;
		TextView txt_price;
		TextView txt_status;
		TextView txt_qxdd;
		TextView txt_ddwc;
	}
}
