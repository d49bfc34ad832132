/*
 * Edits the signed-in user's profile. The form is filled from values that KeepUserMsg has stored:
 * avatar, signature, nickname, car type and pro flag. A new avatar is taken with the camera or
 * picked from the gallery, passed to a crop screen, saved as a JPEG under the head save path and
 * shown with rounded corners. Car type comes from a chooser screen, which returns under request
 * code 100. Submit posts the profile on a worker thread; the response comes back through handler
 * message 0 on the UI thread, which dismisses the progress dialog that userEdit showed and, on
 * success, sets result 1 and finishes.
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

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.CheckSdCard;
import com.midalor.utils.FileAccess;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.Logger;
import com.midalor.utils.MultipartEntityUtil;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.utils.PhotoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: (修改用户信息)
 */
public class User_Edit_Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton titlebar_return;
	private TextView titlebar_tv;
	private Button submit_ok;
	private EditText user_name, user_singe;
	private ImageView user_Head;
	/**
	 * The camera writes to this name on external storage, the cropped avatar is saved under this
	 * name in the head save directory, and the same name is passed to the multipart upload.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * These request codes, together with the literal 100 for the car type chooser, tell
	 * onActivityResult which screen is returning.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private RelativeLayout rl_chois_carytpe;
	private TextView txt_cartype;
	private CustomProgressDialog mpDialog;
	Bitmap bm;
	private ImageView img_isPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		init();
	}

	/**
	 * findViewById must run first, because setOnListener and the lines below use the views it
	 * assigns.
	 */
	private void init() {
		findViewById();
		setOnListener();

		String url = KeepUserMsg.readUserAvtar(getApplicationContext());// 获取用户头像链接
		Logger.e("头像", url);
		// The avatar download is skipped when the stored URL is empty, so the layout's default
		// image stays.
		if (!"".equals(url)) {
			new ImageDownloader().download(url, user_Head,
					R.drawable.zwtp);
		}
		String signature = KeepUserMsg
				.readUserSinature(getApplicationContext());// 获取用户签名

		// A stored signature equal to the text "null" is not copied into the field, so the field
		// stays empty instead.
		if (!signature.equals("null")) {

			user_singe.setText(signature);
		}
		user_name.setText(KeepUserMsg
				.readUserNickname(getApplicationContext()));
		txt_cartype.setText(KeepUserMsg
				.readUserMyCarTypeName(getApplicationContext()));

		// Only the stored value "1" shows the pro badge; any other value hides it.
		if (KeepUserMsg.readUserIsPro(getApplicationContext()).equals("1")) {
			img_isPro.setVisibility(View.VISIBLE);
		} else {
			img_isPro.setVisibility(View.GONE);
		}
	}

	private void findViewById() {
		// The dialog is created once here; userEdit shows it and handler case 0 dismisses it.
		mpDialog=CustomProgressDialog.createDialog(this);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("修改资料");
		submit_ok = (Button) findViewById(R.id.submit_ok);
		user_name = (EditText) findViewById(R.id.user_name_edit);
		user_singe = (EditText) findViewById(R.id.user_singe_edit);
		// The listener returns false, so the editor action still gets its default handling after
		// the keyboard is hidden.
		user_singe.setOnEditorActionListener(new emailFinish()); // 输入完成时隐藏键盘。
		user_Head = (ImageView) findViewById(R.id.user_head);
		rl_chois_carytpe = (RelativeLayout) findViewById(R.id.rl_chois_carytpe);
		txt_cartype = (TextView) findViewById(R.id.txt_cartype);
		img_isPro=(ImageView) findViewById(R.id.img_isPro);

	}

	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		submit_ok.setOnClickListener(this);
		user_Head.setOnClickListener(this);
		rl_chois_carytpe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.user_head:
			showDialog();
			break;
		case R.id.rl_chois_carytpe:
			Intent intentChois = new Intent(this, ChoisCarType_Activity.class);
			intentChois.putExtra("flage", "zc");
			// Request code 100 is handled in onActivityResult, which reads the car type back from
			// AppInstance.
			startActivityForResult(intentChois, 100);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.submit_ok:
			// Both trimmed fields must be non-empty, so a signature of only spaces is rejected
			// with a toast.
			if (user_name.getText().toString().trim().equals("")
					|| user_singe.getText().toString().trim().equals("")) {
				MyToast.myToast(this, "请填写您的用户名或签名！");
			} else {

				try {
					// The avatar argument is the head save directory path; the image file name is
					// added separately inside userEdit.
					userEdit(user_name.getText().toString().trim(), user_singe
							.getText().toString().trim(),
							FileAccess.GetUserHeadSavePath(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("修改头像")
				.setItems(new String[] { "拍照上传", "上传手机中的照片" },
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
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
									break;

								case 1:
									// The gallery result arrives as a URI in data.getData(), which
									// onActivityResult passes to the crop screen.
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); // 设置文件类型
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private class emailFinish implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			// Returning false leaves the event unconsumed.
			return false;
		}

	}

	/**
	 * Holds the bitmap from the latest crop result; getImageToView saves it to disk and also uses
	 * it for the preview.
	 */
	Bitmap photo;
	// 实例化Handler
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("str");
				// These fixed texts are shown as they are, not parsed as JSON.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(User_Edit_Activity.this, json);
				} else if (json.equals("意外故障！")
						|| json.equals("加载失败！")) {
					MyToast.myToast(User_Edit_Activity.this, json);
				} else {
					JSONObject jb;
					try {
						jb = new JSONObject(json);
						// errorCode "0" means success: result 1 is set for the caller and the
						// screen closes; any other code only shows the server message.
						if ("0".equals(jb.getString("errorCode"))) {
							MyToast.myToast(User_Edit_Activity.this,
									jb.getString("errorMessage"));
			                
							setResult(1);
							finish();
						} else {
							MyToast.myToast(User_Edit_Activity.this,
									jb.getString("errorMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.myToast(User_Edit_Activity.this, "加载失败！");
					}
				}
				// Runs after every branch of case 0, so the dialog always closes once a response
				// arrives.
				mpDialog.dismiss();
				break;

			}
		}
	};

	/**
	 * 
	 * @Description: (提交用户修改后的信息到服务器)
	 * @param userName
	 * @param singe
	 * @param avatar
	 */
	public void userEdit(final String userName, final String singe,
			final String avatar) {
		// The dialog is shown on the UI thread before the worker starts; the handler dismisses it
		// when the response arrives.
		mpDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The session id and encrypt key come from the UserInfo that the login screen
				// stored globally.
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action","UpdateProfile"));
				params.add(new BasicNameValuePair("sessionId",
						userInfo.getSessionId()));
				params.add(new BasicNameValuePair("encryptKey", userInfo
						.getEncryptKey()));
				params.add(new BasicNameValuePair("nickName", userName));
				params.add(new BasicNameValuePair("signature", singe));
				// The address is not on this form; the stored value is sent back unchanged.
				params.add(new BasicNameValuePair("adress",KeepUserMsg.readUserAdress(getApplicationContext())));
				Logger.e("提交车型", AppInstance.instance().getCarType());
				// The submitted car types come from getCarTypePP, while the log line above prints
				// getCarType.
				params.add(new BasicNameValuePair("carTypes", AppInstance
						.instance().getCarTypePP()));
				params.add(new BasicNameValuePair("avatar", avatar));

				// This blocking request runs on the worker thread. Its string result is passed to
				// the handler, never handled here.
				String json = MultipartEntityUtil.getRequest(
						User_Edit_Activity.this, MyUrl.getAds, params,
						IMAGE_FILE_NAME);

				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putString("str", json);
				// what 0 routes the response to the only case the handler has.
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * @Title: startPhotoZoom
	 * @Description: (裁头像)
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop result returns under RESULT_REQUEST_CODE, with the cropped bitmap in the extras
		// under "data".
		startActivityForResult(PhotoUtils.startPhotoZoom(uri),
				RESULT_REQUEST_CODE);
	}

	/**
	 * @Title: getImageToView
	 * @Description: (保存裁剪的头像并显示)
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			try {
				String strFileName = FileAccess.GetUserHeadSavePath(this) + "/"
						+ IMAGE_FILE_NAME;
				FileOutputStream outStream = null;

				try {
					// A rotation of 0 makes createBitmap return a same-size, unrotated bitmap that
					// is then compressed.
					Matrix matrix = new Matrix();
					matrix.setRotate(0);
					Bitmap bit = Bitmap.createBitmap(photo, 0, 0,
							photo.getWidth(), photo.getHeight(), matrix, true);
					// The target path is the head save directory plus "/" plus IMAGE_FILE_NAME,
					// which is the file the upload names.
					outStream = new FileOutputStream(strFileName);

					// JPEG at quality 100, the highest the compressor accepts.
					bit.compress(Bitmap.CompressFormat.JPEG, 100,
							outStream);

					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e1) {
					// If the file cannot be opened, nothing is saved, but the preview below is
					// still updated.
					e1.printStackTrace();
				}

				// 对图片预处理
				Drawable drawable = new BitmapDrawable(JsonUtils.toRoundCorner(
						photo, 20));
				user_Head.setImageDrawable(drawable);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled results are ignored entirely, including the call to the superclass.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (CheckSdCard.hasSdcard()) {
					// The same external file the camera was told to write to is sent to the crop
					// screen.
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// Crop results without data are skipped, leaving the current avatar as it is.
				if (data != null) {
					getImageToView(data);
				}
				break;
			case 100:
				// Shows the car type that AppInstance holds after the chooser returns.
				txt_cartype.setText(AppInstance.instance().getCarType());
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called again after the superclass has handled the back press.
		finish();

	}

}
