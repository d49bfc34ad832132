/*
 * Sends a multipart HTTP POST in which every image part uses one file name supplied by the caller,
 * and returns the response body as text. After checking for a connected network, the method walks
 * the pairs. The exact names "avatar" and "picture" are read as directories that hold a file
 * called imgname, which is uploaded under that same name; every other pair becomes a UTF-8 text
 * part. A 200 response with a body gives its text, while a non-200 status, an exception or no
 * network gives a fixed message.
 */
package com.midalor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MultipartEntityUtil {

	public static String getRequest(Context context, String url,
			List<NameValuePair> params, String imgname) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		HttpPost post = null;
		// Default result, kept when the status is not 200 or the response carries no entity.
		String result = "加载失败！";
		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				// 构造HttpClient的实例

				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpConnectionParams
						.setConnectionTimeout(httpClient.getParams(), 30000// 连接超时30秒
						);
				// 创建POST的请求方式
				post = new HttpPost(url);

				// 开始设置MultipartEntity
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// 进行循环添加
				Iterator iterator = params.iterator();
				while (iterator.hasNext()) {
					NameValuePair nvp = (NameValuePair) iterator.next();
					if (nvp.getName().equals("avatar")) {
						// Example: value "/data/img" with imgname "head.jpg" gives
						// /data/img/head.jpg; when that file is missing, continue skips the pair,
						// so no part is sent for it.
						File mFile = new File(nvp.getValue() + "/" + imgname);
						if (!mFile.exists()) continue;// 没有选新头像

						InputStream mInputStream = null;
						try {
							mInputStream = new FileInputStream(mFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						InputStreamBody mInputStreamBody = new InputStreamBody(
								mInputStream, imgname);

						// 添加上传的图片
						multipartEntity.addPart(nvp.getName(),
								mInputStreamBody);
					} else if (nvp.getName().equals("picture")) {
						// Matches only the exact name "picture", and unlike the avatar branch it
						// opens the file without first checking that it exists.
						File mFile = new File(nvp.getValue() + "/" + imgname);

						InputStream mInputStream = null;
						try {
							mInputStream = new FileInputStream(mFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						InputStreamBody mInputStreamBody = new InputStreamBody(
								mInputStream, imgname);

						// 添加上传的图片
						multipartEntity.addPart(nvp.getName(),
								mInputStreamBody);
					} else {
						StringBody stringBody1 = new StringBody(nvp.getValue(),
								Charset.forName(HTTP.UTF_8));
						multipartEntity.addPart(nvp.getName(), stringBody1);
					}
				}

				// 设置请求参数
				post.setEntity(multipartEntity);
				// 发送POST请求
				HttpResponse response = httpClient.execute(post,
						localContext);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity != null) {
						result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
					}
				}
			} catch (Exception ex) {
				// Any exception in building, executing or reading returns the failure text; the
				// finally block still aborts the request first.
				return "加载失败！";
			} finally {
				if (post != null) {
					post.abort();
				}
			}
		} else {
			result = "请检查网络连接！";
		}
		return result;
	}
}
