/*
 * Settings screen that shows the login state and the size of the cache folder, and sends each row
 * tap to another screen or action. init() runs on every resume: it binds the views, registers this
 * activity as the click listener and picks the login label from the global login flag and the
 * saved user info. Cache clearing and sign-out each run on a worker thread and report back through
 * handler: message 0 carries the sign-out reply and message 1 means the cache was deleted. Both
 * share one progress dialog, which is shown before the thread starts and dismissed in handler.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.updateapp.UpdateApp;
import com.midalor.utils.DeleteFileUtil;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Each row is looked up in findViewById and sent to onClick by setOnListener, where the view
	 * id picks the action.
	 */
	private RelativeLayout rlClear, rlAppUpdate, rlAboutOur, rlUserFK,
			rlUserSJ, rlUserLogin, rlKFDH;// 清除缓存,检查更新,关于我们,用户反馈,个人中心,用户登录,客服电话
	private ImageButton titlebar_return;
	private TextView titlebar_tv,txt_login_name;
	private TextView txtclear;
	/**
	 * One dialog is shared by cache clearing and sign-out; it is created only while null, so later
	 * resumes reuse it.
	 */
	private CustomProgressDialog mpDialog;
	private Button btnExit;// 退出帐号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs in onResume rather than onCreate, so coming back from the login screen
		// refreshes the name and exit button. Each resume also measures the cache size again; the
		// progress dialog is created once, so a dialog shown before a pause is still the one closed.
		init();

	}
	/**
	 * findViewById must run before the login check, because the check writes to btnExit and
	 * txt_login_name.
	 */
	private void init() {
		findViewById();
		setOnListener();
		// 判断用户是否登录
		if (!AppInstance.instance().getLoginflage().equals("yes")) {
			// 隐藏退出帐号按钮
			btnExit.setVisibility(View.INVISIBLE);
			txt_login_name.setText("点击登录");
		} else {
			// 查询SharedPreferences是否有存储之前
			String savedLogin = KeepFirst.readUserInfo(getApplicationContext());

			// A lone comma counts as nothing saved; the name label and exit button are then left
			// as they already were.
			if (!savedLogin.equals(",")) {
				// 分割字符串
				String[] loginParts = savedLogin.split(",");
				txt_login_name.setText(loginParts[0].trim());
				// 显示退出帐号按钮
				btnExit.setVisibility(View.VISIBLE);
			}

		}
	}

	private void setOnListener() {
		rlClear.setOnClickListener(this);
		rlAppUpdate.setOnClickListener(this);
		titlebar_return.setOnClickListener(this);
		rlAboutOur.setOnClickListener(this);
		rlUserFK.setOnClickListener(this);
		rlUserSJ.setOnClickListener(this);
		rlUserLogin.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		rlKFDH.setOnClickListener(this);

	}

	/**
	 * Besides binding views, this measures the cache again, so the label is refreshed on every
	 * resume.
	 */
	private void findViewById() {
		if (mpDialog == null) {
			mpDialog = CustomProgressDialog.createDialog(this);
		}
		mpDialog.setMessage("正在删除...");
		rlAppUpdate = (RelativeLayout) findViewById(R.id.rlAppUpdate);
		rlAboutOur = (RelativeLayout) findViewById(R.id.rlAboutOur);
		rlUserFK = (RelativeLayout) findViewById(R.id.rlUserFK);
		rlKFDH = (RelativeLayout) findViewById(R.id.rlKFDH);
		rlClear = (RelativeLayout) findViewById(R.id.rlClear);
		rlUserSJ = (RelativeLayout) findViewById(R.id.rlUserSJ);
		rlUserLogin = (RelativeLayout) findViewById(R.id.rlUserLogin);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("设置");
		txtclear = (TextView) findViewById(R.id.txtclear);
		txt_login_name = (TextView) findViewById(R.id.txt_login_name);
		btnExit = (Button) findViewById(R.id.btnExit);
		// This is the same folder that the clear-cache thread in onClick deletes.
		File cachFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ "yixiuge");
		String cachSize = DeleteFileUtil.getCachFileSize(cachFile);
		// The exact string ".00B" is taken as an empty cache, so the label shows no size.
		if (cachSize.equals(".00B")) {
			txtclear.setText("清除缓存");
		} else {
			txtclear.setText("清除缓存:" + cachSize);
		}
	}

	/**
	 * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread and may update views with results posted from the worker threads.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				// These fixed texts are shown as a toast and are not parsed as JSON.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(Setting_Activity.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(Setting_Activity.this, json);
				} else {
					try {
						JSONObject jb = new JSONObject(json);
						// errorCode 0 means the server accepted the sign-out: the login flag,
						// saved user info, label and exit button are all reset, and then the login
						// screen opens with flag true.
						if (jb.getInt("errorCode") == 0) {
							AppInstance.instance().setLoginflage("no");
							KeepFirst.saveUserInfo(getApplicationContext(), "","");
							txt_login_name.setText("点击登录");
							// 隐藏退出帐号按钮
							btnExit.setVisibility(View.GONE);
							Intent loginIntent = new Intent(
									Setting_Activity.this,
									User_Login_Activity.class);
							loginIntent.putExtra("flag", true);
							startActivity(loginIntent);
						} else {
							MyToast.myToast(Setting_Activity.this,
									jb.getString("errorMessage"));
						}
					} catch (JSONException e) {
						// A parse failure shows the load failure, and the dialog is still dismissed below.
						e.printStackTrace();
						MyToast.myToast(Setting_Activity.this, "加载失败！");
					}
				}
				// Reached on every path of message 0, so the dialog shown in getExitLogin always
				// closes.
				mpDialog.dismiss();
				break;
			// Message 1 comes from the clear-cache thread; the label drops its size because the
			// folder has just been deleted.
			case 1:
				mpDialog.dismiss();
				txtclear.setText("清除缓存");
				MyToast.myToast(getApplicationContext(), "成功清除缓存！");
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rlUserSJ:// 个人中心
			// Not logged in: login opens for result with request code 1, and onActivityResult
			// opens the personal center only if login returns userLoginResultCode; return skips
			// the direct start below.
			if (!AppInstance.instance().getLoginflage().equals("yes")) {
				Intent loginIntent = new Intent(Setting_Activity.this,
						User_Login_Activity.class);
				loginIntent.putExtra("flag", false);
				startActivityForResult(loginIntent, 1);
				return;
			}
			startActivity(new Intent(this, UserSJ_Activity.class));
			break;
		case R.id.rlUserLogin:// 用户登录
			// The choice goes by the label text, which init and the sign-out reply set to this
			// string. Finishing here means the next visit to settings rebuilds the screen.
			if (txt_login_name.getText().toString().equals("点击登录")) {
				intent= new Intent(Setting_Activity.this,
						User_Login_Activity.class);
				intent.putExtra("flag", true);
				startActivity(intent);
				finish();
			} else {
				// Logged in: opens the profile screen for the current user's own id, with type
				// "ziji".
				intent = new Intent(this, GRZX_Activity.class);
				intent.putExtra("type", "ziji");
				intent.putExtra("userId", AppInstance.instance().getUserInfo().getUserId());
				startActivity(intent);
			}
			break;
		case R.id.rlAppUpdate:// 检查更新
			UpdateApp updateApp = new UpdateApp(this, true);
			updateApp.checkToUpdate();
			break;
		case R.id.rlClear:// 清除缓存
			// The dialog is shown on the UI thread before the worker starts; the worker deletes
			// the folder and sends message 1.
			mpDialog.show();
			new Thread() {
				public void run() {
					File cacheFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ "yixiuge");
					DeleteFileUtil.delAll(cacheFile);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
			break;
		case R.id.rlUserFK:// 用户反馈
			startActivity(new Intent(this, Return_Activity.class));
			break;
		case R.id.rlAboutOur:// 关于我们
			startActivity(new Intent(this, AboutOurs_Activity.class));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.rlKFDH:// 客服电话
			JsonUtils.phoneCall(getString(R.string.phone_no), this);
			break;
		case R.id.btnExit:// 退出帐号
			// The car type is cleared and third-party authorizations are removed straight away,
			// but the login flag and saved info change only when the server answers with errorCode
			// 0.
			AppInstance.instance().setCarTypePP("");
			removeAccount();
			getExitLogin();
			break;
		default:
			break;
		}

	}

	/**
	 * 移除第三方平台的授权帐号
	 */

	private void removeAccount() {
		// The SDK is started before the platform lookups and stopped after them; each of the four
		// platforms is checked with isValid, so one that was never authorized is skipped.
		ShareSDK.initSDK(Setting_Activity.this);
		Platform qzone = ShareSDK.getPlatform(Setting_Activity.this,
				QZone.NAME);
		if (qzone.isValid()) {
			qzone.removeAccount();
		}
		Platform tencent = ShareSDK.getPlatform(Setting_Activity.this,
				TencentWeibo.NAME);
		if (tencent.isValid()) {
			tencent.removeAccount();
		}
		Platform sinaWeibo = ShareSDK.getPlatform(Setting_Activity.this,
				SinaWeibo.NAME);
		if (sinaWeibo.isValid()) {
			sinaWeibo.removeAccount();
		}
		Platform weixin = ShareSDK.getPlatform(Setting_Activity.this,
				Wechat.NAME);
		if (weixin.isValid()) {
			weixin.removeAccount();
		}
		ShareSDK.stopSDK(Setting_Activity.this);

	}

	/**
	 * Builds the SignOut form from the current session id and encrypt key on a worker thread and
	 * posts the raw reply as "str" in message 0.
	 */
	public void getExitLogin() {
		mpDialog.show();
		new Thread() {
			public void run() {
				super.run();
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",
						"SignOut"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				String json = JsonUtils.getRequest(Setting_Activity.this, MyUrl.getAds,
						params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Request code 1 is the login started from the personal-center row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode==MyUrl.userLoginResultCode){
			startActivity(new Intent(this,UserSJ_Activity.class));
		}else if(requestCode==2){
			if(resultCode==MyUrl.userLoginResultCode){
				
			}
		}
	}

}
