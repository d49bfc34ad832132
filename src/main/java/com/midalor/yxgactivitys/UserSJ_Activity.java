/*
 * Lets a signed-in user apply to become a professional user by sending a phone number. Clicking
 * send first checks that the trimmed text is not empty. userSj then sends an ApplyProUser request
 * on a background thread, with the session id and encrypt key from AppInstance's UserInfo. The
 * reply string goes to the Handler, which shows the outcome and dismisses the progress dialog.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 申请成为专业用户
 * 
 * 
 */
public class UserSJ_Activity extends BaseActivity implements View.OnClickListener {

	private TextView titlebar_tv;
	private ImageView sj_send;
	private EditText txtbiaoti;
	private ImageButton titlebar_return;
	/**
	 * Created in init and shown by userSj; the handler dismisses it for every result it receives.
	 */
	private CustomProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sj);
		init();
	}

	private void init() {
		findViewById();
		setOnListener();
		mpDialog = CustomProgressDialog.createDialog(this);
	}

	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText(R.string.sjwzyyh);
		sj_send = (ImageView) findViewById(R.id.sj_send);
		txtbiaoti = (EditText) findViewById(R.id.txtbiaoti);
	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		sj_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.sj_send:
			// The input is trimmed, so text made only of spaces counts as empty and no request is
			// sent.
			final String phone = txtbiaoti.getText().toString().trim();
			if ("".equals(phone)) {
				MyToast.myToast(this, "手机号不能为空！");
			} else {
				userSj(phone);
			}
			break;
		default:
			break;
		}
	}

	String tips = "○1 我们会在两个工作日内与您联系；" + "<br/>○2 通过审核后，您将成为示例应用的专业用户；" + "<br/>○3 我们将为您提供认证徽章，"
			+ "并推荐您发表的评论；" + "<br/>○4 您也可以拨打客户电话 400 000 0000；";

	/**
	 * content is sent as applyReason. The network call runs on a new thread so the UI thread is
	 * not blocked, and the reply comes back through handler with what set to 0.
	 */
	public void userSj(final String content) {
		mpDialog.show();
		new Thread() {

			@Override
			public void run() {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "ApplyProUser"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				params.add(new BasicNameValuePair("applyReason", content));
				String json = JsonUtils.getRequest(UserSJ_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}

		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String jsonStr = msg.getData().getString("str");
				// Two fixed non-JSON replies, a prompt to check the network and a load-failure
				// message, are shown as they are instead of being parsed.
				if ("请检查网络连接！".equals(jsonStr)) {
					MyToast.myToast(UserSJ_Activity.this, jsonStr);
				} else {
					if (jsonStr.equals("加载失败！")) {
						MyToast.myToast(UserSJ_Activity.this, jsonStr);
					} else {
						try {
							JSONObject object = new JSONObject(jsonStr);
							// errorCode 0 means the request succeeded, so the input is cleared
							// before the server's errorMessage is shown; any other code keeps the
							// input and shows the same field.
							if (object.getInt("errorCode") == 0) {
								txtbiaoti.setText("");
								MyToast.myToast(UserSJ_Activity.this,
										object.getString("errorMessage"));
							} else {
								MyToast.myToast(UserSJ_Activity.this,
										
										object.getString("errorMessage"));
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON, or that lacks errorCode or
							// errorMessage, ends up here and is reported as a load failure.
							e.printStackTrace();
							MyToast.myToast(UserSJ_Activity.this, "加载失败！");
						}
					}
				}
				// Runs after every branch, errors included, so the dialog opened in userSj is
				// closed.
				mpDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};
}
