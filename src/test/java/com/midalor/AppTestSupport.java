package com.midalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.midalor.bean.UserInfo;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.MyUrl;
import com.midalor.yxgactivitys.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;

import stubserver.StubServer;

/** Shared by the tests: the server stand-in, the host's location, waiting for the app's threads, the media store and view helpers. */
public final class AppTestSupport {

	/** The server stand-in that server() started. */
	public static StubServer stub;

	private AppTestSupport() {
	}

	/**
	 * Starts the server stand-in once per JVM on a free loopback port and points the app (MyUrl) at it. Called before each
	 * test: the worker threads that an earlier test's screens started end first, and what they posted to those screens is
	 * dropped, so it doesn't run in this test.
	 */
	public static String server() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-")) {
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		String url = System.getProperty("midalor.server");
		if (url == null) {
			try {
				stub = StubServer.start();
				url = "http://127.0.0.1:" + stub.getPort();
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

	/** Form fields as the app's screens build them, e.g. fields("action", "SignIn", "userName", "demo"). */
	public static List<NameValuePair> fields(String... namesAndValues) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			p.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return p;
	}

	/** Sends the fields to the server as the app's screens do (JsonUtils.getRequest) and returns its reply. */
	public static String call(String... namesAndValues) {
		return JsonUtils.getRequest(RuntimeEnvironment.getApplication(), MyUrl.getAds, fields(namesAndValues));
	}

	/** Signs in on the server as the app's login does; the reply as the app reads it. */
	public static UserInfo signIn(String name, String password) {
		return new Gson().fromJson(call("action", "SignIn", "userName", name, "password", password), UserInfo.class);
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
		return Robolectric.buildActivity(c, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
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

	/** Waits until the latest toast says the text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the step while the app's requests go to the given file under /pub/ instead of the server (404 if there is none). */
	public static void repliedWith(String path, Runnable step) {
		String url = MyUrl.getAds;
		MyUrl.getAds = MyUrl.com + path;
		try {
			step.run();
		} finally {
			MyUrl.getAds = url;
		}
	}

	/** Asserts that the intent starts the given class (an activity or a service). */
	public static void opens(Class<?> component, Intent intent) {
		assertEquals(component.getName(), intent.getComponent().getClassName());
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into an input field. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Pulls the screen's list (R.id.main_pull_refresh_view): see {@link #pull(PullToRefreshView, boolean)}. */
	public static void pull(Activity a, boolean down) {
		pull((PullToRefreshView) a.findViewById(R.id.main_pull_refresh_view), down);
	}

	/**
	 * A finger on the pull view: its list (child 1, between header and footer) is scrolled to its top and dragged
	 * down past the header (refresh), or to its end and dragged up past the footer (more); then let go.
	 */
	public static void pull(PullToRefreshView view, boolean down) {
		AbsListView list = (AbsListView) view.getChildAt(1);
		list.setSelection(down ? 0 : Math.max(0, list.getCount() - 1));
		shadowOf(Looper.getMainLooper()).idle();
		int y = view.getHeight() / 2, step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y + step },
				{ MotionEvent.ACTION_MOVE, y + step * 10 }, { MotionEvent.ACTION_UP, y + step * 10 } };
		for (int[] m : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
		}
	}

	/** Beans as the app reads them from the server's JSON, e.g. beans(AdsBean.class, "{image:''}"). */
	public static <T> List<T> beans(Class<T> c, String... json) {
		List<T> l = new ArrayList<T>();
		for (String j : json) {
			l.add(new Gson().fromJson(j, c));
		}
		return l;
	}

	/**
	 * A list row (bind(item, convertView) binds an item) showing item 1, which has no image, is recycled for item 0,
	 * whose image loads, and back for item 1: its image view shows the placeholder of a new row again.
	 */
	public static View recycledRowDropsImage(BiFunction<Integer, View, View> bind, int imageId) {
		final View row = bind.apply(1, null);
		final Bitmap placeholder = bitmap(row, imageId);
		bind.apply(0, row);
		waitFor(() -> !bitmap(row, imageId).sameAs(placeholder));
		bind.apply(1, row);
		assertTrue(bitmap(row, imageId).sameAs(placeholder));
		return row;
	}

	private static Bitmap bitmap(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * The host's media store (register with Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)),
	 * as the camera and the gallery use it. Below API 30 the camera intent's file:// output is scanned ("scan_file") to a
	 * media Uri; the DATA column of a media Uri gives its file path. A test puts a gallery pick into {@link #files}.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/** Media Uri → file path: the files scanned and the pictures put here by the tests. */
		public static final Map<Uri, String> files = new HashMap<>();
		private static int scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/file/" + ++scanned);
			files.put(uri, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get(uri) });
			return c;
		}

		// the rest is not used
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
