/*
 * Polls the server for unread messages and raises a system notification for the newest one.
 * onStart posts run to a worker Handler on a HandlerThread, and run sends a GetNewMsgs request
 * with the session id and key of the user stored in AppInstance, then hands the reply to han. han
 * parses it with Gson and, when errorCode is "0" and the list is not empty, notifies about the
 * first message. It then queues run again after one second, so a new poll starts only after the
 * last reply was handled; onDestroy quits the thread and clears han's queue.
 */
package com.midalor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.NewsBean;
import com.midalor.bean.NewsList;
import com.midalor.bean.UserInfo;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.MyUrl;
import com.midalor.yxgactivitys.Activity_sendNews;
import com.midalor.yxgactivitys.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于定时获取新消息
 *
 */
@SuppressLint("HandlerLeak")
public class NotificationService extends Service {
	private Notification notification;
	private NotificationManager mNotificationManager;
	private Intent notificationIntent;
	private int icon = R.drawable.icon_small;
	private Context context;
	private PendingIntent contentIntent;
	private String ns = Context.NOTIFICATION_SERVICE;
	private HandlerThread thread;
	private Handler worker;// 在后台线程获取数据

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {// 创建时调用
		super.onCreate();
		thread = new HandlerThread("NotificationService");
		thread.start();
		// Binding this Handler to the thread's Looper makes each posted run execute off the main
		// thread, so the blocking request does not stall the UI.
		worker = new Handler(thread.getLooper());
	}

	@Override
	public void onDestroy() {
		thread.quit();
		han.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
				//每隔一秒钟获取数据
				worker.post(run);
	}

	/**
	 * 接收后台传过来的数据
	 */
	Handler han = new Handler() {
		// han uses the no-argument constructor, so it runs on the thread that creates the service;
		// arg1 0 marks replies sent by run.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				String json = msg.getData().getString("str");
				Log.e("服务获取的的消息", json);
				// These three replies are plain text rather than JSON, so only other replies reach
				// Gson.
				if (!"请检查网络连接！".equals(json)
						&& !json.equals("意外故障！")
						&& !json.equals("加载失败！")) {
					Gson gson = new Gson();
					Type type = new TypeToken<NewsList>() {
					}.getType();
					NewsList newsList = gson.fromJson(json, type);

					if (newsList.getErrorCode().equals("0")) {
						List<NewsBean> msgList = newsList.getMsgList();
						if (msgList.size() > 0) {
							addNotification(msg.obj.toString(), msgList.get(0));
						}
					}
				}
				// Rescheduling sits outside the checks, so polling goes on after error replies and
				// empty lists alike.
				worker.postDelayed(run, 1000);
			}
		};
	};

	Runnable run = new Runnable() {

		public void run() {
			// Needs a logged-in user: getUserInfo must already be set, since its session id and
			// key are read directly.
			UserInfo userInfo = AppInstance.instance().getUserInfo();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "GetNewMsgs"));
			params.add(new BasicNameValuePair("sessionId", userInfo
					.getSessionId()));
			params.add(new BasicNameValuePair("encryptKey", userInfo
					.getEncryptKey()));
			params.add(new BasicNameValuePair("isUnread", "1"));
			params.add(new BasicNameValuePair("offset", "0"));
			// isUnread 1 with offset 0 and fetchCount 100 asks for up to 100 unread messages; only
			// the first one is shown.
			params.add(new BasicNameValuePair("fetchCount", "100"));

			String json = JsonUtils.getRequest(getApplicationContext(),
					MyUrl.getAds, params);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("str", json);
			b.putInt("offset", 0);
			msg.arg1 = 0;
			msg.obj = json;
			msg.setData(b);

			han.sendMessage(msg);
		}
	};

	/**
	 * 新消息通知
	 */
	private void addNotification(String obj, NewsBean first) {

		notificationIntent = new Intent(this, Activity_sendNews.class);
		notificationIntent.putExtra("msgPush", obj);
		notificationIntent.putExtra("userId", first.getSendUserId());
		notificationIntent.putExtra("haoyouUrl", first.getAvatar());
		mNotificationManager = (NotificationManager) getSystemService(ns);
		long when = System.currentTimeMillis();
		context = getApplicationContext();
		notification = new Notification(icon, "新消息", when);
		notification.defaults |= Notification.DEFAULT_SOUND; // 铃声提醒
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest message's.
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder turns the legacy Notification, with its sound and auto-cancel settings,
		// into a Builder so title, text and intent can be set.
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle("新消息").setContentText("新消息").setContentIntent(contentIntent).build();
		// Fixed id 0 means each new notification replaces the previous one instead of stacking.
		mNotificationManager.notify(0, notification);
	}
}
