// Stand-in for ShareSDK's Platform (the real SDK cannot be had).
package cn.sharesdk.framework;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 一个第三方平台。帐号数据在 JSON 文件里（系统属性 "sharesdk.accounts"，
 * 默认 stubs/sharesdk/accounts.json）：每个平台名对应
 * {"signedIn": true/false, "friends": [ {...}, ... ], "shared": ["...", ...]}。
 * 没有文件或没有该平台 = 未登录。好友和分享都在后台线程回调。
 */
public class Platform {
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SHARE = 9;
	private static final Object LOCK = new Object();

	private final String name;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
	}

	/** 好友列表在结果里的键。 */
	protected String friendListKey() {
		return "users";
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Sign-in here is only the "signedIn" flag, reread from the accounts file on every call,
	 * whereas ShareSDK's isValid checks for an authorization it has stored for the platform.
	 */
	public boolean isValid() {
		synchronized (LOCK) {
			JSONObject p = read().optJSONObject(name);
			return p != null && p.optBoolean("signedIn");
		}
	}

	/** 退出该平台帐号（写回文件）。 */
	public void removeAccount() {
		synchronized (LOCK) {
			JSONObject all = read();
			JSONObject p = all.optJSONObject(name);
			if (p != null) {
				try {
					p.put("signedIn", false);
				} catch (JSONException e) {
				}
				write(all);
			}
		}
	}

	/** 取好友第 page 页（每页 count 个，page 从 0 起）；account 不用。 */
	public void listFriend(final int count, final int page, String account) {
		// ShareSDK asks the platform's service for this page; here it is cut from the file's
		// "friends" array.
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				synchronized (LOCK) {
					JSONObject p = read().optJSONObject(name);
					if (p == null || !p.optBoolean("signedIn")) {
						list = null;
					} else {
						JSONArray f = p.optJSONArray("friends");
						int n = f == null ? 0 : f.length();
						for (int i = page * count; i < n && i < (page + 1) * count; i++) {
							list.add(toMap(f.optJSONObject(i)));
						}
					}
				}
				if (listener == null) {
					return;
				}
				if (list == null) {
					listener.onError(Platform.this, ACTION_GETTING_FRIEND_LIST, new Throwable(name + ": no account"));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put(friendListKey(), list);
					listener.onComplete(Platform.this, ACTION_GETTING_FRIEND_LIST, res);
				}
			}
		}.start();
	}

	/** 以已登录帐号发一条分享（记入该平台的 "shared"）；未登录回调 onError。 */
	public void share(final String text) {
		// ShareSDK's share takes a Platform.ShareParams and posts it to the platform; here plain
		// text is only appended to the file's "shared" list, and a failed file write goes to
		// onError.
		new Thread() {
			public void run() {
				boolean ok = false;
				synchronized (LOCK) {
					JSONObject all = read();
					JSONObject p = all.optJSONObject(name);
					if (p != null && p.optBoolean("signedIn")) {
						JSONArray s = p.optJSONArray("shared");
						try {
							if (s == null) {
								s = new JSONArray();
								p.put("shared", s);
							}
							s.put(text);
						} catch (JSONException e) {
						}
						ok = write(all);
					}
				}
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE, new Throwable(name + ": share failed"));
				}
			}
		}.start();
	}

	private static HashMap<String, Object> toMap(JSONObject o) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		if (o != null) {
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				m.put(k, o.opt(k));
			}
		}
		return m;
	}

	private static File file() {
		return new File(System.getProperty("sharesdk.accounts", "stubs/sharesdk/accounts.json"));
	}

	private static JSONObject read() {
		File f = file();
		if (!f.isFile()) {
			return new JSONObject();
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[(int) f.length()];
				int off = 0, r;
				while (off < b.length && (r = in.read(b, off, b.length - off)) > 0) {
					off += r;
				}
				return new JSONObject(new String(b, 0, off, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static boolean write(JSONObject all) {
		try {
			OutputStream out = new FileOutputStream(file());
			try {
				out.write(all.toString(2).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}
}
