/*
 * Shows the user's messages ten at a time in a pull-to-refresh list, where pulling down reloads
 * from offset 0 and pulling up loads the next page. For the "ziji" type, a long press asks for
 * confirmation and then deletes the message. Page loads and deletes run on background threads and
 * post to one handler, message 0 for a page and 1 for a delete. listdm, pageSize and
 * deletePosition are shared between the listeners and the handler. deletePosition is set at the
 * long press and read when the delete reply arrives.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.News_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.NewsBean;
import com.midalor.bean.NewsList;
import com.midalor.bean.UserInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: Fragment_news.java
 * @Package com.midalor.yxgactivitys
 * @Description: 此Tab页面为你展示所有动态信息
 */
public class Fragment_news extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public static String	userId;							// 当前用户Id
	public static String	type;								// 传递过来的加载类型
	private static Fragment_news f;

	private CustomProgressDialog	mpDialog;
	private PullToRefreshView		mPullToRefreshView;
	private ListView				news_LV;
	private TextView				dialog_tv;

	private News_ListViewAdapter	adapter;
	/**
	 * Accumulates pages; cleared only when a reply for offset 0 arrives.
	 */
	private List<NewsBean>			listdm			= new ArrayList<NewsBean>();	// 动态列表
	/**
	 * Updated on every scroll and restored after a later page is appended, so the view returns
	 * near where loading began.
	 */
	private int						visibleLastIndex	= 0;		// 最后的可视项索引
	/**
	 * Offset of the next page request: grows by 10 per non-empty page, is reset to 0 by pull-down
	 * and drops by 1 after a confirmed delete.
	 */
	private int						pageSize			= 0;		// 下次加载的偏移量

	/**
	 * Set by the long press and read when the delete reply arrives, so the row removed is the one
	 * long-pressed last.
	 */
	private int                     deletePosition;                  //删除的位置
	/**
	 * @Title: newInstance
	 * @Description: 获取展示页面
	 */
	static Fragment_news newInstance(CharSequence news, String identityId,
			String userType) {
		Fragment_news f = new Fragment_news();
		Bundle b = new Bundle();
		b.putCharSequence("news", news);
		f.setArguments(b);
		userId = identityId;
		type = userType;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		init(v);
		return v;
	}

	// 初始化获取控件
	private void init(View v) {
		findViewById(v);
		setOnListener();

		mpDialog = CustomProgressDialog.createDialog(getActivity());
		// The dialog is shown inside getNewsListMsg, so every page load displays it, not only the
		// first.
		getNewsListMsg(pageSize);
	}

	private void findViewById(View v) {
		dialog_tv = (TextView) v.findViewById(R.id.dialog_tv);
		news_LV = (ListView) v.findViewById(R.id.news_LV);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
	}

	private void setOnListener() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		news_LV.setOnScrollListener(this);
		// Only the user's own messages get long-press deletion; type must be set by newInstance
		// before the view is created, since equals is called on it.
		if(type.equals("ziji")){
			news_LV.setOnItemLongClickListener(this);
		}
		
	}

	// 获取动态列表
	public void getNewsListMsg(final int pageSize) {
		// Shown on the calling thread before the request thread starts.
		mpDialog.show();
		new Thread() {
			public void run() {
				super.run();
				// The session id and the encryption key are read from the shared app instance on
				// the background thread.
				UserInfo user = AppInstance.instance().getUserInfo();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetMyMsgs"));
				params.add(new BasicNameValuePair("sessionId",user.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey",user.getEncryptKey()));
				// The offset is captured by the thread and echoed back in the bundle, so the
				// handler knows which page arrived even if pageSize changed meanwhile.
				params.add(new BasicNameValuePair("offset", pageSize + ""));
				// Matches the step of 10 that the handler adds to pageSize after a non-empty page.
				params.add(new BasicNameValuePair("fetchCount", "10"));

				String json = JsonUtils.getRequest(getActivity(), MyUrl.getAds,
						params);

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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the fragment has left its activity are dropped before any
			// toast or view is touched.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				int ofs = b.getInt("offset");
				Log.e("\u6211\u7684\u6d88\u606f", json);
				if ("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01".equals(json)) {
					MyToast.myToast(getActivity(), json);
				} else if (json.equals("\u610f\u5916\u6545\u969c\uff01") || json.equals("\u52a0\u8f7d\u5931\u8d25\uff01")) {
					MyToast.myToast(getActivity(), json);
				} else {
					Gson gson = new Gson();
					TypeToken<NewsList> typeToken = new TypeToken<NewsList>() {
					};
					Type type = typeToken.getType();
					NewsList newsList = gson.fromJson(json, type);
					// Here errorCode is compared as the string "0", while the delete reply reads
					// it as an int.
					if (newsList.getErrorCode().equals("0")) {
						List<NewsBean> list = newsList.getMsgList();
						int lsize = list.size();
						// A first-page reply replaces the list, so a pull-down refresh discards
						// the earlier pages.
						if (ofs == 0) {
							listdm.clear();
						}
						if (lsize != 0) {
							dialog_tv.setVisibility(View.GONE);
							for (int i = 0; i < lsize; i++) {
								listdm.add(list.get(i));
								Logger.e("\u957f\u5ea6",listdm.size()+"");
							}
							// A new adapter is set for every non-empty page, which scrolls the
							// list back to the top.
							adapter = new News_ListViewAdapter(getActivity(),
									listdm);
							news_LV.setAdapter(adapter);
							// Example: with visibleLastIndex 9, appending the second page resets
							// to the top, then setSelection(9) scrolls back to row 9.
							if (ofs != 0) {
								news_LV.setSelection(visibleLastIndex);
							}
							// Example: after pages at offsets 0 and 10, pageSize is 20.
							pageSize = pageSize + 10;
						} else {
							// An empty page shows the placeholder text even when earlier rows
							// remain, as when paging past the end.
							dialog_tv.setVisibility(View.VISIBLE);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						MyToast.myToast(getActivity(),
								newsList.getErrorMessage());
					}
				}
				// Called for every page reply, whether the load came from the footer, the header
				// or init.
				mPullToRefreshView.onFooterRefreshComplete();
				mpDialog.dismiss();
				break;

			case 1:
				Bundle bl = msg.getData();
				String sjson = bl.getString("str");

				// The server's errorMessage is shown for any JSON reply; only errorCode 0 removes
				// the row. A missing errorMessage throws, and the row stays.
				if ("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01".equals(sjson)) {
					MyToast.myToast(getActivity(), sjson);
				} else if (sjson.equals("\u610f\u5916\u6545\u969c\uff01") || sjson.equals("\u52a0\u8f7d\u5931\u8d25\uff01")) {
					MyToast.myToast(getActivity(), sjson);
				} else {
					try {
						JSONObject object = new JSONObject(sjson);
						MyToast.myToast(getActivity(),object.getString("errorMessage"));
						if (object.getInt("errorCode") == 0) {
							listdm.remove(deletePosition);
							adapter.notifyDataSetChanged();
							// Keeps the next offset in step once a row is gone: with 20 loaded and
							// one deleted, the next request uses offset 19.
							pageSize = pageSize - 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset to 0 so that the reply clears the list before refilling it.
		pageSize = 0;
		getNewsListMsg(pageSize);
		// Called right after the request starts, so the header indicator closes before the data
		// arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	// 上拉更新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getNewsListMsg(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 6 rows visible gives index 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {

	}
	private void showDialog(final String msgId) {  
	    // Confirming sends the delete request; the cancel button only closes the dialog.
	    Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("\u5220\u9664\u63d0\u793a").setMessage("\u60a8\u786e\u8ba4\u8981\u5220\u9664\u6b64\u8bc4\u8bba\u5417\uff1f").setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() { 
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	deleteMsg(msgId);
	        }  
	    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {  
	  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	  
	        }  
	    }).create();  
	    dialog.show();  
	 }
	
	public void deleteMsg(final String msgId) {
		// The reply is posted as message 1, which the handler treats as a delete result.
		mpDialog.show();
		new Thread() {
			public void run() {
				super.run();
				UserInfo user = AppInstance.instance().getUserInfo();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "DeleteMsg"));
				params.add(new BasicNameValuePair("sessionId",user.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey",user.getEncryptKey()));
				params.add(new BasicNameValuePair("msgId", msgId));

				String json = JsonUtils.getRequest(getActivity(), MyUrl.getAds,
						params);

				Logger.e("\u5220\u9664\u6d88\u606f",json);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 1;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// Stored before the dialog opens because the handler needs it when the delete reply comes
		// back.
		deletePosition = postion;
		showDialog(listdm.get(postion).getMsgId());
		// Returning true consumes the long press, so no click is delivered for it.
		return true;
	}
}
