/*
 * Robolectric tests for finding garages: the MyTabActivity tab bar opened from Main, nearby lists
 * by radius with paging, search by name, the map mode, garages matching a chosen car type, and
 * uploading a new shop. Tab contents are not started by Robolectric, so content() reads the intent
 * the current tab holds and tab() builds that activity itself. Lists are read through rows(),
 * row() and km(), which bind rows straight from the adapter. The distance filter is changed with
 * radius(), and a pull-down or pull-up, done by pull, pages through the results. Several tests add
 * garages far from Beijing and move the stored location there, so the seeded Beijing garages stay
 * out of their counts.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.UserInfo;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.MyUrl;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Garages: the tab bar, nearby garages, search by name, the map, garages for my car, upload a shop. */
@RunWith(RobolectricTestRunner.class)
public class GaragesTest {

	/**
	 * Application context, used to store location and login state and to find the cache directory.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		server();
		ctx = RuntimeEnvironment.getApplication();
		// Resets the saved user info before each test, so Main starts as a guest.
		KeepFirst.saveUserInfo(ctx, "", "");
		// Beijing, longitude first, close enough to the seeded garages that the first radius finds
		// one of them.
		KeepLocation.keepLocation(ctx, "116.4", "39.91", "北京", "", "北京", "", "");
	}

	@Test
	public void tabBarOpensTabsAndGatesShopUploadAndCentre() {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_ksxc);
		// Main's button starts the tab bar, which opens on the tab it names.
		MyTabActivity t = launch(MyTabActivity.class, nextStarted(m));
		assertEquals("ksxc", t.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) t.findViewById(R.id.radio_ksxc)).isChecked());
		Intent ksxc = content(t);
		opens(KSXC_Activity.class, ksxc);
		assertEquals("ksxc", ksxc.getStringExtra("name"));
		click(t, R.id.radio_wxbj);
		opens(WXBJ_Activity.class, content(t));
		// a guest: the shop tab asks for a login first and opens after it
		click(t, R.id.radio_scdp);
		IntentForResult login = shadowOf(t).getNextStartedActivityForResult();
		opens(User_Login_Activity.class, login.intent);
		// The shop tab is not shown until the login result arrives.
		assertEquals("wxbj", t.getTabHost().getCurrentTabTag());
		shadowOf(t).receiveResult(login.intent, MyUrl.userLoginResultCode, null);
		assertEquals("scdp", t.getTabHost().getCurrentTabTag());
		opens(SCDP_Activity.class, content(t));
		// a guest without a car type chooses one first
		click(t, R.id.radio_ppcx);
		IntentForResult chooser = shadowOf(t).getNextStartedActivityForResult();
		opens(ChoisCarType_Activity.class, chooser.intent);
		assertEquals("pp", chooser.intent.getStringExtra("flage"));
		// 19 is the result code the chooser returns once a car type is chosen, as chooseFirstType
		// also checks.
		shadowOf(t).receiveResult(chooser.intent, 19, null);
		opens(CarType_Matching_Activity.class, content(t));
		click(t, R.id.radio_grzx);
		Intent centre = shadowOf(t).getNextStartedActivity();
		opens(User_Login_Activity.class, centre);
		// A guest's centre button goes to the login screen, with flag set to true.
		assertTrue(centre.getBooleanExtra("flag", false));
		// Main's other buttons pick their tab
		click(m, R.id.btn_wxbj);
		MyTabActivity w = launch(MyTabActivity.class, nextStarted(m));
		assertEquals("wxbj", w.getTabHost().getCurrentTabTag());
		// The repair-price tab opened from Main carries flag set to true.
		assertTrue(content(w).getBooleanExtra("flag", false));
	}

	@Test
	public void nearbyGaragesByRadiusPagesAndOpenAGarage() {
		KSXC_Activity k = ksxcTab();
		ListView lv = (ListView) k.findViewById(R.id.garages_lv);
		// The initial radius finds one seeded garage.
		waitFor(() -> rows(lv) == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("京城汽修服务中心", text(row, R.id.garage_name));
		assertEquals("汽车维修,维护保养", text(row, R.id.garage_info));
		assertEquals("北京市东城区东长安街1号", text(row, R.id.garage_address));
		// Distance is shown in kilometres with one decimal, such as "0.3Km".
		assertTrue(text(row, R.id.garage_dis).matches("0\\.\\dKm"));
		float score = Float.parseFloat(((KSXC_GarageInfoBean) lv.getAdapter().getItem(0)).getScore());
		assertEquals(Math.max(1, score), ((RatingBar) row.findViewById(R.id.ksxc_star)).getRating(), 0.25); // the bar steps by half stars
		assertEquals(View.VISIBLE, row.findViewById(R.id.ksxc_hui).getVisibility());
		// A 100 km radius finds all eight seeded garages.
		radius(k, R.id.rb_100);
		waitFor(() -> rows(lv) == 8);
		for (int i = 1; i < 8; i++) { // nearest first
			assertTrue(km(lv, i - 1) <= km(lv, i) && km(lv, i) < 100);
		}
		pull(k, false);
		// A pull-up with nothing left shows the end-of-list toast and keeps the eight rows.
		waitForToast("抱歉，我们只能报道你这儿了");
		assertEquals(8, rows(lv));
		ListAdapter before = lv.getAdapter();
		pull(k, true);
		// A pull-down reloads and puts in a new adapter object, so the test waits for the adapter
		// to change rather than for the count.
		waitFor(() -> lv.getAdapter() != before && rows(lv) == 8);
		shadowOf(lv).performItemClick(1);
		Intent info = nextStarted(k);
		opens(GarageInfo_Activity.class, info);
		// Row 1 of the distance-sorted list is garage 7.
		assertEquals("7", info.getStringExtra("garageId"));
		// far from every garage
		KeepLocation.keepLocation(ctx, "108.94", "34.34", "西安", "", "陕西", "", "");
		radius(k, R.id.rb_5);
		waitForToast("请扩大搜索范围");
		assertEquals(0, rows(lv));
		// eleven garages within 2 km: a pull-down, then a pull-up adds the eleventh
		UserInfo demo = signIn("demo", "123456");
		for (int i = 0; i < 11; i++) {
			call("action", "AddGarage", "sessionId", demo.getSessionId(), "encryptKey", demo.getEncryptKey(), "garageName", "兰州车行" + i,
					"position", "103.83" + i + ",36.06", "city", "兰州");
		}
		KeepLocation.keepLocation(ctx, "103.83", "36.06", "兰州", "", "甘肃", "", "");
		radius(k, R.id.rb_2);
		// Ten rows form the first page; the eleventh only arrives with a pull-up.
		waitFor(() -> rows(lv) == 10);
		ListAdapter firstPage = lv.getAdapter();
		pull(k, true);
		waitFor(() -> lv.getAdapter() != firstPage && rows(lv) == 10);
		pull(k, false);
		waitFor(() -> rows(lv) == 11);
	}

	@Test
	public void searchGaragesByName() {
		KSXC_Activity k = ksxcTab();
		ListView lv = (ListView) k.findViewById(R.id.garages_lv);
		waitFor(() -> rows(lv) == 1);
		click(k, R.id.sousuo_imgbtn);
		click(k, R.id.select_iv);
		// An empty query is refused with a toast before any request.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		// The padded query still finds the garage.
		type(k, R.id.select_info, " 朝阳 ");
		click(k, R.id.select_iv);
		waitFor(() -> rows(lv) == 1 && "朝阳快修养护站".equals(row(lv, 0, R.id.garage_name)));
		// After a search the search box is removed from the layout.
		assertNull(k.findViewById(R.id.select_info));
		click(k, R.id.sousuo_imgbtn);
		type(k, R.id.select_info, "无此车行");
		click(k, R.id.select_iv);
		waitForToast("请扩大搜索范围");
		assertEquals(0, rows(lv));
		// opened with a name, as the deals' search does
		KSXC_Activity named = launch(KSXC_Activity.class, new Intent().putExtra("name", "汽修"));
		ListView namedLv = (ListView) named.findViewById(R.id.garages_lv);
		waitFor(() -> rows(namedLv) == 1);
		assertEquals("京城汽修服务中心", row(namedLv, 0, R.id.garage_name));
		// eleven found by name beside a twelfth nearby: ten, then a pull-up pages the search, not the nearby garages
		UserInfo demo = signIn("demo", "123456");
		for (int i = 0; i < 11; i++) {
			call("action", "AddGarage", "sessionId", demo.getSessionId(), "encryptKey", demo.getEncryptKey(), "garageName", "银川车行" + i,
					"position", "106.23" + i + ",38.49", "city", "银川");
		}
		call("action", "AddGarage", "sessionId", demo.getSessionId(), "encryptKey", demo.getEncryptKey(), "garageName", "银川洗车",
				"position", "106.23,38.49", "city", "银川");
		KeepLocation.keepLocation(ctx, "106.23", "38.49", "银川", "", "宁夏", "", "");
		KSXC_Activity yc = launch(KSXC_Activity.class, new Intent().putExtra("name", "银川车行"));
		ListView ycLv = (ListView) yc.findViewById(R.id.garages_lv);
		waitFor(() -> rows(ycLv) > 0);
		assertEquals(10, rows(ycLv));
		pull(yc, false);
		waitFor(() -> rows(ycLv) > 10);
		assertEquals(11, rows(ycLv));
		// i = 9 sits at 106.239, beyond i = 10 at 106.2310 (106.231), so it is the farthest and
		// the last row.
		assertEquals("银川车行9", row(ycLv, 10, R.id.garage_name)); // the farthest
		repliedWith("img/ad/wash.png", () -> {
			pull(yc, true);
			waitForToast("加载失败！");
		});
		// The failed reload leaves the earlier eleven rows in place.
		assertEquals(11, rows(ycLv));
	}

	@Test
	public void garagesOnAMapPageByPageAndOpenOne() {
		KSXC_Activity k = ksxcTab();
		waitFor(() -> rows((ListView) k.findViewById(R.id.garages_lv)) == 1);
		click(k, R.id.map_ms);
		Intent i = nextStarted(k);
		// The list tells the map which list it came from with the flage extra.
		assertEquals("KSXC", i.getStringExtra("flage"));
		KSXC_Map_Activity map = launch(KSXC_Map_Activity.class, i);
		assertEquals("地图模式", text(map, R.id.titlebar_tv));
		AMap a = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor(() -> a.getMapScreenMarkers().size() == 1);
		Marker first = a.getMapScreenMarkers().get(0);
		// A marker's title is "name,garageId"; the info window shows the name and the badge opens
		// the id.
		assertEquals("京城汽修服务中心,1", first.getTitle());
		assertEquals("汽车维修,维护保养", first.getSnippet());
		radius(map, R.id.rb_100);
		waitFor(() -> a.getMapScreenMarkers().size() == 8);
		click(map, R.id.more_map);
		// The map already holds every garage, so "more" only shows the all-loaded toast.
		waitForToast("数据已加载全部！");
		assertEquals(8, a.getMapScreenMarkers().size());
		Marker second = a.getMapScreenMarkers().get(1);
		// as the map SDK calls the app: the marker tap, then the info window from the adapter
		assertFalse(map.onMarkerClick(second));
		// A null window makes the SDK ask for contents, so getInfoContents builds the view from
		// the adapter.
		assertNull(map.getInfoWindow(second));
		View w = map.getInfoContents(second);
		assertEquals(second.getTitle().split(",")[0], text(w, R.id.title));
		assertEquals(second.getSnippet(), text(w, R.id.snippet));
		w.findViewById(R.id.badge).performClick();
		Intent info = nextStarted(map);
		opens(GarageInfo_Activity.class, info);
		assertEquals(second.getTitle().split(",")[1], info.getStringExtra("garageId"));
		// a nearer radius centres on its one garage; an empty one leaves no marker
		radius(map, R.id.rb_2);
		waitFor(() -> a.getMapScreenMarkers().size() == 1);
		// The camera centres on the one garage found, at 116.4074,39.9042.
		assertEquals(39.9042, a.getCameraTarget().latitude, 1e-6);
		assertEquals(116.4074, a.getCameraTarget().longitude, 1e-6);
		KeepLocation.keepLocation(ctx, "108.94", "34.34", "西安", "", "陕西", "", "");
		ShadowToast.reset();
		radius(map, R.id.rb_5);
		waitForToast("数据已加载全部！");
		assertEquals(0, a.getMapScreenMarkers().size());
		// a request that fails, or a reply that is not the list, is told
		repliedWith("none.php", () -> {
			click(map, R.id.more_map);
			waitForToast("加载失败！");
		});
		ShadowToast.reset();
		repliedWith("img/ad/wash.png", () -> {
			click(map, R.id.more_map);
			waitForToast("加载失败！");
		});
	}

	@Test
	public void garagesForMyCarAsGuestByRadius() {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_ppcx);
		IntentForResult chooser = shadowOf(m).getNextStartedActivityForResult();
		// The car-type chooser is started with request code 12.
		assertEquals(12, chooser.requestCode);
		chooseFirstType(chooser.intent);
		shadowOf(m).receiveResult(chooser.intent, 19, null);
		MyTabActivity t = launch(MyTabActivity.class, nextStarted(m));
		assertEquals("ppcx", t.getTabHost().getCurrentTabTag());
		CarType_Matching_Activity c = tab(t);
		// The search field shows the series picked in the chooser.
		assertEquals("A4L", text(c, R.id.search));
		ListView lv = (ListView) c.findViewById(R.id.garages_lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("京城汽修服务中心", row(lv, 0, R.id.garage_name));
		radius(c, R.id.rb_100);
		waitFor(() -> rows(lv) == 4);
		radius(c, R.id.rb_2);
		waitFor(() -> rows(lv) == 1);
		// The distance label reflects the 2 km radius.
		assertEquals("2 km", text(c, R.id.show_dis));
		pull(c, false);
		waitForToast("数据已加载全部！");
		// the map shows the same garages for the chosen car
		click(c, R.id.map_ms);
		KSXC_Map_Activity map = launch(KSXC_Map_Activity.class, nextStarted(c));
		AMap a = ((MapView) map.findViewById(R.id.map)).getMap();
		radius(map, R.id.rb_100);
		waitFor(() -> a.getMapScreenMarkers().size() == 4);
		// The search button on this tab reopens the car-type chooser in the same "pp" mode.
		click(c, R.id.sousuo_imgbtn);
		Intent change = nextStarted(c);
		opens(ChoisCarType_Activity.class, change);
		assertEquals("pp", change.getStringExtra("flage"));
		// far from every garage for the car: none of the 2 km ones stay
		KeepLocation.keepLocation(ctx, "108.94", "34.34", "西安", "", "陕西", "", "");
		ShadowToast.reset();
		radius(c, R.id.rb_5);
		waitForToast("数据已加载全部！");
		assertEquals(0, rows(lv));
		repliedWith("img/ad/wash.png", () -> {
			pull(c, true);
			waitForToast("加载失败！");
		});
	}

	@Test
	public void garagesForMyCarLoggedInByCityAndOnTheMap() {
		// Only the city is stored this time, and the logged-in list brings the city's four garages
		// for the user's car.
		KeepLocation.keepLocation(ctx, "", "", "北京", "", "北京", "", "");
		MyTabActivity t = loggedInTabs("master");
		click(t, R.id.radio_grzx);
		Intent centre = shadowOf(t).getNextStartedActivity();
		opens(GRZX_Activity.class, centre);
		assertEquals("ziji", centre.getStringExtra("type"));
		// The seeded user master has user id 2 and gets the own-centre mode.
		assertEquals("2", centre.getStringExtra("userId"));
		click(t, R.id.radio_ppcx);
		assertEquals("ppcx", t.getTabHost().getCurrentTabTag());
		CarType_Matching_Activity c = tab(t);
		// The search field shows the car type saved for the logged-in user.
		assertEquals(KeepUserMsg.readUserMyCarTypeName(ctx), text(c, R.id.search));
		assertFalse(KeepUserMsg.readUserMyCarTypeName(ctx).isEmpty());
		ListView lv = (ListView) c.findViewById(R.id.garages_lv);
		waitFor(() -> rows(lv) == 4);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 4; i++) {
			names.add(row(lv, i, R.id.garage_name));
		}
		assertEquals(new HashSet<>(Arrays.asList("京城汽修服务中心", "朝阳快修养护站", "丰台道路救援中心", "亦庄上门养车")), names);
		click(c, R.id.map_ms);
		Intent i = nextStarted(c);
		assertEquals("PPCX", i.getStringExtra("flage"));
		KSXC_Map_Activity map = launch(KSXC_Map_Activity.class, i);
		AMap a = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor(() -> a.getMapScreenMarkers().size() == 4);
	}

	@Test
	public void uploadAShopChecksTheFormThenAddsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Logging in through Main's upload button lands on the shop tab.
		MyTabActivity t = loggedInTabs("demo");
		assertEquals("scdp", t.getTabHost().getCurrentTabTag());
		SCDP_Activity s = tab(t);
		View up = s.findViewById(R.id.btn_up);
		// Each field is checked in turn, name, location, phone and introduction, each empty one
		// with its own toast.
		up.performClick();
		assertEquals("请填写店铺名称！", ShadowToast.getTextOfLatestToast());
		String name = "测试车行" + System.nanoTime();
		type(s, R.id.dp_name, name);
		up.performClick();
		assertEquals("请重新定位店铺地址！", ShadowToast.getTextOfLatestToast());
		// The shop is placed in Lhasa so it stays outside the radii the other tests count.
		setLocation(91.11, 29.65, "西藏自治区", "拉萨市", "城关区"); // away from the other tests' garages
		// Relocating fills the address from province, city and district joined together.
		click(s, R.id.rlDZ);
		TextView address = (TextView) s.findViewById(R.id.dp_adrress);
		waitFor(() -> address.getText().length() > 0);
		assertEquals("西藏自治区拉萨市城关区", address.getText().toString());
		up.performClick();
		assertEquals("请填写店铺电话！", ShadowToast.getTextOfLatestToast());
		type(s, R.id.dp_phone, "010-12345678");
		up.performClick();
		assertEquals("请选择店铺简介！", ShadowToast.getTextOfLatestToast());
		click(s, R.id.rl_js);
		IntentForResult jj = shadowOf(s).getNextStartedActivityForResult();
		DP_JJ d = launch(DP_JJ.class, jj.intent);
		// Item 1 is the repair introduction; the list finishes with result code 10 and that intent
		// is returned to the form.
		shadowOf((ListView) d.findViewById(R.id.listViewtype)).performItemClick(1);
		assertEquals(10, shadowOf(d).getResultCode());
		shadowOf(s).receiveResult(jj.intent, 10, shadowOf(d).getResultIntent());
		assertEquals("汽车维修", text(s, R.id.dp_indruce));
		// the shop photo from the camera, a picture from the gallery
		File ext = Environment.getExternalStorageDirectory();
		click(s, R.id.img_zx);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult cam = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(MediaStoreStandIn.files.get(out))); // the camera writes the file behind the media Uri
		shadowOf(s).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// The camera picture is saved as dp5.jpg and the first gallery slot as dp1.jpg in external
		// storage.
		assertTrue(new File(ext, "dp5.jpg").length() > 0);
		click(s, R.id.img_pic1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gal = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gal.intent.getAction());
		File picked = new File(ctx.getCacheDir(), "picked.jpg");
		photo(picked);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		MediaStoreStandIn.files.put(uri, picked.getPath());
		shadowOf(s).receiveResult(gal.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(new File(ext, "dp1.jpg").length() > 0);
		// Earlier picker starts are cleared, so the next started activity is the one that follows
		// the upload.
		shadowOf(s).clearNextStartedActivities();
		up.performClick();
		Intent info = nextStarted(s);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		opens(GarageInfo_Activity.class, info);
		// A successful upload empties the form.
		assertEquals("", text(s, R.id.dp_name));
		assertEquals("", text(s, R.id.dp_indruce));
		// the new garage is found by name, with its two pictures
		KSXC_Activity k = launch(KSXC_Activity.class, new Intent().putExtra("name", name));
		ListView lv = (ListView) k.findViewById(R.id.garages_lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("汽车维修", row(lv, 0, R.id.garage_info));
		String pics = call("action", "GetGaragePictures", "garageId", info.getStringExtra("garageId"));
		// The server holds both uploaded pictures for the new garage.
		assertEquals(2, new JSONObject(pics).getJSONArray("pictureList").length());
	}

	// ---- helpers ----

	/** Robolectric's TabHost keeps each tab's intent but starts nothing: the intent the shown tab holds. */
	private static Intent content(MyTabActivity t) {
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(t.getTabHost())).getCurrentTabSpec();
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	/** Starts the shown tab's activity as the TabHost would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(MyTabActivity t) {
		Intent i = content(t);
		try {
			// The tab's component names the activity class; the unchecked cast trusts the caller's
			// target type.
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			// setup() runs create, start and resume, as the TabHost would before showing the tab.
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private KSXC_Activity ksxcTab() {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_ksxc);
		return tab(launch(MyTabActivity.class, nextStarted(m)));
	}

	/** Through the car type chooser: the first brand, its first series. */
	private static void chooseFirstType(Intent chooser) {
		ChoisCarType_Activity cc = launch(ChoisCarType_Activity.class, chooser);
		ListView brands = (ListView) cc.findViewById(R.id.lvShow);
		// Brands load asynchronously, so the click waits for rows.
		waitFor(() -> rows(brands) > 0);
		shadowOf(brands).performItemClick(0);
		IntentForResult[] series = new IntentForResult[1];
		// The one-element array lets the lambda keep the intent it polled for.
		waitFor(() -> (series[0] = shadowOf(cc).getNextStartedActivityForResult()) != null);
		ChoisBrand_Activity b = launch(ChoisBrand_Activity.class, series[0].intent);
		shadowOf((ListView) b.findViewById(R.id.list)).performItemClick(0);
		// The series screen's own result code is passed back, after which the chooser must finish
		// with 19.
		shadowOf(cc).receiveResult(series[0].intent, shadowOf(b).getResultCode(), null);
		assertEquals(19, shadowOf(cc).getResultCode());
	}

	/** Main's upload button as a guest → log in → the tab bar on the shop tab. */
	private MyTabActivity loggedInTabs(String user) {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_scdp);
		IntentForResult login = shadowOf(m).getNextStartedActivityForResult();
		User_Login_Activity l = launch(User_Login_Activity.class, login.intent);
		type(l, R.id.user_name, user);
		type(l, R.id.user_pwd, "123456");
		click(l, R.id.user_login);
		// A successful login finishes the screen; its result code is then passed back to Main.
		waitFor(l::isFinishing);
		shadowOf(m).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		return launch(MyTabActivity.class, nextStarted(m));
	}

	private static void photo(File f) throws Exception {
		// A 400×300 blue bitmap saved as JPEG at quality 90, so the picture file is never empty.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	private static void radius(Activity a, int rb) {
		// The distance selector must be opened before one of its radio buttons can be clicked.
		click(a, R.id.select_dis);
		click(a, rb);
	}

	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Before the first load the list has no adapter, which counts as zero rows.
		return a == null ? 0 : a.getCount();
	}

	private static double km(ListView lv, int i) {
		// "0.3Km" becomes 0.3.
		return Double.parseDouble(row(lv, i, R.id.garage_dis).replace("Km", ""));
	}

	private static String row(ListView lv, int i, int id) {
		// The row is bound fresh, with no recycled view, before its text is read.
		return text(lv.getAdapter().getView(i, null, lv), id);
	}
}
