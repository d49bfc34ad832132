/*
 * Chat screen with one partner, whose id, avatar URL and name come from the launching Intent. Each
 * fetch or send runs on a new background thread, which passes the raw response string to the
 * main-thread handler: what 1 for a fetch and what 0 for a send. The handler parses the response,
 * updates listmodle and the fetch offset, and refreshes the adapter. A sent message is added to
 * the list before its request finishes. A pull-down reloads from offset 0, and a pull-up continues
 * from the current offset.
 */
package com.midalor.yxgactivitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.LT_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.LT_listviewBean;
import com.midalor.bean.NewsBean;
import com.midalor.bean.NewsList;
import com.midalor.bean.UserInfo;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepUserMsg;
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

public class Activity_sendNews extends BaseActivity implements View.OnClickListener,
PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	
	private ListView news_LV;//列表展示
	private EditText txt_cotent;//要发送的内容
	private Button btn_send;//发送按钮
	private ImageButton titlebar_return;//返回按钮
	private LT_ListViewAdapter adapter;
	private List<LT_listviewBean> listData=new ArrayList<LT_listviewBean>();//聊天内容的集合
	/**
	 * Messages in display order, both fetched and sent, as the adapter is given them. It is
	 * changed only on the main thread, by onClick and by the handler.
	 */
	private List<LT_listviewBean> listmodle = new ArrayList<LT_listviewBean>();
	/**
	 * The partner id belongs to this screen. The avatar URLs and name below are static, so the
	 * latest onCreate overwrites them.
	 */
	private String userId;
	private PullToRefreshView mPullToRefreshView;//上下刷新
	/**
	 * This is sent as the fetch offset. It starts at 0, grows by the number of messages each
	 * successful fetch returns, and a pull-down resets it to 0.
	 */
	private int pageSize=0;
	private boolean flag = true;
	public static String haoyouUrl;
	public static String zijiUrl;
	public static String userName;
	/**
	 * Used only to post and cancel run. It is separate from handler, which receives the network
	 * results.
	 */
	private Handler getMsgHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sendnews);
		// 获取聊天对象的id
		userId = getIntent().getStringExtra("userId");
		haoyouUrl = getIntent().getStringExtra("haoyouUrl");
		userName = getIntent().getStringExtra("userName");
		zijiUrl = KeepUserMsg.readUserAvtar(getApplicationContext());
		// init must come after the URLs are read, because the adapter constructor takes haoyouUrl
		// and zijiUrl.
		init();
		Logger.e("haoyouUrl头像", haoyouUrl+">>>>dd");
		Logger.e("haoyouUrl头像", zijiUrl+">>>>df");
		TextView titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText(userName);
		
	}
	/**初始化相关*/
	private void init() {
		findViewById();
		setOnListener();
		adapter=new LT_ListViewAdapter(this,listmodle,haoyouUrl,zijiUrl);
		news_LV.setAdapter(adapter);
		
		/**启动消息获取*/
		getMsgHandler = new Handler();
		// Schedules the first fetch for after onCreate returns. It runs with pageSize 0, so the
		// handler replaces the list rather than appending to it.
		getMsgHandler.post(run);
	}

	/**初始化控件*/
	private void findViewById() {
		news_LV=(ListView)findViewById(R.id.news_LV);
		txt_cotent=(EditText)findViewById(R.id.txt_cotent);
		btn_send=(Button)findViewById(R.id.btn_send);
		titlebar_return=(ImageButton)findViewById(R.id.titlebar_return);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	}

	/**设置点击监听器和刷新监听器*/
	private void setOnListener() {
		btn_send.setOnClickListener(this);//发送
		titlebar_return.setOnClickListener(this);//返回
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			/**隐藏输入法*/
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(titlebar_return.getWindowToken(), 0);
			finish();//返回时结束本Activity
			break;
		case R.id.btn_send://点击发送后执行的程序处理
			// Only a completely empty field is rejected; text made only of spaces is still sent.
			if(txt_cotent.getText().toString().equals("")){
				MyToast.myToast(Activity_sendNews.this, "不能发送空消息,请重新输入");
			}else{
				LT_listviewBean modle = new LT_listviewBean();
				// Sent messages carry false and fetched messages carry true.
				modle.setA(false);
				modle.setMessage(txt_cotent.getText().toString());
				modle.setTitle(txt_cotent.getText().toString());
				// The message is shown right away, before the server answers. The send response
				// never removes it, even on failure.
				listmodle.add(modle);
				adapter.notifyDataSetChanged();
				news_LV.setSelection(listmodle.size());
				// The input is not cleared here. It is cleared only when the send response has
				// errorCode "0".
				sendMessage(txt_cotent.getText().toString());//发送聊天内容
			}
			break;
		default:break;
		}
	}
	
	/**获取消息*/
	private void getMessage(final int pageSize){
		// The network call runs off the main thread. The result comes back only through
		// handler.sendMessage, so all UI changes happen on the main thread.
		new Thread(){
			public void run() {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetNewMsgs"));
				params.add(new BasicNameValuePair("sessionId", userInfo.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo.getEncryptKey()));
				params.add(new BasicNameValuePair("targetUserId", userId));
				params.add(new BasicNameValuePair("isUnread", "1"));
				params.add(new BasicNameValuePair("offset", pageSize+""));
				params.add(new BasicNameValuePair("fetchCount", "100"));
				String str = JsonUtils.getRequest(Activity_sendNews.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				// The offset this fetch asked for. The handler clears the list only when the
				// value is 0.
				b.putInt("offset", pageSize);
				msg.what = 1;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**发送处理*/
	private void sendMessage(final String str){
		new Thread(){
			public void run() {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "SendMsg"));
				params.add(new BasicNameValuePair("sessionId", userInfo.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo.getEncryptKey()));
				params.add(new BasicNameValuePair("toUserId", userId));
				params.add(new BasicNameValuePair("title", str));
				params.add(new BasicNameValuePair("content", str));
				String string = JsonUtils.getRequest(Activity_sendNews.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", string);
				// what 0 sends the result to the send branch of the handler.
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * The handler is created during field initialisation on the main thread and uses that thread's
	 * Looper, so handleMessage can touch views directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://发送后
				Bundle b = msg.getData();
				String str = b.getString("str");
				Log.e("TAG","====="+str);
				// Three fixed reply strings are treated as failures and only shown in a toast. Any
				// other reply is parsed as JSON.
				if("请检查网络连接！".equals(str)){
					MyToast.myToast(Activity_sendNews.this, str);
				}else if(str.equals("意外故障！") || str.equals("加载失败！")){
					MyToast.myToast(Activity_sendNews.this, str);
				}else{
					try {
						JSONObject jb=new JSONObject(str);
						// errorMessage is shown whatever the result. A missing key throws
						// JSONException, which is only printed, and the input is left as it is.
						MyToast.myToast(Activity_sendNews.this, jb.getString("errorMessage"));
						if(jb.getString("errorCode").equals("0")){
							txt_cotent.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1://获取消息
				Bundle b1 = msg.getData();
				String str1 = b1.getString("str");
				int offset=b1.getInt("offset");
				Log.e("TAG获取聊天信息","====="+str1);
				if("请检查网络连接！".equals(str1)){
					MyToast.myToast(Activity_sendNews.this, str1);
				}else if(str1.equals("意外故障！") || str1.equals("加载失败！")){
					MyToast.myToast(Activity_sendNews.this, str1);
				}else{
					Gson gson=new Gson();
					Type type = new TypeToken<NewsList>() {}.getType();
					// Gson maps the whole reply into NewsList, and its error code decides whether
					// the list changes.
					NewsList newsList=gson.fromJson(str1, type);
					if(newsList.getErrorCode().equals("0")){
						List<NewsBean>tempList=newsList.getMsgList();
						int newsSize=tempList.size();
						// Offset 0 (the first load or a pull-down) replaces everything, including
						// locally added sent messages. Any other offset appends. For example, the
						// first fetch returns 5, so pageSize becomes 5. A pull-up then asks for
						// offset 5, gets 3 more and appends them, so pageSize becomes 8.
						if(offset==0){
							listmodle.clear();
							
						}
						for (int  i = 0; i < tempList.size(); i++) {
							LT_listviewBean modle = new LT_listviewBean();
							modle.setA(true);
							modle.setMessage(tempList.get(i).getContent());
							modle.setTitle(tempList.get(i).getContent());
							listmodle.add(modle);
						}
						adapter.notifyDataSetChanged();
						news_LV.setSelection(listmodle.size());
						// The offset moves forward by the number of messages that arrived.
						pageSize=pageSize+newsSize;
					}else{
						MyToast.myToast(Activity_sendNews.this, newsList.getErrorMessage());
					}
					mPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			}
		};
	};

	
	/**描述：下拉时的处理*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The offset is reset before the fetch, so the reply arrives with offset 0 and clears the
		// list.
		pageSize=0;
		getMessage(pageSize);
		// The header indicator is stopped at once, while the fetch thread may still be running.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**描述：上拉时的处理*/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// This uses the offset built up from earlier replies. A second pull-up before the first
		// reply arrives sends the same offset again.
		getMessage(pageSize);
		mPullToRefreshView.onFooterRefreshComplete();
	}
	@Override
	protected void onStop() {
		flag=false;
		// Removes a pending first fetch that has not started yet. A thread that has already
		// started still posts its result to handler.
		getMsgHandler.removeCallbacks(run);
		super.onStop();
	}
	Runnable run=new Runnable() {
		
		@Override
		public void run() {
			// pageSize is read when this runs, not when it was posted.
			getMessage(pageSize);
		}
	};
	
}
