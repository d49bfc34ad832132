/*
 * Shows one repair-price entry received as a serializable intent extra, fills its header views,
 * and loads two lists of replies for it from the server. Requests run on background threads that
 * post to one shared Handler: the isPro=1 request (message 0) fills the first list and always
 * chains the isPro=0 request (message 1), which fills the second list, sets the empty placeholder
 * and closes the progress dialog. Posting a reply (message 3) hides the input panel on success and
 * reruns the same chain without the dialog. Opening the comment panel and the sender's profile
 * require login; the login screen is started for a result, and onActivityResult resumes the action
 * on the login result code.
 */
package com.midalor.yxgactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.RepairPricesDP_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.bean.WXBJ_InfoListBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.MyListView;
import com.midalor.utils.ImageDownloader;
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
 * 维修项目
 */
public class WXBJXQ_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Entry shown by this screen; set once in init from the extra, then read by the worker threads
	 * for its comment id and by click handlers for user and garage ids.
	 */
	private WXBJ_InfoBean rPInfoBean;

	private CheckBox btn_pinglun;// 评论
	private ImageButton titlebar_return, submit_btn;
	private TextView titlebar_tv;

	private Button btn_yqzjdp, btn_fb_pinglun;
	private EditText txt_pl_content;
	private LinearLayout ll_pinglun_parent;
	private ImageView imgHead;// 头像
	private ImageView imgchebiao;// 车系标签

	/**
	 * rlzydp holds the isPro=1 list and rlcydp the isPro=0 list; each is hidden when its level
	 * loads empty.
	 */
	private LinearLayout rlzydp, rlcydp, rlbottom;
	private TextView zwdp_iv;// 暂无点评

	private TextView txtUName, txtDpName, txtShiJian, txtWXXM, txtWXSC, txtWXFY,
			txtWXPJZY, txt_zhiorno;
	private MyListView zydplistview, cydplistview;

	private CustomProgressDialog mpDialog;

	/**
	 * When true, getRepairPricesListMsg skips showing the progress dialog; set after a reply is
	 * posted so the refresh is silent, and cleared whenever the comment panel is opened again.
	 */
	private boolean isOrNotPL = false;
	/**
	 * Whether the last successful load of each level had at least one reply; message 1 combines
	 * both to decide the placeholder.
	 */
	private boolean isHaveDp = false;
	private boolean isHavaProDp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxbjxq);
		init();
	}

	private void init() {
		findViewById();
		setOnListener();

		mpDialog = CustomProgressDialog.createDialog(this);

		// The code below reads this bean without a null check, so the extra must be present.
		rPInfoBean = (WXBJ_InfoBean) getIntent().getSerializableExtra(
				"RPInfoBean");
		String url = rPInfoBean.getAvatar();
		// An empty avatar URL skips the download and leaves the view's layout image; otherwise it
		// is loaded with R.drawable.zwtp passed as the placeholder.
		if (!url.equals("")) {
			ImageDownloader downLoader = new ImageDownloader();
			downLoader.download(url, imgHead, R.drawable.zwtp);
		}
		String urlchebiao = rPInfoBean.getCarTypeImg();
		if (!urlchebiao.equals("")) {
			ImageDownloader downLoader = new ImageDownloader();
			// Unlike the avatar, the car-type path gets the MyUrl.com1 prefix.
			downLoader.download(MyUrl.com1 + urlchebiao, imgchebiao,
					R.drawable.zwtp);
		}

		txtUName.setText(rPInfoBean.getSendUserName());
		txtDpName.setText(Html.fromHtml("<b>在</b>" + "<font color=#14b9d6>"
				+ rPInfoBean.getBelongName() + "</font>"));
		txtShiJian.setText(JsonUtils.zqDatezi(rPInfoBean.getSendTime()));
		txtWXXM.setText("  " + rPInfoBean.getRepairSubject());
		txtWXSC.setText("  " + rPInfoBean.getRepairHours());
		txtWXFY.setText("  " + rPInfoBean.getRepairPrice());
		txtWXPJZY.setText("  " + rPInfoBean.getContent());
		Logger.e("zhiorno", rPInfoBean.getRepairWorthStatus());
		// Any status other than the string "0", including null, shows 值.
		if ("0".equals(rPInfoBean.getRepairWorthStatus())) {
			txt_zhiorno.setText("贵");
		} else {
			txt_zhiorno.setText("值");
		}
		// Starts the reply chain; level 0 is requested only from the handler after this one
		// returns, so the two lists fill in order.
		getRepairPricesListMsg(1);
	}

	private void findViewById() {
		submit_btn = (ImageButton) findViewById(R.id.submit_btn);
		submit_btn.setVisibility(View.VISIBLE);
		submit_btn.setImageResource(R.drawable.fx);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("维修项目");
		btn_yqzjdp = (Button) findViewById(R.id.btn_yqzjdp);

		btn_pinglun = (CheckBox) findViewById(R.id.btn_pinglun);

		rlzydp = (LinearLayout) findViewById(R.id.rlzydp);
		rlcydp = (LinearLayout) findViewById(R.id.rlcydp);

		ll_pinglun_parent = (LinearLayout) findViewById(R.id.ll_pinglun_parent);
		rlbottom = (LinearLayout) findViewById(R.id.rlbottom);

		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgchebiao = (ImageView) findViewById(R.id.imgchebiao);

		txtUName = (TextView) findViewById(R.id.txtUName);
		txtDpName = (TextView) findViewById(R.id.txtDpName);
		txtShiJian = (TextView) findViewById(R.id.txtShiJian);
		txtWXXM = (TextView) findViewById(R.id.txtWXXM);
		txtWXSC = (TextView) findViewById(R.id.txtWXSC);
		txtWXFY = (TextView) findViewById(R.id.txtWXFY);
		txtWXPJZY = (TextView) findViewById(R.id.txtWXPJZY);
		zwdp_iv = (TextView) findViewById(R.id.zwdp_iv);
		txt_zhiorno = (TextView) findViewById(R.id.txt_zhiorno);

		zydplistview = (MyListView) findViewById(R.id.zydplistview);
		cydplistview = (MyListView) findViewById(R.id.cydplistview);

		txt_pl_content = (EditText) findViewById(R.id.txt_pl_content);
		txt_pl_content.setOnEditorActionListener(new emailFinish());
		btn_fb_pinglun = (Button) findViewById(R.id.btn_fb_pinglun);

	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		btn_yqzjdp.setOnClickListener(this);
		btn_pinglun.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		btn_fb_pinglun.setOnClickListener(this);
		txtDpName.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	// 获取几级评论
	public void getRepairPricesListMsg(final int isPro) {
		// During the initial chain both calls show the dialog and only message 1 dismisses it;
		// after a post the flag keeps it hidden.
		if (!isOrNotPL) {
			mpDialog.show();
		}
		new Thread() {
			public void run() {
				// 网络访问数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetRepairReplies"));
				params.add(new BasicNameValuePair("isPro", isPro + ""));
				params.add(new BasicNameValuePair("commentId", rPInfoBean
						.getCommentId() + ""));
				// Blocking network call, hence the worker thread; the result is either response
				// JSON or one of the sentinel strings the handler compares.
				String json = JsonUtils.getRequest(WXBJXQ_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// Maps the level onto the message code: isPro 1 gives what 0, isPro 0 gives what
				// 1; these are the only values passed in this class.
				if (isPro == 1) {
					msg.what = 0;
				} else if (isPro == 0) {
					msg.what = 1;
				}

				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 返回异步处理数据
	Handler handler = new Handler() {
		// The Handler is bound to the looper of the thread that constructs the activity, so this
		// runs on the UI thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			String json = "";
			Gson gson = new Gson();
			Type type;
			WXBJ_InfoListBean rpListBean;
			switch (msg.what) {
			case 0:
				json = msg.getData().getString("str");
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else if (json.equals("加载失败！")) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else {
					TypeToken<WXBJ_InfoListBean> typeToken = new TypeToken<WXBJ_InfoListBean>() {
					};
					type = typeToken.getType();
					rpListBean = JsonUtils.fromJson(gson, json, type);
					// && binds tighter than ||, so this means a null bean, or a success code with
					// no list; a non-zero errorCode falls through both branches and changes
					// nothing, without a toast.
					if (rpListBean == null || rpListBean.getErrorCode() == 0
							&& rpListBean.getCommentList() == null) {
						MyToast.myToast(WXBJXQ_Activity.this, "加载失败！");
					} else if (rpListBean.getErrorCode() == 0) {
						List<WXBJ_InfoBean> tempList = rpListBean
								.getCommentList();
						// An empty list hides the section; a non-empty one gets a new adapter,
						// replacing whatever an earlier load showed.
						if (tempList.size() == 0) {
							isHaveDp = false;
							rlzydp.setVisibility(View.GONE);
						} else {
							isHaveDp = true;
							rlzydp.setVisibility(View.VISIBLE);
							RepairPricesDP_ListViewAdapter adapter = new RepairPricesDP_ListViewAdapter(
									WXBJXQ_Activity.this, tempList);
							zydplistview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Chained even after a failure, so message 1 always runs and dismisses the dialog.
				getRepairPricesListMsg(0);
				break;
			case 1:
				json = msg.getData().getString("str");
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else if (json.equals("加载失败！")) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else {
					TypeToken<WXBJ_InfoListBean> typeToken = new TypeToken<WXBJ_InfoListBean>() {
					};
					type = typeToken.getType();
					rpListBean = JsonUtils.fromJson(gson, json, type);
					// Same parsing rules as message 0, applied to the isPro=0 level.
					if (rpListBean == null || rpListBean.getErrorCode() == 0
							&& rpListBean.getCommentList() == null) {
						MyToast.myToast(WXBJXQ_Activity.this, "加载失败！");
					} else if (rpListBean.getErrorCode() == 0) {
						List<WXBJ_InfoBean> tempList = rpListBean
								.getCommentList();
						if (tempList.size() == 0) {
							isHavaProDp = false;
							rlcydp.setVisibility(View.GONE);
						} else {
							isHavaProDp = true;
							rlcydp.setVisibility(View.VISIBLE);
							RepairPricesDP_ListViewAdapter adapter = new RepairPricesDP_ListViewAdapter(
									WXBJXQ_Activity.this, tempList);
							cydplistview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// The placeholder appears only when both levels came back empty (and goes once a
				// reply arrives). A failed load leaves its flag as it was.
				if (!isHavaProDp && !isHaveDp) {
					zwdp_iv.setVisibility(View.VISIBLE);
				} else {
					zwdp_iv.setVisibility(View.GONE);
				}
				if (mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				break;
			case 3:
				json = msg.getData().getString("str");

				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(WXBJXQ_Activity.this, json);
				} else {
					JSONObject jb;
					try {
						// Malformed JSON or a missing errorCode ends in the catch; the dialog is
						// still dismissed below.
						jb = new JSONObject(json);
						int errorCode = jb.getInt("errorCode");// 0:成功
						// Non-zero codes are ignored silently: the panel stays open with the typed
						// text.
						if (errorCode == 0) {
							MyToast.myToast(WXBJXQ_Activity.this,
									jb.getString("errorMessage"));
							ll_pinglun_parent.setVisibility(View.GONE);
							// Set before the reload so getRepairPricesListMsg does not reopen the
							// dialog dismissed just below; unchecking keeps the CheckBox in step
							// with the hidden panel.
							isOrNotPL = true;
							btn_pinglun.setChecked(false);
							getRepairPricesListMsg(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				break;
			}
		}
	};

	// 发表评论
	public void sentPingLunMsg(final String content) {
		mpDialog.show();
		new Thread() {
			public void run() {
				// Session values are read on the worker thread at send time; the send button sits
				// in the panel, which only opens after the login check.
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				// 网络访问数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "Comment"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));

				// The reply targets the entry's comment id; belongId is the garage id passed to
				// GarageInfo_Activity.
				params.add(new BasicNameValuePair("belongType", "comment"));
				params.add(new BasicNameValuePair("belongId", rPInfoBean
						.getCommentId()));
				params.add(new BasicNameValuePair("content", content));
				// Longitude comes first: readLng 116.4 and readLat 39.9 give "116.4,39.9".
				String position = KeepLocation
						.readLng(getApplicationContext())
						+ ","
						+ KeepLocation.readLat(getApplicationContext());
				params.add(new BasicNameValuePair("position", position));
				String json = JsonUtils.getRequest(WXBJXQ_Activity.this,
						MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 3;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_pinglun:
			// A CheckBox toggles its checked state before onClick runs, so isChecked is the new
			// state; without login the toggle is kept and onActivityResult for request code 1
			// applies it after a successful login.
			if (!AppInstance.instance().getLoginflage().equals("yes")) {
				Intent loginIntent = new Intent(this, User_Login_Activity.class);
				loginIntent.putExtra("flag", false);
				startActivityForResult(loginIntent, 1);
			} else {
				if (btn_pinglun.isChecked()) {
					// Reopening the panel clears the silent-refresh flag, so the next load shows
					// the dialog again.
					isOrNotPL = false;
					ll_pinglun_parent.setVisibility(View.VISIBLE);
				} else {
					ll_pinglun_parent.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.imgHead:
			if (!AppInstance.instance().getLoginflage().equals("yes")) {
				Intent loginIntent = new Intent(this, User_Login_Activity.class);
				loginIntent.putExtra("flag", false);
				// Request code 2 tells onActivityResult to open the profile after login.
				startActivityForResult(loginIntent, 2);
			} else {
				Intent grzxIntent = new Intent(this, GRZX_Activity.class);
				grzxIntent.putExtra("type", "taren");
				grzxIntent.putExtra("userId", rPInfoBean.getSendUserId());
				grzxIntent.putExtra("friendsname", rPInfoBean.getSendUserName());
				startActivity(grzxIntent);
			}
			break;
		case R.id.txtDpName:
			Intent intentGarageInfo = new Intent(this, GarageInfo_Activity.class);
			intentGarageInfo.putExtra("garageId", rPInfoBean.getBelongId());
			startActivity(intentGarageInfo);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		case R.id.btn_fb_pinglun:
			// Trimmed first, so whitespace-only input is rejected as empty.
			String content = txt_pl_content.getText().toString().trim();
			if ("".equals(content)) {
				MyToast.myToast(getApplicationContext(), "评论内容不能为空！");
			} else {
				sentPingLunMsg(content);
			}
			break;

		case R.id.btn_yqzjdp:
			MyToast.myToast(getApplicationContext(), "邀请已发送成功！");
			break;

		case R.id.submit_btn:
			Intent intent = new Intent(this, Share_Activity.class);
			intent.putExtra("flag", false);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Hides the soft keyboard on any editor action; returning false lets the default handling of
	 * the action continue.
	 */
	private class emailFinish implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return false;
		}
	}

	/**
	 * Leaves with the same slide animation as the title bar return button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login result code resumes an action; any other result leaves the screen
		// unchanged.
		if (requestCode == 1 && resultCode == MyUrl.userLoginResultCode) {
			if (btn_pinglun.isChecked()) {
				isOrNotPL = false;
				ll_pinglun_parent.setVisibility(View.VISIBLE);
			} else {
				ll_pinglun_parent.setVisibility(View.GONE);
			}
		} else if (requestCode == 2 && resultCode == MyUrl.userLoginResultCode) {
			// Same extras as the imgHead click branch.
			Intent grzxIntent = new Intent(this, GRZX_Activity.class);
			grzxIntent.putExtra("type", "taren");
			grzxIntent.putExtra("userId", rPInfoBean.getSendUserId());
			grzxIntent.putExtra("friendsname", rPInfoBean.getSendUserName());
			startActivity(grzxIntent);
		}
	}
}
