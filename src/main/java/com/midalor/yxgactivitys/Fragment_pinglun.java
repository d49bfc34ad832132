/*
 * Loads the user's comments from the server into a list and, when type is "ziji", lets a
 * long-press delete one after a confirm dialog. onCreateView reads the arguments, then init finds
 * the views, sets the listeners, creates the progress dialog and starts the list request. The list
 * request and the delete request each run on a new thread and post the raw reply string to
 * handler, with what 0 for the list and what 1 for a delete. handler treats three fixed strings as
 * failures and otherwise parses the JSON, then dismisses the progress dialog that the request
 * showed.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.PingLun_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.PingLunListBean;
import com.midalor.bean.UserInfo;
import com.midalor.bean.WXBJ_InfoBean;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论界面
 */

public class Fragment_pinglun extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private ListView pinglun_LV;
	private CustomProgressDialog mpDialog;
	
	/**
	 * userId and type are read from the arguments Bundle that newInstance fills.
	 */
	private String userId;
	private String type;
	/**
	 * Replaced as a whole by each successful list reply and null until the first one, while
	 * long-press and the delete reply both index into it.
	 */
	private List<WXBJ_InfoBean> commentList;
	/**
	 * Created only when a loaded list is non-empty; the delete reply calls notifyDataSetChanged on
	 * it after removing a row.
	 */
	private PingLun_ListViewAdapter adapter;
	private TextView dialog_tv;
	
	/**
	 * Puts userId and type in the arguments, which onCreateView reads before setOnListener calls
	 * type.equals.
	 */
	static Fragment_pinglun newInstance(CharSequence label, String userId, String type) {
		Fragment_pinglun f = new Fragment_pinglun();
		Bundle b = new Bundle();
		b.putCharSequence("pinglun", label);
		b.putString("userId", userId);
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pinglun, container, false);
		userId = getArguments().getString("userId");
		type = getArguments().getString("type");
		
		init(v);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(View v){
		findViewById(v);
		setOnListener();
		
		// Created before getPingLunListMsg runs, because that method shows it at once and handler
		// dismisses it.
		mpDialog = CustomProgressDialog.createDialog(getActivity());
		getPingLunListMsg();
	}

	
	private void findViewById(View v){
		dialog_tv = (TextView) v.findViewById(R.id.dialog_tv);
		pinglun_LV = (ListView) v.findViewById(R.id.pinglun_LV);
	}
	
	private void setOnListener(){
		pinglun_LV.setOnItemClickListener(this);
		if (type.equals("ziji")) {//只进行自己的评论，才能判断是否有删除权限
			pinglun_LV.setOnItemLongClickListener(this);
		}
	}
	
	/**
	 * 发送网络请求
	 */
	public void getPingLunListMsg(){
		mpDialog.show();
		// The request runs off the main thread. The reply goes back through handler with what = 0,
		// so the views and commentList are only touched in handleMessage.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 接收坐标
				String str = KeepLocation.readLng(getActivity())
						+ "," + KeepLocation.readLat(getActivity());
				Logger.e("position", str);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetMyComments"));
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("position", str));

				// The reply string is passed on unparsed; handler decides whether it is an error
				// text or JSON.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	} 

	/**
	 * Index of the row picked by long-press. It is read when the delete reply arrives, to remove
	 * that row from commentList.
	 */
	private int deletePosition;
	//长按删除评论
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		deletePosition = position;
		// Only the comment id reaches the dialog; the row index stays in deletePosition for when
		// the reply arrives.
		showDialog(commentList.get(position).getCommentId());
		return true;
	}
	
	private void showDialog(final String commentId){
		// Only the positive button starts deletePingLun; the negative button just closes the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("删除提示")
                .setMessage("您确认要删除此评论吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                	
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	deletePingLun(commentId); 
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                })
                .create(); 
		dialog.show();
	}
	
	/**
	 * 删除自己的评论
	 */
	public void deletePingLun(final String commentId){
		mpDialog.show();
		new Thread(){
			public void run() {
				super.run();
				  // The delete request carries the session id and encrypt key from the shared
				  // AppInstance user info instead of userId.
				  UserInfo userInfo=AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "DeleteComment"));
				params.add(new BasicNameValuePair("sessionId", userInfo.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo.getEncryptKey()));
				params.add(new BasicNameValuePair("commentId", commentId));
				String result = JsonUtils.getRequest(getActivity(), MyUrl.getAds,
						params);
				Logger.e("删除评论", result);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", result);
				msg.what = 1;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity is dropped, and the
			// progress dialog is not dismissed then.
			if (getActivity() == null) {
				return;
			}
			String str;
			switch (msg.what) {
			case 0:
				str = msg.getData().getString("str");
				// 显示数据
				Log.e("我的评论", str);
				// These three fixed strings are treated as request failures and shown as a toast;
				// anything else is parsed as JSON.
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(getActivity(), str);
				} else if(str.equals("意外故障！") || str.equals("加载失败！")){
					MyToast.myToast(getActivity(), str);
				}else {
					Gson gson = new Gson();
					Type type = new TypeToken<PingLunListBean>() {
					}.getType();
					PingLunListBean fromJson = gson.fromJson(str, type);
					int errorCode = fromJson.getErrorCode();
					// Only errorCode 0 replaces commentList. Any other code shows the server's
					// errorMessage and keeps the current list.
					if (errorCode == 0) {
						commentList = fromJson.getCommentList();
						int size = commentList.size();
						// An empty list only shows dialog_tv, and the previous adapter, if any,
						// stays on the ListView.
						if (size == 0) {
							dialog_tv.setVisibility(View.VISIBLE);
						}else{
							dialog_tv.setVisibility(View.GONE);
							adapter = new PingLun_ListViewAdapter(getActivity(),commentList);
							pinglun_LV.setAdapter(adapter);
						}
					}else {
						MyToast.myToast(getActivity(), fromJson.getErrorMessage());
					}

				}
				mpDialog.dismiss();
				break;
			case 1:
				str = msg.getData().getString("str");
				// 显示数据
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(getActivity(), str);
				} else if(str.equals("意外故障！") || str.equals("加载失败！")){
					MyToast.myToast(getActivity(), str);
				}else {
					try {
						// The server's errorMessage is shown for every parsed reply, whether the
						// delete succeeded or not.
						JSONObject json = new JSONObject(str);
						MyToast.myToast(getActivity(), json.getString("errorMessage"));
						// The row is removed by the stored index, so commentList and the adapter must
						// still hold the list the long-press was made on.
						if (json.getInt("errorCode") == 0) {
							commentList.remove(deletePosition);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only printed, and the dismiss below
						// still runs.
						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;
			}
		}
	};
	
	
}
