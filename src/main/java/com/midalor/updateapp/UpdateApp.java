/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the package to
 * external storage with a progress bar, then offers to install it. checkToUpdate shows a loading
 * dialog and fetches version JSON on a new thread. handler2 compares the installed version name
 * with the first Version entry and opens showUpdateDialog, or shows an up-to-date toast when flage
 * is true. Confirming starts downAppFile on another thread, which reports byte counts through
 * handler and ends in haveDownLoad and, if confirmed, installNewApk. Both handlers use the
 * no-argument constructor, so the object must be built on a Looper thread.
 */
package com.midalor.updateapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.midalor.bean.UpdateVersion;
import com.midalor.bean.Version;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.MyUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 检查版本更新，下载并安装新版本
 */
public class UpdateApp {
	
	private static final String TAG = "Update";
	private Version version;
	private Context context;
	private UpdateVersion updateVersion;
	private String appName;//下载的安装包文件名
	private String oldVerCode = "0";// 设置 ,获取版本号
	private boolean result = false;
	private ProgressDialog pBar;
	private CustomProgressDialog mpDialog;
	private boolean flage;//为true时，已是最新版本也给出提示
	String downloadurl;
	String resultCode;
	
	public UpdateApp(Context context,boolean flage) {
		this.context = context;
		this.flage = flage;
		// One loading dialog is created here and reused by every checkToUpdate call.
		mpDialog = CustomProgressDialog.createDialog(context);
	}
	/**
	 * 测试手机是否联网
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isNetworkAvailable(Context context) {
		// Gives true only when an active network is reported available; any exception is printed
		// and leaves false.
		boolean boo = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			// 判断是否联网
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {
				// 如果被授权，网络可用，返回可用状态 true
				boo = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boo;
	}

	/**
	 * 
	 * 升级
	 */
	public void checkToUpdate() {
		try {
			mpDialog.show();
			new Thread(new Runnable() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("action", MyUrl.getVersion));
					params.add(new BasicNameValuePair("sessionId", "58"));
					params.add(new BasicNameValuePair("encryptKey", "YOUR_ENCRYPT_KEY"));
					params.add(new BasicNameValuePair("platform", ""));
					String json = JsonUtils.getRequest(context, MyUrl.getAds,
							params);
					// The reply goes to handler2, so parsing and dialogs happen on the handler's
					// thread rather than on this worker.
					Message message = handler2.obtainMessage();
					message.obj = json;
					handler2.sendMessage(message);
				}
			}).start();
		} catch (Exception e1) {

		}

	}

	Handler handler2 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String jsonString = msg.obj.toString();
			try {
				mpDialog.dismiss();
				updateVersion = JsonUtils.GetVersionInfo(jsonString);
				oldVerCode = CurrentVersion.getVerName(context);
				// Only the first entry of errorMessage is compared; with flage false, an install
				// that is already current shows nothing.
				boolean hasNewVersion = JsonUtils.checkAppVersion(oldVerCode,updateVersion.getErrorMessage().get(0).getVersion());
				
				if (hasNewVersion)
				{
					showUpdateDialog();
				}else if(flage)
				{
				    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	};

	public void showUpdateDialog() {
		// Kept in the field so showProgressBar can later read the download URL from it.
		version = updateVersion.getErrorMessage().get(0);

		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：v");
		try {
			// If the version name cannot be read, the line keeps only its prefix and the dialog
			// still opens.
			sb.append(CurrentVersion.getVerName(context) +"&lt;br/&gt;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("最新版本：v" + version.getVersion() +"&lt;br/&gt;");
		sb.append("文件大小：\t" +  version.getSize() +"&lt;br/&gt;");
		sb.append("更新内容：&lt;br/&gt;");
		sb.append(version.getDescription() );

		// The text holds escaped break entities, so two passes are needed: the first fromHtml
		// turns each entity into a literal br tag, and the second renders that tag as a line
		// break.
		Spanned sp = Html.fromHtml(sb.toString());
		Spanned sp1 = Html.fromHtml(sp.toString());
		Dialog dialog = new AlertDialog.Builder(context).setTitle("一修哥更新提示")
				.setMessage(sp1)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					  showProgressBar( );
					}
				})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();

	}
      
	protected void showProgressBar( ) {
		pBar = new ProgressDialog( context);    
		pBar.setTitle("更新提示");    
    	pBar.setMessage("正在下载..");
		pBar.setIndeterminate(false);    
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    
    	pBar.setCancelable(true);  
    	// Maximum 100 because handler converts byte counts into a percentage of fileSize.
    	pBar.setMax(100);
		downAppFile(version.getUrl());
	}

	int fileSize ;
	// downloadapk,downloadfile
 
	protected void downAppFile(final String url) {  
 		pBar.show();
 
 
 		new Thread() { 
 			public void run() {    
 				HttpClient client = new DefaultHttpClient();
 				HttpGet get = new HttpGet(url);
 				HttpResponse response;
 				try {
 					response = client.execute(get);
					// A non-200 status throws into the catch below, which cancels the bar and
					// shows the failure toast.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new RuntimeException("status " + response.getStatusLine().getStatusCode());
					}
 					HttpEntity entity = response.getEntity();
 					// The length comes from the Content-Length header and sets fileSize, which
 					// both ends the read loop and scales the progress.
 					long length = entity.getContentLength();
 					fileSize= (int)length;
 					InputStream is = entity.getContent();
					if(is == null) {
						throw new RuntimeException("isStream is null");
					}
					appName = "yixiuge.apk";
					File file = new File(Environment.getExternalStorageDirectory(), appName);
					// Any earlier download under the same fixed name is removed before writing.
					if(file.exists()) {
						file.delete();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(file);

					// Reads in 1 KB chunks and posts the running total after each one, so a
					// 2,048,000-byte file sends at least 2,000 progress messages.
					byte[] buf = new byte[1024];
					downLoadFileSize = 0;
					// The loop stops when read returns 0 or -1, or when the total equals fileSize,
					// whichever comes first.
					do{
						int ch = is.read(buf);
						if (ch <= 0)
							break;
						fileOutputStream.write(buf, 0, ch);
						downLoadFileSize += ch;
						sendMsg(downLoadFileSize);
						 
					}while(downLoadFileSize != fileSize);
					is.close();
		            fileOutputStream.close();
		            // Called on the download thread; it posts its dialog work to handler.
		            haveDownLoad();

 				} catch (Exception e) {
 							e.printStackTrace();    
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();
							Toast.makeText(context, "下载失败！", Toast.LENGTH_LONG).show();
						}
					});
 				}
 	} 
 	}.start();
 	} 
	
	private void sendMsg(int size){
		Message ms = handler.obtainMessage();
		ms.arg1 = size;
		handler.sendMessage(ms);
	}

  boolean msg = true;
  /**
   * Reset to 0 at the start of each download and advanced only by the download thread.
   */
  int downLoadFileSize = 0;	
  
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.arg1;
			// Integer percent of fileSize: 512,000 bytes of 2,048,000 gives 512000*100/2048000 =
			// 25.
			pBar.setProgress(num*100/fileSize);
		}
	};
	
	protected void haveDownLoad() {
		// Posted so the bar is closed and the install dialog built on handler's thread, not on the
		// download thread.
		handler.post(new Runnable() {
			public void run() { 
				// cancel
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(context)
						.setTitle("下载以完成")
						.setMessage("你确认是否要安装")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										installNewApk();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();// 创建
  
				installDialog.show();  
			} 
		});
	}
	
	protected void installNewApk() {
		// Rebuilds the path from the appName that downAppFile set and opens it with the
		// package-archive MIME type, so the system installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
				+ "/" + appName)), "application/vnd.android.package-archive");
		context.startActivity(intent);

	}
}
