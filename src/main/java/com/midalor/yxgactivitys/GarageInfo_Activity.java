/*
 * Shows one garage, picked by the garageId intent extra, as a tabbed screen with intro details,
 * offers and repair-price comments, plus forms for commenting, reporting an error and claiming the
 * garage. Loading runs as a chain of background requests. Each main-thread Handler fills its part
 * of the screen and starts the next request, so one progress dialog covers the whole load. Follow,
 * unfollow, check-in, comment, claim, report and photo upload each post to MyUrl.getAds from a
 * worker thread and answer through their own Handler. Actions that need a user first open the
 * login screen with their own request code, and onActivityResult repeats the action when login
 * returns MyUrl.userLoginResultCode.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.midalor.adapter.GarageRepairPrices_Adapter;
import com.midalor.adapter.Garage_Events_Adapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.GarageEvents;
import com.midalor.bean.GarageEventsInfo;
import com.midalor.bean.GaragePictures;
import com.midalor.bean.KSXC_GarageAdxBean;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.UserInfo;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.bean.WXBJ_InfoListBean;
import com.midalor.myview.AlignLeftGallery;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.route.RouteActivity;
import com.midalor.utils.CheckSdCard;
import com.midalor.utils.FileAccess;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.MultipartEntityUtil;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.utils.SavaBitmapToSD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that most buttons bound in findViewById share the single onClick
 * switch below, keyed by view id.
 */
public class GarageInfo_Activity extends Activity implements OnClickListener {
	private ImageView title_return;
	private TextView title_tv;
	private TextView cartype_name;
	private ImageView garage_head;

	private ListView events_lv;
	private ListView yhxm_lv;
	private ListView wxbj_lv;
	private TextView address;
	private TextView garage_type,no_wxbj ;
	private TextView garage_name;
	/**
	 * Repair-price comments from the latest price reply. The same list backs the wxbj_lv adapter,
	 * and onLvItemClick indexes it by row position, so the two have to stay in step.
	 */
	List<WXBJ_InfoBean> list;
	private TextView cklx_tv;
	private EditText pl_xm;
	private EditText pl_fy;
	private EditText pl_sc;
	private EditText pl_pj;
	private LinearLayout pl_layout;
	private LinearLayout error_layout;
	private LinearLayout renling_layout;
	private RelativeLayout yh_layout;
	private RelativeLayout wxbj_layout;
	private RelativeLayout fbyh_layout;
	private ScrollView garage_layout;
	private RadioGroup rg_garage;
	private RadioButton rb_garageinfo;
	private RadioButton rb_garageyh;
	private TextView zwyh_iv;
	private RadioButton rb_wxbj;
	private RatingBar ratingBar;
	private Button fbpl_btn;
	private RatingBar ratingBar2;
	private ImageView wyrl_btn;
	private ImageView fx_btn;
	private Button garage_baocuo;
	private ImageView error_send, paizhao;
	private RelativeLayout callphone_layout;
	private RelativeLayout callphone_24_layout;
	private RelativeLayout cklx_layout;
	private RelativeLayout wxcx_relativelayout;
	private TextView phone;
	private TextView phone_24;
	private TextView fbyh_phone;
	private TextView textView;
	private ImageView renling_btn;
	private EditText renling_phone;
	private ImageView img_sc;
	private Button img_pl;
	private Button btn_qiandao;

	private String garageId;
	private TableLayout wxcx_layout;
	private LinearLayout wxcx_layout1;
	private View view1;
	private AlignLeftGallery gallery;
	/**
	 * Used as the offset for all three list requests. Nothing in this class changes it from 0, so
	 * every request fetches from the start, and the events handler's offset-0 branch clears the
	 * old list each time.
	 */
	private int pageSize = 0;
	/**
	 * Holds the events shown in events_lv across replies: a reply at offset 0 replaces the
	 * contents, any other offset appends.
	 */
	private List<GarageEventsInfo> garageEventsInfos_List = new ArrayList();
	/**
	 * Created in findViewById. It is shown by the load chain and by each user action, and
	 * dismissed by the handlers.
	 */
	private CustomProgressDialog mpDialog;
	private Boolean yh_flage = false;
	private Boolean dt_flage = false;
	/**
	 * Request codes for the photo picker and the camera. onActivityResult's switch handles these
	 * two; RESULT_REQUEST_CODE has no case there.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * One file name is shared by the camera output, the downscaled copy written after capture and
	 * the upload, so all three refer to the same file in external storage.
	 */
	private static final String IMAGE_FILE_NAME = "garagepic.jpg";
	private EditText error_content;
	private EditText error_title;
	
	/**
	 * Login request codes, all above the photo codes 0 and 1, so they pass the switch in
	 * onActivityResult and reach the if-chain, where each one repeats the action that sent the
	 * user to log in.
	 */
	private static int shoucangCode = 10;
	private static  int pinglunCode = 11;
	private static int grzxCode =12;
	private static int qidaoCode=13;
	private static int shoucangCode2 = 14;
	private static int paizhaoCode=15;
	private static int pinglunCode2=16;

	/**
	 * True means the next tap on the follow button sends a follow request, false an unfollow. It
	 * flips when tapped, before the reply arrives; only the icon waits for errorCode 0.
	 */
	private boolean sc_flage = true;
	/**
	 * The loader and these display options draw the gallery thumbnails in ImageGalleryAdapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Screen width in pixels; gallery tiles are a fifth of it on each side.
	 */
	private int mScreenWidth;
	int width;
	/**
	 * Picture URLs filled by handlerPic. ImageGalleryAdapter reads them for its count and items,
	 * and the image pager receives the whole array.
	 */
	String imageUrls[];

	/**
	 * Stays null until the detail reply has been parsed. The route entries and the head-image
	 * click check it before use.
	 */
	KSXC_GarageInfoBean ksxc_GarageInfoBean;
	/**
	 * The offer whose row was last bound or whose comment button was last tapped. It carries that
	 * offer across the login screen, so the pinglunCode2 result can prefill the comment form.
	 */
	KSXC_GarageAdxBean ksxc_GarageAdxBean;
	Bitmap bitmap;
	Bitmap bm;
	private List<String> list2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById looks up its views.
		setContentView(R.layout.garage_info_layout);
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		width = wm.getDefaultDisplay().getWidth();
		// Must run before the load starts, because it creates mpDialog, which searchGaragesListMsg
		// shows at once.
		findViewById();
		// Every request in the load chain and every later user action sends this id.
		garageId = getIntent().getStringExtra("garageId");
		// 获取garage信息
		searchGaragesListMsg(garageId);
		
		// imageLoader配置
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The field is assigned after the load chain has started, yet before handlerPic can use
		// it. Replies are delivered through the main-thread message queue, which is only processed
		// after onCreate returns.
		gallery = (AlignLeftGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(new AlignLeftGallery.IOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				startImagePagerActivity(position);
			}
		});

	}

	/**
	 * Opens the full-screen pager on the tapped thumbnail, passing the whole URL array and the
	 * index under these two extra keys.
	 */
	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

	/**
	 * Binds every view, attaches the listeners and sets the starting state: intro panel visible,
	 * every other panel gone. It matches what the intro tab branch of the radio listener sets.
	 */
	private void findViewById() {
		cartype_name = (TextView) findViewById(R.id.cartype_name);
		view1 = findViewById(R.id.view1);
		renling_btn = (ImageView) findViewById(R.id.renling_btn);
		renling_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Claiming needs a logged-in user and a non-empty contact number. Without a login,
				// the shoucangCode result in onActivityResult checks the number again and sends
				// the claim.
				if (AppInstance.instance().getLoginflage().equals("yes")) {
					if (renling_phone.getText().toString().trim().length() <= 0) {
						Toast.makeText(GarageInfo_Activity.this, "请输入您的联系方式", Toast.LENGTH_LONG).show();
					} else {
						UserInfo userInfo = AppInstance.instance().getUserInfo();
						renLing(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
					}
				} else {
					MyToast.myToast(GarageInfo_Activity.this, "请登录后在收藏店铺");
					Intent intent = new Intent(GarageInfo_Activity.this, User_Login_Activity.class);
					intent.putExtra("flag", false);
					startActivityForResult(intent, shoucangCode);
				}

			}
		});

		renling_phone = (EditText) findViewById(R.id.renling_phone);
		// Each field given emailFinish hides the soft keyboard when its editor action fires.
		renling_phone.setOnEditorActionListener(new emailFinish());
		garage_type = (TextView) findViewById(R.id.garage_type);

		pl_layout = (LinearLayout) findViewById(R.id.pl_layout);
		fbpl_btn = (Button) pl_layout.findViewById(R.id.fbpl_btn);
		fbpl_btn.setOnClickListener(this);
		ratingBar2 = (RatingBar) findViewById(R.id.garage_star1);
		pl_fy = (EditText) pl_layout.findViewById(R.id.pl_fy);
		pl_xm = (EditText) pl_layout.findViewById(R.id.pl_xm);
		pl_sc = (EditText) pl_layout.findViewById(R.id.pl_sc);
		pl_pj = (EditText) pl_layout.findViewById(R.id.pl_pj);
		pl_pj.setOnEditorActionListener(new emailFinish());
		error_layout = (LinearLayout) findViewById(R.id.error_layout);
		error_content = (EditText) findViewById(R.id.error_content);
		error_content.setOnEditorActionListener(new emailFinish());
		error_title = (EditText) findViewById(R.id.error_title);
		error_send = (ImageView) findViewById(R.id.error_send);
		error_send.setOnClickListener(this);

		// 签到
		btn_qiandao = (Button) findViewById(R.id.btn_qiandao);
		btn_qiandao.setOnClickListener(this);
		wxcx_layout = (TableLayout) findViewById(R.id.wxcx_layout);
		wxcx_layout1 = (LinearLayout) findViewById(R.id.wxcx_layout1);
		wxcx_relativelayout = (RelativeLayout) findViewById(R.id.wxcx_relativelayout);
		renling_layout = (LinearLayout) findViewById(R.id.renling_layout);
		wyrl_btn = (ImageView) findViewById(R.id.wyrl_btn);
		wyrl_btn.setOnClickListener(this);
		zwyh_iv = (TextView) findViewById(R.id.zwyh_iv);

		garage_head = (ImageView) findViewById(R.id.garage_head);
		garage_head.setOnClickListener(this);
		paizhao = (ImageView) findViewById(R.id.paizhao);
		paizhao.setOnClickListener(this);
		no_wxbj = (TextView) findViewById(R.id.no_wxbj);
		// Html.fromHtml turns the font tags into colored spans, so one TextView shows the prompt
		// in two colors.
		String source ="<font color='#565656'>本店暂无评论,要不要先来</font><font color='#31c0d9'>评论</font><font color='#565656'>一下?</font>";
		no_wxbj.setText(Html.fromHtml(source));
		title_return = (ImageView) findViewById(R.id.title_return);
		title_return.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		cklx_layout = (RelativeLayout) findViewById(R.id.cklx_layout);
		cklx_layout.setOnClickListener(this);
		callphone_layout = (RelativeLayout) findViewById(R.id.callphone);
		callphone_layout.setOnClickListener(this);
		garage_baocuo = (Button) findViewById(R.id.garage_baocuo);
		garage_baocuo.setOnClickListener(this);
		callphone_24_layout = (RelativeLayout) findViewById(R.id.callphone_24);
		callphone_24_layout.setOnClickListener(this);
		mpDialog = CustomProgressDialog.createDialog(this);
		phone = (TextView) findViewById(R.id.phone);
		phone_24 = (TextView) findViewById(R.id.phone_24);
		garage_name = (TextView) findViewById(R.id.garage_name);
		address = (TextView) findViewById(R.id.address);
		fbyh_phone = (TextView) findViewById(R.id.fbyh_phone);
		cklx_tv = (TextView) findViewById(R.id.cklx);
		cklx_tv.setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.garage_star);

		yhxm_lv = (ListView) findViewById(R.id.yhxm_lv);
		events_lv = (ListView) findViewById(R.id.events_lv);
		wxbj_lv = (ListView) findViewById(R.id.wxbj_lv);
		wxbj_lv.setOnItemClickListener(new onLvItemClick());
		yh_layout = (RelativeLayout) findViewById(R.id.garage_yh_layout);
		wxbj_layout = (RelativeLayout) findViewById(R.id.garage_wxbj_layout);
		fbyh_layout = (RelativeLayout) findViewById(R.id.fbyh_layout);
		fbyh_layout.setOnClickListener(this);
		// Hidden from the start; nothing in this class sets it visible again.
		fbyh_layout.setVisibility(View.GONE);

		fx_btn = (ImageView) findViewById(R.id.fx_btn);
		fx_btn.setOnClickListener(this);
		garage_layout = (ScrollView) findViewById(R.id.garage_layout);
		rg_garage = (RadioGroup) findViewById(R.id.rg_garage);
		rb_garageinfo = (RadioButton) findViewById(R.id.rb_garageinfo);
		rb_garageyh = (RadioButton) findViewById(R.id.rb_garageyh);
		rb_wxbj = (RadioButton) findViewById(R.id.rb_wxbj);
		yh_layout.setVisibility(View.GONE);
		wxbj_layout.setVisibility(View.GONE);
		pl_layout.setVisibility(View.GONE);
		error_layout.setVisibility(View.GONE);
		renling_layout.setVisibility(View.GONE);
		view1.setVisibility(View.VISIBLE);
		// Each branch shows exactly one panel, hides the others and gives the selected button the
		// highlight color. Any change to the set of panels has to be made in all three branches
		// and in the form buttons in onClick.
		rg_garage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb_garageinfo.getId() == checkedId) {
					rb_garageinfo.setText("简介");
					garage_layout.setVisibility(View.VISIBLE);
					yh_layout.setVisibility(View.GONE);
					wxbj_layout.setVisibility(View.GONE);
					pl_layout.setVisibility(View.GONE);
					error_layout.setVisibility(View.GONE);
					renling_layout.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
					rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
					rb_garageinfo.setTextColor(getResources().getColor(R.color.garage_text_call));
				} else if (rb_garageyh.getId() == checkedId) {
					rb_garageinfo.setText("简介");
					garage_layout.setVisibility(View.GONE);
					wxbj_layout.setVisibility(View.GONE);
					yh_layout.setVisibility(View.VISIBLE);
					pl_layout.setVisibility(View.GONE);
					error_layout.setVisibility(View.GONE);
					renling_layout.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					rb_garageyh.setTextColor(getResources().getColor(R.color.garage_text_call));
					rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
					rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
				} else if (rb_wxbj.getId() == checkedId) {
					garage_layout.setVisibility(View.GONE);
					rb_garageinfo.setText("简介");
					wxbj_layout.setVisibility(View.VISIBLE);
					yh_layout.setVisibility(View.GONE);
					pl_layout.setVisibility(View.GONE);
					error_layout.setVisibility(View.GONE);
					renling_layout.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
					rb_wxbj.setTextColor(getResources().getColor(R.color.garage_text_call));
					rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
				} 
			} 
		});
		// The follow button; its icon is swapped by the follow and unfollow handlers.
		img_sc = (ImageView) findViewById(R.id.sc_imgbtn);
		img_sc.setOnClickListener(this);
		img_pl = (Button) findViewById(R.id.pl_imgbtn);
		img_pl.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 电话修理店
		case R.id.callphone:
			// An empty phone text gets the error toast instead of a dial attempt; the text comes
			// from the detail reply.
			if (phone.getText().toString().trim().length() != 0) {

				JsonUtils.phoneCall(phone.getText().toString().trim(), this);
			} else {
				Toast.makeText(this, "电话号码错误", Toast.LENGTH_LONG).show();
			}
			break;
		// 电话24小时维修
		case R.id.callphone_24:
			// phone_24 holds either the emergency number or the fallback text written by the
			// detail handler. The JsonUtils.isInteger check decides between dialing and the
			// no-rescue toast.
			if (phone_24.getText().toString().trim().length() != 0) {
				if (JsonUtils.isInteger(phone_24.getText().toString().trim())) {
					JsonUtils.phoneCall(phone_24.getText().toString().trim(), this);
				} else {
					Toast.makeText(this, "该店铺没有提供24小时救援", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "电话号码错误", Toast.LENGTH_LONG).show();
			}
			break;
		// 查看路线
		case R.id.cklx_layout:
			// Both route entries read ksxc_GarageInfoBean, which is filled in only after the
			// detail reply has been parsed; until then a tap does nothing.
			if (ksxc_GarageInfoBean == null) {
				break;
			}
			Intent intent1 = new Intent(this, RouteActivity.class);
			intent1.putExtra("position", ksxc_GarageInfoBean.getPosition());
			intent1.putExtra("address", ksxc_GarageInfoBean.getAddress());
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.cklx:
			if (ksxc_GarageInfoBean == null) {
				break;
			}
			Intent intent2 = new Intent(this, RouteActivity.class);
			intent2.putExtra("position", ksxc_GarageInfoBean.getPosition());
			intent2.putExtra("address", ksxc_GarageInfoBean.getAddress());
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 电话发布优惠
		case R.id.fbyh_layout:
			if (fbyh_phone.getText().toString().trim().length() != 0) {
				JsonUtils.phoneCall(fbyh_phone.getText().toString().trim(), this);
			} else {
				Toast.makeText(this, "电话号码错误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.error_send:
			// Both title and content must be non-blank after trimming before the report is sent.
			if (!error_content.getText().toString().trim().equals("") && !error_title.getText().toString().trim().equals("")) {
				LeaveWord(error_title.getText().toString().trim(), error_content.getText().toString().trim());
			} else {
				MyToast.myToast(this, "请将报错信息填写完整");
			}
			break;
		case R.id.title_return:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.fx_btn:
			// Sharing only shows a fixed string resource as a toast.
			MyToast.myToast(getApplicationContext(), R.string.toast_msg);
			break;
		// 收藏
		case R.id.sc_imgbtn:
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				// Example: a first tap with sc_flage true sends a follow and sets it false, so the
				// next tap sends an unfollow.
				if (sc_flage) {
					sc_flage = false;
					FollowGarage(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
				} else {
					sc_flage = true;
					cancelFollowGarage(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
				}
			} else {
				// After login the shoucangCode2 result runs the same toggle.
				Intent grzxintent = new Intent(this, User_Login_Activity.class);
				grzxintent.putExtra("flag", false);
				startActivityForResult(grzxintent, shoucangCode2);
			}

			break;
		// 个人中心
		case R.id.garage_head:
			// Owner id "0" turns the head image into a no-op. For any other owner, a logged-in
			// user opens that owner's personal page; otherwise login comes first and grzxCode
			// repeats the navigation.
			if (ksxc_GarageInfoBean != null && !ksxc_GarageInfoBean.getOwnerUserId().equals("0")) {
				if (!AppInstance.instance().getLoginflage().equals("yes")) {
					Intent grzxintent = new Intent(this, User_Login_Activity.class);
					grzxintent.putExtra("flag", false);
					startActivityForResult(grzxintent, grzxCode);
				} else {
					Intent grzxintent = new Intent(this, GRZX_Activity.class);
					grzxintent.putExtra("type", "taren");
					// 他人空间
					grzxintent.putExtra("userId", ksxc_GarageInfoBean.getOwnerUserId());
					grzxintent.putExtra("friendsname", ksxc_GarageInfoBean.getOwnerName());
					startActivity(grzxintent);
				}
			}
			break;
		// 我要认领
		case R.id.wyrl_btn:
			// Switches to claim mode: the head image changes, the offer and price tabs become
			// INVISIBLE so they keep their layout space, and only the claim panel is left showing.
			rb_garageinfo.setText("店掌柜认领");
			garage_head.setBackgroundResource(R.drawable.wrl_head);

			rb_garageyh.setVisibility(View.INVISIBLE);
			rb_wxbj.setVisibility(View.INVISIBLE);
			garage_layout.setVisibility(View.GONE);
			yh_layout.setVisibility(View.GONE);
			wxbj_layout.setVisibility(View.GONE);
			pl_layout.setVisibility(View.GONE);
			error_layout.setVisibility(View.GONE);
			renling_layout.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
			break;
		// 拍照
		case R.id.paizhao:
			// The camera choice writes to IMAGE_FILE_NAME in external storage when it is mounted;
			// the gallery choice uses ACTION_GET_CONTENT. The results arrive in onActivityResult
			// as CAMERA_REQUEST_CODE and IMAGE_REQUEST_CODE.
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				new AlertDialog.Builder(this).setTitle("修改头像")
						.setItems(new String[] { "拍照上传", "上传手机中的照片" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									if (hasSdcard()) {
										// Without mounted storage no output file is given, and the
										// camera result handler then shows its no-storage toast.
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
									}
									startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); 
									intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
			} else {
				Intent intent = new Intent(this, User_Login_Activity.class);
				intent.putExtra("flag", false);
				startActivityForResult(intent, paizhaoCode);
			}
			
			break;
		// 签到
		case R.id.btn_qiandao:
			// A check-in sends the stored location and car type with the session. Without a login,
			// qidaoCode repeats it after the login screen returns.
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				Repair(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
			} else {
				Intent intent = new Intent(this, User_Login_Activity.class);
				intent.putExtra("flag", false);
				startActivityForResult(intent, qidaoCode);
			}
			
			break;
		//评论
		case R.id.pl_imgbtn:
			// Unchecks all three tabs and shows the comment form. Unchecked tabs let handlerSendPL
			// later check the intro tab and get the group listener to switch panels back.
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				rb_garageinfo.setText("简介");
				rb_garageinfo.setChecked(false);
				rb_garageyh.setChecked(false);
				rb_wxbj.setChecked(false);
				pl_layout.setVisibility(View.VISIBLE);
				error_layout.setVisibility(View.GONE);
				garage_layout.setVisibility(View.GONE);
				wxbj_layout.setVisibility(View.GONE);
				yh_layout.setVisibility(View.GONE);
				renling_layout.setVisibility(View.GONE);
				view1.setVisibility(View.VISIBLE);
				rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
				rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
				rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
		} else {
			Intent intent =new Intent(this, User_Login_Activity.class);
			intent.putExtra("flag", false);
			startActivityForResult(intent, pinglunCode);
			
		}
			
			break;
		// 报错
		case R.id.garage_baocuo:
			// Opens the error-report form the same way as the comment form, but without a login
			// check.
			rb_garageinfo.setText("简介");
			rb_garageinfo.setChecked(false);
			rb_garageyh.setChecked(false);
			rb_wxbj.setChecked(false);
			pl_layout.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			garage_layout.setVisibility(View.GONE);
			wxbj_layout.setVisibility(View.GONE);
			yh_layout.setVisibility(View.GONE);
			renling_layout.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
			rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
			rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
			break;
		// 发布
		case R.id.fbpl_btn:
			// All four text fields must be non-blank. The rating is sent as its float text, for
			// example 3.5 stars becomes "3.5".
			if (!pl_fy.getText().toString().trim().equals("") &&!  pl_xm.getText().toString().trim().equals("") &&!  pl_sc.getText().toString().trim().equals("") &&!  pl_pj.getText().toString().trim().equals("")) {  
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				String score = String.valueOf(ratingBar2.getRating());
				plSend(garageId, userInfo.getEncryptKey(), userInfo.getSessionId(), score);
			}else{
				MyToast.myToast(this, "请将评论信息填写完整");
			}
			break;

		}
	}

	/**
	 * First step of the load chain. Each step's handler starts the next one: detail, repair prices
	 * (GetRepairPrices), events (GetGarageEvents), pictures (GetGaragePictures). The dialog shown
	 * here is dismissed in handlerPic, at the end of the chain, or in handler when the detail step
	 * fails. New steps have to keep that order, or the dialog has to be closed elsewhere.
	 */
	public void searchGaragesListMsg(String garageId) {
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.garagesdetails));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);

				System.out.println(str + "===");
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				// Each handler only acts on what 0, so the message code must match.
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Handles the garage detail reply. The two fixed error texts are shown as toasts as they are,
	 * a reply without JSON or without the garage as 加载失败！, and the load chain stops there.
	 */
	Handler handler = new Handler() {
		@SuppressLint({ "ResourceAsColor", "NewApi" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
					mpDialog.dismiss();
				} else if ("加载失败！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
					mpDialog.dismiss();
				} else {
					try {
						// Keeps only the span from the first { to the last }, so text around the
						// JSON is dropped. Example: "ok{...}\n" becomes "{...}".
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						ksxc_GarageInfoBean = JsonUtils.jsonjx(str1).getData();
						// A reply without garage data is turned into a JSONException, so it takes
						// the same path as malformed JSON: a failure toast, the dialog dismissed
						// and no further chain steps.
						if (ksxc_GarageInfoBean == null) {
							throw new JSONException(str1);
						}
						// A missing or unparsable score leaves level at 0. Any level under 1 is
						// raised to 1, so "0.5" and "abc" both show one star, while "4.5" shows
						// four and a half.
						float level = 0;
						try {
							level = Float.parseFloat(ksxc_GarageInfoBean.getScore());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (level < 1) {
							level = 1;
						}
						ratingBar.setRating(level);
						// Names over 15 characters are cut to their first 15 plus "...". A
						// 20-character name shows as 18 characters.
						if (ksxc_GarageInfoBean.getGarageName().length() > 15) {
							title_tv.setText(ksxc_GarageInfoBean.getGarageName().substring(0, 15) + "...");
						} else {
							title_tv.setText(ksxc_GarageInfoBean.getGarageName());
						}
						garage_type.setText(ksxc_GarageInfoBean.getDescription());
						phone.setText(ksxc_GarageInfoBean.getTel());
						// A null or empty emergency number is replaced by the fallback text, which
						// the 24-hour call button then has to reject.
						if (ksxc_GarageInfoBean.getEmergencyTel() != null && !ksxc_GarageInfoBean.getEmergencyTel().equals("")) {
							phone_24.setText(ksxc_GarageInfoBean.getEmergencyTel());
						} else {
							phone_24.setText("不提供救援服务");
						}
						// Only a non-empty avatar URL is downloaded, with zwtp as the placeholder;
						// otherwise the layout's head image stays.
						if (!ksxc_GarageInfoBean.getOwnerAvatar().equals("")) {
							ImageDownloader imageDownloader = new ImageDownloader();
							imageDownloader.download(ksxc_GarageInfoBean.getOwnerAvatar(), garage_head, R.drawable.zwtp);
						}
						// A non-"0" owner id shows the owner's name and hides the claim button,
						// since the garage already has an owner.
						if (!ksxc_GarageInfoBean.getOwnerUserId().equals("0")) {
							garage_name.setVisibility(View.VISIBLE);
							garage_name.setText(ksxc_GarageInfoBean.getOwnerName());
							wyrl_btn.setVisibility(View.GONE);
						}
						address.setText(ksxc_GarageInfoBean.getAddress());
						// 维修车系
						if (ksxc_GarageInfoBean.getCarTypeNames() != null) {
							wxcx_relativelayout.setVisibility(View.VISIBLE);
							String[] st = ksxc_GarageInfoBean.getCarTypeNames().split(",");
							StringBuffer sBuffer = new StringBuffer();
							for (int i = 0; i < st.length; i++) {
								sBuffer.append(st[i] + "   ");
							}
							cartype_name.setText(sBuffer.toString());
							cartype_name.setVisibility(View.VISIBLE);
						} else {
							wxcx_relativelayout.setVisibility(View.GONE);
						}
						// The list is compared by its text form. An empty list prints as [] and
						// shows the no-offers label; otherwise the offer adapter fills yhxm_lv.
						if (!ksxc_GarageInfoBean.getAdList().toString().equals("[]")) {
							yhxm_lv.setAdapter(new Garage_YH_Adapter(GarageInfo_Activity.this, ksxc_GarageInfoBean.getAdList()));
							zwyh_iv.setVisibility(View.GONE);
							yhxm_lv.setVisibility(View.VISIBLE);
						}else{
							zwyh_iv.setVisibility(View.VISIBLE);
							yhxm_lv.setVisibility(View.GONE);
						}
						// Second step of the chain; only reached when the detail reply parsed, so
						// a failed detail load stops the whole chain.
						GetRepairPrices(garageId, pageSize, "10");
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.myToast(GarageInfo_Activity.this, "加载失败！");
						mpDialog.dismiss();
					}
				}
				break;
			}
		}
	};

	/**
	 * Asks only for events of type noComment. The offset goes back in the Bundle so handler1 can
	 * tell a fresh load from a later page.
	 */
	public void GetGarageEvents(String garageId, int offset, String fetchCount) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getgarageevents));
				params.add(new BasicNameValuePair("eventType", "noComment"));
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", fetchCount));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler1.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Fills the events list, then always starts the pictures request, whether this reply was an
	 * error text, bad JSON or a success. Without that call the chain would never reach handlerPic,
	 * and the dialog would stay open.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String str = b.getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						int offset = b.getInt("offset");
						GarageEvents data = JsonUtils.eventsJX(str1);
						if (0 == data.getErrorCode()) {
							List<GarageEventsInfo> add_list = data.getEventList();

							int size = add_list.size();

							// An empty event list shows the show_log label and leaves the previous
							// entries and adapter as they were.
							if (size == 0) {
								TextView tv = (TextView) findViewById(R.id.show_log);
								tv.setVisibility(View.VISIBLE);
							} else {
								TextView tv = (TextView) findViewById(R.id.show_log);
								tv.setVisibility(View.GONE);
								if (offset == 0) {
									// 刷新，清空原有list的数据
									garageEventsInfos_List.clear();
								}
								for (int i = 0; i < size; i++) {
									garageEventsInfos_List.add(add_list.get(i));
								}

								// A new adapter is set on every reply rather than notifying the
								// old one, so the list view rebinds from the top.
								events_lv.setAdapter(new Garage_Events_Adapter(GarageInfo_Activity.this, garageEventsInfos_List));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				GetGaragePictures(garageId, pageSize, "10");
				break;
			}
		}
	};

	/**
	 * Third request of the chain, answered in handlerPic; uses the same offset and count as the
	 * events request.
	 */
	public void GetGaragePictures(String garageId, int offset, String fetchCount) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getgaragepictures));
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", fetchCount));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handlerPic.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handlerPic = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if ("加载失败！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<GaragePictures>() {
					}.getType();
					GaragePictures picture = gson.fromJson(str1, type);
					if (0 == picture.getErrorCode()) {
						int size = picture.pictureList.size();
						if (size != 0) {
							// Copies picture URLs in order and stops at the first empty one.
							// Example: three pictures where the second is empty copy only the
							// first.
							imageUrls=new String[size];
							for(int i=0;i<picture.pictureList.size();i++){
								if(!picture.pictureList.get(i).picture.equals("")){
									imageUrls[i]=picture.pictureList.get(i).picture;
								}else{
									break;
								}
							}
							// A new adapter makes the gallery read imageUrls again; getCount is
							// the array length.
							gallery.setAdapter(new ImageGalleryAdapter());
						}else{
							// With no pictures the gallery is hidden, and imageUrls keeps its
							// previous value.
							gallery.setVisibility(View.GONE);
						}
					}

				}
				mpDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Second request of the chain, answered in handlerRepairPrices.
	 */
	public void GetRepairPrices(String garageId, int offset, String fetchCount) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getRepairPrices));
				params.add(new BasicNameValuePair("garageId", garageId));
				params.add(new BasicNameValuePair("offset", offset + ""));
				params.add(new BasicNameValuePair("fetchCount", fetchCount + ""));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerRepairPrices.sendMessage(msg);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handlerRepairPrices = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if ("加载失败！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<WXBJ_InfoListBean>() {
					}.getType();
					WXBJ_InfoListBean rp = gson.fromJson(str1, type);
					if (0 == rp.getErrorCode()) {
						// Replaces the field that onLvItemClick reads, so taps resolve against the
						// list currently shown.
						list = rp.getCommentList();
						int size = list.size();
						if (size == 0) {
							wxbj_lv.setVisibility(View.GONE);
							no_wxbj.setVisibility(View.VISIBLE);
						} else {
							wxbj_lv.setVisibility(View.VISIBLE);
							no_wxbj.setVisibility(View.GONE);
							wxbj_lv.setAdapter(new GarageRepairPrices_Adapter(GarageInfo_Activity.this, list));
						}
					}

				}
				GetGarageEvents(garageId, pageSize, "10");
				break;
			}
		}
	};

	/**
	 * Only the MEDIA_MOUNTED state counts. A read-only mount reports a different state string and
	 * gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (resultCode != RESULT_CANCELED) {
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column. moveToFirst positions the cursor on the single row before reading.
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj,  null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				UserInfo userinfo = AppInstance.instance().getUserInfo();
				// The flag true tells addGaragePicture to split this full path into directory and
				// file name.
				addGaragePicture(userinfo.getSessionId(),
						userinfo.getEncryptKey(), garageId, path, true);
				break;
			} else
				break;
		case CAMERA_REQUEST_CODE:
			if (resultCode != RESULT_CANCELED) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at a tenth of each side. A 3000x4000 capture becomes about 300x400
				// pixels, which SavaBitmapToSD then writes under IMAGE_FILE_NAME.
				opts.inSampleSize = 10;

				if (CheckSdCard.hasSdcard()) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/"
							+ IMAGE_FILE_NAME);
					try {
						SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME,
								BitmapFactory.decodeFile(tempFile.getPath(),
										opts));
						UserInfo userinfo = AppInstance.instance()
								.getUserInfo();
						// Passes only the external storage directory with flag false, so the
						// upload pairs it with IMAGE_FILE_NAME.
						addGaragePicture(userinfo.getSessionId(),
								userinfo.getEncryptKey(), garageId,
								Environment.getExternalStorageDirectory()
										.getPath(), false);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
			} else
				break;
		}
		// The superclass sees only results that were not cancelled.
		if (resultCode != RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// The login screen returned logged in after a claim tap; the contact number is checked
		// again before the claim is sent.
		if (requestCode == shoucangCode && resultCode == MyUrl.userLoginResultCode) {
			if (renling_phone.getText().toString().trim().length() <= 0) {
				Toast.makeText(GarageInfo_Activity.this, "请输入您的联系方式", Toast.LENGTH_LONG).show();
			} else {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				renLing(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
			}
		}
		// Only reached after a head-image click found ksxc_GarageInfoBean set, so the owner fields
		// are present.
		if (requestCode == grzxCode && resultCode == MyUrl.userLoginResultCode) {
			Intent grzxintent = new Intent(this, GRZX_Activity.class);
			grzxintent.putExtra("type", "taren");
			// 他人空间
			grzxintent.putExtra("userId", ksxc_GarageInfoBean.getOwnerUserId());
			grzxintent.putExtra("friendsname", ksxc_GarageInfoBean.getOwnerName());
			startActivity(grzxintent);
		}

		if (requestCode == qidaoCode && resultCode == MyUrl.userLoginResultCode) {
			UserInfo userInfo = AppInstance.instance().getUserInfo();
			Repair(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
		}
		// Runs the same follow toggle as the button, using the flag's current value.
		if (requestCode == shoucangCode2 && resultCode == MyUrl.userLoginResultCode) {
			UserInfo userInfo = AppInstance.instance().getUserInfo();
			if (sc_flage) {
				sc_flage = false;
				FollowGarage(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
			} else {
				sc_flage = true;
				cancelFollowGarage(garageId, userInfo.getEncryptKey(), userInfo.getSessionId());
			}
		}
		// Repeats the photo-source dialog from the paizhao click now that the user is logged in.
		if (requestCode == paizhaoCode && resultCode == MyUrl.userLoginResultCode) {
			new AlertDialog.Builder(this).setTitle("修改头像")
					.setItems(new String[] { "拍照上传", "上传手机中的照片" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								if (hasSdcard()) {
									intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
								}
								startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
								break;
							case 1:
								Intent intentFromGallery = new Intent();
								intentFromGallery.setType("image/*"); 
								intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
								break;
							default:
								break;
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
		}
		// Opens the empty comment form, the same panel state as the pl_imgbtn branch in onClick.
		if (requestCode == pinglunCode && resultCode == MyUrl.userLoginResultCode) {
			rb_garageinfo.setText("简介");
			rb_garageinfo.setChecked(false);
			rb_garageyh.setChecked(false);
			rb_wxbj.setChecked(false);
			pl_layout.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
			garage_layout.setVisibility(View.GONE);
			wxbj_layout.setVisibility(View.GONE);
			yh_layout.setVisibility(View.GONE);
			renling_layout.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
			rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
			rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
		}
		// Opens the comment form for an offer row. It depends on ksxc_GarageAdxBean having been
		// set by that row's comment button before the login screen opened.
		if (requestCode == pinglunCode2 && resultCode == MyUrl.userLoginResultCode) {
			rb_garageinfo.setText("简介");
			rb_garageinfo.setChecked(false);
			rb_garageyh.setChecked(false);
			rb_wxbj.setChecked(false);
			pl_layout.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
			garage_layout.setVisibility(View.GONE);
			wxbj_layout.setVisibility(View.GONE);
			yh_layout.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			renling_layout.setVisibility(View.GONE);
			rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
			rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
			rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
			// Prefills the subject, the price and the star rating from the stored offer.
			pl_xm.setText(ksxc_GarageAdxBean.getTitle());
			pl_fy.setText(ksxc_GarageAdxBean.getCurrPrice());
			ratingBar2.setRating(Float.valueOf(ksxc_GarageAdxBean.getGarageScore()));
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; the sample size then comes from
	 * outHeight divided by maxH, rounded to nearest. Example: height 900 gives 4 with remainder
	 * 100, 100/200 is 0.5, so 5. Height 50 gives 0 and is raised to 1. The second pass decodes at
	 * that size.
	 */
	private void getImage(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(filePath, opts);
		int zongBi = (int) ((float) opts.outHeight / maxH);
		int yuShu = opts.outHeight % maxH;
		float yuBi = (float) yuShu / maxH;
		if (yuBi >= 0.5) {
			zongBi = zongBi + 1;
		}
		if (zongBi <= 0) {
			zongBi = 1;
		}
		opts.inSampleSize = zongBi;
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * Target height in pixels for getImage's sample-size calculation.
	 */
	int maxH = 200;

	// 保存到本地
	private void getImageToView(Intent data) {
		// Reads the bitmap from the "data" extra, writes it as a JPEG at quality 100 to the garage
		// picture save path, and builds a round-cornered drawable with radius 20. A missing extras
		// bundle does nothing.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			try {
				String path = FileAccess.GetGargaePicSavePath(this) + "/" + IMAGE_FILE_NAME;
				File file = new File(path);
				try {
					FileOutputStream out = new FileOutputStream(path);
					Matrix matrix = new Matrix();
					// A rotation of 0 degrees makes createBitmap return a same-size copy of photo.
					matrix.setRotate(0);
					Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				new BitmapDrawable(JsonUtils.toRoundCorner(photo, 20));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The bitmap last read by getImageToView.
	 */
	Bitmap photo;
	// 收藏店铺接口
	public void FollowGarage(final String garageId, final String encryptKey, final String sessionId) {
		// Sends a follow request for this garage with the session credentials; handlerFollowGarage
		// shows the result.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getFollowGarage));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("garageId", garageId));

				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerFollowGarage.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Sets the followed icon only on errorCode 0, but always toasts the server's errorMessage, so
	 * failures are shown too.
	 */
	Handler handlerFollowGarage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						int flage = jsonObject.getInt("errorCode");
						if (flage == 0) {
							img_sc.setBackgroundResource(R.drawable.shoucang_03);
						}
						MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;

			}
		}

	};

	// 取消收藏店铺
	public void cancelFollowGarage(final String garageId, final String encryptKey, final String sessionId) {
		// The unfollow request mirrors FollowGarage with a different action; its handler restores
		// the plain icon on success.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getUnFollowGarage));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerUnFollowGarage.sendMessage(msg);
			};
		}.start();
	}

	Handler handlerUnFollowGarage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						
						int flage = jsonObject.getInt("errorCode");
						if (flage == 0) {
							img_sc.setBackgroundResource(R.drawable.shoucang);
						}
						MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;

			}
		}

	};
	// 发表评论接口
	public void plSend(final String garageId, final String encryptKey, final String sessionId, final String score) {
		// Posts the comment form with the rating, the saved car type and the saved location. The
		// text fields are read on the worker thread when the request is built.
		mpDialog.show();
		new Thread() {
			public void run() {
				// The location is sent as "longitude,latitude", in that order, from the values
				// KeepLocation stored.
				String locationStr = KeepLocation.readLng(getApplicationContext()) + "," + KeepLocation.readLat(getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getComment));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("carTypeId", KeepUserMsg.readUserMyCarTypes(getApplicationContext()) + ""));
				params.add(new BasicNameValuePair("belongType", "garage"));
				params.add(new BasicNameValuePair("belongId", garageId));
				params.add(new BasicNameValuePair("content", pl_pj.getText().toString().trim()));
				params.add(new BasicNameValuePair("score", score));
				params.add(new BasicNameValuePair("positon", locationStr));
				params.add(new BasicNameValuePair("repairSubject", pl_xm.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairPrice", pl_fy.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairHours", pl_sc.getText().toString().trim()));
				params.add(new BasicNameValuePair("repairPicture1", ""));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerSendPL.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * On errorCode 0 the form is cleared and the intro tab checked. Checking it fires the radio
	 * group listener, which hides the form and shows the intro panel. The server's message is
	 * toasted in both cases.
	 */
	Handler handlerSendPL = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						int code = jsonObject.getInt("errorCode");
						if (code == 0) {
							rb_garageinfo.setChecked(true);
							rb_garageinfo.setText("简介");
							pl_fy.setText("");
							pl_pj.setText("");
							pl_sc.setText("");
							pl_xm.setText("");
						}
						MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				mpDialog.dismiss();
				break;

			}
		}

	};

	// 报错接口
	public void LeaveWord(final String title, final String content) {
		// Sends only the report title and content.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getLeaveWord));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("content", content));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerLeaveWord.sendMessage(msg);
			};
		}.start();
	}

	Handler handlerLeaveWord = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						int flage = jsonObject.getInt("errorCode");
						// Success clears the report fields, returns to the intro tab through the
						// radio listener and shows a fixed thank-you toast. Other codes toast the
						// server's errorMessage.
						if (flage == 0) {
							rb_garageinfo.setChecked(true);
							rb_garageinfo.setText("简介");
							error_content.setText("");
							error_title.setText("");
							MyToast.myToast(GarageInfo_Activity.this, "我们已收到您的反馈，感谢您对车友帮的支持");
						} else {
							MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;

			}
		}

	};

	/**
	 * Opens the detail screen for the tapped price comment; the row position indexes list.
	 */
	private class onLvItemClick implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(GarageInfo_Activity.this, WXBJXQ_Activity.class);
			intent.putExtra("RPInfoBean", list.get(arg2));
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	// 签到接口
	public void Repair(final String garageId, final String encryptKey, final String sessionId) {
		// The check-in request carries the session, the garage, the saved car type and the
		// "longitude,latitude" location.
		mpDialog.show();
		new Thread() {
			public void run() {
				String locationStr = KeepLocation.readLng(getApplicationContext()) + "," + KeepLocation.readLat(getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getRepair));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("garageId", garageId));
				params.add(new BasicNameValuePair("carTypeId", KeepUserMsg.readUserMyCarTypes(getApplicationContext()) + ""));
				params.add(new BasicNameValuePair("position", locationStr));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerRepair.sendMessage(msg);
			};
		}.start();
	}

	Handler handlerRepair = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						int flage = jsonObject.getInt("errorCode");
						// On success the screen is replaced by a fresh copy for the same garage,
						// so the whole load chain runs again with the new data.
						if (flage == 0) {
							MyToast.myToast(GarageInfo_Activity.this, "签到成功");
							Intent intent = new Intent(GarageInfo_Activity.this,GarageInfo_Activity.class);
							intent.putExtra("garageId", garageId);
							startActivity(intent);
							finish();
						} else {
							MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				mpDialog.dismiss();
				break;
			}
		}

	};

	// 认领接口
	public void renLing(final String garageId, final String encryptKey, final String sessionId) {
		// Sends the claim with the trimmed contact number read from renling_phone on the worker
		// thread.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getApplyGarageOwner));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("mobile", renling_phone.getText().toString().trim()));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = JsonUtils.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handlerrenLing.sendMessage(msg);
			};
		}.start();
	}

	Handler handlerrenLing = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if (str.equals("加载失败！")) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else {
					try {
						String str1 = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(str1);
						int flage = jsonObject.getInt("errorCode");
						// A successful claim reloads the screen like a check-in, so the owner name
						// replaces the claim button once the server records the owner.
						if (flage == 0) {
							MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
							Intent intent = new Intent(GarageInfo_Activity.this,GarageInfo_Activity.class);
							intent.putExtra("garageId", garageId);
							startActivity(intent);
							finish();
						} else {
							MyToast.myToast(GarageInfo_Activity.this, jsonObject.getString("errorMessage"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				mpDialog.dismiss();
				break;
			}
		}

	};

	// 上传图片
	public void addGaragePicture(final String sessionId, final String encryptKey, final  String garageId, final String picture, final boolean flage) {
		// Uploads a picture with the session and location, then reloads the screen on success.
		mpDialog.show();
		new Thread() {
			public void run() {
				String locationStr = KeepLocation.readLng(getApplicationContext()) + "," + KeepLocation.readLat(getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getAddGaragePicture));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("encryptKey", encryptKey));
				params.add(new BasicNameValuePair("position", locationStr));
				params.add(new BasicNameValuePair("garageId", garageId));
				String str = null;
				// Example: "/sdcard/DCIM/a.jpg" sends "/sdcard/DCIM" as the picture parameter and
				// "a.jpg" as the file name. Both branches therefore pass a directory plus a bare
				// file name.
				if (flage) {
					String[] str1 = picture.split("/");
					int index = picture.lastIndexOf("/");
					params.add(new BasicNameValuePair("picture", picture.substring(0, index)));
					str = MultipartEntityUtil.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params, str1[str1.length - 1]);
				} else {
					// The camera path already is the directory, and the file name is the fixed
					// IMAGE_FILE_NAME.
					params.add(new BasicNameValuePair("picture", picture));
					str = MultipartEntityUtil.getRequest(GarageInfo_Activity.this, MyUrl.getAds, params, IMAGE_FILE_NAME);
				}

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", str);
				msg.what = 0;
				msg.setData(b);
				handleraddGaragePicture.sendMessage(msg);

			};
		}.start();

	}

	Handler handleraddGaragePicture = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String str = msg.getData().getString("str");
				// Besides the two usual error texts, this handler also treats 意外故障！ as an error
				// reply.
				if ("请检查网络连接！".equals(str)) {
					MyToast.myToast(GarageInfo_Activity.this, str);
				} else if(str.equals("意外故障！")|| str.equals("加载失败！")){

					MyToast.myToast(GarageInfo_Activity.this, str);
				}else{
					try {
						// Unlike the other handlers, the reply is parsed whole, without cutting it
						// down to the outer braces.
						JSONObject dataJson = new JSONObject(str);
						MyToast.myToast(GarageInfo_Activity.this, dataJson.getString("errorMessage"));
							if (dataJson.getInt("errorCode") == 0) {
								Intent intent = new Intent(GarageInfo_Activity.this,GarageInfo_Activity.class);
								intent.putExtra("garageId", garageId);
								startActivity(intent);
								finish();
							}
						Toast.makeText(GarageInfo_Activity.this, dataJson.getString("errorMessage"), Toast.LENGTH_LONG).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;
			}
		};
	};
	/**
	 * Attached to the text fields in findViewById to dismiss the soft keyboard.
	 */
	private class emailFinish implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Returning false leaves the action unconsumed, so the field's default handling still
			// runs after the keyboard hides.
			return false;
		}

	}

	// gallery
	private class ImageGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// imageUrls must be set before this adapter is attached; handlerPic assigns it just
			// before setAdapter.
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled tile when there is one. A new tile is a square a fifth of the
			// screen wide, for example 216 by 216 pixels on a 1080-pixel screen.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
				Gallery.LayoutParams lp = new Gallery.LayoutParams(mScreenWidth / 5, mScreenWidth / 5);
				imageView.setLayoutParams(lp);
			}
			// The shared ImageLoader is initialised with the default configuration before each
			// display, then draws the URL with the stub, empty and error images from options.
			imageLoader.init(ImageLoaderConfiguration.createDefault(GarageInfo_Activity.this));
			imageLoader.displayImage(imageUrls[position], imageView, options);

			return imageView;
		}
	}

	/**
	 * Renders the garage offers. Each row has a booking button and a comment button, and the
	 * comment button opens the form in this activity prefilled with that offer.
	 */
	private class Garage_YH_Adapter extends ArrayAdapter<KSXC_GarageAdxBean> {
		private Activity activity;

		public Garage_YH_Adapter(Context context, List<KSXC_GarageAdxBean> garageInfo_List) {
			super(context, 0, garageInfo_List);
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			final ViewHolder viewHolder;
			activity = (Activity) getContext();
			// Binding a row overwrites the shared offer field, so the button handlers fetch their
			// own row again before using it.
			ksxc_GarageAdxBean = getItem(position);
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.garage_info_yhxm_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.yh_name = (TextView) rowView.findViewById(R.id.yh_name);
				viewHolder.yh_yj = (TextView) rowView.findViewById(R.id.yh_yj);
				viewHolder.yh_xj = (TextView) rowView.findViewById(R.id.yh_xj);
				viewHolder.yh_jj = (TextView) rowView.findViewById(R.id.yh_jj);
				viewHolder.yh_flage = (TextView) rowView.findViewById(R.id.yh_flage);
				viewHolder.yuyue_btn = (ImageButton) rowView.findViewById(R.id.yuyue_btn);
				viewHolder.pinglun_btn = (ImageButton) rowView.findViewById(R.id.pinglun_btn);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			viewHolder.yh_name.setText(ksxc_GarageAdxBean.getTitle());
			viewHolder.yh_yj.setText("原价: " + ksxc_GarageAdxBean.getOriPrice());
			viewHolder.yh_xj.setText("现价: " + ksxc_GarageAdxBean.getCurrPrice());
			viewHolder.yh_jj.setText(ksxc_GarageAdxBean.getText());
			// Rows are numbered from 1, so position 0 shows "1".
			viewHolder.yh_flage.setText(position + 1 + "");
			viewHolder.yuyue_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, Garage_Info_YuYue.class);
					activity.startActivity(intent);
				}
			});
			viewHolder.pinglun_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores this row's offer in the field before any login redirect, because the
					// pinglunCode2 result reads the field to prefill the form.
					ksxc_GarageAdxBean = getItem(position);
					if (AppInstance.instance().getLoginflage().equals("yes")) {
						rb_garageinfo.setText("简介");
						rb_garageinfo.setChecked(false);
						rb_garageyh.setChecked(false);
						rb_wxbj.setChecked(false);
						pl_layout.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						garage_layout.setVisibility(View.GONE);
						wxbj_layout.setVisibility(View.GONE);
						yh_layout.setVisibility(View.GONE);
						view1.setVisibility(View.VISIBLE);
						renling_layout.setVisibility(View.GONE);
						rb_garageyh.setTextColor(getResources().getColor(R.color.content_c));
						rb_wxbj.setTextColor(getResources().getColor(R.color.content_c));
						rb_garageinfo.setTextColor(getResources().getColor(R.color.content_c));
						pl_xm.setText(ksxc_GarageAdxBean.getTitle());
						pl_fy.setText(ksxc_GarageAdxBean.getCurrPrice());
						ratingBar2.setRating(Float.valueOf(ksxc_GarageAdxBean.getGarageScore()));
					}else{
						Intent intent =new Intent(GarageInfo_Activity.this, User_Login_Activity.class);
						intent.putExtra("flag", false);
						startActivityForResult(intent, pinglunCode2);
						
					}
				}
			});
			// setOnClickListener keeps only the last listener, so this one, which adds the row's
			// ad id, is what a tap on the booking button runs.
			viewHolder.yuyue_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ksxc_GarageAdxBean = getItem(position);
					Intent intent = new Intent(activity, Garage_Info_YuYue.class);
					intent.putExtra("adId", ksxc_GarageAdxBean.getId());
					activity.startActivity(intent);
				}
			});
			return rowView;

		}

		/**
		 * Caches the row's child views in the row tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			TextView yh_name;
			TextView yh_yj;
			TextView yh_xj;
			TextView yh_jj;
			TextView yh_flage;
			ImageButton yuyue_btn;
			ImageButton pinglun_btn;

		}
	}

}
