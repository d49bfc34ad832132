/*
 * Drives the home screen: on creation it wires every tile and button to one click handler, checks
 * for an app update, shows the saved city, fetches local statistics and logs in with saved
 * credentials. Network calls run on plain background threads that pass the raw reply string to a
 * main-thread Handler keyed by Message.what: 1 for city statistics, 2 for ad categories, and 0 for
 * login on handler1. Login state and the chosen brand live in the AppInstance singleton, and
 * several buttons read them to pick between a tab screen, the login screen and the car-type
 * picker. onActivityResult then refreshes statistics or opens the matching MyTabActivity tab.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.FirstCategoriesBean;
import com.midalor.bean.SecondCateGoreyBean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.service.NotificationService;
import com.midalor.updateapp.UpdateApp;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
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

public class Main extends BaseActivity implements View.OnClickListener {
	private ImageView btnxiche, btnmeirong, baoyang, weixiu, btnpj, btnjz,
			btndljy, btnsmfu;
	private Button btn_ksxc, btn_ppcx, btn_scdp, btn_wxbj, btn_grzx,btn_shezhi;
	private Button btn_dingwei;
	private TextView txt_city, txt_dzg, txt_bddp, txt_bdyh;
	private CustomProgressDialog mpDialog;
	private ArrayList<String> listStr;
	/**
	 * Category name of the last tapped service tile. Handler case 2 reads it when the category
	 * reply arrives, so it must be set before getAdCategoriesList runs, and it always reflects the
	 * most recently tapped tile.
	 */
	private String typestr = null;
	private String categoryName = "";
	/**
	 * Becomes true when the location dialog returns result 3 and false for result 1. It is passed
	 * as the "flag" extra to YH_Activity and Sort_Dialog_Activity.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
		UpdateApp updateApp = new UpdateApp(this, false);
		updateApp.checkToUpdate();
		// Starts the session logged out before the automatic login; handler1 sets it to "yes" only
		// when the server's errorCode is 0.
		AppInstance.instance().setLoginflage("no");
		String savedLogin = KeepFirst.readUserInfo(getApplicationContext());
		// A bare comma means no stored credentials. Otherwise the text splits at commas, with
		// index 0 as the user name and index 1 as the password, so "bob, secret" gives "bob" and
		// "secret" after trim.
		if (!savedLogin.equals(",")) {
			String loginParts[] = savedLogin.split(",");
			login(loginParts[0].trim(), loginParts[1].trim());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Views must be looked up before listeners are attached and before txt_city is filled. The
	 * dialog is created here because getBenDiMsg shows it immediately.
	 */
	private void init() {
		findViewById();
		setOnListener();
		mpDialog = CustomProgressDialog.createDialog(this);
		txt_city.setText("在"
				+ KeepLocation.readCity(getApplicationContext()));
		getBenDiMsg();
	}

	private void findViewById() {
		// Clears any previously chosen brand and car type each time the home screen is created, so
		// a logged-out user tapping the brand button is sent to the car-type picker first.
		AppInstance.instance().setCarTypePP("");
		AppInstance.instance().setCarType("");
		btn_dingwei = (Button) findViewById(R.id.btn_dingwei);
		btn_shezhi=(Button)findViewById(R.id.btn_shezhi);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_bddp = (TextView) findViewById(R.id.txt_bddp);
		txt_bdyh = (TextView) findViewById(R.id.txt_bdyh);
		txt_dzg = (TextView) findViewById(R.id.txt_dzg);

		btnxiche = (ImageView) findViewById(R.id.btn_xc);
		btnmeirong = (ImageView) findViewById(R.id.btn_mr);
		baoyang = (ImageView) findViewById(R.id.btn_by);
		weixiu = (ImageView) findViewById(R.id.btn_wx);
		btnpj = (ImageView) findViewById(R.id.btn_pj);
		btnjz = (ImageView) findViewById(R.id.btn_jz);
		btndljy = (ImageView) findViewById(R.id.btn_dljy);
		btnsmfu = (ImageView) findViewById(R.id.btn_smfw);

		btn_ksxc = (Button) findViewById(R.id.btn_ksxc);
		btn_ppcx = (Button) findViewById(R.id.btn_ppcx);
		btn_scdp = (Button) findViewById(R.id.btn_scdp);
		btn_wxbj = (Button) findViewById(R.id.btn_wxbj);
		btn_grzx = (Button) findViewById(R.id.btn_grzx);

	}

	private void setOnListener() {
		btn_dingwei.setOnClickListener(this);
		btn_shezhi.setOnClickListener(this);
		btnxiche.setOnClickListener(this);
		btnmeirong.setOnClickListener(this);
		baoyang.setOnClickListener(this);
		weixiu.setOnClickListener(this);
		btnpj.setOnClickListener(this);
		btnjz.setOnClickListener(this);
		btndljy.setOnClickListener(this);
		btnsmfu.setOnClickListener(this);

		btn_ksxc.setOnClickListener(this);
		btn_ppcx.setOnClickListener(this);
		btn_scdp.setOnClickListener(this);
		btn_wxbj.setOnClickListener(this);
		btn_grzx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One switch handles every registered view. The wash and roadside-rescue tiles open
		// YH_Activity directly, while the other service tiles set typestr and fetch the category
		// list first.
		switch (v.getId()) {
		case R.id.btn_shezhi:
			Intent intentSet=new Intent(Main.this,Setting_Activity.class);
			startActivity(intentSet);
			break;
		case R.id.btn_dingwei:
			// 定位
			Intent intentLoc = new Intent(Main.this, Loaction_Dialog.class);
			// Request code 1 is shared with the login screen opened from btn_scdp;
			// onActivityResult tells the two apart by result code.
			startActivityForResult(intentLoc, 1);
			break;
		case R.id.btn_xc:
			// 洗车
			Intent dataIntent = new Intent(Main.this, YH_Activity.class);
			dataIntent.putExtra("flag", flag);
			dataIntent.putExtra("subStr", "洗车");
			startActivity(dataIntent);
			break;
		case R.id.btn_wx:
			// 维修
			typestr = "维修";
			getAdCategoriesList();
			break;
		case R.id.btn_by:
			// 保养
			typestr = "保养";
			getAdCategoriesList();
			break;
		case R.id.btn_mr:
			// 美容
			typestr = "美容";
			getAdCategoriesList();
			break;
		case R.id.btn_jz:
			// 加装
			typestr = "加装";
			getAdCategoriesList();
			break;
		case R.id.btn_pj:
			// 配件
			typestr = "配件";
			getAdCategoriesList();
			break;
		case R.id.btn_dljy:
			// 道路救援
			Intent dataIntent1 = new Intent(Main.this, YH_Activity.class);
			dataIntent1.putExtra("flag", flag);
			dataIntent1.putExtra("subStr", "道路救援");
			startActivity(dataIntent1);

			break;

		case R.id.btn_smfw:
			// 上门服务
			typestr = "上门服务";
			getAdCategoriesList();
			break;
		case R.id.btn_ksxc:
			// 快速洗车
			Intent ksxcIntent = new Intent(Main.this, MyTabActivity.class);
			ksxcIntent.putExtra("type", "ksxc");
			startActivity(ksxcIntent);
			break;
		case R.id.btn_ppcx:
			// 品牌车系
			if (AppInstance.instance().getLoginflage().equals("no")) {
				if (AppInstance.instance().getCarTypePP().equals("")) {
					Intent intentChois = new Intent(Main.this,
							ChoisCarType_Activity.class);
					intentChois.putExtra("flage", "pp");
					startActivityForResult(intentChois, 12);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					Intent cartyptIntent = new Intent(Main.this,
							MyTabActivity.class);
					cartyptIntent.putExtra("type", "ppcx");
					startActivity(cartyptIntent);
				}

			} else {
				Intent cartyptIntent = new Intent(Main.this, MyTabActivity.class);
				cartyptIntent.putExtra("type", "ppcx");
				startActivity(cartyptIntent);
			}
			break;
		case R.id.btn_scdp:
			// The shop tab needs a login. Otherwise the login screen opens under request 1, and a
			// result of MyUrl.userLoginResultCode opens the tab afterwards.
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				Intent scdpIntent = new Intent(Main.this,  MyTabActivity.class);
				scdpIntent.putExtra("type", "scdp");
				startActivity(scdpIntent);
			} else {
				Intent loginIntent = new Intent(Main.this,
						User_Login_Activity.class);
				loginIntent.putExtra("flag", false);
				startActivityForResult(loginIntent, 1);
			}
			break;
		case R.id.btn_wxbj:
			// 维修报价
			Intent wxbjIntent = new Intent(Main.this,  MyTabActivity.class);
			wxbjIntent.putExtra("type", "wxbj");
			startActivity(wxbjIntent);
			break;
		case R.id.btn_grzx:
			// 个人中心
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				Intent grzxIntent = new Intent(Main.this, GRZX_Activity.class);
				grzxIntent.putExtra("type", "ziji");
				grzxIntent.putExtra("userId", userInfo.getUserId());
				startActivity(grzxIntent);
			} else {
				Intent loginIntent = new Intent(Main.this,
						User_Login_Activity.class);
				startActivity(loginIntent);
			}
			break;
		}

	}

	// 获取广告的类别
	public void getAdCategoriesList() {
		mpDialog.show();
		// The option list restarts with a leading "all" entry before each request, so the list
		// handed to the sort dialog always has at least that item, even when no category matches
		// typestr.
		listStr = new ArrayList<String>();
		listStr.add("全部");
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("action", "GetAdCategories"));
				// Runs the GetAdCategories request off the main thread. The reply string, whatever
				// it holds, goes to handler as what 2 under the key "str".
				String getfromnet = JsonUtils.getRequest(Main.this,
						MyUrl.getAds, nameValuePairs);
				Message SBMsg = new Message();
				Bundle sb = new Bundle();
				sb.putString("str", getfromnet);
				SBMsg.what = 2;
				SBMsg.setData(sb);
				handler.sendMessage(SBMsg);

			};
		}.start();
	}

	/**
	 * Runs on the main thread that created the activity, so it may touch views. Case 1 fills the
	 * three local statistic labels, and case 2 builds the subcategory list for the sort dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bdbun = msg.getData();
				String bdjson = bdbun.getString("str");
				Logger.e("获取到的背地数据", bdjson);
				// Three fixed strings are treated as failure replies and shown as toasts instead
				// of being parsed.
				if ("请检查网络连接！".equals(bdjson)) {
					MyToast.myToast(Main.this, bdjson);
				} else if (bdjson.equals("意外故障！") || bdjson.equals("加载失败！")) {
					MyToast.myToast(Main.this, bdjson);
				} else {
					try {
						JSONObject object = new JSONObject(bdjson);
						// When errorCode is 0 the counts come from errorMessage.data. Any other
						// code shows errorMessage itself, and malformed JSON shows a load-failure
						// toast.
						if (object.getInt("errorCode") == 0) {
							JSONObject data = object
									.getJSONObject("errorMessage")
									.getJSONObject("data");
							Logger.e("aaa", data.toString());
							txt_bddp.setText("本地店铺\n"
									+ data.getString("garageCount"));
							txt_bdyh.setText("本地优惠\n"
									+ data.getString("adCount"));
							txt_dzg.setText("店掌柜\n"
									+ data.getString("ownedGarageCount"));

						} else {
							MyToast.myToast(Main.this,
									object.getString("errorMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.myToast(Main.this, "加载失败！");
					}
				}

				// Dismissed on every path of this case, failures included.
				mpDialog.dismiss();
				break;
			case 2:
				Bundle sbub = msg.getData();
				String sbujson = sbub.getString("str");
				Logger.e("加载八大分类子分类", sbujson);
				if ("请检查网络连接！".equals(sbujson)) {
					MyToast.myToast(Main.this, sbujson);
				} else if (sbujson.equals("意外故障！") || sbujson.equals("加载失败！")) {
					MyToast.myToast(Main.this, sbujson);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<FirstCategoriesBean>() {
					}.getType();
					FirstCategoriesBean fcategoriesBean = gson.fromJson(
							sbujson, type);
					// Only a category whose name equals typestr contributes, and each of its
					// subcategory names is appended after the leading entry. For example,
					// subcategories A and B give [全部, A, B]. A nonzero errorCode shows no toast
					// and opens nothing.
					if (fcategoriesBean.getErrorCode() == 0) {
						List<SecondCateGoreyBean> categoryList = fcategoriesBean
								.getCategoryList();
						for (int i = 0; i < categoryList.size(); i++) {
							SecondCateGoreyBean sCatGoreyBean = categoryList
									.get(i);
							if (sCatGoreyBean.getCategoryName().equals(
									typestr)) {
								List<SecondCateGoreyBean> subCategories = sCatGoreyBean
										.getSubCategory();
								for (int j = 0; j < subCategories.size(); j++) {
									listStr.add(subCategories.get(j)
											.getCategoryName());
								}
							}
						}
						if (listStr != null && listStr.size() > 0) {
							Intent subintent = new Intent(Main.this,
									Sort_Dialog_Activity.class);
							subintent.putStringArrayListExtra("subList",
									listStr);
							subintent.putExtra("flag", flag);
							subintent.putExtra("nametype", typestr);
							startActivityForResult(subintent, 2);
						}else {
							MyToast.myToast(getApplicationContext(), "无数据！");
						}
					}
				}
				// The dialog is dismissed here on every path, including a nonzero errorCode.
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	// 获取本地的信息
	public void getBenDiMsg() {
		// mpDialog is shared with login, so when both run after onCreate, the first reply to
		// arrive dismisses it.
		mpDialog.show();
		new Thread() {
			public void run() {

				try {
					// Waits 3000 ms before building the request; an interruption only cuts the
					// wait short.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action",
						"GetCityStat"));
				String province = KeepLocation
						.reaProvince(getApplicationContext());
				String city = KeepLocation.readCity(getApplicationContext());
				// The suffix character is removed before sending, so "XX市" becomes "XX"; the
				// province suffix is removed the same way below.
				if (city.contains("市")) {
					city = city.replace("市", "");
				}
				// With no stored province, the city is sent as the province too, so both
				// parameters carry the same value.
				if ("".equals(province)) {
					nameValuePairs.add(new BasicNameValuePair("province", city));
				} else {
					if (province.contains("省")) {
						province = province.replace("省", "");
					}
					nameValuePairs.add(new BasicNameValuePair("province",
							province));
				}
				nameValuePairs.add(new BasicNameValuePair("city", city));
				Logger.e("省", province);
				Logger.e("市", city);

				String getfromnet = JsonUtils.getRequest(Main.this,
						MyUrl.getAds, nameValuePairs);
				Message BDMsg = new Message();
				Bundle bd = new Bundle();
				bd.putString("str", getfromnet);
				// Delivered as what 1, the case that fills the statistic labels.
				BDMsg.what = 1;
				BDMsg.setData(bd);
				handler.sendMessage(BDMsg);

			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Location results 1 and 3 both refresh the city label and statistics and differ only in
		// the flag they set: result 3 makes flag true.
		if (requestCode == 1 && resultCode == 1) {
			flag = false;
			txt_city.setText("在"
					+ KeepLocation.readCity(getApplicationContext()));
			getBenDiMsg();

		} else if (requestCode == 1 && resultCode == 3) {
			flag = true;
			txt_city.setText("在"
					+ KeepLocation.readCity(getApplicationContext()));
			getBenDiMsg();
		} else if (requestCode == 1 && resultCode == MyUrl.userLoginResultCode) {
			Intent scdpIntent = new Intent(Main.this,  MyTabActivity.class);
			scdpIntent.putExtra("type", "scdp");
			startActivity(scdpIntent);
		}else if (requestCode == 12 && resultCode == 19) {
			Intent cartyptIntent = new Intent(Main.this,
					MyTabActivity.class);
			cartyptIntent.putExtra("type", "ppcx");
			startActivity(cartyptIntent);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms of the toast finishes the activity. Presses at t
			// and t+1500 exit, while presses at t and t+2500 show the toast again and restart the
			// window.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				MyToast.myToast(getApplicationContext(), "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key is always consumed here, so the superclass never handles it.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Sends the user name and password as request parameters on a background thread and hands the
	 * reply to handler1 as what 0.
	 */
	public void login(final String userName, final String userPwd) {
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action",
						MyUrl.getLogin));
				nameValuePairs.add(new BasicNameValuePair("userName", userName));
				nameValuePairs.add(new BasicNameValuePair("password", userPwd));
				String getfromnet = JsonUtils.getRequest(Main.this,
						MyUrl.getAds, nameValuePairs);
				Message BDMsg = new Message();
				Bundle bd = new Bundle();
				bd.putString("str", getfromnet);
				BDMsg.what = 0;
				BDMsg.setData(bd);
				handler1.sendMessage(BDMsg);
			};
		}.start();
	}

	/**
	 * Kept apart from handler and keyed by what 0, so login replies never reach the statistics or
	 * category cases.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bd = msg.getData();
				String json = bd.getString("str");
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(Main.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(Main.this, json);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<UserInfo>() {
					}.getType();
					UserInfo userInfo = gson.fromJson(json, type);
					// Success is errorCode 0: it marks the session as logged in, stores the parsed
					// UserInfo for the profile button and starts NotificationService. Any other
					// code leaves the flag at "no" without a toast.
					if (String.valueOf(userInfo.getErrorCode()).equals("0")) {
						AppInstance.instance().setLoginflage("yes");
						AppInstance.instance().setUserInfo(userInfo);
						startService(new Intent(Main.this, NotificationService.class));
					} else {
						AppInstance.instance().setLoginflage("no");
					}
				}
				mpDialog.dismiss();

				break;

			default:
				break;
			}

		}
	};

}
