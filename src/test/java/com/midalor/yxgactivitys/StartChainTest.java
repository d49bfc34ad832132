/*
 * Robolectric tests for the app start: the first-run guide, the location wait on the splash
 * screen, and Main's counts, auto-login and update dialog. Welcome_Activity shows a four-page
 * guide on the first run and saves the ad image and the first-run flag. On later runs it goes
 * straight to Splash_Activity. Splash_Activity opens Main once a location fix is stored, or after
 * a timeout with a toast. It opens nothing if it was closed before that.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.midalor.bean.AppInstance;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.KeepLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StandInData;

/** The start: Welcome → Splash → Main, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	/**
	 * Application context, used for the files directory and the stored preferences.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		server();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunShowsGuideSavesAdImageAndOpensSplash() {
		Welcome_Activity w = launch(Welcome_Activity.class, new Intent());
		// The guide has four pages, and tapping the last one opens Splash.
		assertEquals(4, tapLastGuidePage(w));
		Intent next = nextStarted(w);
		assertEquals(Splash_Activity.class.getName(), next.getComponent().getClassName());
		// The full-screen ad picture is saved as a non-empty bg.png in the files directory.
		assertTrue(new File(ctx.getFilesDir(), "bg.png").length() > 0);
		assertEquals("1", KeepFirst.readFirstMsg(ctx));
		// later runs go straight to Splash
		Welcome_Activity again = launch(Welcome_Activity.class, new Intent());
		assertEquals(Splash_Activity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void firstRunWithoutAnAdOpensSplash() {
		// Removes the full-screen ads from the stub data. The returned Runnable puts them back,
		// and finally runs it so later tests still see the ads.
		Runnable putBack = StandInData.removeAds(stub, "fullScreen");
		try {
			Welcome_Activity w = launch(Welcome_Activity.class, new Intent());
			tapLastGuidePage(w);
			opens(Splash_Activity.class, nextStarted(w));
			assertEquals("1", KeepFirst.readFirstMsg(ctx));
		} finally {
			putBack.run();
		}
	}

	/** Taps the guide's last page, which enters the app; answers the page count. */
	private static int tapLastGuidePage(Welcome_Activity w) {
		ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
		// Page index 3 is the last of the four pages.
		pager.setCurrentItem(3);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time count as a tap, not a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		return pager.getAdapter().getCount();
	}

	@Test
	public void fixStoresCityAndOpensMain() {
		// Stands in a location fix: longitude, latitude, province, city and district.
		setLocation(116.40, 39.91, "北京市", "北京市", "东城区");
		Splash_Activity s = launch(Splash_Activity.class, new Intent());
		assertEquals(Main.class.getName(), nextStarted(s).getComponent().getClassName());
		// "北京市" is stored as "北京", and 116.40 is stored as "116.4".
		assertEquals("北京", KeepLocation.readCity(ctx));
		assertEquals("116.4", KeepLocation.readLng(ctx));
		assertEquals("39.91", KeepLocation.readLat(ctx));
	}

	@Test
	public void noFixToastsAndOpensMain() {
		Splash_Activity s = launch(Splash_Activity.class, new Intent());
		// Without a fix nothing opens at once.
		assertNull(shadowOf(s).getNextStartedActivity());
		// Moves the main looper clock ahead 10 seconds, past the wait, which brings the failure
		// toast and then Main.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), nextStarted(s).getComponent().getClassName());
	}

	@Test
	public void backOnSplashBeforeAFixOpensNothingLater() {
		ActivityController<Splash_Activity> ctl = Robolectric.buildActivity(Splash_Activity.class).setup();
		// Back before any fix closes the splash screen. The destroy and the 10 seconds that follow
		// must bring neither a toast nor Main.
		ctl.get().onBackPressed();
		assertTrue(ctl.get().isFinishing());
		ctl.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ctl.get()).getNextStartedActivity());
	}

	@Test
	public void mainShowsCountsForStoredCityAndLogsInWithSavedCredentials() {
		// Stores 北京 as the city, so Main shows "在北京" and asks for that city's counts.
		KeepLocation.keepLocation(ctx, "116.4", "39.91", "北京", "", "北京", "", "");
		KeepFirst.saveUserInfo(ctx, "demo", "123456");
		Main m = launch(Main.class, new Intent());
		assertEquals("在北京", ((TextView) m.findViewById(R.id.txt_city)).getText().toString());
		final TextView shops = (TextView) m.findViewById(R.id.txt_bddp);
		// The shop count starts at 0 and is checked only after the server answer replaces it.
		waitFor(() -> !"本地店铺\n0".equals(shops.getText().toString()));
		assertEquals("本地店铺\n8", shops.getText().toString());
		assertEquals("店掌柜\n1", ((TextView) m.findViewById(R.id.txt_dzg)).getText().toString());
		// Any positive number of local offers passes.
		assertTrue(((TextView) m.findViewById(R.id.txt_bdyh)).getText().toString().matches("本地优惠\n[1-9]\\d*"));
		// The saved credentials log demo in on their own; demo's user id is "1".
		waitFor(() -> "yes".equals(AppInstance.instance().getLoginflage()));
		assertEquals("1", AppInstance.instance().getUserInfo().getUserId());
	}

	@Test
	public void guestWithoutSavedCredentialsStaysLoggedOut() {
		// With empty saved credentials, Main makes no login, so the flag stays "no" after the
		// pending main-thread work runs.
		KeepFirst.saveUserInfo(ctx, "", "");
		launch(Main.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no", AppInstance.instance().getLoginflage());
	}

	@Test
	public void newerVersionOnServerShowsUpdateDialog() {
		launch(Main.class, new Intent());
		// The server reports a newer version, 2.0, so Main shows an update dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一修哥更新提示", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains("2.0"));
		// each point of the description on its own line
		assertTrue(shadowOf(d).getMessage().toString().contains("新增维修比价\n2. 优化附近店铺搜索\n3."));
	}
}
