/*
 * Runs a sign-up screen that collects a user name, a password typed twice, a car type picked in
 * ChoisCarType_Activity, an optional phone number, and an avatar taken with the camera or chosen
 * from the gallery and then cropped. Submitting checks the fields and sends a multipart
 * registration request on a worker thread, and `handler` reads the JSON reply on the UI thread.
 * When the reply has errorCode 0, it starts a login request whose reply goes to `handler1`, which
 * stores the session and opens GRZX_Activity. The `register_flage` extra chooses the mode, `flage`
 * chooses which avatar file is uploaded, and `mpDialog` stays visible from registration through
 * login.
 */
package com.midalor.yxgactivitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.service.NotificationService;
import com.midalor.utils.CheckSdCard;
import com.midalor.utils.FileAccess;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.MultipartEntityUtil;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.utils.PhotoUtils;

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
 * Handles clicks on the title back button, the avatar, the car type row and the submit button in
 * one switch on the view id.
 */
public class User_Register_Activity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout titlerl, select_cartype;
	private EditText user_name, user_pwd, user_qrpwd, user_phone;
	private TextView titlebar_tv, txt_cartype;
	private ImageButton titlebar_return;
	private Button submit_btn;
	/**
	 * register_flage is "pt" or "zy" and comes from the launching intent; in "zy" mode the phone
	 * field is shown and a mobile parameter is sent. carType is filled from getCarTypePP at submit
	 * time.
	 */
	private String register_flage, carType;
	/**
	 * When true, submit uploads the cropped faceImage.jpg; onResume sets it to false once it
	 * starts downloading a stored head image, so submit uploads the downloaded file instead.
	 */
	private Boolean flage = true;
	private CustomProgressDialog mpDialog;
	private ImageView user_Head;

	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Request code 100, used for the car type picker, is written as a literal in onClick and
	 * onActivityResult.
	 */
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		// Must be read before init(), because findViewById() branches on the mode.
		register_flage = getIntent().getStringExtra("register_flage");
		init();
	}

	private void init() {
		findViewById();
		setOnListener();
	}

	@Override
	protected void onResume() {
		// Reset on every resume, so the downloaded-avatar branch applies only if the check below
		// runs again.
		flage = true;
		// The download happens only when a car type is chosen, the mode is "pt", and the avatar
		// still shows one of the two placeholder drawables, detected by comparing their
		// ConstantState.
		if (!AppInstance.instance().getCarType().equals("")) {
			if (register_flage.equals("pt")) {
				if (user_Head
						.getDrawable()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.register_userhead)
								.getConstantState())
						|| user_Head
								.getDrawable()
								.getConstantState()
								.equals(getResources()
										.getDrawable(
												R.drawable.register_userhead_zy)
										.getConstantState())) {
					// A non-empty stored head path is appended to MyUrl.com1 and loaded into the
					// avatar view, and flage is set to false to match.
					if (!KeepFirst.readUserHead(getApplicationContext())
							.equals("")) {
						flage = false;
						ImageDownloader downloader = new ImageDownloader();
						downloader.download(MyUrl.com1
								+ KeepFirst
										.readUserHead(getApplicationContext()),
								user_Head, R.drawable.register_userhead);
					}
				}
			}
		}
		super.onResume();
	}

	private void findViewById() {
		// A single dialog instance is shown by both userRegister and login.
		mpDialog = CustomProgressDialog.createDialog(this);
		titlerl = (RelativeLayout) findViewById(R.id.title);
		titlebar_return = (ImageButton) titlerl
				.findViewById(R.id.titlebar_return);
		submit_btn = (Button) findViewById(R.id.submit_btn1);
		submit_btn.setOnClickListener(this);
		titlebar_tv = (TextView) titlerl.findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("注册");

		select_cartype = (RelativeLayout) findViewById(R.id.select_cartype);
		select_cartype.setOnClickListener(this);

		user_name = (EditText) findViewById(R.id.user_name);
		user_pwd = (EditText) findViewById(R.id.user_pwd);

		user_qrpwd = (EditText) findViewById(R.id.user_qrpwd);
		user_qrpwd.setOnEditorActionListener(new emailFinish());

		user_Head = (ImageView) findViewById(R.id.user_head);
		user_phone = (EditText) findViewById(R.id.user_phone);
		txt_cartype = (TextView) findViewById(R.id.txt_cartype);

		// The "zy" mode uses a different placeholder, which onResume also recognises, and hides
		// the keyboard after the phone field's editor action.
		if (register_flage.equals("zy")) {
			user_phone.setVisibility(View.VISIBLE);
			user_Head.setImageResource(R.drawable.register_userhead_zy);
			user_phone.setOnEditorActionListener(new emailFinish());
		}
	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		select_cartype.setOnClickListener(this);
		user_Head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			// Clears the stored head path so it is not reused the next time this screen opens;
			// onBackPressed does the same.
			KeepFirst.saveUserHead(getApplicationContext(), "");
			finish();
			break;
		case R.id.user_head:
			// The item index decides the source: 0 opens the camera and 1 opens the gallery.
			new AlertDialog.Builder(this)
					.setTitle("修改头像")
					.setItems(
							new String[] { "拍照上传", "上传手机中的照片" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 判断存储卡是否可以用，可用进行存储
										if (CheckSdCard.hasSdcard()) {

											intentFromCapture.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															IMAGE_FILE_NAME)));
										}

										startActivityForResult(
												intentFromCapture,
												CAMERA_REQUEST_CODE);
										break;
									case 1:

										// The gallery returns a content URI in data.getData(),
										// which is passed straight to the crop step.
										Intent intentFromGallery = new Intent();
										intentFromGallery.setType("image/*"); // 设置文件类型
										intentFromGallery
												.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(
												intentFromGallery,
												IMAGE_REQUEST_CODE);
										break;
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
			break;
		case R.id.select_cartype:
			Intent intentChois = new Intent(this, ChoisCarType_Activity.class);
			intentChois.putExtra("flage", "zc");
			// onActivityResult handles result code 100 by showing the chosen car type.
			startActivityForResult(intentChois, 100);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.submit_btn1:
			// Checks run in order: empty fields, then mismatched passwords, then no car type. Each
			// failing check shows a toast and sends nothing.
			if (user_name.getText().toString().trim().equals("")
					|| user_pwd.getText().toString().trim().equals("")
					|| user_qrpwd.getText().toString().trim().equals("")) {
				MyToast.myToast(this, "请填写您的用户名或密码");
			} else if (!user_pwd.getText().toString().trim()
					.equals(user_qrpwd.getText().toString().trim())) {
				MyToast.myToast(this, "两次密码输入不一致");
			} else if (AppInstance.instance().getCarType().equals("")) {
				MyToast.myToast(this, "请选择您的注册车型");
			} else {
				// The request sends getCarTypePP, while the screen shows getCarType.
				carType = AppInstance.instance().getCarTypePP();
				try {
					if (flage) {
						// In this branch the avatar parameter is the head save directory and the
						// file name is the fixed faceImage.jpg written by getImageToView.
						userRegister(user_name.getText().toString().trim(),
								user_pwd.getText().toString().trim(), carType,
								FileAccess.GetUserHeadSavePath(this),
								user_phone.getText().toString().trim(),
								"faceImage.jpg");
					} else {
						String filename = ImageDownloader
								.convertUrlToFileName(KeepFirst
										.readUserHead(getApplicationContext()));
						// The converted name needs at least three slash-separated parts. For
						// example, "a/b/c.jpg" gives avatar dir + "/a/b" and picname "c.jpg".
						String[] strings = filename.split("/");
						String dir = ImageDownloader.getDirectory(filename);
						userRegister(user_name.getText().toString().trim(),
								user_pwd.getText().toString().trim(), carType,
								dir + "/" + strings[0] + "/" + strings[1],
								user_phone.getText().toString().trim(),
								strings[2]);
					}
				} catch (Exception e) {
					// Any failure here, such as a name with too few parts, is only printed and
					// gives the user no message.
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		KeepFirst.saveUserHead(getApplicationContext(), "");
		finish();
	}

	/**
	 * Hides the soft keyboard after an editor action and returns false, so the field's default
	 * action handling still runs.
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
	 * Shows the dialog and then sends the form on a new thread. The reply string goes back to
	 * `handler` as message 0 under the key "str".
	 */
	public void userRegister(final String userName, final String userPwd,
			final String carType, final String avatar,
			final String userPhone, final String picname) {
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getRegister));
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("password", userPwd));
				params.add(new BasicNameValuePair("avatar", avatar));
				// A mobile parameter is added only in "zy" mode, even though the phone value is
				// always passed in.
				if (register_flage.equals("zy")) {
					params.add(new BasicNameValuePair("mobile", userPhone));
				}
				params.add(new BasicNameValuePair("carTypeId", carType));
				String json = MultipartEntityUtil.getRequest(
						User_Register_Activity.this, MyUrl.getAds, params,
						picname);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				// The request utility's known error strings are toasted as they are; any other
				// reply is parsed as JSON.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(User_Register_Activity.this, json);
				} else if (json.equals("意外故障！")
						|| json.equals("加载失败！")) {
					MyToast.myToast(User_Register_Activity.this, json);
				} else {
					JSONObject dataJson;
					try {
						dataJson = new JSONObject(json);
						// On errorCode 0, it logs in with the same field values, deletes the
						// cropped temp head file and clears the stored head path. The return skips
						// the dismiss so the dialog stays up during login.
						if (dataJson.getInt("errorCode") == 0) {
							login(user_name.getText().toString().trim(),
									user_pwd.getText().toString().trim());
							try {
								File file = new File(
										FileAccess
												.GetUserHeadSavePath(User_Register_Activity.this)
												+ "/"
												+ IMAGE_FILE_NAME);
								file.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
							KeepFirst.saveUserHead(getApplicationContext(), "");
							return; // the login started above dismisses the dialog
						} else {
							MyToast.myToast(User_Register_Activity.this,
									dataJson.getString("errorMessage"));
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only printed; the dialog is then
						// dismissed without any toast.
						e.printStackTrace();
					}
				}
				mpDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */

	public void startPhotoZoom(Uri uri) {
		// PhotoUtils builds the crop intent, and its result comes back as RESULT_REQUEST_CODE.
		startActivityForResult(PhotoUtils.startPhotoZoom(uri), RESULT_REQUEST_CODE);
	}

	/**
	 * photo holds the latest cropped bitmap returned in the crop result.
	 */
	Bitmap photo, bm;

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// The crop result carries the bitmap in the "data" extra; a result with no extras is
		// ignored.
		if (extras != null) {
			photo = extras.getParcelable("data");
			try {
				String fileName = FileAccess
						.GetUserHeadSavePath(User_Register_Activity.this)
						+ "/" + IMAGE_FILE_NAME;
				FileOutputStream outStream;
				try {
					// 创建操作图片用的matrix对象
					Matrix vMatrix = new Matrix();

					// A rotation of 0 gives a same-size copy, which is saved as JPEG at quality
					// 100 to faceImage.jpg in the head save path; submit uploads this file when
					// flage is true.
					vMatrix.setRotate(0);
					Bitmap copy = Bitmap.createBitmap(photo, 0, 0,
							photo.getWidth(), photo.getHeight(), vMatrix, true);

					outStream = new FileOutputStream(fileName);
					copy.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// The preview draws the uncompressed photo with a corner radius of 20, separate
				// from the saved file.
				Drawable drawable = new BitmapDrawable(
						JsonUtils.toRoundCorner(photo, 20));
				user_Head.setImageDrawable(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 选择图片后，获取图片的路径
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the call to super.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The card is checked again because the camera only wrote to the file when a card
				// was present.
				if (CheckSdCard.hasSdcard()) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(User_Register_Activity.this, "未找/存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// A crop that returns no intent is skipped.
				if (data != null) {
					getImageToView(data);
				}
				break;
			case 100:
				// The picker stores its choice in AppInstance, so the label is read from there
				// rather than from the intent.
				txt_cartype.setText(AppInstance.instance().getCarType());
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Follows the same thread-and-message pattern as userRegister, but uses JsonUtils.getRequest
	 * without a file and replies to `handler1`.
	 */
	public void login(final String userName, final String userPwd) {
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getLogin));
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("password", userPwd));
				String json = JsonUtils.getRequest(
						User_Register_Activity.this, MyUrl.getAds, params);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler1.sendMessage(msg);
			}
		}.start();
	}

	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(User_Register_Activity.this, json);
				} else if (json.equals("意外故障！")
						|| json.equals("加载失败！")) {
					MyToast.myToast(User_Register_Activity.this, json);
				} else {
					// Parses the reply into UserInfo with Gson and compares the error code as the
					// string "0".
					Gson gson = new Gson();
					Type type = new TypeToken<UserInfo>() {
					}.getType();
					UserInfo userInfo = gson.fromJson(json, type);
					if (String.valueOf(userInfo.getErrorCode()).equals("0")) {
						// On success, it marks the user as logged in, saves the credentials and
						// user info, starts NotificationService, and opens GRZX_Activity as the
						// user's own profile ("ziji") with the userId. It then finishes this
						// screen.
						AppInstance.instance().setLoginflage("yes");
						KeepFirst.saveUserInfo(getApplicationContext(),
								user_name.getText().toString().trim(),
								user_pwd.getText().toString().trim());
						AppInstance.instance().setUserInfo(userInfo);
						startService(new Intent(User_Register_Activity.this, NotificationService.class));
						Intent intent = new Intent(
								User_Register_Activity.this,
								GRZX_Activity.class);
						intent.putExtra("type", "ziji");
						intent.putExtra("userId", userInfo.getUserId());
						startActivity(intent);
						finish();
					} else {
						MyToast.myToast(User_Register_Activity.this,
								userInfo.getErrorMessage());
					}
				}
				// Dismisses the dialog in every outcome, including the dialog that `handler` left
				// open on successful registration.
				mpDialog.dismiss();
				break;
			}
		}
	};

}
