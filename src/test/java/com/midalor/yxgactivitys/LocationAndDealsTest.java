/*
 * Robolectric tests that walk the app's location and deal screens against the test server that
 * setUp starts. The first two tests follow the location dialog's result codes: re-locating returns
 * 1 straight to the main screen, while choosing a city goes city → province → dialog and returns
 * 1, then 2, then 3. The main screen then opens the deal list by position (flag false) or by city
 * (flag true). Every test starts from a stored Beijing location, and the static helpers at the end
 * read rows by building each one fresh from the adapter rather than from what is on screen.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.midalor.adapter.Ads_ListViewAdapter;
import com.midalor.bean.AdsBean;
import com.midalor.myview.MySideBar;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.MyUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Choose the location (re-locate / choose a city), deals by category, search a shop, the hotline. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndDealsTest {

	/**
	 * Application context; KeepLocation uses it to store and read the current location.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		// The server comes up before any screen is launched, since every screen below loads from
		// it.
		server();
		ctx = RuntimeEnvironment.getApplication();
		// Each test starts from a stored Beijing location, so a later check of the stored city or
		// longitude shows whether a screen changed it.
		KeepLocation.keepLocation(ctx, "116.4", "39.91", "北京", "", "北京", "", "");
	}

	@Test
	public void reLocateReturnsOneAndDealsGoByPosition() {
		// Shanghai is stored first so that re-locating to Beijing is a visible change: the
		// longitude read at the end must go from 121.47 to 116.4.
		KeepLocation.keepLocation(ctx, "121.47", "31.23", "上海", "", "上海", "", "");
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_dingwei);
		Intent toDialog = nextStarted(m);
		Loaction_Dialog d = launch(Loaction_Dialog.class, toDialog);
		// The device fix is set before the re-locate click; the dialog stores it and finishes with
		// result code 1.
		setLocation(116.40, 39.91, "北京市", "北京市", "东城区");
		click(d, R.id.btnReLocation);
		waitFor(d::isFinishing);
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("116.4", KeepLocation.readLng(ctx));
		// The result the dialog set is passed back to the main screen by hand, which then shows
		// the new city and reloads its local-shop count.
		shadowOf(m).receiveResult(toDialog, 1, null);
		assertEquals("在北京", text(m, R.id.txt_city));
		waitFor(() -> "本地店铺\n8".equals(text(m, R.id.txt_bddp)));

		click(m, R.id.btn_xc);
		Intent toDeals = nextStarted(m);
		// After result 1 the car-wash tile opens the deal list by position, so flag is false; the
		// assertion's default of true would fail if the extra were missing.
		assertFalse(toDeals.getBooleanExtra("flag", true));
		ListView lv = deals(launch(YH_Activity.class, toDeals));
		// by position: every city's car-wash deals, nearest first, with their distance
		assertEquals(Arrays.asList("京城汽修服务中心", "朝阳快修养护站", "浦东汽车维修中心"), column(lv, R.id.dianpuname));
		assertEquals("0.9km", column(lv, R.id.adsdistance).get(0));
	}

	@Test
	public void chosenCityReturnsThreeAndDealsGoByCity() {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_dingwei);
		Intent toDialog = nextStarted(m);
		Loaction_Dialog d = launch(Loaction_Dialog.class, toDialog);
		click(d, R.id.btnChoisCity);
		Intent toProvince = nextStarted(d);
		ChoisProvince_Activity p = launch(ChoisProvince_Activity.class, toProvince);
		clickRow((ListView) p.findViewById(R.id.lvShow), "上海");
		Intent toCity = nextStarted(p);
		assertEquals(Collections.singletonList("上海"), toCity.getStringArrayListExtra("strCitys"));
		ChoisCity_Activity c = launch(ChoisCity_Activity.class, toCity);
		// The geocoder is given its answer before the row click, because picking a city looks up
		// its coordinates; place takes latitude first, unlike KeepLocation, which takes longitude
		// first.
		shadowOf(LocationManagerProxy.getGeocoder(ctx)).setFromLocation(Collections.singletonList(place(31.23, 121.47, "上海市")));
		clickRow((ListView) c.findViewById(R.id.list), "上海");
		waitFor(c::isFinishing);
		assertEquals(1, shadowOf(c).getResultCode());
		assertEquals("121.47", KeepLocation.readLng(ctx));
		assertEquals("31.23", KeepLocation.readLat(ctx));
		assertEquals("上海", KeepLocation.reaProvince(ctx));
		// The chain is replayed by hand: city returns 1, so province returns 2 and closes its city
		// database; dialog gets 2, returns 3 and finishes; main gets 3.
		shadowOf(p).receiveResult(toCity, 1, null);
		assertEquals(2, shadowOf(p).getResultCode());
		assertFalse(cityDb(p).isOpen());
		shadowOf(d).receiveResult(toProvince, 2, null);
		assertEquals(3, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		shadowOf(m).receiveResult(toDialog, 3, null);
		assertEquals("在上海", text(m, R.id.txt_city));
		waitFor(() -> "本地店铺\n1".equals(text(m, R.id.txt_bddp)));

		click(m, R.id.btn_xc);
		Intent toDeals = nextStarted(m);
		assertTrue(toDeals.getBooleanExtra("flag", false));
		ListView lv = deals(launch(YH_Activity.class, toDeals));
		assertEquals(Collections.singletonList("浦东汽车维修中心"), column(lv, R.id.dianpuname));
		assertNull(cell(lv, 0, R.id.adsdistance)); // by city: no distance shown
	}

	@Test
	public void sideBarJumpsToFirstProvinceOfLetterInShownList() {
		ChoisProvince_Activity p = launch(ChoisProvince_Activity.class, new Intent());
		ListView lv = (ListView) p.findViewById(R.id.lvShow);
		// Thirty-four province rows, alphabetical by reading, so 安徽 is row 0.
		assertEquals(34, lv.getCount());
		assertEquals("安徽", cell(lv, 0, R.id.cityName));
		MySideBar bar = (MySideBar) p.findViewById(R.id.myView);
		// The bar is split into 26 equal bands, one per letter; 'G' − 'A' is 6, so 6.5 × height /
		// 26 touches the middle of the seventh band.
		float y = (('G' - 'A') + 0.5f) * bar.getHeight() / 26;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals("G", text(p, R.id.tvLetter));
		shadowOf(Looper.getMainLooper()).idle(); // lays the list out at the new selection
		assertEquals("广东", cell(lv, lv.getFirstVisiblePosition(), R.id.cityName));
		// A (安徽, row 0) brings the list back to its top
		y = 0.5f * bar.getHeight() / 26;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getFirstVisiblePosition());
		click(p, R.id.titlebar_return);
		// The return button closes the province screen's database as well.
		assertFalse(cityDb(p).isOpen());
	}

	@Test
	public void geocodeFailuresToastTheirMessages() {
		ChoisCity_Activity c = launch(ChoisCity_Activity.class,
				new Intent().putStringArrayListExtra("strCitys", new ArrayList<>(Arrays.asList("广州"))));
		ListView lv = (ListView) c.findViewById(R.id.list);
		ShadowGeocoder g = shadowOf(LocationManagerProxy.getGeocoder(ctx));
		clickRow(lv, "广州");
		// No address has been set yet, so the first lookup finds nothing and toasts no_result.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(c.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		g.setErrorMessage("offline");
		clickRow(lv, "广州");
		waitForToast(c.getString(R.string.error_network));
		// With an error message set, the lookup toasts error_network; with no geocoder present it
		// toasts error_other.
		ShadowGeocoder.setIsPresent(false);
		clickRow(lv, "广州");
		waitForToast(c.getString(R.string.error_other));
		// None of the three failures closes the screen or changes the stored city.
		assertFalse(c.isFinishing());
		assertEquals("北京", KeepLocation.readCity(ctx));
	}

	@Test
	public void categoryTileListsSubcategoriesThenDealsPageRefreshAndOpenGarage() {
		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_by);
		Intent toSort = nextStarted(m);
		// The tile passes its subcategories, with 全部 first, to the sort dialog.
		assertEquals(Arrays.asList("全部", "小保养", "大保养", "轮胎更换", "刹车片更换"), toSort.getStringArrayListExtra("subList"));
		Sort_Dialog_Activity s = launch(Sort_Dialog_Activity.class, toSort);
		clickRow((ListView) s.findViewById(R.id.listViewtype), "全部");
		Intent toDeals = nextStarted(s);
		assertTrue(s.isFinishing());
		YH_Activity y = launch(YH_Activity.class, toDeals);
		assertEquals("保养", text(y, R.id.titlebar_tv));
		ListView lv = deals(y);
		assertEquals(Arrays.asList("刹车片更换", "小保养套餐", "奥迪大保养"), column(lv, R.id.adsname));
		// In row 0's visible texts, entries 2 to 4 are the price, the original price and the
		// distance.
		assertEquals(Arrays.asList("360", "原价500", "2.9km"), rowText(lv, 0).subList(2, 5));

		// pull false loads the next page; all three deals already fit on the first page, so it
		// toasts dataover and the count stays 3.
		pull(y, false);
		waitForToast(y.getString(R.string.dataover));
		assertEquals(3, lv.getCount());
		ListAdapter before = lv.getAdapter();
		// pull true refreshes and installs a new adapter, so the wait compares adapter identity,
		// not the count.
		pull(y, true);
		waitFor(() -> lv.getAdapter() != before && lv.getChildCount() > 0);
		assertEquals(3, lv.getCount());

		lv.getChildAt(0).performClick();
		Intent toGarage = nextStarted(y);
		opens(GarageInfo_Activity.class, toGarage);
		assertEquals("7", toGarage.getStringExtra("garageId"));
	}

	@Test
	public void categoryTileSaysWhenTheCategoriesFailToLoad() {
		Main m = launch(Main.class, new Intent());
		waitFor(() -> "本地店铺\n8".equals(text(m, R.id.txt_bddp)));
		repliedWith("missing.php", () -> { // the server answers 404
			click(m, R.id.btn_by);
			waitForToast("加载失败！");
		});
		// A failed category load starts no screen.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void noDealsShowsPanelWhoseHotlineDials() {
		// flag false with subcategory 轮胎更换 yields no deals, so the empty panel with the hotline
		// button shows instead of the list.
		YH_Activity y = launch(YH_Activity.class, new Intent().putExtra("flag", false)
				.putExtra("subStr", "轮胎更换").putExtra("nametype", "保养"));
		View empty = y.findViewById(R.id.zwyh_rl);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		click(y, R.id.bddh);
		Intent dial = shadowOf(y).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + y.getString(R.string.phone_no), dial.getDataString());
	}

	@Test
	public void searchShopNeedsNameThenOpensShopSearch() {
		YH_Activity y = launch(YH_Activity.class, new Intent().putExtra("subStr", "洗车"));
		TextView name = (TextView) y.findViewById(R.id.searchname);
		// A blank name is rejected; a padded name is trimmed before it is passed on as the name
		// extra.
		name.setText("  ");
		click(y, R.id.searchImg);
		assertEquals("请输入店铺名！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(y).getNextStartedActivity());
		name.setText(" 朝阳 ");
		click(y, R.id.searchImg);
		Intent search = shadowOf(y).getNextStartedActivity();
		opens(KSXC_Activity.class, search);
		assertEquals("朝阳", search.getStringExtra("name"));
	}

	@Test
	public void recycledDealRowShowsItsDistanceAndDropsTheEarlierImage() {
		// A bare activity hosts the adapter, so the row can be tested without the deal screen.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final ListView lv = new ListView(a);
		String deal = "{garageScore:'4',title:'洗车',";
		Ads_ListViewAdapter ads = new Ads_ListViewAdapter(a, beans(AdsBean.class,
				deal + "distance:'2.345',image:'" + MyUrl.com1 + "/pub/img/ad/care.png'}", deal + "image:''}"));
		// row 1 has no distance and no image: recycled for row 0 and back
		View row = recycledRowDropsImage((i, v) -> ads.getView(i, v, lv), R.id.adsImg);
		// The row's last binding was row 1, which has no distance, so the distance view is GONE.
		assertEquals(View.GONE, row.findViewById(R.id.adsdistance).getVisibility());
		ads.getView(0, row, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.adsdistance).getVisibility());
		// Rebinding row 0 into the same view shows its distance again: the stored '2.345' is shown
		// with one decimal, as 2.3km.
		assertEquals("2.3km", text(row, R.id.adsdistance));
	}

	/**
	 * A geocoder answer with only latitude, longitude and admin area set.
	 */
	private static Address place(double lat, double lng, String province) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setAdminArea(province);
		return a;
	}

	/**
	 * Reads the province screen's private db field by reflection; renaming that field breaks these
	 * tests.
	 */
	private static SQLiteDatabase cityDb(ChoisProvince_Activity p) {
		return ReflectionHelpers.getField(p, "db");
	}

	/** The deal list once the first page is shown. */
	private static ListView deals(YH_Activity y) {
		ListView lv = (ListView) y.findViewById(R.id.listview);
		// Waits until the first page has at least one row laid out.
		waitFor(() -> lv.getChildCount() > 0);
		return lv;
	}

	/** The texts of a list row's TextViews, in layout order. */
	private static ArrayList<String> rowText(ListView lv, int i) {
		ArrayList<String> out = new ArrayList<>();
		// The row is built fresh with no recycled view, so it reflects the adapter's data and not
		// the on-screen state.
		collect(lv.getAdapter().getView(i, null, lv), out);
		return out;
	}

	private static void collect(View v, ArrayList<String> out) {
		// Visibility is checked only on TextViews; groups are walked whatever their visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String cell(ListView lv, int i, int id) {
		TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
		// Null stands for a cell that is GONE or INVISIBLE, which lets a hidden column be asserted
		// with assertNull.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	private static ArrayList<String> column(ListView lv, int id) {
		ArrayList<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			out.add(cell(lv, i, id));
		}
		return out;
	}

	/**
	 * Clicks the first row whose visible texts include the label, passing its position as the id
	 * too; fails the test if no row matches.
	 */
	private static void clickRow(ListView lv, String label) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (rowText(lv, i).contains(label)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		fail("no row " + label);
	}
}
