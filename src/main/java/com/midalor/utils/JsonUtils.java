/*
 * Holds the app's network and parsing helpers: getRequest posts a form and returns either the
 * reply body or one of two fixed message strings, and the parse helpers turn such text into beans
 * with Gson. The message strings are not JSON, so passing them on yields null from fromJson or a
 * JSONException from the typed parsers. The rest compare dotted version numbers, format
 * Unix-second timestamps, round bitmap corners, open the dialer and test for digit-only text.
 */
package com.midalor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midalor.bean.GarageDetailBean;
import com.midalor.bean.GarageEvents;
import com.midalor.bean.UpdateVersion;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class JsonUtils {

	/**
	 * 以表单方式POST参数（UTF-8），返回服务器文本；阻塞，需在子线程调用
	 */
	public static String getRequest(Context context, String url,
			List<NameValuePair> params) {
		// Checks for a connected network before any I/O; without one a message string is returned
		// instead of throwing, so callers must tell it apart from a reply.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return "请检查网络连接！";
		}
		HttpPost post = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);// 连接超时30秒
			post = new HttpPost(url);
			// Parameters are sent as URL-encoded form fields in UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200
					&& response.getEntity() != null) {
				String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				if (body.contains("{")) {// 没有JSON对象的回复（如错误页）按加载失败处理
					return body;
				}
			}
			return "加载失败！";
		} catch (Exception ex) {
			// Every failure, timeouts and encoding errors included, collapses to the same message
			// and the exception is discarded.
			return "加载失败！";
		} finally {
			if (post != null) {
				// abort releases the connection on every path, including after the body has been
				// read.
				post.abort();
			}
		}
	}

	/**
	 * gson.fromJson, or null when the text is not that JSON (a page or message that is not the
	 * reply); callers show such a reply as a failed load
	 */
	public static <T> T fromJson(Gson gson, String json, Type type) {
		try {
			// JsonSyntaxException and JsonIOException both extend JsonParseException, so malformed
			// text and read errors both end in null.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	// 不是JSON对象（如"加载失败！"）或字段类型不符时都抛出JSONException
	private static <T> T parse(String json, Class<T> clazz)
			throws JSONException {
		T t;
		try {
			// A message string fails as malformed JSON here, and Gson's runtime exception is
			// rethrown as the checked JSONException.
			t = new Gson().fromJson(json, clazz);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
		// A null result from Gson becomes an exception, so the typed parsers never return null.
		if (t == null) {
			throw new JSONException("empty: " + json);
		}
		return t;
	}

	/**
	 * 解析版本信息
	 */
	public static UpdateVersion GetVersionInfo(String json)
			throws JSONException {
		return parse(json, UpdateVersion.class);
	}

	/**
	 * 比较版本号（如1.2.10），latest比current新时返回true
	 */
	public static boolean checkAppVersion(String current, String latest) {
		// Example: current "1.2.9" and latest "1.2.10" match on 1 and 2, then 9 < 10 returns true,
		// since parts compare as integers, not text.
		String[] c = current == null ? new String[0] : current.trim().split("\\.");
		String[] l = latest == null ? new String[0] : latest.trim().split("\\.");
		for (int i = 0; i < Math.max(c.length, l.length); i++) {
			// Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives false; a
			// non-numeric part such as "3b" also reads as 0.
			int a = i < c.length ? toInt(c[i]) : 0;
			int b = i < l.length ? toInt(l[i]) : 0;
			if (a != b) {
				return b > a;
			}
		}
		// Equal versions, and null or empty input on both sides, give false.
		return false;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 解析车行详情
	 */
	public static GarageDetailBean jsonjx(String json) throws JSONException {
		return parse(json, GarageDetailBean.class);
	}

	/**
	 * 解析车行动态
	 */
	public static GarageEvents eventsJX(String json) throws JSONException {
		return parse(json, GarageEvents.class);
	}

	/**
	 * Unix秒转为 yyyy-MM-dd
	 */
	public static String zqDate(String time) {
		// Seconds are multiplied by 1000 for Date's milliseconds and shown in the default time
		// zone; non-numeric text throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long
				.parseLong(time.trim()) * 1000L));
	}

	/**
	 * Unix秒转为 yyyy-MM-dd HH:mm
	 */
	public static String zqDatezi(String time) {
		// Same conversion as zqDate with hours and minutes added.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
				.parseLong(time.trim()) * 1000L));
	}

	/**
	 * 图片圆角
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent before drawing an opaque rounded rectangle as
		// a mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
		// rounded rectangle stay transparent; pixels is the corner radius on both axes.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 打开拨号界面
	 */
	public static void phoneCall(String number, Context context) {
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		context.startActivity(intent);
	}

	/**
	 * 是否全为数字（电话号码）
	 */
	public static boolean isInteger(String str) {
		// Needs at least one digit and nothing else, so "" and "+86..." are false; length is not
		// checked.
		return str != null && str.matches("[0-9]+");
	}
}
