/*
 * Runs the app's first launch as one test and prints what each screen shows. It starts the server
 * with server(), opens the welcome guide and taps its last page. It then launches each activity
 * from the intent the previous one started: welcome, then splash, then main. Before the splash
 * screen it sets a location fix with place names so that screen has one to store. At the end it
 * waits for the main screen to fill in its shop count and prints its labels. The values are
 * printed, not asserted, so failures come from exceptions or from waits that time out.
 */
package com.midalor;

import static com.midalor.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.midalor.bean.AppInstance;
import com.midalor.yxgactivitys.Main;
import com.midalor.yxgactivitys.R;
import com.midalor.yxgactivitys.Splash_Activity;
import com.midalor.yxgactivitys.Welcome_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start (README: mvn -q test -Dtest=StartApp): the server stand-in, then the app from its launcher
 * activity under Robolectric, with a location fix and its place names set on the host. Prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("server stand-in: " + server());
		Welcome_Activity w = launch(Welcome_Activity.class, new Intent());
		ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
		System.out.println("Welcome: guide pages " + pager.getAdapter().getCount() + "; tapping the last one");
		// Jumps to the final guide page; the tap that follows (down and up at the same point and
		// time) is what makes the welcome screen start its next activity.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent next = nextStarted(w);
		// bg.png in the app's files directory is where the welcome screen is expected to have
		// saved the splash ad image; File.length() gives 0 if the file is missing.
		File bg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
		System.out.println("Welcome: splash ad image saved, " + bg.length() + " bytes; opens " + next.getComponent().getShortClassName());
		// Set before Splash_Activity launches so its location request receives this fix and its
		// place names (Beijing, Dongcheng) at once.
		setLocation(116.397, 39.909, "北京市", "北京市", "东城区");
		Activity s = launch(Splash_Activity.class, next);
		Intent main = nextStarted(s);
		System.out.println("Splash: location fix stored; opens " + main.getComponent().getShortClassName());
		Main m = launch(Main.class, main);
		final TextView shops = (TextView) m.findViewById(R.id.txt_bddp);
		// "本地店铺\n0" is the label before the shop count arrives; once it differs, the server's
		// reply has reached the screen.
		waitFor(() -> !"本地店铺\n0".equals(shops.getText().toString()));
		System.out.println("Main: " + text(m, R.id.txt_city) + " | " + text(m, R.id.txt_bddp) + " | "
				+ text(m, R.id.txt_bdyh) + " | " + text(m, R.id.txt_dzg) + " | logged in: "
				+ AppInstance.instance().getLoginflage());
	}

	/**
	 * Unlike AppTestSupport.text, it turns line breaks into spaces so each two-line label fits on
	 * the single printed line.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().replace('\n', ' ');
	}
}
