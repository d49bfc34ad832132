/*
 * Robolectric tests for the repair-price screens, run against the stub data behind call(...). Each
 * test first seeds data: it signs in, posts garage reviews that carry a repair subject and price,
 * and posts replies that belong to a review. It then launches activities, follows each intent they
 * start through nextStarted and launch, and checks views, toasts and extras. openQuote chains the
 * list to a quote page, and logInThrough chains a page to the login screen and feeds its result
 * back. Before each test the shared AppInstance is set to logged out.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.midalor.adapter.RepairPricesDP_ListViewAdapter;
import com.midalor.adapter.WXBJ_ListViewAdapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.utils.MyUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** 维修比价: the price list, a quote's page with its replies, replying and sharing a quote. */
@RunWith(RobolectricTestRunner.class)
public class RepairPricesTest {

	/**
	 * Application context, used here to read the share result strings.
	 */
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Support setup runs first, before the activities and call(...) need it.
		server();
		ctx = RuntimeEnvironment.getApplication();
		// Resets the shared login flag so the reply and avatar tests hit the login screen on their
		// first click.
		AppInstance.instance().setLoginflage("no");
	}

	@Test
	public void priceListPagesAllGaragesShowsRowsAndOpensQuote() throws Exception {
		// The nanoTime suffix makes this test's subject unique among reviews already stored by
		// other tests.
		String subject = "换刹车片" + System.nanoTime();
		// Nine filler reviews plus the two below make at least eleven entries, so the list needs
		// more than one page.
		for (int i = 0; i < 9; i++) review("1", "换轮胎", "400");
		review("3", subject, "300");
		// Posted last, this becomes row 0. It is the 100 quote at garage 2, and the 300 quote at
		// garage 3 is row 1.
		String top = review("2", subject, "100");
		// A reply by master counts as a professional reply and the two by demo as driver replies,
		// giving the (1) and (2) counts checked below.
		reply("master", top, "报价合理");
		reply("demo", top, "我也是这个价");
		reply("demo", top, "同问");
		// The full entry count, read straight from the server, tells the paging loop when to stop.
		int total = new JSONObject(call("action", "GetRepairPrices", "offset", "0", "fetchCount", "1000")).getJSONArray("commentList").length();

		Main m = launch(Main.class, new Intent());
		click(m, R.id.btn_wxbj);
		// Main's button opens the tab activity on its "wxbj" tab.
		MyTabActivity tab = launch(MyTabActivity.class, nextStarted(m));
		assertEquals("wxbj", tab.getTabHost().getCurrentTabTag());
		// Robolectric's TabHost keeps the tab's intent without starting it: start it as the tab would
		Intent wxbj = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		WXBJ_Activity list = launch(WXBJ_Activity.class, wxbj);
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		// The first page holds 10 rows even though at least 11 entries exist.
		assertEquals(10, lv.getAdapter().getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		// Non-breaking spaces in the label are turned into plain spaces before comparing.
		assertEquals("  车友小李在  朝阳快修养护站", text(row, R.id.txtUNameAndDpName).replace('\u00a0', ' '));
		assertEquals(" " + subject, text(row, R.id.txtWXXM));
		assertEquals(" 2", text(row, R.id.txtWXSC));
		assertEquals(" 100", text(row, R.id.txtWXFY));
		assertEquals("专业评论(1)", text(row, R.id.txtZYPL));
		assertEquals("车友评论(2)", text(row, R.id.txtCYPL));
		// The 100 quote shows 值 and the 300 quote in row 1 shows 贵.
		assertEquals("值", text(row, R.id.imgZhiOrGui));
		assertEquals("贵", text(lv.getAdapter().getView(1, null, lv), R.id.imgZhiOrGui));
		// the car type's logo (48 px brand art) replaces the 64 px placeholder
		final ImageView logo = (ImageView) row.findViewById(R.id.imgHead);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48);

		// Each pull-up must add rows, or waitFor fails; the loop ends when every entry counted in
		// total is shown.
		while (lv.getAdapter().getCount() < total) {
			final int before = lv.getAdapter().getCount();
			pull(list, false);
			waitFor(() -> lv.getAdapter().getCount() > before);
		}
		assertEquals(total, lv.getAdapter().getCount());
		// Clears old toasts so waitForToast can only match the one from this pull.
		ShadowToast.reset();
		// A pull-up once everything is loaded adds no rows and shows the all-loaded toast.
		pull(list, false);
		waitForToast("数据已加载全部！");
		assertEquals(total, lv.getAdapter().getCount());
		// Pull-down refreshes back to a single page of 10.
		pull(list, true);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// a reply that is not the list (here a picture) is told as a failed load
		repliedWith("img/ad/wash.png", () -> {
			pull(list, true);
			waitForToast("加载失败！");
		});
		// A failed refresh keeps the rows already shown.
		assertEquals(10, lv.getAdapter().getCount());

		// Clicking row 0 passes that row's bean under "RPInfoBean", so its commentId must equal
		// top.
		lv.performItemClick(row, 0, 0);
		Intent xq = nextStarted(list);
		opens(WXBJXQ_Activity.class, xq);
		assertEquals(top, ((WXBJ_InfoBean) xq.getSerializableExtra("RPInfoBean")).getCommentId());
	}

	@Test
	public void quoteShowsProAndDriverRepliesOrPlaceholder() throws Exception {
		String subject = "做保养" + System.nanoTime();
		// Row 1 is this 600 quote with no replies. Row 0 is the 500 quote below, which gets one
		// reply of each kind.
		review("4", subject, "600");
		String replied = review("5", subject, "500");
		reply("master", replied, "专业意见");
		reply("demo", replied, "车友意见");

		WXBJXQ_Activity q = openQuote(0);
		waitFor(() -> ((ListView) q.findViewById(R.id.cydplistview)).getAdapter() != null);
		// The user and garage-5 names come from the stub data.
		assertEquals("车友小李", text(q, R.id.txtUName));
		assertEquals("在中关村汽配城", text(q, R.id.txtDpName));
		assertEquals("  " + subject, text(q, R.id.txtWXXM));
		assertEquals("  500", text(q, R.id.txtWXFY));
		assertEquals("值", text(q, R.id.txt_zhiorno));
		ListView pro = (ListView) q.findViewById(R.id.zydplistview), drv = (ListView) q.findViewById(R.id.cydplistview);
		assertEquals(1, pro.getAdapter().getCount());
		assertEquals("专业意见", text(pro.getAdapter().getView(0, null, pro), R.id.txtContent));
		assertEquals("王师傅", text(pro.getAdapter().getView(0, null, pro), R.id.txtUName));
		assertEquals(1, drv.getAdapter().getCount());
		assertEquals("车友意见", text(drv.getAdapter().getView(0, null, drv), R.id.txtContent));
		// The no-reply placeholder stays hidden while either list has rows.
		assertEquals(View.GONE, vis(q, R.id.zwdp_iv));

		// The quote with no replies shows the placeholder, and both reply sections are hidden.
		WXBJXQ_Activity empty = openQuote(1);
		assertEquals("贵", text(empty, R.id.txt_zhiorno));
		waitFor(() -> vis(empty, R.id.zwdp_iv) == View.VISIBLE);
		assertEquals(View.GONE, vis(empty, R.id.rlzydp));
		assertEquals(View.GONE, vis(empty, R.id.rlcydp));
		// Reopening the first quote while the server answers with a picture ends in the
		// failed-load toast.
		repliedWith("img/ad/wash.png", () -> {
			launch(WXBJXQ_Activity.class, q.getIntent());
			waitForToast("加载失败！");
		});
	}

	@Test
	public void replyNeedsLoginRejectsEmptyAndReloadsLists() throws Exception {
		// A fresh review with no replies becomes row 0, so the page starts with the placeholder.
		review("6", "洗车" + System.nanoTime(), "50");
		WXBJXQ_Activity q = openQuote(0);
		waitFor(() -> vis(q, R.id.zwdp_iv) == View.VISIBLE);
		// While logged out, the reply button opens login with request code 1. After login, the
		// reply box is shown.
		click(q, R.id.btn_pinglun);
		logInThrough(q, 1, "demo", "123456");
		assertEquals(View.VISIBLE, vis(q, R.id.ll_pinglun_parent));

		EditText box = (EditText) q.findViewById(R.id.txt_pl_content);
		// Text that is only spaces is rejected before anything is sent.
		box.setText("   ");
		click(q, R.id.btn_fb_pinglun);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		box.setText("师傅手艺不错");
		// Posting hides the box and reloads the lists. demo's reply lands in the driver list, so
		// the pro section stays hidden.
		click(q, R.id.btn_fb_pinglun);
		final ListView drv = (ListView) q.findViewById(R.id.cydplistview);
		waitFor(() -> drv.getAdapter() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, vis(q, R.id.ll_pinglun_parent));
		assertEquals("师傅手艺不错", text(drv.getAdapter().getView(0, null, drv), R.id.txtContent));
		assertEquals(View.VISIBLE, vis(q, R.id.rlcydp));
		assertEquals(View.GONE, vis(q, R.id.zwdp_iv));
		assertEquals(View.GONE, vis(q, R.id.rlzydp));
	}

	@Test
	public void avatarShopNameAndInviteFromQuote() throws Exception {
		review("7", "喷漆" + System.nanoTime(), "800");
		WXBJXQ_Activity q = openQuote(0);
		// Tapping the avatar while logged out goes through login with request code 2. After login
		// it opens the poster's personal page as "taren", with demo's id "1".
		click(q, R.id.imgHead);
		logInThrough(q, 2, "demo", "123456");
		Intent centre = nextStarted(q);
		opens(GRZX_Activity.class, centre);
		assertEquals("taren", centre.getStringExtra("type"));
		assertEquals("1", centre.getStringExtra("userId"));
		// Once logged in, a second tap opens the page directly, without a login screen.
		click(q, R.id.imgHead);
		assertEquals("1", nextStarted(q).getStringExtra("userId"));

		// The shop name opens the garage of the review, here garage 7.
		click(q, R.id.txtDpName);
		Intent garage = nextStarted(q);
		opens(GarageInfo_Activity.class, garage);
		assertEquals("7", garage.getStringExtra("garageId"));

		click(q, R.id.btn_yqzjdp);
		assertEquals("邀请已发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareQuoteThroughSignedInPlatformOnly() throws Exception {
		review("8", "补胎" + System.nanoTime(), "30");
		WXBJXQ_Activity q = openQuote(0);
		// Sharing opens Share_Activity with "flag" false; the true default proves that the extra
		// is set.
		click(q, R.id.submit_btn);
		Intent si = nextStarted(q);
		opens(Share_Activity.class, si);
		assertFalse(si.getBooleanExtra("flag", true));
		Share_Activity s = launch(Share_Activity.class, si);

		// The account file named by the sharesdk.accounts property says which platforms are signed
		// in. Here Weibo is signed out and Wechat is signed in.
		File f = new File(System.getProperty("sharesdk.accounts"));
		Files.write(f.toPath(), "{\"SinaWeibo\":{\"signedIn\":false,\"friends\":[]},\"Wechat\":{\"signedIn\":true,\"friends\":[]}}"
				.getBytes(StandardCharsets.UTF_8));
		ShadowToast.reset();
		click(s, R.id.sinashare);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ctx.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		click(s, R.id.weixinshare);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ctx.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
		// A completed share is written back into the file, under the platform's "shared" array.
		JSONObject after = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		assertEquals(ctx.getString(R.string.share_content), after.getJSONObject("Wechat").getJSONArray("shared").getString(0));
	}

	@Test
	public void recycledPriceAndReplyRowsDropTheEarlierImage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final ListView lv = new ListView(a);
		// Common fields for two beans. The first has a brand logo and an avatar, and the second
		// has both left empty.
		String q = "sendUserName:'甲',belongName:'店',repairWorthStatus:'1',sendTime:'1700000000',";
		List<WXBJ_InfoBean> rows = beans(WXBJ_InfoBean.class, "{" + q + "carTypeImg:'/pub/img/brand/vw.png',avatar:'" + MyUrl.com1
				+ "/pub/img/user/2.png'}", "{" + q + "carTypeImg:'',avatar:''}");
		WXBJ_ListViewAdapter list = new WXBJ_ListViewAdapter(a, rows);
		// Each adapter's getView is handed over as an (index, convertView) function. Drawing row 1
		// into row 0's recycled view must not keep row 0's image in imgHead.
		recycledRowDropsImage((i, v) -> list.getView(i, v, lv), R.id.imgHead);
		RepairPricesDP_ListViewAdapter replies = new RepairPricesDP_ListViewAdapter(a, rows);
		recycledRowDropsImage((i, v) -> replies.getView(i, v, lv), R.id.imgHead);
	}

	// ---- helpers ----

	/** Opens the price list as the tab does and the quote of the given row. */
	private WXBJXQ_Activity openQuote(int row) {
		WXBJ_Activity list = launch(WXBJ_Activity.class, new Intent().putExtra("flag", true));
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		// The row view, its position and the same number as id are passed, as a real tap would
		// pass them.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return launch(WXBJXQ_Activity.class, nextStarted(list));
	}

	/** Answers the login screen the activity opened for the request, as a user signing in. */
	private void logInThrough(Activity a, int request, String name, String pwd) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The activity must have asked for the login screen, using the expected request code.
		assertEquals(User_Login_Activity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(request, r.requestCode);
		final User_Login_Activity login = launch(User_Login_Activity.class, r.intent);
		type(login, R.id.user_name, name);
		type(login, R.id.user_pwd, pwd);
		click(login, R.id.user_login);
		// The login screen finishes once the sign-in answer has arrived.
		waitFor(login::isFinishing);
		// Hands the login result back to the calling activity, so its onActivityResult goes on
		// with the action it was waiting for.
		shadowOf(a).receiveResult(r.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** A garage review by demo: a price entry. Returns its commentId. */
	private String review(String garageId, String subject, String price) throws Exception {
		// Every review is posted by demo, so the posted quotes show demo's user name.
		UserInfo s = signIn("demo", "123456");
		call("action", "Comment", "sessionId", s.getSessionId(), "encryptKey", s.getEncryptKey(), "belongType", "garage", "belongId", garageId,
				"content", "评价" + subject, "score", "4", "positon", "116.4,39.9", "repairSubject", subject,
				"repairPrice", price, "repairHours", "2", "repairPicture1", "");
		// Takes the first entry of a one-entry fetch as the review just posted.
		return newestId();
	}

	private String newestId() throws Exception {
		// Fetches only one entry from offset 0 and returns its commentId.
		return new JSONObject(call("action", "GetRepairPrices", "offset", "0", "fetchCount", "1")).getJSONArray("commentList").getJSONObject(0).getString("commentId");
	}

	private void reply(String user, String commentId, String content) throws Exception {
		UserInfo s = signIn(user, "123456");
		// A reply belongs to a comment instead of a garage, and an errorCode of 0 means it was
		// stored.
		assertEquals(0, new JSONObject(call("action", "Comment", "sessionId", s.getSessionId(), "encryptKey", s.getEncryptKey(), "belongType", "comment",
				"belongId", commentId, "content", content, "position", "116.4,39.9")).getInt("errorCode"));
	}
}
