/*
 * Collects a shop's name, address, phone numbers, introduction and up to four photos, then posts
 * them to the server in one request. The address comes from a relocation: location updates are
 * requested, the first fix is saved through KeepLocation and its description is shown, and run()
 * serves as the timeout. Each photo comes from the camera or the gallery, is downscaled and is
 * kept as one of four fixed files under external storage. The flag field records which image slot
 * a pending pick belongs to, so it must be set before showDialogPhoto and is read again in
 * onActivityResult. The upload runs on a background thread and hands the response to handler,
 * which on errorCode 0 clears the form, deletes the four files and opens the garage page.
 */
package com.midalor.yxgactivitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.midalor.bean.AppInstance;
import com.midalor.bean.SCDPBean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.CheckSdCard;
import com.midalor.utils.DeleteFileUtil;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.MoreMultipartEntityUtil;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.utils.SavaBitmapToSD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传店铺信息
 */
public class SCDP_Activity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener, Runnable{
	private ImageButton titlebar_return;
	private TextView titlebar_tv;
	private Button btn_up;
	private ImageView img_zx, img_pic1, img_pic2, img_pic3;
	private CustomProgressDialog mpDialog;
	private EditText dp_name, dp_phone, dp_jy_phone;
	private TextView dp_adrress, dp_indruce;
	private RelativeLayout rlDZ;
	private RelativeLayout rl_js;
	Bitmap photo;
	private ProgressDialog progDialog = null;// 进度圈
	private LocationManagerProxy mAMapLocManager = null;// 定位管理
	private AMapLocation aMapLocation = null;
	/**
	 * The run() method of this activity is posted here as the location timeout. The handler is
	 * created with the activity, so the callback runs on the UI thread.
	 */
	private Handler handlerLocation = new Handler();// 这个handle用来处理超时程序
	/**
	 * Both are overwritten on every fix. The city has its suffix character removed before it is
	 * stored here.
	 */
	private String city, province;
	/**
	 * Holds the introduction text returned by DP_JJ under request code 4. It is later sent as the
	 * description.
	 */
	private String jj = "";// 简介
	private UserInfo userInfo;// 用户信息
	
	/**
	 * The external storage root. The four slot files are resolved under it, and the same string is
	 * also sent as the avatar value.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getPath();
	
	/**
	 * One file name per image slot. Flag values 5, 1, 2 and 3 select them, matching img_zx and
	 * img_pic1 to img_pic3.
	 */
	private static final String IMAGE_FILE_NAME5 = "dp5.jpg";
	private static final String IMAGE_FILE_NAME1 = "dp1.jpg";
	private static final String IMAGE_FILE_NAME2 = "dp2.jpg";
	private static final String IMAGE_FILE_NAME3 = "dp3.jpg";
	/**
	 * Request codes that tell the gallery result (0) apart from the camera result (1). The
	 * introduction page uses the literal 4.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Holds the slot of the image pick in progress. onClick sets it just before showing the
	 * dialog, and the same value decides which view and file receive the result.
	 */
	private int flag;
	Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scdp);
		// Must run after setContentView, because the lookups find views in the layout inflated
		// there.
		init();
	}

	private void init() { 
		findViewById();
		setOnListener();
	}

	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		btn_up = (Button) findViewById(R.id.btn_up);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);

		titlebar_tv.setText("上传");
		mpDialog = CustomProgressDialog.createDialog(this);
		dp_name = (EditText) findViewById(R.id.dp_name);
		dp_adrress = (TextView) findViewById(R.id.dp_adrress);
		dp_phone = (EditText) findViewById(R.id.dp_phone);
		dp_jy_phone = (EditText) findViewById(R.id.dp_jy_phone);
		// When the emergency-phone field fires its editor action, emailFinish hides the soft
		// keyboard.
		dp_jy_phone.setOnEditorActionListener(new emailFinish());
		dp_indruce = (TextView) findViewById(R.id.dp_indruce);
		rlDZ = (RelativeLayout) findViewById(R.id.rlDZ);
		rl_js = (RelativeLayout) findViewById(R.id.rl_js);
		img_zx = (ImageView) findViewById(R.id.img_zx);
		img_pic1 = (ImageView) findViewById(R.id.img_pic1);
		img_pic2 = (ImageView) findViewById(R.id.img_pic2);
		img_pic3 = (ImageView) findViewById(R.id.img_pic3);
	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		btn_up.setOnClickListener(this);
		img_zx.setOnClickListener(this);
		img_pic1.setOnClickListener(this);
		img_pic2.setOnClickListener(this);
		img_pic3.setOnClickListener(this);
		rl_js.setOnClickListener(this);
		rlDZ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.img_zx:
			flag = 5;
			showDialogPhoto();
			break;
		case R.id.img_pic1:
			flag = 1;
			showDialogPhoto();
			break;
		case R.id.img_pic2:
			flag = 2;
			showDialogPhoto();
			break;
		case R.id.img_pic3:
			flag = 3;
			showDialogPhoto();
			break;
		case R.id.rlDZ:
			startReLocation();
			break;
		case R.id.rl_js:
			startActivityForResult(new Intent(this, DP_JJ.class), 4);
			break;
		case R.id.btn_up:
			// Refreshes the cached user info on each tap of the upload button.
			userInfo = AppInstance.instance().getUserInfo();
			String str_dp_name = dp_name.getText().toString().trim();
			String str_dp_adrress = dp_adrress.getText().toString().trim();
			String str_dp_phone = dp_phone.getText().toString().trim();
			// Unlike the other fields, this value is not trimmed and is not checked, so the
			// emergency phone is optional.
			String str_dp_jy_phone = dp_jy_phone.getText().toString();
			String str_dp_indruce = dp_indruce.getText().toString().trim();

			// The checks run in order. The first empty required field shows its message and
			// nothing is sent.
			if (str_dp_name.equals("")) {
				MyToast.myToast(this, "请填写店铺名称！");
			} else if (str_dp_adrress.equals("")) {
				MyToast.myToast(this, "请重新定位店铺地址！");
			} else if (str_dp_phone.equals("")) {
				MyToast.myToast(this, "请填写店铺电话！");
			} else if (str_dp_indruce.equals("")) {
				MyToast.myToast(this, "请选择店铺简介！");
			} else {
				SCDPBean scdpBean = new SCDPBean();
				scdpBean.setGarageName(str_dp_name);
				scdpBean.setAddress(str_dp_adrress);
				scdpBean.setTel(str_dp_phone);
				scdpBean.setEmergency_tel(str_dp_jy_phone);
				// If the fix supplied no province, the city is sent in its place.
				if (province == null) {
					scdpBean.setProvince(city);
				} else {
					scdpBean.setProvince(province);
				}
				scdpBean.setCity(city);
				// Reads the coordinates stored by the last fix, longitude first. For example, lng
				// 116.4 and lat 39.9 give "116.4,39.9".
				String position = KeepLocation
						.readLng(getApplicationContext()) + ","
						+ KeepLocation.readLat(getApplicationContext());
				scdpBean.setPosition(position);
				// The concatenation turns a null jj into the text "null" instead of passing null.
				scdpBean.setDescription(jj + "");
				try {
					scdpBean.setAvatar(path);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Returns at once. The server's answer arrives later as message 0 on handler.
					sdcpMsg(scdpBean, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates and closes the address dialog whenever the activity leaves the
		// foreground.
		stopLocation();
	}

	Handler handler = new Handler() {
		// Runs on the UI thread, so it may reset views. Only message 0, the upload result, is
		// handled.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				// The response may be one of these fixed failure texts instead of JSON. Such texts
				// are shown as they are and are not parsed.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(SCDP_Activity.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(SCDP_Activity.this, json);
				} else {
					try {
						JSONObject jb = new JSONObject(json);
						// errorCode 0 means success. The form and image placeholders are reset,
						// the slot files are deleted and GarageInfo_Activity opens with the
						// returned garageId.
						if (jb.getInt("errorCode") == 0) {
							dp_name.setText(null);
							dp_adrress.setText(null);
							dp_phone.setText(null);
							dp_jy_phone.setText(null);
							dp_indruce.setText(null);
							img_zx.setImageResource(R.drawable.zx_icon);
							img_pic1.setImageResource(R.drawable.zp_icon);
							img_pic2.setImageResource(R.drawable.zp_icon);
							img_pic3.setImageResource(R.drawable.zp_icon);
							MyToast.myToast(SCDP_Activity.this,
									jb.getString("errorMessage"));

							// Deleting the slot files means a later upload cannot pick up photos
							// from this one.
							DeleteFileUtil.delAll(new File(path + "/"
									+ IMAGE_FILE_NAME5));
							DeleteFileUtil.delAll(new File(path + "/"
									+ IMAGE_FILE_NAME1));
							DeleteFileUtil.delAll(new File(path + "/"
									+ IMAGE_FILE_NAME2));
							DeleteFileUtil.delAll(new File(path + "/"
									+ IMAGE_FILE_NAME3));

							Intent intentGarageInfo = new Intent(SCDP_Activity.this,GarageInfo_Activity.class);
							intentGarageInfo.putExtra("garageId", jb.getString("garageId"));
							startActivity(intentGarageInfo);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
						} else {
							MyToast.myToast(SCDP_Activity.this,jb.getString("errorMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.myToast(SCDP_Activity.this, "加载失败！");
					}
				}
				// Dismisses the upload dialog after every string outcome, including the fixed
				// failure texts.
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 上传店铺信息
	 * 
	 * @param scdpBean
	 * @param avatarpath
	 */
	public void sdcpMsg(final SCDPBean scdpBean, final String avatarpath) {
		// The dialog is shown on the UI thread before the worker starts. handler dismisses it when
		// the result comes back.
		mpDialog.show();
		new Thread() {
			public void run() {
				// The session id and encrypt key are read at send time, on the worker thread.
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "AddGarage"));
				params.add(new BasicNameValuePair("sessionId", userInfo
						.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				params.add(new BasicNameValuePair("garageName", scdpBean
						.getGarageName()));
				params.add(new BasicNameValuePair("address", scdpBean
						.getAddress()));
				params.add(new BasicNameValuePair("position", scdpBean
						.getPosition()));
				params.add(new BasicNameValuePair("city", scdpBean.getCity()));
				// The + "" turns a null province into the text "null".
				params.add(new BasicNameValuePair("province", scdpBean
						.getProvince() + ""));
				params.add(new BasicNameValuePair("tel", scdpBean.getTel()));
				params.add(new BasicNameValuePair("description", scdpBean
						.getDescription()));
				params.add(new BasicNameValuePair("emergency_tel", scdpBean
						.getEmergency_tel()));
				// All four image parameters carry the same avatarpath value.
				params.add(new BasicNameValuePair("avatar", avatarpath));
				params.add(new BasicNameValuePair("picture1", avatarpath));
				params.add(new BasicNameValuePair("picture2", avatarpath));
				params.add(new BasicNameValuePair("picture3", avatarpath));
				// A blocking network call, which is why it runs off the UI thread. Its string
				// result, JSON or a failure text, is passed on as is.
				String json = MoreMultipartEntityUtil.getRequest(
						SCDP_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				// The result goes through handler because views may only be changed on the UI
				// thread.
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * These platform Location callbacks are left empty. Only the AMapLocation overload does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// desc stays empty when the fix has no extras. The address field is then blank, and the
		// upload check rejects it.
		String desc = "";
		if (aLocation != null) {
			// Storing the fix makes a later run() timeout do nothing.
			aMapLocation = aLocation;
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			city = aLocation.getCity();
			String citycode = aLocation.getCityCode();
			province = aLocation.getProvince();
			String district = aLocation.getDistrict();
			// Strips the suffix character, so a city such as "X市" is saved and sent as "X".
			if (city.contains("市")) {
				city = city.replace("市", "");
			}
			Bundle locBundle = aLocation.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			// Persists longitude before latitude. The upload later reads them back in that order
			// for position.
			KeepLocation.keepLocation(getApplicationContext(), "" + geoLng,
					"" + geoLat, city, citycode, province, district, desc);
			dp_adrress.setText(desc);
			dismissDialog();
			// Only one fix is needed, so updates stop after the first non-null location.
			stopLocation();
		}
	}

	/**
	 * 超时处理
	 */
	public void run() {
		// Only acts while no fix has arrived for this relocation. aMapLocation is set on a fix and
		// cleared when a relocation starts.
		if (aMapLocation == null) {
			// Shows the message once. stopLocation then releases the manager and closes the
			// dialog.
			MyToast.myToast(getApplicationContext(), "12秒内还没有定位成功，停止定位");
			stopLocation();
		}
	}

	/**
	 * 销毁定位
	 */
	public void stopLocation() {
		// The null check lets stopLocation be called more than once, since onPause, a fix and the
		// timeout can each call it.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		// Cleared so that the next relocation gets a new manager instead of the destroyed one.
		mAMapLocManager = null;
		dismissDialog();
	}

	/**
	 * 显示进度框
	 */
	private void showDialog() {
		// A new dialog is built each time and replaces the earlier reference. Because it is
		// cancelable, Back closes only the dialog, and updates continue until a fix or the
		// timeout.
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 销毁进度框
	 */
	private void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 开始重新定位
	 */
	public void startReLocation() {
		// Requests updates from the "lbs" provider at most every 5000 ms or 10 m. It also
		// schedules run() 10000 ms later as the timeout, replacing an earlier relocation's timeout.
		handlerLocation.removeCallbacks(this);
		aMapLocation = null;
		showDialog();
		// A new instance is requested because stopLocation destroys the previous one and clears
		// the field.
		mAMapLocManager = LocationManagerProxy.getInstance(getApplicationContext());
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		handlerLocation.postDelayed(this, 10000);
	}

	/**
	 * 对话框
	 */
	private void showDialogPhoto() {
		// Offers the camera (item 0) or the gallery (item 1) for whichever slot flag currently
		// names. The result is handled in onActivityResult.
		new AlertDialog.Builder(this)
				.setTitle("修改头像")
				.setItems(new String[] { "拍照上传", "上传手机中的照片" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case 0:
									// 打开照相机，将拍下的照片存到预定位置
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可以用，可用进行存储
									if (CheckSdCard.hasSdcard()) {
										if (flag == 5) {
											// Points the camera at the slot's file under the
											// storage root. onActivityResult reads that same name
											// back through path.
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME5)));
										} else if (flag == 1) {
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME1)));
										} else if (flag == 2) {
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME2)));
										} else if (flag == 3) {
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME3)));
										}
									}
									startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromGallery = new Intent();
									// 设置文件类型
									intentFromGallery.setType("image/*");
									// 调用系统的内置相册
									intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
									// The gallery returns a content Uri, which onActivityResult
									// turns into a file path.
									startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 处理相册、拍照及简介页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous image and introduction stay as they were.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (!CheckSdCard.hasSdcard()) {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			} else {
				try {
					// Resolves the content Uri to a file path through the DATA column. Any failure
					// here, such as a null Uri, cursor or path, is caught below, and the slot
					// stays unchanged.
					Uri selectedImage = data.getData();
					 String[] filePathColumn = { MediaStore.Images.Media.DATA };

					 Cursor cursor = getContentResolver().query(selectedImage,
					 filePathColumn, null, null, null);
					 cursor.moveToFirst();
					
					 String picturePath;
					 try {
						 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						 picturePath = cursor.getString(columnIndex);
					 } finally {
						 cursor.close();
					 }
					 
					 if(flag==5){
						 BitmapFactory.Options opts=new BitmapFactory.Options();  
						 // The file is decoded twice with sample size 10, once for the view and
						 // once for the copy saved under the slot name.
						 opts.inSampleSize = 10;
						 img_zx.setImageBitmap(BitmapFactory
						 .decodeFile(picturePath,opts));
						 SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME5,
						 BitmapFactory.decodeFile(picturePath,opts));
					 }else if(flag==1){
						 BitmapFactory.Options opts=new BitmapFactory.Options();  
						 opts.inSampleSize = 10;
						 img_pic1.setImageBitmap(BitmapFactory
						 .decodeFile(picturePath,opts));
						 SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME1,
						 BitmapFactory.decodeFile(picturePath,opts));
					 }else if(flag==2){
						 BitmapFactory.Options opts=new BitmapFactory.Options();  
						 opts.inSampleSize = 10;
						 img_pic2.setImageBitmap(BitmapFactory
						 .decodeFile(picturePath,opts));
						 SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME2,
						 BitmapFactory.decodeFile(picturePath,opts));
					 }else if(flag==3){
						 BitmapFactory.Options opts=new BitmapFactory.Options();  
						 opts.inSampleSize = 10;
						 img_pic3.setImageBitmap(BitmapFactory
						 .decodeFile(picturePath,opts));
						 SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME3,
						 BitmapFactory.decodeFile(picturePath,opts));
					 }					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CAMERA_REQUEST_CODE:
			// Shared by all four camera slots. The saved copy is decoded at sample size 10, while
			// getImage scales the shown image by height.
			BitmapFactory.Options opts=new BitmapFactory.Options();  
			opts.inSampleSize = 10;  
			if (!CheckSdCard.hasSdcard()) {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			} else {
				if (flag == 5) {
					File tempFile = new File(path + "/" + IMAGE_FILE_NAME5);
					// Shows a preview whose height is scaled toward about maxH pixels. The next
					// step then hands the subsampled decode of the same file to saveMyBitmap under
					// the slot name.
					getImage(tempFile.getAbsolutePath(), img_zx);
					try {
						SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME5,BitmapFactory.decodeFile(tempFile.getPath(), opts));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (flag == 1) {
					File tempFile = new File(path + "/" + IMAGE_FILE_NAME1);
					getImage(tempFile.getAbsolutePath(), img_pic1);
					try {
						SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME1,BitmapFactory.decodeFile(tempFile.getPath(), opts));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (flag == 2) {
					File tempFile = new File(path + "/" + IMAGE_FILE_NAME2);
					getImage(tempFile.getAbsolutePath(), img_pic2);
					try {
						SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME2,BitmapFactory.decodeFile(tempFile.getPath(), opts));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (flag == 3) {
					File tempFile = new File(path + "/" + IMAGE_FILE_NAME3);
					getImage(tempFile.getAbsolutePath(), img_pic3);
					try {
						SavaBitmapToSD.saveMyBitmap(IMAGE_FILE_NAME3,BitmapFactory.decodeFile(tempFile.getPath(), opts));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case RESULT_REQUEST_CODE:
			break;
		// The result from DP_JJ. Its "str" extra becomes both jj and the displayed introduction.
		case 4:
			jj = data.getStringExtra("str");
			dp_indruce.setText(jj);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 压缩大小后的图片
	Bitmap bitmap;
	// 缩放控制的最大高度
	int maxH = 200;

	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a sample
	 * size based on the height and a target of maxH (200). For example, a height of 1100 gives be
	 * 5 with remainder 100. That remainder is 0.5 of 200, so be becomes 6 and about 183 pixels are
	 * decoded.
	 */
	private void getImage(String imagePath, ImageView img) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不去真的解析图片 只是获取图片的头部信息 包含宽高等
		options.inJustDecodeBounds = true;
		// 得到宽高
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 压缩
		// 缩放比。由于是固定比例缩放，只用高计算即可
		int be = (int) (options.outHeight / (float) maxH);
		// The remainder rounds the ratio to the nearest whole number. For example, a height of 150
		// gives be 0, a fraction of 0.75 and a final be of 1.
		int ys = options.outHeight % maxH;// 求余数
		float fe = ys / (float) maxH;
		// 余数不小于一半时进一位
		if (fe >= 0.5) {
			be = be + 1;
		}
		// Heights under 100 round down to 0. They are set to 1, so the image is decoded at full
		// size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片进行解析
		options.inJustDecodeBounds = false;
		// 再次解析
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 显示图片
		img.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the four slot files when the activity is destroyed, so photos do not carry over
		// to a later visit.
		DeleteFileUtil.delAll(new File(path + "/" + IMAGE_FILE_NAME5));
		DeleteFileUtil.delAll(new File(path + "/" + IMAGE_FILE_NAME1));
		DeleteFileUtil.delAll(new File(path + "/" + IMAGE_FILE_NAME2));
		DeleteFileUtil.delAll(new File(path + "/" + IMAGE_FILE_NAME3));
	}

	/**
	 * Attached only to the emergency-phone field. It hides the keyboard when that field's editor
	 * action fires.
	 */
	private class emailFinish implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) SCDP_Activity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	}
}
