/*
 * Loads images into ImageViews in the background with two cache levels: an in-memory LruCache
 * keyed by URL and one file per URL under the external cache root. download shows a cached bitmap
 * at once, otherwise sets a placeholder and hands the work to a three-thread pool; load reads the
 * file or fetches over HTTP and writes the file back. A weak map from each view to its latest URL
 * lets late results for a rebound view be dropped on the main thread.
 */
package com.midalor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 异步下载图片：内存缓存 + 存储卡缓存（yixiuge 目录），同一个ImageView以最后一次请求为准
 */
public class ImageDownloader {

	/**
	 * The budget is one eighth of the VM's maximum heap in bytes, so sizeOf must count bytes too,
	 * as row bytes times height; with a 64 MB heap limit about 8 MB of bitmaps fit.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	// 每个ImageView最后请求的地址
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	/**
	 * At most three loads run at once; further requests queue, and the pool is shared by every
	 * instance because the field is static.
	 */
	private static final ExecutorService executor = Executors
			.newFixedThreadPool(3);

	public void download(final String url, final ImageView imageView,
			int resId) {
		// Recording the URL first, under the same lock the callback takes, lets a later request
		// for this view win over an earlier one still in flight.
		synchronized (requests) {
			requests.put(imageView, url);
		}
		Bitmap bitmap = memoryCache.get(url);
		// 存储卡上的缓存文件被清除后要重新下载：注册时上传的是这个文件
		String name = convertUrlToFileName(url);
		final File file = new File(getDirectory(name), name);
		// A memory hit is used only when storage is absent or its file still exists; otherwise
		// load runs and rewrites the file.
		if (bitmap != null && (!CheckSdCard.hasSdcard() || file.exists())) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder stays if the background load fails.
		imageView.setImageResource(resId);
		// Bound to the main looper so the bitmap is set on the UI thread whichever thread called
		// download.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bm = load(url, file);
				if (bm == null) {
					return;
				}
				// Cached even when the view has moved on, so the next request for this URL is a
				// memory hit.
				memoryCache.put(url, bm);
				handler.post(new Runnable() {
					public void run() {
						synchronized (requests) {
							// Skips the set when the view has been asked for another URL since
							// this load started.
							if (!url.equals(requests.get(imageView))) {
								return;
							}
						}
						imageView.setImageBitmap(bm);
					}
				});
			}
		});
	}

	// 先读缓存文件，没有再从网络下载并保存
	private static Bitmap load(String url, File file) {
		// A file that exists but fails to decode counts as a miss and is downloaded again,
		// overwriting it.
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bm != null) {
				return bm;
			}
		}
		try {
			byte[] data = fetch(url);
			if (data == null) {
				return null;
			}
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes are written only if they decode and storage is mounted; a write error is
			// printed and the bitmap is still returned.
			if (bm != null && CheckSdCard.hasSdcard()) {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET 一个地址，返回内容；不是 200 时为 null（同步，需在子线程调用）
	 */
	static byte[] fetch(String url) throws IOException {
		// A new DefaultHttpClient with a 30-second connect timeout is made per call; the body is
		// copied into memory in 4 KB chunks, IOException reaches the caller, and abort in finally
		// releases the connection on every path.
		HttpGet get = new HttpGet(url);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != 200
					|| response.getEntity() == null) {
				return null;
			}
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} finally {
			get.abort();
		}
	}

	/**
	 * 地址转为缓存文件名：去掉协议和主机，得到 "目录/目录/文件名"，
	 * 如 http://host/pub/brand/a.png 与 /pub/brand/a.png 都是 pub/brand/a.png；
	 * 超过三段时第三段起用"_"连接
	 */
	public static String convertUrlToFileName(String url) {
		String path = url;
		int i = path.indexOf("://");
		if (i >= 0) {
			int j = path.indexOf('/', i + 3);
			path = j >= 0 ? path.substring(j) : "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		String[] parts = path.split("/");
		// Example of the join: "/a/b/c/d/e.png" has five parts, so the name is "a/b/c_d_e.png".
		if (parts.length <= 3) {
			return path;
		}
		StringBuffer sb = new StringBuffer(parts[0] + "/" + parts[1] + "/"
				+ parts[2]);
		for (int k = 3; k < parts.length; k++) {
			sb.append("_").append(parts[k]);
		}
		return sb.toString();
	}

	/**
	 * 缓存文件所在的根目录（结尾没有"/"），文件为 getDirectory(name)+"/"+name
	 */
	public static String getDirectory(String fileName) {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/yixiuge";
	}
}
