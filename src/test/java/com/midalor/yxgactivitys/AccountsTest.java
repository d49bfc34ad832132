/*
 * Drives the account and settings screens under Robolectric against the test server from
 * AppTestSupport: login, the car type chooser, registration, profile edits, settings, feedback,
 * the pro upgrade, sign-out, the update download and the upload helpers. setUp resets the login
 * and car type in AppInstance and registers the media store provider before every test, so each
 * starts logged out. Tests create accounts with newUser and read them back with profile, both
 * posting straight to the server through call. To cross screens, a test takes the intent one
 * screen started, launches it and feeds its result back with receiveResult.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.*;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.midalor.bean.AppInstance;
import com.midalor.bean.CarTypeBrandListItem_Item;
import com.midalor.service.NotificationService;
import com.midalor.utils.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInData;

/** Accounts and settings: log in, register, car type, edit profile, settings, feedback, pro, sign out, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The password of every account made here; newUser signs up with it, and form and logIn type
	 * it.
	 */
	private static final String PW = "123456";
	private Context ctx;

	@Before
	public void setUp() {
		server();
		ctx = RuntimeEnvironment.getApplication();
		// The tests read and write files under the external storage directory (the cache, the
		// brand logo, the apk), which needs a mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera and gallery flows query this provider, so scanned photos and gallery picks
		// resolve to file paths.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		AppInstance.instance().setLoginflage("no"); // as Main leaves it
		AppInstance.instance().setCarType("");
		AppInstance.instance().setCarTypePP("");
	}

	@Test
	public void loginChecksInputShowsServerAndNetworkErrorsAndKeepsTheLogin() {
		User_Login_Activity a = launch(User_Login_Activity.class, new Intent());
		click(a, R.id.user_login);
		assertEquals("用户名或密码不能为空", toast());
		logIn(a, "demo", "wrong");
		waitForToast("用户名或密码错误");
		// without a network the screen says so and lets go of the spinner
		ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
		// Kept so the real network can be put back after the offline attempt; a null active
		// network info is how ConnectivityManager reports no connection.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn(a, "demo", PW);
		waitForToast("请检查网络连接！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(net);
		logIn(a, "demo", PW);
		// The login runs off the main thread, and waitFor idles the main looper until the posted
		// reply finishes the screen.
		waitFor(a::isFinishing);
		assertEquals(MyUrl.userLoginResultCode, shadowOf(a).getResultCode());
		assertEquals("yes", AppInstance.instance().getLoginflage());
		assertEquals("1", AppInstance.instance().getUserInfo().getUserId());
		assertEquals("demo,123456", KeepFirst.readUserInfo(ctx));
		assertEquals("车友小李", KeepUserMsg.readUserNickname(ctx));
	}

	@Test
	public void loginTitleBarBackDoesNotReportALogin() {
		User_Login_Activity a = launch(User_Login_Activity.class, new Intent());
		click(a, R.id.titlebar_return);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void carTypeChooserListsBrandsByLetterAndReturnsTheSeries() {
		// with no network the brands never come, and the side bar still shows its letter
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ChoisCarType_Activity off = launch(ChoisCarType_Activity.class, new Intent().putExtra("flage", "pp"));
		waitForToast("请检查网络连接！");
		View offBar = off.findViewById(R.id.myView);
		// The side bar splits its height into 26 letter slots; height * 0.5 / 26 is the middle of
		// slot 0, "A", and the touch works even with no brands loaded.
		offBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, offBar.getHeight() * 0.5f / 26, 0));
		assertEquals("A", text(off, R.id.tvLetter));
		shadowOf(cm).setActiveNetworkInfo(net);
		// replies that are not JSON (pictures: one with no braced part, one with a '{' before a '}')
		repliedWith("img/ad/wash.png", () -> {
			launch(ChoisCarType_Activity.class, new Intent().putExtra("flage", "pp"));
			waitForToast("加载失败！");
		});
		ChoisCarType_Activity c = launch(ChoisCarType_Activity.class, new Intent().putExtra("flage", "pp"));
		ListView list = (ListView) c.findViewById(R.id.lvShow);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("A", text(list.getAdapter().getView(0, null, list), R.id.tv_catalog));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_catalog).getVisibility());
		// touching D on the side bar jumps to the first brand under D (大众, row 5)
		View bar = c.findViewById(R.id.myView);
		// height * 3.5 / 26 is the middle of slot 3 (A=0, B=1, C=2, D=3).
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 26, 0));
		assertEquals("D", text(c, R.id.tvLetter));
		assertEquals(5, list.getSelectedItemPosition());
		// A (奥迪, row 0) brings the list back to its top
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.5f / 26, 0));
		assertEquals(0, list.getSelectedItemPosition());
		// Cleared so the waitForToast below can't match the "加载失败！" toast left by the earlier
		// failed launch.
		ShadowToast.reset();
		// The brand click asks the server for the brand's series; answering with a picture makes
		// that request fail, while the series screen is still started.
		repliedWith("img/ad/rescue.png", () -> {
			list.performItemClick(null, 0, 0);
			waitForToast("加载失败！");
		});
		shadowOf(c).getNextStartedActivityForResult(); // the series screen, empty as after a server error
		// With flage "pp" the chooser reports result code 19; the "zc" flow in chooseFor expects
		// 200. 大众's series 1 stores 迈腾, brand id 602 and the brand logo path as the saved head.
		assertEquals(19, choose(c, "大众", 1));
		assertEquals("迈腾", AppInstance.instance().getCarType());
		assertEquals("602", AppInstance.instance().getCarTypePP());
		assertEquals("/pub/img/brand/vw.png", KeepFirst.readUserHead(ctx));
	}

	@Test
	public void registerChecksFieldsAndSignsUpAProWithACameraPhoto() throws Exception {
		ActivityController<User_Register_Activity> ctl = controller(User_Register_Activity.class,
				new Intent().putExtra("register_flage", "zy"));
		User_Register_Activity r = ctl.get();
		click(r, R.id.submit_btn1);
		assertEquals("请填写您的用户名或密码", toast());
		form(r, "zy" + System.nanoTime(), "654321");
		click(r, R.id.submit_btn1);
		assertEquals("两次密码输入不一致", toast());
		type(r, R.id.user_qrpwd, PW);
		click(r, R.id.submit_btn1);
		assertEquals("请选择您的注册车型", toast());
		type(r, R.id.user_phone, "13900001111");
		click(r, R.id.user_head);
		// Item 0 of the head dialog is the camera; its result comes back with no data intent, and
		// the screen then starts a crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult cam = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		shadowOf(r).receiveResult(cam.intent, Activity.RESULT_OK, null);
		crop(r);
		// crop answers with a 150x150 bitmap that the screen saves as faceImage.jpg. Its bytes are
		// read now because the file is gone after sign-up, as asserted below.
		File face = new File(FileAccess.GetUserHeadSavePath(r), "faceImage.jpg");
		byte[] photo = Files.readAllBytes(face.toPath());
		click(r, R.id.select_cartype);
		// Registration starts the chooser with request 100 and flage "zc"; 本田's series 2 is 思域,
		// whose car type id on the server is 403.
		chooseFor(ctl, "本田", 2);
		assertEquals("思域", text(r, R.id.txt_cartype));
		click(r, R.id.submit_btn1);
		// With register_flage "zy", a successful sign-up logs in, opens the own centre with the
		// new userId and starts NotificationService.
		Intent grzx = nextStarted(r);
		opens(GRZX_Activity.class, grzx);
		assertEquals("yes", AppInstance.instance().getLoginflage());
		opens(NotificationService.class, shadowOf(r).getNextStartedService());
		assertFalse(face.exists());
		// The server's profile shows what was uploaded: the car type id, and an avatar byte-equal
		// to the cropped photo.
		JSONObject p = profile(grzx.getStringExtra("userId"));
		assertEquals("403", p.getString("myCarTypes"));
		assertArrayEquals(photo, bytes(p.getString("avatar")));
	}

	@Test
	public void registerWithoutOwnPhotoSendsTheBrandLogo() throws Exception {
		ActivityController<User_Register_Activity> ctl = controller(User_Register_Activity.class,
				new Intent().putExtra("register_flage", "pt"));
		User_Register_Activity r = ctl.get();
		form(r, "pt" + System.nanoTime(), PW);
		click(r, R.id.select_cartype);
		chooseFor(ctl, "宝马", 0);
		// back on the form the logo is fetched into the card's cache, and sent from there
		byte[] bmw = bytes(MyUrl.com1 + "/pub/img/brand/bmw.png");
		// The card cache file for the logo URL; waiting until its length matches the server's
		// bytes means submit reads a complete file.
		File logo = new File(Environment.getExternalStorageDirectory(), "yixiuge/pub/img/brand_bmw.png");
		waitFor(() -> logo.length() == bmw.length);
		click(r, R.id.submit_btn1);
		JSONObject p = profile(nextStarted(r).getStringExtra("userId"));
		assertEquals("201", p.getString("myCarTypes"));
		assertArrayEquals(bmw, bytes(p.getString("avatar")));
	}

	@Test
	public void editProfileSavesWithoutANewPhotoThenWithAGalleryPhotoAndCarType() throws Exception {
		// newUser signs up at the server directly; logging in through the screen then saves the
		// nickname (the user name) that the edit screen fills in.
		String name = newUser();
		logIn(launch(User_Login_Activity.class, new Intent()), name, PW);
		waitFor(() -> name.equals(KeepUserMsg.readUserNickname(ctx)));
		File face = new File(FileAccess.GetUserHeadSavePath(ctx), "faceImage.jpg");
		face.delete(); // as after registering
		User_Edit_Activity e = launch(User_Edit_Activity.class, new Intent());
		assertEquals(name, text(e, R.id.user_name_edit));
		click(e, R.id.submit_ok);
		assertEquals("请填写您的用户名或签名！", toast());
		type(e, R.id.user_name_edit, "新昵称");
		type(e, R.id.user_singe_edit, "新签名");
		click(e, R.id.submit_ok);
		waitFor(e::isFinishing);
		assertEquals("修改成功", toast());
		// 1 is the result code this screen sets on a saved edit; the profile is then checked on
		// the server as well.
		assertEquals(1, shadowOf(e).getResultCode());
		String uid = AppInstance.instance().getUserInfo().getUserId();
		JSONObject p = profile(uid);
		assertEquals("新昵称", p.getString("nickname"));
		assertEquals("新签名", p.getString("signature"));
		// again with a photo from the gallery and another car type
		ActivityController<User_Edit_Activity> ctl = controller(User_Edit_Activity.class, new Intent());
		e = ctl.get();
		click(e, R.id.user_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gal = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gal.intent.getAction());
		// The gallery result's Uri becomes the crop request's data, which crop returns for this
		// comparison.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(e).receiveResult(gal.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, crop(e));
		byte[] photo = Files.readAllBytes(face.toPath());
		click(e, R.id.rl_chois_carytpe);
		chooseFor(ctl, "奥迪", 3);
		assertEquals("A8L", text(e, R.id.txt_cartype));
		type(e, R.id.user_singe_edit, "新签名");
		click(e, R.id.submit_ok);
		waitFor(e::isFinishing);
		p = profile(uid);
		// 奥迪's series 3, A8L, is car type 104 on the server.
		assertEquals("104", p.getString("myCarTypes"));
		assertArrayEquals(photo, bytes(p.getString("avatar")));
	}

	@Test
	public void settingsClearsTheCacheOpensAboutAndDialsTheHotline() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "yixiuge/pub");
		dir.mkdirs();
		// 2048 bytes under yixiuge/pub make the cache label read 2.00K (2048 / 1024); clearing the
		// cache removes the directory itself.
		Files.write(new File(dir, "a.png").toPath(), new byte[2048]);
		Setting_Activity s = launch(Setting_Activity.class, new Intent());
		assertEquals("清除缓存:2.00K", text(s, R.id.txtclear));
		click(s, R.id.rlClear);
		waitForToast("成功清除缓存！");
		assertEquals("清除缓存", text(s, R.id.txtclear));
		assertFalse(dir.exists());
		click(s, R.id.rlAboutOur);
		AboutOurs_Activity a = launch(AboutOurs_Activity.class, shadowOf(s).getNextStartedActivity());
		assertTrue(text(a, R.id.txt).contains("开车，别忘了"));
		click(s, R.id.rlKFDH);
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the hotline from R.string.phone_no as a tel: URI, so only the
		// dialer opens and no call is placed.
		assertEquals("tel:" + s.getString(R.string.phone_no), dial.getDataString());
	}

	@Test
	public void feedbackNeedsTitleAndContent() {
		Setting_Activity s = launch(Setting_Activity.class, new Intent());
		click(s, R.id.rlUserFK);
		Return_Activity f = launch(Return_Activity.class, shadowOf(s).getNextStartedActivity());
		type(f, R.id.txtbiaoti, "建议");
		// With only the title filled in, the send is refused with a toast at once.
		click(f, R.id.btn_send);
		assertEquals("标题或内容不能为空！", toast());
		type(f, R.id.content, "希望多一些上海的店铺");
		click(f, R.id.btn_send);
		waitForToast("我们已收到您的反馈，感谢您对蓝星服务的支持");
		assertEquals("", text(f, R.id.content));
		// leaveWords reads back what the server kept; the last entry is this test's, with title,
		// content and an empty third field.
		List<String[]> kept = StandInData.leaveWords(stub);
		assertEquals(Arrays.asList("建议", "希望多一些上海的店铺", ""), Arrays.asList(kept.get(kept.size() - 1)));
	}

	@Test
	public void applyForProLogsInFirstAndNeedsAPhone() throws Exception {
		String name = newUser();
		ActivityController<Setting_Activity> ctl = controller(Setting_Activity.class, new Intent());
		Setting_Activity s = ctl.get();
		assertEquals("点击登录", text(s, R.id.txt_login_name));
		assertEquals(View.INVISIBLE, vis(s, R.id.btnExit));
		click(s, R.id.rlUserSJ);
		IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
		User_Login_Activity l = launch(User_Login_Activity.class, login.intent);
		logIn(l, name, PW);
		waitFor(l::isFinishing);
		ctl.pause();
		shadowOf(s).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		ctl.resume();
		assertEquals(name, text(s, R.id.txt_login_name));
		UserSJ_Activity u = launch(UserSJ_Activity.class, shadowOf(s).getNextStartedActivity());
		click(u, R.id.sj_send);
		assertEquals("手机号不能为空！", toast());
		// On this screen the phone number goes in the field with id txtbiaoti.
		type(u, R.id.txtbiaoti, "13700002222");
		click(u, R.id.sj_send);
		waitForToast("申请成功，您已成为专业用户");
		// isPro 1 in the server's profile confirms that the upgrade request was sent.
		assertEquals(1, profile(AppInstance.instance().getUserInfo().getUserId()).getInt("isPro"));
	}

	@Test
	public void signOutDropsAccountsAndLoginThenTheLoginScreenOpensTheOwnCentre() throws Exception {
		String name = newUser();
		logIn(launch(User_Login_Activity.class, new Intent()), name, PW);
		waitFor(() -> "yes".equals(AppInstance.instance().getLoginflage()));
		String sid = AppInstance.instance().getUserInfo().getSessionId(), key = AppInstance.instance().getUserInfo().getEncryptKey();
		// Rewrites the ShareSDK accounts file that server() copied to a temp path, so QZone and
		// Sina Weibo count as signed in; sign-out must invalidate both.
		Files.write(new File(System.getProperty("sharesdk.accounts")).toPath(),
				"{\"QZone\":{\"signedIn\":true},\"SinaWeibo\":{\"signedIn\":true}}".getBytes("UTF-8"));
		Setting_Activity s = launch(Setting_Activity.class, new Intent());
		assertEquals(name, text(s, R.id.txt_login_name));
		click(s, R.id.rlUserLogin);
		// While logged in, the account row opens the own centre instead of the login screen.
		Intent own = shadowOf(s).getNextStartedActivity();
		opens(GRZX_Activity.class, own);
		click(s, R.id.btnExit);
		Intent login = nextStarted(s);
		assertTrue(login.getBooleanExtra("flag", false));
		assertEquals("no", AppInstance.instance().getLoginflage());
		// The saved credentials become ",": an empty name and password joined by the comma.
		assertEquals(",", KeepFirst.readUserInfo(ctx));
		assertEquals("点击登录", text(s, R.id.txt_login_name));
		assertFalse(ShareSDK.getPlatform(ctx, QZone.NAME).isValid() || ShareSDK.getPlatform(ctx, SinaWeibo.NAME).isValid());
		// Signing out again with the old session id and key gets errorCode 1, which shows the
		// screen's sign-out reached the server.
		assertEquals(1, post("action", "SignOut", "sessionId", sid, "encryptKey", key).getInt("errorCode"));
		// the login screen it opened goes on to the own centre
		User_Login_Activity l = launch(User_Login_Activity.class, login);
		logIn(l, name, PW);
		Intent grzx = nextStarted(l);
		opens(GRZX_Activity.class, grzx);
		// "ziji" together with the current userId marks the centre as the user's own.
		assertEquals("ziji", grzx.getStringExtra("type"));
		assertEquals(AppInstance.instance().getUserInfo().getUserId(), grzx.getStringExtra("userId"));
	}

	@Test
	public void updateCheckFromSettingsSaysLatestWhenNoneIsNewer() {
		// The version name is raised to 2.0 so the server's version isn't newer; no update dialog
		// may then appear.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "2.0";
		Setting_Activity s = launch(Setting_Activity.class, new Intent());
		click(s, R.id.rlAppUpdate);
		waitForToast("当前已是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateDownloadsTheApkWithProgressAndSendsTheInstallIntent() throws Exception {
		Setting_Activity s = launch(Setting_Activity.class, new Intent());
		click(s, R.id.rlAppUpdate);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一修哥更新提示", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// "下载以完成" is the title of the dialog shown once the download ends, by which time the
		// progress dialog must stand at 100.
		waitFor(() -> "下载以完成".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		for (Dialog x : ShadowDialog.getShownDialogs()) {
			if (x instanceof ProgressDialog) assertEquals(100, ((ProgressDialog) x).getProgress());
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "yixiuge.apk");
		// The saved apk must match the server's file byte for byte, and the install intent must
		// point at that same file.
		assertArrayEquals(bytes(MyUrl.com + "yixiuge.apk"), Files.readAllBytes(apk.toPath()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(s);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void uploadAnsweredWithAnErrorStatusFailsInsteadOfRepeatingTheLastReply() {
		// The server answers this URL with an error status; both upload helpers must then return
		// "加载失败！" rather than any reply body.
		String missing = MyUrl.com + "missing.php";
		assertTrue(MultipartEntityUtil.getRequest(ctx, MyUrl.getAds, fields("action", "Version"), "a.png").contains("errorCode"));
		assertEquals("加载失败！", MultipartEntityUtil.getRequest(ctx, missing, fields("action", "Version"), "a.png"));
		assertTrue(MoreMultipartEntityUtil.getRequest(ctx, MyUrl.getAds, fields("action", "Version")).contains("errorCode"));
		assertEquals("加载失败！", MoreMultipartEntityUtil.getRequest(ctx, missing, fields("action", "Version")));
	}

	// ---- helpers ----

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void form(User_Register_Activity r, String name, String confirm) {
		// Passing a confirmation other than PW produces the mismatch case.
		type(r, R.id.user_name, name);
		type(r, R.id.user_pwd, PW);
		type(r, R.id.user_qrpwd, confirm);
	}

	private static void logIn(User_Login_Activity a, String name, String pw) {
		type(a, R.id.user_name, name);
		type(a, R.id.user_pwd, pw);
		click(a, R.id.user_login);
	}

	private <T extends Activity> ActivityController<T> controller(Class<T> c, Intent i) {
		// Unlike launch, it keeps the controller so a test can pause and resume the screen around
		// a result.
		return Robolectric.buildActivity(c, i.setClass(ctx, c)).setup();
	}

	/** Answers the crop step the screen started with a bitmap; returns the picture it was asked to crop. */
	private static Uri crop(Activity a) {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A solid-colour 150x150 bitmap, returned in the "data" extra that the screen reads the
		// cropped picture from.
		Bitmap bm = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		return crop.intent.getData();
	}

	/** Follows the chooser a form started ("zc", request 100), hands its result (200) back and resumes the form. */
	private void chooseFor(ActivityController<? extends Activity> form, String brand, int series) {
		IntentForResult req = shadowOf(form.get()).getNextStartedActivityForResult();
		assertEquals(100, req.requestCode);
		assertEquals("zc", req.intent.getStringExtra("flage"));
		ChoisCarType_Activity c = launch(ChoisCarType_Activity.class, req.intent);
		// Pause, result, resume: the order the system uses, so the form's resume code sees the car
		// type just chosen.
		form.pause();
		assertEquals(200, choose(c, brand, series));
		shadowOf(form.get()).receiveResult(req.intent, 200, null);
		form.resume();
		while (shadowOf(c).getNextStartedActivity() != null) {
			// the chooser's own starts are done with
		}
	}

	/**
	 * Finds the brand's row by name and clicks it, then waits for the series screen the chooser
	 * starts and picks a series there. It hands that result back; the chooser must then finish at
	 * once, and its result code is returned.
	 */
	private static int choose(ChoisCarType_Activity c, String brand, int series) {
		ListView list = (ListView) c.findViewById(R.id.lvShow);
		waitFor(() -> list.getAdapter() != null);
		int pos = 0;
		while (!brand.equals(((CarTypeBrandListItem_Item) list.getAdapter().getItem(pos)).getName())) pos++;
		list.performItemClick(null, pos, pos);
		IntentForResult[] b = new IntentForResult[1];
		waitFor(() -> (b[0] = shadowOf(c).getNextStartedActivityForResult()) != null);
		assertEquals(brand, b[0].intent.getStringExtra("name"));
		ChoisBrand_Activity s = launch(ChoisBrand_Activity.class, b[0].intent);
		((ListView) s.findViewById(R.id.list)).performItemClick(null, series, series);
		assertTrue(s.isFinishing());
		shadowOf(c).receiveResult(b[0].intent, shadowOf(s).getResultCode(), null);
		assertTrue(c.isFinishing());
		return shadowOf(c).getResultCode();
	}

	/**
	 * Signs up straight at the server with car type 101; errorCode 0 is success, and the nanoTime
	 * name keeps repeated runs from colliding.
	 */
	private static String newUser() throws Exception {
		String name = "u" + System.nanoTime();
		assertEquals(0, post("action", "SignUp", "userName", name, "password", PW, "carTypeId", "101").getInt("errorCode"));
		return name;
	}

	private static JSONObject profile(String userId) throws Exception {
		return post("action", "GetProfile", "userId", userId).getJSONObject("data");
	}

	private static JSONObject post(String... kv) throws Exception {
		return new JSONObject(call(kv));
	}

	/**
	 * Reads a URL's raw bytes without the app's request code, for byte-for-byte comparison.
	 */
	private static byte[] bytes(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
