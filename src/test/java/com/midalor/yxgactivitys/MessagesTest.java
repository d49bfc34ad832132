/*
 * Tests of chat, the new-message notifier, the Weibo friend lists and the invite and error-report
 * screens, run against the test server. Each test makes fresh accounts with SignUp under unique
 * names and sends messages straight to the server. It acts as one user or another by setting the
 * signed-in user on AppInstance before a screen reads it. Weibo friends come from the JSON file
 * named by the sharesdk.accounts system property, which accounts overwrites, so a test must write
 * it before it opens a friend list.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.service.NotificationService;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.MyUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Chat, the new-message notification, Weibo friend lists, invite and error-report screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Application context, used for saved credentials and the notification manager.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		server();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void chatSendsAndShowsUnreadFromPartnerOnly() {
		// C's message to B is sent so that B's chat with A can be shown to leave it out.
		String a = newUser(), b = newUser(), c = newUser();
		UserInfo ua = signIn(a, "123456"), ub = signIn(b, "123456"), uc = signIn(c, "123456");
		send(uc, ub, "别人");
		send(ub, ua, "在么");

		// A opens the chat with B: B's unread message, then A answers
		AppInstance.instance().setUserInfo(ua);
		Activity_sendNews chat = launch(Activity_sendNews.class, new Intent()
				.putExtra("userId", ub.getUserId()).putExtra("userName", b).putExtra("haoyouUrl", ""));
		assertEquals(b, text(chat, R.id.titlebar_tv));
		final ListView lv = (ListView) chat.findViewById(R.id.news_LV);
		// Exactly one row means B's unread message to A and nothing else.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("在么", bubble(lv, 0, true));
		TextView content = (TextView) chat.findViewById(R.id.txt_cotent);
		// An empty box is refused on the screen itself: a toast, and no row is added.
		click(chat, R.id.btn_send);
		assertEquals("不能发送空消息,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		content.setText("你好");
		click(chat, R.id.btn_send);
		// The sent text shows at once as A's own bubble, before the server's success toast, after
		// which the box is cleared.
		assertEquals("你好", bubble(lv, 1, false));
		waitForToast("发送成功");
		assertEquals("", content.getText().toString());
		// a send the server refuses shows its reason and keeps the text
		content.setText(" ");
		click(chat, R.id.btn_send);
		waitForToast("内容不能为空");
		assertEquals(" ", content.getText().toString());

		// B opens the chat with A: A's message only (not C's), as the partner's bubble
		AppInstance.instance().setUserInfo(ub);
		Activity_sendNews chatB = launch(Activity_sendNews.class, new Intent()
				.putExtra("userId", ua.getUserId()).putExtra("userName", a));
		final ListView lvB = (ListView) chatB.findViewById(R.id.news_LV);
		waitFor(() -> lvB.getAdapter().getCount() == 1);
		assertEquals("你好", bubble(lvB, 0, true));
		// pulling down reloads the unread: 你好 was marked read, only the new one comes,
		// sent from A's chat, which still talks to B
		AppInstance.instance().setUserInfo(ua);
		content.setText("在吗");
		click(chat, R.id.btn_send);
		waitForToast("发送成功");
		AppInstance.instance().setUserInfo(ub);
		pull(chatB, true);
		waitFor(() -> lvB.getAdapter().getCount() == 1 && "在吗".equals(bubble(lvB, 0, true)));
	}

	@Test
	public void loginStartsNotifierWhichPostsNewMessage() throws Exception {
		String name = newUser(), other = newUser();
		// Signed out first, so the wait below ends only once the login screen has signed in.
		AppInstance.instance().setUserInfo(null);
		User_Login_Activity login = launch(User_Login_Activity.class, new Intent());
		type(login, R.id.user_name, name);
		type(login, R.id.user_pwd, "123456");
		click(login, R.id.user_login);
		waitFor(() -> AppInstance.instance().getUserInfo() != null);
		// A successful login starts the notification service.
		assertEquals(NotificationService.class.getName(),
				shadowOf(login).getNextStartedService().getComponent().getClassName());

		AppInstance.instance().setUserInfo(null);
		// Saved credentials make the main screen sign in by itself at launch, which starts the
		// service as well.
		KeepFirst.saveUserInfo(ctx, name, "123456");
		Main m = launch(Main.class, new Intent());
		waitFor(() -> AppInstance.instance().getUserInfo() != null);
		Intent service = shadowOf(m).getNextStartedService();
		opens(NotificationService.class, service);

		// The started service is only recorded, so it is built from the captured intent and
		// started by hand.
		ServiceController<NotificationService> sc = Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is posted while there is no new message.
		assertEquals(0, shadowOf(nm).size());
		UserInfo me = AppInstance.instance().getUserInfo(), master = signIn("master", "123456");
		send(master, me, "hi");
		// Moving the main looper's clock on by a second lets the service poll and find the new
		// message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification note = shadowOf(nm).getNotification(0);
		assertEquals("新消息", note.tickerText.toString());
		assertEquals("新消息", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// the notifier leaves the message unread for the chat its notification opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(call("action", "GetProfile", "userId", me.getUserId()).contains("\"newMessageCount\":1"));
		// The notification opens the chat screen with the sender.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		opens(Activity_sendNews.class, open);
		Activity_sendNews chat = launch(Activity_sendNews.class, open);
		final ListView lv = (ListView) chat.findViewById(R.id.news_LV);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("hi", bubble(lv, 0, true));
		// the sender's avatar (user/2.png, brown) in the bubble
		waitFor(() -> ((BitmapDrawable) ((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.haoyou_head))
				.getDrawable()).getBitmap().getPixel(32, 32) == 0xff5d4037);
		// once the service is destroyed it polls no more
		sc.destroy();
		// Old notifications are cleared, so the count below sees only ones posted after the
		// destroy.
		nm.cancelAll();
		send(master, me, "again");
		// Three seconds of looper time, half a second of real time for background work, then one
		// more idle before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void ownCentreInviteListsTencentFriendsInPagesOf15() throws Exception {
		StringBuilder friends = new StringBuilder();
		// Twenty Tencent friends, t0 to t19, with nicknames 腾讯0 to 腾讯19, all sharing one head
		// image URL.
		for (int i = 0; i < 20; i++) {
			friends.append(i == 0 ? "" : ",").append("{\"head\":\"").append(MyUrl.com1)
					.append("/pub/img/brand/vw.png\",\"name\":\"t").append(i).append("\",\"nick\":\"腾讯").append(i).append("\"}");
		}
		accounts("\"TencentWeibo\":{\"signedIn\":true,\"friends\":[" + friends + "]},"
				+ "\"SinaWeibo\":{\"signedIn\":true,\"friends\":[{\"avatar_large\":\"\",\"idstr\":\"1\",\"name\":\"新浪甲\"}]}");
		GRZX_Activity g = ownCentreInvite();
		click(g, R.id.btn_tencent);
		final ListView lv = (ListView) g.findViewById(R.id.tencent_LV);
		// The first page shows 15 of the 20.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 15);
		assertEquals(View.GONE, vis(g, R.id.ll));
		assertEquals("腾讯0", text(lv.getAdapter().getView(0, null, lv), R.id.txt_name));
		// the head is the plain URL
		waitFor(() -> ((BitmapDrawable) ((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_head))
				.getDrawable()).getBitmap().getWidth() == 48);
		// The second page adds the last 5 (15 + 5 = 20); the third pull finds none and toasts.
		pull(g, false);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		pull(g, false);
		waitForToast("数据已加载全部！");
		assertEquals(20, lv.getAdapter().getCount());
		// Sina after Tencent starts at its first page
		click(g, R.id.btn_sina);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("新浪甲", text(lv.getAdapter().getView(0, null, lv), R.id.txt_name));
	}

	@Test
	public void inviteScreenOpensSinaFriendsAndBaoCuoCloses() throws Exception {
		accounts("\"SinaWeibo\":{\"signedIn\":true,\"friends\":[{\"avatar_large\":\"\",\"idstr\":\"1\",\"name\":\"新浪甲\"},"
				+ "{\"avatar_large\":\"\",\"idstr\":\"2\",\"name\":\"新浪乙\"}]}");
		YaoQingHaoYou y = launch(YaoQingHaoYou.class, new Intent());
		assertEquals("邀请好友", text(y, R.id.titlebar_tv));
		click(y, R.id.btn_tencent);
		// The Tencent button opens the friend list with flag true and the Sina button with flag
		// false.
		assertTrue(shadowOf(y).getNextStartedActivity().getBooleanExtra("flag", false));
		click(y, R.id.btn_sina);
		Intent sina = shadowOf(y).getNextStartedActivity();
		opens(Tencent_Sina_Activity.class, sina);
		assertFalse(sina.getBooleanExtra("flag", true));
		Tencent_Sina_Activity t = launch(Tencent_Sina_Activity.class, sina);
		assertEquals("新浪好友", text(t, R.id.titlebar_tv));
		final ListView lv = (ListView) t.findViewById(R.id.tencent_LV);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("新浪乙", text(lv.getAdapter().getView(1, null, lv), R.id.txt_name));
		pull(t, false);
		waitForToast("数据已加载全部！");
		click(t, R.id.titlebar_return);
		assertTrue(t.isFinishing());
		click(y, R.id.titlebar_return);
		assertTrue(y.isFinishing());

		BaoCuo_Activity b = launch(BaoCuo_Activity.class, new Intent());
		click(b, R.id.titlebar_return);
		assertTrue(b.isFinishing());
	}

	@Test
	public void friendListsWithoutWeiboAccountCloseTheirProgress() throws Exception {
		// An empty object: no platform is signed in, yet every list still has to dismiss its
		// progress dialog.
		accounts("");
		GRZX_Activity g = ownCentreInvite();
		for (int id : new int[] { R.id.btn_sina, R.id.btn_tencent }) {
			click(g, id);
			// The dialog is a static field, so it is read here without a reference to the
			// fragment.
			waitFor(() -> !Fragment_sina_tencent.mpDialog.isShowing());
		}
		launch(Tencent_Sina_Activity.class, new Intent().putExtra("flag", true));
		waitFor(() -> !Tencent_Sina_Activity.mpDialog.isShowing());
	}

	/**
	 * Sends straight through the server with the sender's session and key; the text is used as
	 * both title and content.
	 */
	private void send(UserInfo from, UserInfo to, String text) {
		call("action", "SendMsg", "sessionId", from.getSessionId(), "encryptKey", from.getEncryptKey(),
				"toUserId", to.getUserId(), "title", text, "content", text);
	}

	private String newUser() {
		// nanoTime keeps each name unique across calls and runs.
		String name = "u" + System.nanoTime();
		assertTrue(call("action", "SignUp", "userName", name, "password", "123456").contains("\"errorCode\":0"));
		return name;
	}

	/** A new user signed in on their own centre, with the invite box (the Weibo friend lists) open. */
	private GRZX_Activity ownCentreInvite() {
		UserInfo u = signIn(newUser(), "123456");
		AppInstance.instance().setUserInfo(u);
		AppInstance.instance().setLoginflage("yes");
		// The own centre is ziji with the signed-in user's id; the wait for the dongtai fragment
		// makes sure the page has built its tabs before the box is clicked.
		final GRZX_Activity g = launch(GRZX_Activity.class, new Intent().putExtra("type", "ziji").putExtra("userId", u.getUserId()));
		waitFor(() -> g.getSupportFragmentManager().findFragmentByTag("dongtai") != null);
		g.findViewById(R.id.btn_yqhaoyou).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return g;
	}

	private static void accounts(String platforms) throws Exception {
		// Overwrites the file each time, wrapping the platforms in braces, so an empty string
		// gives an empty object.
		Files.write(new File(System.getProperty("sharesdk.accounts")).toPath(),
				("{" + platforms + "}").getBytes(StandardCharsets.UTF_8));
	}

	/** The text of a chat row; partner = the friend's bubble (the other one hidden). */
	private static String bubble(ListView lv, int i, boolean partner) {
		View row = lv.getAdapter().getView(i, null, lv);
		// Also checks the other side of the row is hidden: a partner row hides layoutB and reads
		// tv1; an own row hides layoutA and reads tv2.
		assertEquals(View.GONE, row.findViewById(partner ? R.id.layoutB : R.id.layoutA).getVisibility());
		return text(row, partner ? R.id.liaotian_lv_tv1 : R.id.liaotian_lv_tv2);
	}
}
