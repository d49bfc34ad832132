package com.midalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.LocationManagerProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared by the tests: the server stand-in, the host's location, and waiting for the app's threads. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the server stand-in once per JVM on a free loopback port and points the app (MyUrl) at it. */
	public static String server() {
		String url = System.getProperty("midalor.server");
		if (url == null) {
			try {
				StubServer s = StubServer.start();
				url = "http://127.0.0.1:" + s.getPort();
				File accounts = File.createTempFile("accounts", ".json");
				Files.copy(new File("stubs/sharesdk/accounts.json").toPath(), accounts.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				System.setProperty("sharesdk.accounts", accounts.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("midalor.server", url);
		}
		return url;
	}

	/** Runs the main looper until the condition holds: the app's threads post their replies to it. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, waiting for it. */
	public static Intent nextStarted(final Activity a) {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Starts an activity of the app from an intent, as the system would. */
	public static <T extends Activity> T launch(Class<T> c, Intent intent) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), c));
		return ctl.setup().get();
	}

	/** Sets a fix and its place names on the host: the location stand-in hands on to both. */
	public static void setLocation(double lng, double lat, String province, String city, String district) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		a.setAddressLine(0, province + city + district);
		shadowOf(LocationManagerProxy.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(a));
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}
}
