/*
 * Lets a logged-in user book the offer whose id arrives as the "adId" intent extra, using a phone
 * number typed on the screen. Pressing the book button checks the login flag and the phone field,
 * then GetOrderAd sends the request on a worker thread and passes the raw response to
 * handlerOrderAd. The handler toasts the server's errorMessage and closes the screen. A user who
 * is not logged in is sent to User_Login_Activity for a result, and onActivityResult repeats the
 * same phone check and booking once login reports success.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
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

/**
 * 优惠活动_立即预约界面
 * 
 */
public class Garage_Info_YuYue extends BaseActivity implements View.OnClickListener {
	private ImageView closed_btn, yuyue_btn;
	private EditText phone;
	private String adId;
	private CustomProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garage_info_yuyue_layout);

		// Read once here and reused on every booking attempt, including the one made after login.
		adId=getIntent().getStringExtra("adId");

		closed_btn = (ImageView) this.findViewById(R.id.closed_btn);
		yuyue_btn = (ImageView) this.findViewById(R.id.yuyue_btn);
		closed_btn.setOnClickListener(this);
		yuyue_btn.setOnClickListener(this);
		phone = (EditText) this.findViewById(R.id.phone);

		mpDialog = CustomProgressDialog.createDialog(Garage_Info_YuYue.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yuyue_btn:
			// Only the exact string "yes" counts as logged in. The session id and encrypt key are
			// then taken from the shared UserInfo.
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				// The number is trimmed first, so input made only of spaces counts as empty and no
				// request is sent.
				if (!phone.getText().toString().trim().equals("")) {
					UserInfo uin = AppInstance.instance().getUserInfo();
					GetOrderAd(uin.getSessionId(), uin.getEncryptKey(), adId,phone.getText().toString().trim());
				}else{
					MyToast.myToast(Garage_Info_YuYue.this, "请输入您的联系方式");
				}
			} else {
				MyToast.myToast(Garage_Info_YuYue.this, "请登录后在预约");
				Intent intent = new Intent(Garage_Info_YuYue.this,
						User_Login_Activity.class);
				intent.putExtra("flag", false);
				// Request code 1 is the one onActivityResult checks before retrying the booking.
				startActivityForResult(intent, 1);
			}
			break;

		case R.id.closed_btn:
			finish();
			break;
		}
	}

	public void GetOrderAd(final String sessionId, final String encryptKey,
			final String adId, final String mobile) {

		// The network request runs off the UI thread, and the result reaches the UI only through
		// handlerOrderAd.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getOrderAd));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("adId", adId));
				params.add(new BasicNameValuePair("mobile", mobile));
				String str = JsonUtils.getRequest(Garage_Info_YuYue.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerOrderAd.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handlerOrderAd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				// 判断请求结果

				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(Garage_Info_YuYue.this, str);
				} else {
					if (("加载失败！".equals(str))) {
						MyToast.myToast(Garage_Info_YuYue.this, str);
					} else {
						// Cuts the body down to the outermost braces before parsing, just as the
						// fragment does with its response.
						String json = str.substring(str.indexOf("{"),
								str.lastIndexOf("}") + 1);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Whatever errorCode is returned, the user sees the server's
							// errorMessage text.
							if (jsonObject.getString("errorCode").equals("0")) {
								MyToast.myToast(Garage_Info_YuYue.this, jsonObject.getString("errorMessage"));
							}else{
								MyToast.myToast(Garage_Info_YuYue.this, jsonObject.getString("errorMessage"));
							}
							// The screen closes after any response that parses, whether or not the
							// booking succeeded.
							finish();
							
						} catch (JSONException e) {
							// A body that does not parse leaves the screen open with no toast.
							e.printStackTrace();
						}
					}
				}
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login request with MyUrl.userLoginResultCode triggers a retry, and it uses the
		// phone text still in the field.
		if (requestCode == 1 && resultCode == MyUrl.userLoginResultCode) {
			if (!phone.getText().toString().trim().equals("")) {
				UserInfo uin = AppInstance.instance().getUserInfo();
				GetOrderAd(uin.getSessionId(), uin.getEncryptKey(), adId,phone.getText().toString().trim());
			}else{
				MyToast.myToast(Garage_Info_YuYue.this, "请输入您的联系方式");
			}
		}
	}

}
