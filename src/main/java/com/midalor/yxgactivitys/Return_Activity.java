/*
 * Collects a feedback title and body from the user and submits them to a server. Tapping send
 * checks that neither trimmed field is empty, then LeaveWord shows a progress dialog and posts the
 * form on a background thread. The raw reply goes to handlerLeaveWord on the main thread, which
 * shows a toast, clears the fields on success and dismisses the dialog.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Return_Activity extends BaseActivity implements View.OnClickListener{
	private EditText  txtbiaoti,content;
	private ImageButton titlebar_return;
	private Button btn_send;
	private  TextView  titlebar_tv;
	private CustomProgressDialog mpDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return);
		init();
	}
	private void init() {
			findViewById();
			setOnListener();
			// Created once and reused: LeaveWord shows it and the handler dismisses it after each
			// reply.
			mpDialog = CustomProgressDialog.createDialog(this);
	}

	private void findViewById() {
		txtbiaoti=(EditText) this.findViewById(R.id.txtbiaoti);//标题
		content=(EditText) this.findViewById(R.id.content);//内容
		titlebar_return=(ImageButton) this.findViewById(R.id.titlebar_return);
		btn_send=(Button) this.findViewById(R.id.btn_send);
		titlebar_tv=(TextView) this.findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("用户反馈");
	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.btn_send: //发布
			String title=txtbiaoti.getText().toString().trim();
			String str_content=content.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if("".equals(title)||"".equals(str_content)){
				MyToast.myToast(this, "标题或内容不能为空！");
			}else{
				LeaveWord(title,str_content);
			}
			break;
		}
	}
		/**
		 * Runs on the main thread, so the worker thread in LeaveWord hands its result here in a
		 * Message instead of touching views itself.
		 */
		Handler handlerLeaveWord = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					String jsonStr = msg.getData().getString("str");
					// These two fixed messages arrive as plain text rather than JSON, so they are
					// shown as they are and no parse is tried.
					if ("请检查网络连接！".equals(jsonStr)) {
						MyToast.myToast(Return_Activity.this, jsonStr);
					}else if(jsonStr.equals("加载失败！")){
						MyToast.myToast(Return_Activity.this, jsonStr);
					}
					else {
						try {
							JSONObject json = new JSONObject(jsonStr);
							// An errorCode of 0 means success; any other value shows the server's
							// errorMessage and keeps the typed text for a retry.
							if (0 == json.getInt("errorCode")) {
								txtbiaoti.setText("");
								content.setText("");
								MyToast.myToast(Return_Activity.this,
										 "我们已收到您的反馈，感谢您对蓝星服务的支持");
							} else {
								MyToast.myToast(Return_Activity.this, json.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.myToast(Return_Activity.this, "加载失败！");
						}
					}
					// Reached after every branch above, including a caught parse failure, so the
					// dialog closes whatever the reply.
					mpDialog.dismiss();
					break;
				}
				
			}
		};		
		public void LeaveWord(final String title, final String content) {
			mpDialog.show();
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", MyUrl.getLeaveWord));
					params.add(new BasicNameValuePair("title", title));
					params.add(new BasicNameValuePair("content", content));
					// This blocking network call is why the work runs off the main thread; its
					// string goes back with what 0 under key str.
					String json = JsonUtils.getRequest(Return_Activity.this, MyUrl.getAds, params);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("str", json);
					msg.what=0;
					msg.setData(b);
					handlerLeaveWord.sendMessage(msg);
				}
			}.start();
		}
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}
}
