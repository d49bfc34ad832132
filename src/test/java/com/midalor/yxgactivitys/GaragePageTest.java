/*
 * Robolectric tests that drive GarageInfo_Activity and the screens it starts: image pager, route
 * map, booking, login and personal centre. Every request goes to the local server that server()
 * starts and that call and signIn talk to. setUp stores a Beijing location and resets the shared
 * AppInstance to a guest, and login() then signs up one user per test and reuses it. Most tests
 * get the page through open(), which returns once the gallery has an adapter or is hidden, then
 * tap views and check toasts, started intents and list rows. Taps that need an account are
 * answered through answerLogin, which hands the page the login result code.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.amap.api.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midalor.adapter.GarageRepairPrices_Adapter;
import com.midalor.adapter.Garage_Events_Adapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.GarageEventsInfo;
import com.midalor.bean.UserInfo;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.myview.AlignLeftGallery;
import com.midalor.route.RouteActivity;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.MyUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The garage page (GarageInfo_Activity) and everything it offers, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GaragePageTest {

	/**
	 * Application context, used to store the location and to find the cache directory for picked
	 * pictures.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		// Runs before any activity is launched, so every page in the test loads from this server.
		server();
		ctx = RuntimeEnvironment.getApplication();
		// Longitude comes before latitude, the same order the garage's position extra uses in the
		// route test.
		KeepLocation.keepLocation(ctx, "116.40", "39.91", "北京", "", "北京", "", "");
		// AppInstance is app-wide and outlives a test, so a login left by an earlier test is
		// cleared here.
		AppInstance.instance().setLoginflage("no");
		AppInstance.instance().setUserInfo(null);
	}

	@Test
	public void detailsChainShowsGarageAndGalleryOpensPager() {
		GarageInfo_Activity g = open("1");
		assertEquals("京城汽修服务中心", text(g, R.id.title_tv));
		assertEquals("010-65120001", text(g, R.id.phone));
		assertEquals("13901010001", text(g, R.id.phone_24));
		assertEquals("北京市东城区东长安街1号", text(g, R.id.address));
		assertTrue(text(g, R.id.cartype_name).startsWith("奥迪"));
		assertTrue(((RatingBar) g.findViewById(R.id.garage_star)).getRating() >= 1);
		// The deals tab of seeded garage 1 lists two deals.
		click(g, R.id.rb_garageyh);
		assertEquals(2, ((ListView) g.findViewById(R.id.yhxm_lv)).getAdapter().getCount());
		AlignLeftGallery gallery = (AlignLeftGallery) g.findViewById(R.id.gallery);
		assertTrue(gallery.getAdapter().getCount() >= 2);
		// Tapping position 1 must open the pager on that same picture, which the current item
		// check below confirms.
		gallery.performItemClick(null, 1, 0);
		Intent i = shadowOf(g).getNextStartedActivity();
		opens(ImagePagerActivity.class, i);
		String[] urls = i.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES");
		// Picture URLs are absolute and built from MyUrl.com1 plus the "/pub/" path.
		assertTrue(urls[1].startsWith(MyUrl.com1 + "/pub/"));
		ImagePagerActivity p = launch(ImagePagerActivity.class, i);
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		assertEquals(urls.length, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// garage 2 gives no 24 h line
		assertEquals("不提供救援服务", text(open("2"), R.id.phone_24));
	}

	@Test
	public void callShopAnd24hLine() {
		GarageInfo_Activity g = open("1");
		click(g, R.id.callphone);
		Intent dial = shadowOf(g).getNextStartedActivity();
		// Action and data are joined so a single assertion checks both the dial action and the
		// shop number.
		assertEquals(Intent.ACTION_DIAL + " tel:010-65120001", dial.getAction() + " " + dial.getDataString());
		click(g, R.id.callphone_24);
		assertEquals("tel:13901010001", shadowOf(g).getNextStartedActivity().getDataString());
		// Garage 2 has no 24-hour number, so the tap shows a toast instead of dialling.
		GarageInfo_Activity two = open("2");
		click(two, R.id.callphone_24);
		assertEquals("该店铺没有提供24小时救援", ShadowToast.getTextOfLatestToast());
		login();
		// newGarage needs the session of a signed-in user, hence the login first; an empty number
		// must be refused before any dial starts.
		GarageInfo_Activity bare = open(newGarage("", "无电话修理铺"));
		click(bare, R.id.callphone);
		assertEquals("电话号码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bare).getNextStartedActivity());
	}

	@Test
	public void routeShowsGarageAndMeOnMap() {
		GarageInfo_Activity g = open("1");
		click(g, R.id.cklx_layout);
		Intent i = shadowOf(g).getNextStartedActivity();
		opens(RouteActivity.class, i);
		// The position extra is the garage's own "lng,lat", not the stored user location
		// 116.40,39.91.
		assertEquals("116.4074,39.9042", i.getStringExtra("position"));
		RouteActivity r = launch(RouteActivity.class, i);
		assertEquals("北京市东城区东长安街1号", text(r, R.id.address));
		MapView map = (MapView) r.findViewById(R.id.map);
		// Two markers, the garage and the user, with the garage's marker first and titled with its
		// address.
		assertEquals(2, map.getMap().getMapScreenMarkers().size());
		assertEquals("北京市东城区东长安街1号", map.getMap().getMapScreenMarkers().get(0).getTitle());
	}

	@Test
	public void guestFollowsAfterLoginThenUnfollows() {
		GarageInfo_Activity g = open("3");
		// As a guest the tap starts login for a result; after answerLogin the follow request runs
		// with no second tap.
		click(g, R.id.sc_imgbtn);
		answerLogin(g);
		waitForToast("收藏成功");
		// getCreatedFromResId shows which drawable the button was given, the followed icon here
		// and the plain one after unfollowing.
		assertEquals(R.drawable.shoucang_03, shadowOf(g.findViewById(R.id.sc_imgbtn).getBackground()).getCreatedFromResId());
		click(g, R.id.sc_imgbtn);
		waitForToast("已取消收藏");
		assertEquals(R.drawable.shoucang, shadowOf(g.findViewById(R.id.sc_imgbtn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void reviewNeedsEveryFieldAndMovesTheScore() {
		login();
		String id = newGarage("010-1", "点评修理铺");
		GarageInfo_Activity g = open(id);
		// A garage with no reviews still shows one star.
		assertEquals(1f, ((RatingBar) g.findViewById(R.id.garage_star)).getRating(), 0);
		// Only the flag is cleared, so answerLogin below reuses the same user and session.
		logout();
		click(g, R.id.pl_imgbtn);
		answerLogin(g);
		assertEquals(View.VISIBLE, vis(g, R.id.pl_layout));
		type(g, R.id.pl_xm, "换机油");
		type(g, R.id.pl_fy, "300");
		type(g, R.id.pl_sc, "1");
		// The comment text is still empty, so the form is refused.
		click(g, R.id.fbpl_btn);
		assertEquals("请将评论信息填写完整", ShadowToast.getTextOfLatestToast());
		type(g, R.id.pl_pj, "师傅很专业");
		((RatingBar) g.findViewById(R.id.garage_star1)).setRating(4);
		click(g, R.id.fbpl_btn);
		waitForToast("发布成功");
		assertEquals(View.VISIBLE, vis(g, R.id.garage_layout));
		GarageInfo_Activity again = open(id);
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.garage_star)).getRating(), 0);
		assertEquals(1, ((ListView) again.findViewById(R.id.wxbj_lv)).getAdapter().getCount());
		View review = row(again, R.id.wxbj_lv, 0);
		assertEquals("换机油", text(review, R.id.rp_content));
		assertEquals("师傅很专业", text(review, R.id.rp_pingjia));
		// the page's events leave reviews out
		assertEquals(1, ((ListView) again.findViewById(R.id.events_lv)).getAdapter().getCount());
		assertEquals("添加店铺：点评修理铺", text(row(again, R.id.events_lv, 0), R.id.events));
	}

	@Test
	public void reportErrorNeedsTitleAndContent() {
		GarageInfo_Activity g = open("4");
		click(g, R.id.garage_baocuo);
		assertEquals(View.VISIBLE, vis(g, R.id.error_layout));
		type(g, R.id.error_title, "电话错了");
		click(g, R.id.error_send);
		assertEquals("请将报错信息填写完整", ShadowToast.getTextOfLatestToast());
		type(g, R.id.error_content, "电话打不通");
		click(g, R.id.error_send);
		waitForToast("我们已收到您的反馈，感谢您对车友帮的支持");
		// A sent report empties the title field.
		assertEquals("", text(g, R.id.error_title));
	}

	@Test
	public void guestChecksInAfterLoginAndPageReloads() {
		login();
		String id = newGarage("010-2", "签到修理铺");
		// The garage is added as a user, then the check-in is made as a guest to cover the login
		// detour.
		logout();
		GarageInfo_Activity g = open(id);
		click(g, R.id.btn_qiandao);
		answerLogin(g);
		// A successful check-in restarts the page with the same garageId and finishes the current
		// one.
		Intent reload = nextStarted(g);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(id, reload.getStringExtra("garageId"));
		assertTrue(g.isFinishing());
		GarageInfo_Activity again = open(reload);
		assertEquals("签到：签到修理铺", text(row(again, R.id.events_lv, 0), R.id.events));
	}

	@Test
	public void claimNeedsContactAndShowsOwnerAfterReload() {
		login();
		// The name is 18 characters; the title keeps the first 15 and appends "...", as the next
		// assertion shows.
		String id = newGarage("010-3", "东三环北路认领修理铺汽车服务中心大店");
		GarageInfo_Activity g = open(id);
		assertEquals("东三环北路认领修理铺汽车服务中...", text(g, R.id.title_tv));
		click(g, R.id.wyrl_btn);
		assertEquals(View.VISIBLE, vis(g, R.id.renling_layout));
		click(g, R.id.renling_btn);
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		type(g, R.id.renling_phone, "13700000000");
		click(g, R.id.renling_btn);
		Intent reload = nextStarted(g);
		assertEquals("认领成功", ShadowToast.getTextOfLatestToast());
		GarageInfo_Activity again = open(reload);
		// After claiming, the owner name shown is the claiming user's nick and the claim button is
		// gone.
		assertEquals(nick, text(again, R.id.garage_name));
		assertEquals(View.GONE, vis(again, R.id.wyrl_btn));
	}

	@Test
	public void addPhotoFromCameraAndGalleryShowsInGallery() throws Exception {
		// Mounted external storage is what lets the camera path write its picture file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		String id = newGarage("010-4", "拍照修理铺");
		GarageInfo_Activity g = open(id);
		// A new garage has no pictures, so the gallery is hidden and open() returns on that
		// condition.
		assertEquals(View.GONE, vis(g, R.id.gallery));
		// the host's media store: files the camera writes, the DATA column of a picked image
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Intent cam = pickPhotoSource(g, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The result carries no data, so the file the page uploads is the one copied here into
		// external storage.
		copy("1.png", new File(Environment.getExternalStorageDirectory(), "garagepic.jpg"));
		shadowOf(g).receiveResult(cam, Activity.RESULT_OK, null);
		// Each upload restarts the page, which is then opened again to see the new picture.
		g = open(nextStarted(g));
		assertEquals(1, ((AlignLeftGallery) g.findViewById(R.id.gallery)).getAdapter().getCount());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Maps the picked content Uri to a real file path, which the provider returns in the DATA
		// column.
		MediaStoreStandIn.files.put(picked, copy("2.png", new File(ctx.getCacheDir(), "picked.png")));
		Intent get = pickPhotoSource(g, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(g).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
		g = open(nextStarted(g));
		AlignLeftGallery gallery = (AlignLeftGallery) g.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		String[] urls = shadowOf(g).getNextStartedActivity().getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES");
		// The uploaded picture is served from the upload folder and keeps its .png name.
		assertTrue(urls[0].endsWith(".png") && urls[0].contains("/pub/upload/"));
	}

	@Test
	public void bookAndReviewTheTappedDeal() {
		GarageInfo_Activity g = open("1");
		click(g, R.id.rb_garageyh);
		View first = row(g, R.id.yhxm_lv, 0);
		assertEquals("原价: 50", text(first, R.id.yh_yj));
		assertEquals("发动机检测", text(row(g, R.id.yhxm_lv, 1), R.id.yh_name));
		// Booking starts from the first row, and adId is that deal's id, 2, not the garage's.
		first.findViewById(R.id.yuyue_btn).performClick();
		Intent book = shadowOf(g).getNextStartedActivity();
		opens(Garage_Info_YuYue.class, book);
		assertEquals("2", book.getStringExtra("adId"));
		Garage_Info_YuYue y = launch(Garage_Info_YuYue.class, book);
		click(y, R.id.yuyue_btn);
		// The guest is told to log in and the login screen is started for a result.
		assertEquals("请登录后在预约", ShadowToast.getTextOfLatestToast());
		answerLogin(y);
		// After login the phone field is still empty, so the contact toast follows.
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		type(y, R.id.phone, "13600000000");
		click(y, R.id.yuyue_btn);
		waitFor(() -> y.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
		// The order is also checked on the server, by title and status, through the user's
		// session.
		String orders = call("action", "GetMyOrders", "sessionId", current.getSessionId(), "encryptKey", current.getEncryptKey());
		assertTrue(orders.contains("\"adTitle\":\"标准洗车\"") && orders.contains("\"status\":\"已下单\""));
		// the deal's 评论 fills the review form from the tapped row
		first.findViewById(R.id.pinglun_btn).performClick();
		assertEquals(View.VISIBLE, vis(g, R.id.pl_layout));
		assertEquals("标准洗车", text(g, R.id.pl_xm));
	}

	@Test
	public void ownerAvatarStartsOneLoginThenTheirCentre() {
		GarageInfo_Activity g = open("2");
		assertEquals("王师傅", text(g, R.id.garage_name));
		click(g, R.id.garage_head);
		// After login the owner's personal centre opens in the other-user mode with the owner's
		// id, 2.
		answerLogin(g);
		Intent centre = shadowOf(g).getNextStartedActivity();
		opens(GRZX_Activity.class, centre);
		assertEquals("taren", centre.getStringExtra("type"));
		assertEquals("2", centre.getStringExtra("userId"));
	}

	@Test
	public void failedLoadsSaySoAndFreeThePage() {
		login();
		// The booking screen is prepared first so that its click inside repliedWith meets the
		// non-JSON reply.
		Garage_Info_YuYue y = launch(Garage_Info_YuYue.class, new Intent().putExtra("adId", "2"));
		type(y, R.id.phone, "13600000000");
		// a garage the server doesn't know: the route waits for a garage
		GarageInfo_Activity g = launch(GarageInfo_Activity.class, new Intent().putExtra("garageId", "999"));
		waitForToast("加载失败！");
		// The loading dialog is closed even though the load failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(g, R.id.cklx_layout);
		// No garage was loaded, so the route tap starts nothing.
		assertNull(shadowOf(g).getNextStartedActivity());
		// the server answers with a file, not JSON: the page and the booking say the load failed
		repliedWith("yixiuge.apk", () -> {
			ShadowToast.reset();
			launch(GarageInfo_Activity.class, new Intent().putExtra("garageId", "1"));
			waitForToast("加载失败！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
			click(y, R.id.yuyue_btn);
			waitForToast("加载失败！");
			assertFalse(y.isFinishing());
		});
	}

	@Test
	public void detailsFragmentLoadsOffline() {
		FragmentActivity host = launch(FragmentActivity.class, null);
		GarageInfo_Details_Fragment f = new GarageInfo_Details_Fragment();
		host.getSupportFragmentManager().beginTransaction().add(f, "details").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// With no active network the fragment shows the network toast instead of loading.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		f.searchGaragesListMsg("1");
		waitForToast("请检查网络连接！");
	}

	@Test
	public void recycledEventAndPriceRowsDropTheEarlierAvatar() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final ListView lv = new ListView(a);
		// Both beans read the same fields; the first row has an avatar URL and the second an empty
		// avatar.
		String row = "nickName:'甲',content:'c',updateTime:'1700000000',repairWorthStatus:'1',sendTime:'1700000000',avatar:'";
		String[] rows = { "{" + row + MyUrl.com1 + "/pub/img/user/2.png'}", "{" + row + "'}" };
		Garage_Events_Adapter events = new Garage_Events_Adapter(a, beans(GarageEventsInfo.class, rows));
		// The avatar view shown by the first row must not stay on the recycled view bound to the
		// second row.
		recycledRowDropsImage((i, v) -> events.getView(i, v, lv), R.id.userhead);
		GarageRepairPrices_Adapter prices = new GarageRepairPrices_Adapter(a, beans(WXBJ_InfoBean.class, rows));
		recycledRowDropsImage((i, v) -> prices.getView(i, v, lv), R.id.imgHead);
	}

	// ---- helpers ----

	/** Opens the page and waits for the end of its load chain (the pictures). */
	private GarageInfo_Activity open(String garageId) {
		// The id goes in as the "garageId" extra, the one the page reads.
		return open(new Intent().putExtra("garageId", garageId));
	}

	private GarageInfo_Activity open(Intent i) {
		GarageInfo_Activity g = launch(GarageInfo_Activity.class, i);
		AlignLeftGallery gallery = (AlignLeftGallery) g.findViewById(R.id.gallery);
		// Either condition marks the end of loading: a gallery adapter once pictures arrive, or a
		// hidden gallery when there are none.
		waitFor(() -> gallery.getAdapter() != null || gallery.getVisibility() == View.GONE);
		return g;
	}

	/** Taps the photo button and picks a source in its dialog; returns the intent started for the photo. */
	private static Intent pickPhotoSource(Activity g, int which) {
		click(g, R.id.paizhao);
		// Item 0 of the dialog is the camera and item 1 the gallery picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return startedForResult(g);
	}

	/** The one activity started for a result (Robolectric also lists it among all started ones). */
	private static Intent startedForResult(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		// The same start shows up in the plain list too; matching it and then finding that list
		// empty proves exactly one activity was started.
		assertTrue(i.filterEquals(shadowOf(a).getNextStartedActivity()));
		assertNull(shadowOf(a).getNextStartedActivity());
		return i;
	}

	/** The login screen the page started for a result, answered after signing in. */
	private void answerLogin(Activity a) {
		Intent toLogin = startedForResult(a);
		opens(User_Login_Activity.class, toLogin);
		login();
		// MyUrl.userLoginResultCode is the code the page waits for before carrying on with the
		// action the guest started.
		shadowOf(a).receiveResult(toLogin, MyUrl.userLoginResultCode, null);
	}

	/**
	 * JUnit makes a new instance for each test, so these two fields hold one user per test.
	 */
	private UserInfo current;
	private String nick;

	/** Signs up a fresh user once per test and signs in as the app does. */
	private void login() {
		if (current == null) {
			// nanoTime keeps the name unique across tests that share the same server.
			nick = "u" + System.nanoTime();
			call("action", "SignUp", "userName", nick, "password", "123456");
			current = signIn(nick, "123456");
			// An error code of 0 means the sign-in worked.
			assertEquals(0, current.getErrorCode());
		}
		AppInstance.instance().setUserInfo(current);
		AppInstance.instance().setLoginflage("yes");
	}

	private static void logout() {
		// UserInfo stays set, so a later login() restores the same user.
		AppInstance.instance().setLoginflage("no");
	}

	/** A new garage without owner, pictures or reviews, added by the signed-in user. */
	private String newGarage(String tel, String name) {
		String r = call("action", "AddGarage", "sessionId", current.getSessionId(), "encryptKey", current.getEncryptKey(),
				"garageName", name, "tel", tel);
		// The reply is JSON holding the new id under "garageId".
		return new Gson().fromJson(r, JsonObject.class).get("garageId").getAsString();
	}

	/** A list's row as its adapter binds it. */
	private static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// A null convertView makes the adapter inflate and bind a fresh row.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String copy(String seedPicture, File to) throws Exception {
		// Seed pictures are read from the server's picture folder, relative to the working
		// directory; REPLACE_EXISTING lets the same target be written again.
		Files.copy(new File("stubs/server/pub/img/garage/" + seedPicture).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to.getPath();
	}
}
