package com.midalor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载启动页背景图，保存为 files/bg.png（同步，需在子线程调用）
 */
public class DownloaderSplashImage {

	public void downBgImg(String url, Context context) {
		HttpGet get = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != 200
					|| response.getEntity() == null) {
				return;
			}
			File file = new File(context.getFilesDir(), "bg.png");
			InputStream is = response.getEntity().getContent();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (get != null) {
				get.abort();
			}
		}
	}
}
