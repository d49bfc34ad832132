/*
 * Shows a user's profile centre: either the signed-in user's own, or another user's when the
 * "type" extra is "taren" and the "userId" extra differs from the stored id. init reads the extras
 * and relabels the buttons for a visitor. getGrzlMsg fetches the profile on a worker thread and
 * posts the raw reply to handler as what 0; handler fills the header views and shows the dynamics
 * tab. guanZhuHaoyou's follow request comes back as what 1. The check boxes form a single-choice
 * tab bar in onCheckedChanged, each swapping a fragment into R.id.fragment through
 * addFragmentToStack, which also sets the shared ft field.
 */
package com.midalor.yxgactivitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.GRZLList;
import com.midalor.bean.GRZL_Bean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.ImageDownloader;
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

/**
 * The activity is its own click and checked-change listener, so every tab and button funnels into
 * onClick or onCheckedChanged and is told apart by view id.
 */
public class GRZX_Activity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageButton titlebar_return;
	private TextView titlebar_tv;
	
	private TextView txtUName;					//用户名
	private TextView txtJianJie;				//简介
	private TextView txt_xiaoxiCount;			//消息个数
	private TextView txt_plCount;				//评论条数
	private ImageView rb_dongtai;			//用户动态头像
	private ImageView img_pic4;			 	//用户头像右下角标志
	private ImageView img_edit;			 	//编辑按钮处的图片
	private ImageView img_isPro;
	
	private CheckBox rb_haoyou;				//好友个数
	private TextView txt_haoyou;	
	
	private CheckBox rb_dingdan;				//订单按钮
	private TextView txt_dingdan;
	
	private CheckBox rb_shoucang;				//收藏按钮
	private TextView txt_shoucang;
	
	private CheckBox ck_head;
	private CheckBox btn_pinglun;			//评论按钮
	private CheckBox btn_xiaoxi;			//消息按钮
	private CheckBox btn_yqhaoyou;			//邀请好友或者是加为好友
	
	private Fragment_dongtai fragment_dongtai;
	private Fragment_dingdan fragment_dingdan;
	private Fragment_shoucang fragment_shoucang;
	private Fragment_news fragment_news;
	private Fragment_haoyou fragment_haoyou;
	private Fragment_pinglun fragment_pinglun;
	private Fragment_sina_tencent fragment_sina_tencent;
	
	private FragmentTransaction ft;
	
	private CustomProgressDialog mpDialog;
	
	public String friendsname;     //朋友名   （用于发送消息时，向哪一位朋友发消息用）
	
	public  String userId;            //朋友id    ：  通过此id来查询其资料和保存到本地
	
	/*
	 * type  ：  ziji   表示自己的个人中心,还需要将其资料保存
	 *        ：  taren  表示他人的个人中心
	 * */
	private String types;				//查询别人个人资料  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx);
		
		init();

	}

	/**
	 * Order matters: views must be bound before init relabels them, and mpDialog must exist before
	 * getGrzlMsg calls show on it.
	 */
	private void init() {
		findViewById();
		setOnListener();
		
		types = getIntent().getStringExtra("type");
		userId = getIntent().getStringExtra("userId");
		friendsname = getIntent().getStringExtra("friendsname");
		
		// Visitor mode is entered only here. The new button labels then act as mode flags: the
		// handler and onCheckedChanged compare the text against "发消息" and "加为好友" to choose their
		// branch.
		if ("taren".equals(types)) {
			//如果查询的资料是他人的，且不是自己时，标题中的文字是   **的个人中心
			if (!userId.equals(KeepUserMsg.readUserId(getApplicationContext()))) {
				btn_xiaoxi.setText("发消息");
				btn_pinglun.setText("查看评论");
				btn_yqhaoyou.setText("加为好友");
				
				txt_xiaoxiCount.setVisibility(View.INVISIBLE);
				txt_plCount.setVisibility(View.INVISIBLE);
				
				img_edit.setVisibility(View.INVISIBLE);
				
				titlebar_tv.setText(friendsname+"的个人中心");
			}
			//否则，单纯的是个人中心
			else {
				titlebar_tv.setText("个人中心");
			}
		}else{
			titlebar_tv.setText("个人中心");
		}
		
		// Created before the first fetch because getGrzlMsg shows it at once, and both handler
		// cases dismiss it.
		mpDialog = CustomProgressDialog.createDialog(this);
		
		getGrzlMsg(userId);
		
	}


	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		txtUName = (TextView) findViewById(R.id.txtUName);
		txtJianJie = (TextView) findViewById(R.id.txtJianJie);
		txt_xiaoxiCount = (TextView) findViewById(R.id.txt_xiaoxi);
		txt_plCount = (TextView) findViewById(R.id.txt_plCount);
		rb_dongtai = (ImageView) findViewById(R.id.rb_dongtai);
		img_pic4 = (ImageView) findViewById(R.id.img_pic4);
		img_edit = (ImageView) findViewById(R.id.img_edit);
		
		rb_haoyou = (CheckBox) findViewById(R.id.rb_haoyou);
		txt_haoyou = (TextView) findViewById(R.id.txt_haoyou);
		rb_dingdan = (CheckBox) findViewById(R.id.rb_dingdan);
		txt_dingdan = (TextView) findViewById(R.id.txt_dingdan);
		rb_shoucang = (CheckBox) findViewById(R.id.rb_shoucang);
		txt_shoucang = (TextView) findViewById(R.id.txt_shoucang);
		
		ck_head = (CheckBox) findViewById(R.id.ck_head);
		btn_pinglun = (CheckBox) findViewById(R.id.btn_pinglun);
		btn_xiaoxi = (CheckBox) findViewById(R.id.btn_xiaoxi);
		btn_yqhaoyou = (CheckBox) findViewById(R.id.btn_yqhaoyou);
		
		img_isPro = (ImageView) findViewById(R.id.img_isPro);
	}
	
	/**
	 * All seven check boxes share onCheckedChanged, which treats them as one radio group.
	 */
	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		rb_dongtai.setOnClickListener(this);
		btn_yqhaoyou.setOnClickListener(this);
		
		rb_shoucang.setOnCheckedChangeListener(this);
		rb_haoyou.setOnCheckedChangeListener(this);
		rb_dingdan.setOnCheckedChangeListener(this);
		ck_head.setOnCheckedChangeListener(this);
		btn_pinglun.setOnCheckedChangeListener(this);
		btn_xiaoxi.setOnCheckedChangeListener(this);
		btn_yqhaoyou.setOnCheckedChangeListener(this);
		
		img_edit.setOnClickListener(this);
	}

	
	
	/**
	 * Built on the UI thread, so handleMessage runs there and may touch views. what 0 carries a
	 * profile reply and what 1 a follow reply, each under the key "str".
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				// Three fixed message strings are toasted as they are. Any other reply is parsed
				// as JSON.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(GRZX_Activity.this, json);
				}else{
					if (json.equals("意外故障！")||json.equals("加载失败！")) {
						MyToast.myToast(GRZX_Activity.this, json);
					}else{
						Gson gson = new Gson();
						TypeToken<GRZLList> typeToken = new TypeToken<GRZLList>() {};
						Type type = typeToken.getType();
						// Gson maps the whole reply onto GRZLList. The profile data is applied
						// only when errorCode is 0; any other code toasts errorMessage and leaves
						// the views unchanged.
						GRZLList grzl = gson.fromJson(json, type);
						
						if (grzl.getErrorCode()==0) {
							GRZL_Bean bean = grzl.getData();
							
							//查看的是自己的个人中心时，保存用户资料
							if ("ziji".equals(types)) {
								KeepUserMsg.keepUserMsg(getApplicationContext(), bean);
							}
							
							Logger.e("车型", bean.getMyCarTypeName());
							// Kept in a field so the send-message branch of onCheckedChanged can
							// pass the avatar address to Activity_sendNews.
							url = bean.getAvatar();//用户头像地址
							Logger.e("头像", url);
							
							// An empty avatar address skips the download, so rb_dongtai keeps its
							// current image.
							if (!"".equals(url)) {
								//下载用户头像
								ImageDownloader downloader = new ImageDownloader();
								downloader.download(url, rb_dongtai, R.drawable.zwtp);
							}
							
							if (!"".equals(bean.getMyCarLogo())) {
								//下载用户头像右下角的汽车标志
								ImageDownloader downloader1 = new ImageDownloader();
								// The car logo is a relative path and is prefixed with MyUrl.com
								// before download. An empty path skips the download.
								downloader1.download(MyUrl.com+bean.getMyCarLogo(), img_pic4, R.drawable.zwtp);
							}
							
							Logger.e("头像", MyUrl.com+bean.getMyCarLogo());
							
							txtUName.setText(bean.getNickname());  //用户的昵称
							txtJianJie.setText(bean.getSignature());   //简介
							
							//消息个数为0时，不显示
							if (bean.getNewMessageCount()==0) {
								txt_xiaoxiCount.setVisibility(View.GONE);
							}else if (!btn_xiaoxi.getText().equals("发消息")) {
								txt_xiaoxiCount.setVisibility(View.VISIBLE);
							}
							txt_xiaoxiCount.setText(bean.getNewMessageCount()+"");
							
							txt_plCount.setText(bean.getCommentCount()+"");  //评论条数
							
							// Counts are joined to a fixed suffix, so 5 saved items shows as
							// "5收藏".
							txt_shoucang.setText(bean.getFollowingGarageCount()+"收藏"); //收藏个数
							txt_haoyou.setText(bean.getFollowingUserCount()+"好友");		//好友个数
							
							// Only a value of exactly 1 shows the badge; any other value hides it.
							if (bean.getIsPro()==1) {
								img_isPro.setVisibility(View.VISIBLE);
							}else{
								img_isPro.setVisibility(View.GONE);
							}
							
						}else{
							MyToast.myToast(GRZX_Activity.this, grzl.getErrorMessage());
						}
					}
				}
				
				// The dynamics tab is shown after every profile response, including failed ones,
				// so the lower area is never left empty, unless the screen is going away.
				fragment_dongtai = Fragment_dongtai.newInstance("dongtai",userId,types);
				if (!isFinishing() && !isChangingConfigurations()) {
					addFragmentToStack("dongtai", fragment_dongtai);
				}
				
				mpDialog.dismiss();	
				break;
			// The follow reply is never checked for success. Its errorMessage is toasted in every
			// case, and a reply that is not JSON only prints a stack trace.
			case 1:
				String json1 = msg.getData().getString("str");
				if ("请检查网络连接！".equals(json1)) {
					MyToast.myToast(GRZX_Activity.this, json1);
				}else{
					if (json1.equals("意外故障！")||json1.equals("加载失败！")) {
						MyToast.myToast(GRZX_Activity.this, json1);
					}else{
						try {
							JSONObject obj = new JSONObject(json1);
							MyToast.myToast(GRZX_Activity.this,obj.getString("errorMessage"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				
				
				mpDialog.dismiss();	
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 查询个人资料
	 * 
	 * */
	public void getGrzlMsg(final String userId){
		mpDialog.show();
		
		new Thread(){
			public void run() {
				super.run();
				
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "GetProfile"));
				params.add(new BasicNameValuePair("userId", userId));
				
				// The network call blocks, which is why it runs on this thread. Its result,
				// whatever it is, goes to handler as what 0.
				String json=JsonUtils.getRequest(GRZX_Activity.this, MyUrl.getAds, params);
				Logger.e("个人资料",json);
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Written by the handler after each successful profile load. It stays null until the first
	 * load succeeds.
	 */
	String url;
	ImageView img;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.img_edit:
			Intent i = new Intent(this, User_Edit_Activity.class);
			startActivityForResult(i, 1);
			break;

		default:
			break;
		}

	}
	/**
	 * 加为好友
	 * 
	 * */
	public void guanZhuHaoyou(final String userId){
		mpDialog.show();
		new Thread(){
			public void run() {
				super.run();
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "Follow"));
				params.add(new BasicNameValuePair("sessionId", userInfo.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo.getEncryptKey()));
				params.add(new BasicNameValuePair("userId", userId));
				
				String json = JsonUtils.getRequest(GRZX_Activity.this, MyUrl.getAds, params);
				Logger.e("关注好友", json);
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 1;
				msg.setData(b);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	//保存标记
	int mStackLevel = 1;
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putInt("level", mStackLevel);
	    }
	
	//点击fragment 的按钮时使用
	void addFragmentToStack(String tag,Fragment fr) {
        mStackLevel++;
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fr, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        ft.commitAllowingStateLoss();

    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		ck_head.setChecked(false);
		rb_dingdan.setChecked(false);
		rb_haoyou.setChecked(false);
		rb_shoucang.setChecked(false);
		btn_pinglun.setChecked(false);
		btn_xiaoxi.setChecked(false);
		btn_yqhaoyou.setChecked(false);
		
		ck_head.setEnabled(true);
		rb_dingdan.setEnabled(true);
		rb_haoyou.setEnabled(true);
		rb_shoucang.setEnabled(true);
		btn_pinglun.setEnabled(true);
		btn_xiaoxi.setEnabled(true);
		btn_yqhaoyou.setEnabled(true);
		
		btn_pinglun.setTextColor(Color.WHITE);
		txt_plCount.setTextColor(Color.WHITE);
		
		btn_xiaoxi.setTextColor(Color.WHITE);
		txt_xiaoxiCount.setTextColor(Color.WHITE);
		
		//如果点击时，存在了fragment的话，都删除；
		if (fragment_dingdan != null) {
			ft.detach(fragment_dingdan);
		}
		if (fragment_shoucang != null) {
			ft.detach(fragment_shoucang);
		}
		if (fragment_haoyou != null) {
			ft.detach(fragment_haoyou);
		}
		if (fragment_pinglun != null) {
			ft.detach(fragment_pinglun);
		}
		if (fragment_dongtai != null) {
			ft.detach(fragment_dongtai);
		}
		if (fragment_news != null) {
			ft.detach(fragment_news);
		}
		
		
		switch (buttonView.getId()) {
		case R.id.ck_head:
			//动态
			if (isChecked) {
				ck_head.setChecked(true);
				ck_head.setEnabled(false);
				
				fragment_dongtai = Fragment_dongtai.newInstance("dongtai",userId,types);
				addFragmentToStack("dongtai", fragment_dongtai);
				
			}
			break;
		case R.id.rb_dingdan:
			//订单
			if (isChecked) {
				rb_dingdan.setChecked(true);
				rb_dingdan.setEnabled(false);
				
				fragment_dingdan = Fragment_dingdan.newInstance("dingdan",userId,types);
				addFragmentToStack("dingdan", fragment_dingdan);
			}
			break;
		case R.id.rb_shoucang:
			//收藏
			if (isChecked) {

				rb_shoucang.setChecked(true);
				rb_shoucang.setEnabled(false);
				
				fragment_shoucang = Fragment_shoucang.newInstance("shoucang",userId,types);
				addFragmentToStack("shoucang", fragment_shoucang);
			}
			break;
		case R.id.rb_haoyou:
			//好友
			if (isChecked) {
				rb_haoyou.setChecked(true);
				rb_haoyou.setEnabled(false);
				
				fragment_haoyou = Fragment_haoyou.newInstance("haoyou",userId,types);
				addFragmentToStack("haoyou", fragment_haoyou);
				
			}
			
			
			break;
		case R.id.btn_xiaoxi:
			//消息 或者是发消息
			if (isChecked) {
				btn_xiaoxi.setChecked(true);
				btn_xiaoxi.setEnabled(false);
				
				btn_xiaoxi.setTextColor(getResources().getColor(R.color.lanse));
				txt_xiaoxiCount.setTextColor(getResources().getColor(R.color.lanse));
				
				// The label decides the branch. In visitor mode the button opens Activity_sendNews
				// with the avatar address, user id and friend name. On one's own profile it shows
				// the news fragment.
				if (btn_xiaoxi.getText().equals("发消息")) {
					//跳转页面
					Intent intent = new Intent(this,Activity_sendNews.class);
					intent.putExtra("haoyouUrl", url);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", friendsname);
					startActivity(intent);
					
				}else{
					fragment_news = Fragment_news.newInstance("news",userId,types);
					addFragmentToStack("news", fragment_news);
				}
				
				
			}
			break;
		case R.id.btn_pinglun:
			//评论  或 查看评论
			if (isChecked) {
				btn_pinglun.setChecked(true);
				btn_pinglun.setEnabled(false);
				
				btn_pinglun.setTextColor(getResources().getColor(R.color.lanse));
				txt_plCount.setTextColor(getResources().getColor(R.color.lanse));
				
				fragment_pinglun = Fragment_pinglun.newInstance("pinglun",userId,types);
				addFragmentToStack("pinglun", fragment_pinglun);
				
			}
			break;
		case R.id.btn_yqhaoyou:
			//邀请好友或者加为好友
			if (isChecked) {
				// Unlike the other tabs this one is not disabled, so it can be tapped again.
				btn_yqhaoyou.setChecked(true);
				btn_yqhaoyou.setTextColor(getResources().getColor(R.color.lanse));
				// Without the "yes" login flag the user is sent to the login screen.
				// onActivityResult then repeats the follow or invite step when login returns with
				// MyUrl.userLoginResultCode.
				if (AppInstance.instance().getLoginflage().equals("yes")) {
					if (btn_yqhaoyou.getText().equals("加为好友")) {
						guanZhuHaoyou(userId);
					}else{
						//邀请好友发送
						fragment_sina_tencent = Fragment_sina_tencent.newInstance("sinatencent",userId,types);
						addFragmentToStack("sinatencent", fragment_sina_tencent);
					}
					
				}else{
					Intent intent = new Intent(this,User_Login_Activity.class);
					intent.putExtra("flag", false);
					startActivityForResult(intent, 1);
				}
				
			}
			break;

		default:
			break;
		}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked on resultCode, not requestCode. The edit screen and the login screen are both
		// started with request 1, so the result code alone tells the cases apart.
		if (resultCode==1) {
			//重新获取个人资料，显示
			getGrzlMsg(userId);
		}
		
		// Repeats the step that the login redirect interrupted. Follow runs in visitor mode;
		// otherwise the invite-friends fragment is shown.
		if (resultCode==2||resultCode==MyUrl.userLoginResultCode) {
			//邀请好友  显示fragment
			if (btn_yqhaoyou.getText().equals("加为好友")) {
				//加为好友
				guanZhuHaoyou(userId);
			}else{
				//邀请好友 ，显示好友界面
				fragment_sina_tencent = Fragment_sina_tencent.newInstance("sinatencent",userId,types);
				addFragmentToStack("sinatencent", fragment_sina_tencent);
			}
			
		}
		
	}
}
