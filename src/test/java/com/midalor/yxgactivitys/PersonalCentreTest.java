/*
 * Tests of the personal centre screen, GRZX_Activity, as its own page ("ziji") and as another
 * user's ("taren"). Each test sets up data through as, which posts to the server as a user, then
 * opens the page with open or own and checks the header and each tab. Open stores the page in
 * field a, and vis, click, list, started and startedForResult without a root all read from it, so
 * a page must be opened before they are used. Later opens replace a, so checks after them speak of
 * the new page.
 */
package com.midalor.yxgactivitys;

import static com.midalor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.MultipartEntityUtil;
import com.midalor.utils.MyUrl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The personal centre (GRZX): the header and each tab, on the own page and on another user's. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PersonalCentreTest {

	/**
	 * Application context, used for the stored user profile, the stored location and the request
	 * helpers.
	 */
	private Context ctx;
	/** The page last opened. */
	private GRZX_Activity a;

	@Before
	public void setUp() {
		server();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** What a screen of the app sends, signed in as u (or not, if null). */
	private JSONObject as(UserInfo u, String... kv) throws Exception {
		List<NameValuePair> p = fields(kv);
		// Session fields are added only for a user, so as(null, …) makes an anonymous request.
		if (u != null) p.addAll(fields("sessionId", u.getSessionId(), "encryptKey", u.getEncryptKey()));
		return new JSONObject(JsonUtils.getRequest(ctx, MyUrl.getAds, p));
	}

	/** A fresh user (car 101, optionally a photo), registered and signed in on the server. */
	private UserInfo newUser(String name, boolean photo) throws Exception {
		// The nanoTime suffix keeps names unique; tests check only the prefix with startsWith.
		name = name + System.nanoTime();
		List<NameValuePair> p = fields("action", "SignUp", "userName", name, "password", "pw", "carTypeId", "101");
		if (photo) p.add(new BasicNameValuePair("avatar", new File("stubs/server/pub/img/user").getAbsolutePath()));
		// With a photo the sign-up goes through the multipart helper with the avatar field;
		// otherwise through the plain JSON request.
		String r = photo ? MultipartEntityUtil.getRequest(ctx, MyUrl.getAds, p, "1.png") : JsonUtils.getRequest(ctx, MyUrl.getAds, p);
		assertEquals(0, new JSONObject(r).getInt("errorCode"));
		return signIn(name, "pw");
	}

	private UserInfo newUser(String name) throws Exception {
		return newUser(name, false);
	}

	/** Opens a page with the app signed in as viewer (null: signed out), once its 动态 tab has loaded. */
	private void open(UserInfo viewer, String type, UserInfo owner, String name) {
		AppInstance.instance().setUserInfo(viewer);
		// The login flag is kept in step with the user: "no" when signed out.
		AppInstance.instance().setLoginflage(viewer == null ? "no" : "yes");
		Intent i = new Intent().putExtra("type", type).putExtra("userId", owner.getUserId()).putExtra("friendsname", name);
		a = launch(GRZX_Activity.class, i);
		// The wait ends once the 动态 list exists and has an adapter, or once dialog_tv shows for a
		// page with nothing to list.
		waitFor(() -> a.findViewById(R.id.dongtai_LV) != null
				&& (((ListView) a.findViewById(R.id.dongtai_LV)).getAdapter() != null || vis(R.id.dialog_tv) == View.VISIBLE));
	}

	private void own(UserInfo me) {
		open(me, "ziji", me, null);
	}

	private static int vis(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	private int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// The condition is always true, so this wait ends at its first check.
		waitFor(() -> true);
	}

	private void click(int id) {
		// Searches from the page's content view, so the id must be inside a.
		click(a.findViewById(android.R.id.content), id);
	}

	/** The i-th row, scrolled onto the screen. */
	private static View row(ListView lv, int i) {
		// Scrolls only when the row is off screen, then returns the child at the row's offset from
		// the first visible one; for example, row 5 with row 3 first visible is child 2.
		if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) lv.setSelection(i);
		waitFor(() -> lv.getChildCount() > i - lv.getFirstVisiblePosition());
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** The tab's list once it holds this many rows. */
	private <T extends ListView> T list(int id, int rows) {
		// The cast is unchecked, hence the class-wide SuppressWarnings. The count must match
		// exactly; on an expandable list it counts visible rows, so three means three closed
		// groups.
		final T lv = (T) a.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private Intent started(Class<?> c) {
		Intent i = nextStarted(a);
		opens(c, i);
		return i;
	}

	private Intent startedForResult(Class<?> c) {
		// For screens opened for a result (login, edit), which the plain started list does not
		// record.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		opens(c, i);
		return i;
	}

	/** Long-presses a row and confirms the dialog that asks. */
	private static void deleteRow(ListView lv, int i) {
		row(lv, i).performLongClick();
		// Title and message are checked before confirming, so a different dialog fails the test
		// instead of being accepted.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除提示", shadowOf(d).getTitle().toString());
		assertEquals("您确认要删除此评论吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private boolean downloaded(int id) {
		// An image counts as downloaded once it is no longer the zwtp placeholder resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() != R.drawable.zwtp;
	}

	/**
	 * Used as the mobile for orders and as the reason for a pro-user application.
	 */
	private static final String TEL = "13800000000";

	@Test
	public void ownPageShowsHeaderStoresProfileAndOwnEventsTenAPage() throws Exception {
		UserInfo me = newUser("me", true), other = newUser("other");
		// Nine followed garages, one followed user, one message and one comment give the header
		// "9收藏 1好友 1 1".
		for (int g = 1; g <= 9; g++) as(me, "action", "FollowGarage", "garageId", "" + g);
		as(me, "action", "Follow", "userId", other.getUserId());
		as(other, "action", "SendMsg", "toUserId", me.getUserId(), "title", "hi", "content", "hi");
		as(me, "action", "Comment", "belongType", "garage", "belongId", "2", "content", "好", "score", "4");
		own(me);
		assertEquals("个人中心", text(a, R.id.titlebar_tv));
		assertTrue(text(a, R.id.txtUName).startsWith("me"));
		assertEquals("9收藏 1好友 1 1", text(a, R.id.txt_shoucang) + " " + text(a, R.id.txt_haoyou) + " " + text(a, R.id.txt_xiaoxi) + " "
				+ text(a, R.id.txt_plCount));
		// The pro badge stays hidden for a user who has not applied; other's page below applies
		// and shows it.
		assertEquals(View.GONE, vis(R.id.img_isPro));
		waitFor(() -> downloaded(R.id.rb_dongtai) && downloaded(R.id.img_pic4));
		// The own page stores the signed-in user's id and the car type 101 given at sign-up.
		assertEquals(me.getUserId(), KeepUserMsg.readUserId(ctx));
		assertEquals("101", KeepUserMsg.readUserMyCarTypes(ctx));
		// 动态 first: the user's own events, 10 a page
		ListView lv = list(R.id.dongtai_LV, 10);
		assertTrue(text(row(lv, 0), R.id.txt_content).startsWith("点评了店铺"));
		pull((PullToRefreshView) lv.getParent(), false);
		// Eleven events in all, so the second page adds one row to the first ten.
		list(R.id.dongtai_LV, 11);
	}

	@Test
	public void otherPageShowsTheirHeaderAndEventsOfWhatTheyFollow() throws Exception {
		UserInfo me = newUser("me"), other = newUser("other"), third = newUser("third");
		as(third, "action", "FollowGarage", "garageId", "3");
		as(other, "action", "Follow", "userId", third.getUserId());
		as(other, "action", "ApplyProUser", "applyReason", TEL);
		own(me);
		open(me, "taren", other, "小王");
		assertEquals("小王的个人中心", text(a, R.id.titlebar_tv));
		assertEquals("发消息 查看评论 加为好友", text(a, R.id.btn_xiaoxi) + " " + text(a, R.id.btn_pinglun) + " " + text(a, R.id.btn_yqhaoyou));
		assertEquals(View.INVISIBLE, vis(R.id.img_edit));
		assertEquals("1好友", text(a, R.id.txt_haoyou));
		assertEquals(View.VISIBLE, vis(R.id.img_isPro));
		assertEquals(me.getUserId(), KeepUserMsg.readUserId(ctx));
		// their feed: what the users they follow did, not their own follow
		assertEquals("收藏了店铺：国贸汽车美容会所", text(row(list(R.id.dongtai_LV, 1), 0), R.id.txt_content));
	}

	@Test
	public void ownOrdersCancelRemovesRowAndFinishOpensPanel() throws Exception {
		UserInfo me = newUser("me");
		// Three orders, for ads 5, 2 and 3, all still open.
		for (String ad : new String[] { "5", "2", "3" }) as(me, "action", "OrderAd", "adId", ad, "mobile", TEL);
		own(me);
		click(R.id.rb_dingdan);
		ListView lv = list(R.id.dingdan_LV, 3);
		assertEquals("  快速洗车", text(row(lv, 0), R.id.txt_adsname));
		assertEquals(View.VISIBLE, vis(row(lv, 0), R.id.txt_qxdd));
		// Cancelling removes the row, so the list drops to two.
		click(row(lv, 0), R.id.txt_qxdd);
		list(R.id.dingdan_LV, 2);
		waitForToast("订单已取消");
		assertEquals("  标准洗车", text(row(lv, 0), R.id.txt_adsname));
		click(row(lv, 0), R.id.txt_ddwc);
		waitFor(() -> vis(R.id.ll_wanchekuang) == View.VISIBLE);
		waitForToast("订单已完成，欢迎点评");
		// The finish panel hides the list until 下次吧 closes it.
		assertEquals(View.GONE, vis(R.id.main_pull_refresh_view));
		click(R.id.xiaciba);
		assertEquals(View.GONE, vis(R.id.ll_wanchekuang));
		assertEquals(View.VISIBLE, vis(R.id.main_pull_refresh_view));
		// The server keeps both new statuses.
		String orders = as(me, "action", "GetMyOrders").getJSONArray("orderList").toString();
		assertTrue(orders.contains("已取消") && orders.contains("已完成"));
		// someone else's view of them (by userId): no buttons, even on the open order
		open(newUser("visitor"), "taren", me, "me");
		click(R.id.rb_dingdan);
		// A visitor sees all three orders, including the open one, without its cancel and finish
		// buttons.
		View r = row(list(R.id.dingdan_LV, 3), 2);
		assertEquals("  已下单", text(r, R.id.txt_status));
		assertEquals(View.GONE, vis(r, R.id.txt_qxdd));
		assertEquals(View.GONE, vis(r, R.id.txt_ddwc));
	}

	@Test
	public void finishedOrderReviewNeedsEveryFieldThenCommentsOnTheGarage() throws Exception {
		UserInfo me = newUser("me");
		as(me, "action", "OrderAd", "adId", "4", "mobile", TEL);
		// The garage's score before the review, compared once the review is posted.
		String before = as(null, "action", "GetGarage", "garageId", "3").getJSONObject("data").getString("score");
		own(me);
		click(R.id.rb_dingdan);
		click(row(list(R.id.dingdan_LV, 1), 0), R.id.txt_ddwc);
		waitFor(() -> vis(R.id.ll_wanchekuang) == View.VISIBLE);
		click(R.id.pinglun_dingdan);
		assertEquals(View.VISIBLE, vis(R.id.pl_content_kuang));
		type(a, R.id.pl_xm, "洗车");
		type(a, R.id.pl_fy, "60");
		type(a, R.id.pl_sc, "1");
		// Four fields are filled but the review text is not, so posting is refused.
		click(R.id.fbpl_btn);
		waitForToast("请将评论信息填写完整");
		type(a, R.id.pl_pj, "干净");
		((RatingBar) a.findViewById(R.id.garage_star1)).setRating(4.5f);
		// a reply that is no JSON says the load failed and keeps the form
		repliedWith("yixiuge.apk", () -> {
			click(R.id.fbpl_btn);
			waitForToast("加载失败！");
		});
		assertEquals(View.VISIBLE, vis(R.id.pl_content_kuang));
		click(R.id.fbpl_btn);
		waitForToast("发布成功");
		assertEquals(View.GONE, vis(R.id.ll_wanchekuang));
		// The new review is the first comment listed for the user.
		JSONObject c = as(null, "action", "GetMyComments", "userId", me.getUserId()).getJSONArray("commentList").getJSONObject(0);
		assertEquals("国贸汽车美容会所 干净", c.getString("belongName") + " " + c.getString("content"));
		// the rating moves the score the garage's page and lists show
		assertNotEquals(before, as(null, "action", "GetGarage", "garageId", "3").getJSONObject("data").getString("score"));
	}

	@Test
	public void favouritesShowDistanceAndOpenTheGarage() throws Exception {
		UserInfo me = newUser("me");
		as(me, "action", "FollowGarage", "garageId", "1");
		as(me, "action", "FollowGarage", "garageId", "5");
		// The stored location sets the distances: 0.0km for the first favourite, a two-digit
		// figure for the second.
		KeepLocation.keepLocation(ctx, "116.4074", "39.9042", "北京", "", "北京", "", "");
		own(me);
		click(R.id.rb_shoucang);
		ListView lv = list(R.id.shoucang_LV, 2);
		assertEquals("京城汽修服务中心", text(row(lv, 0), R.id.txt_dpname));
		assertEquals("0.0km", text(row(lv, 0), R.id.txt_juli));
		assertTrue(text(row(lv, 1), R.id.txt_juli).matches("1\\d\\.\\dkm"));
		// Clicking row 1 opens garage 5.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("5", started(GarageInfo_Activity.class).getStringExtra("garageId"));
	}

	@Test
	public void friendsFallIntoThreeGroupsAndOpenCentreOrChat() throws Exception {
		UserInfo me = newUser("me"), f = newUser("a"), b = newUser("b"), c = newUser("c");
		// me follows a and c, and b and c follow me, so the groups hold 2 followed, 2 followers
		// and 1 mutual (c).
		as(me, "action", "Follow", "userId", f.getUserId());
		as(b, "action", "Follow", "userId", me.getUserId());
		as(me, "action", "Follow", "userId", c.getUserId());
		as(c, "action", "Follow", "userId", me.getUserId());
		own(me);
		click(R.id.rb_haoyou);
		ExpandableListView elv = list(R.id.expandableListView, 3);
		String groups = "";
		for (int g = 0; g < 3; g++) groups += text(row(elv, g), R.id.txt_parent_name) + text(row(elv, g), R.id.txt_parent_count);
		assertEquals("我关注的2关注我的2相互关注1", groups);
		// Clicking group 0 opens it, so rows 1 and 2 become its children a and c.
		elv.performItemClick(row(elv, 0), 0, 0);
		assertTrue(text(row(elv, 1), R.id.txt_haoyou_name).startsWith("a"));
		row(elv, 1).performClick();
		Intent i = started(GRZX_Activity.class);
		assertEquals("taren " + f.getUserId(), i.getStringExtra("type") + " " + i.getStringExtra("userId"));
		click(row(elv, 2), R.id.img_send);
		assertEquals(c.getUserId(), started(Activity_sendNews.class).getStringExtra("userId"));
		// someone else's view: their group names, rows open nothing
		open(b, "taren", me, "me");
		click(R.id.rb_haoyou);
		elv = list(R.id.expandableListView, 3);
		assertEquals("被关注", text(row(elv, 1), R.id.txt_parent_name));
		elv.performItemClick(row(elv, 0), 0, 0);
		// performClick returns false because the row has no click listener on someone else's page.
		assertFalse(row(elv, 1).performClick());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ownMessagesTenAPageOpenChatAndDeleteOnLongPressOthersBoxOpensChat() throws Exception {
		UserInfo me = newUser("me"), other = newUser("other", true);
		// Eleven messages, m1 to m11; the list is newest first, so row 0 is m11.
		for (int n = 1; n <= 11; n++) as(other, "action", "SendMsg", "toUserId", me.getUserId(), "title", "m" + n, "content", "m" + n);
		own(me);
		click(R.id.btn_xiaoxi);
		ListView lv = list(R.id.news_LV, 10);
		assertEquals("m11", text(row(lv, 0), R.id.txt_content));
		row(lv, 0).performClick();
		assertEquals(other.getUserId(), started(Activity_sendNews.class).getStringExtra("userId"));
		pull((PullToRefreshView) lv.getParent(), false);
		list(R.id.news_LV, 11);
		deleteRow(lv, 0);
		list(R.id.news_LV, 10);
		waitForToast("删除成功");
		assertEquals("m10", text(row(lv, 0), R.id.txt_content));
		assertEquals(10, as(me, "action", "GetMyMsgs", "fetchCount", "20").getJSONArray("msgList").length());
		// on the sender's page the box opens the chat with them
		open(me, "taren", other, "小王");
		click(R.id.btn_xiaoxi);
		Intent i = started(Activity_sendNews.class);
		assertEquals(other.getUserId() + " 小王", i.getStringExtra("userId") + " " + i.getStringExtra("userName"));
		// The chat gets the sender's photo URL, which sits under upload/ because other signed up
		// with a photo.
		assertTrue(i.getStringExtra("haoyouUrl").startsWith(MyUrl.com + "upload/"));
		// On someone else's page the box opens a chat instead of loading the news tab.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("news"));
	}

	@Test
	public void ownCommentsDeleteOnLongPressOthersDoNot() throws Exception {
		UserInfo me = newUser("me");
		as(me, "action", "Comment", "belongType", "garage", "belongId", "1", "content", "一", "score", "3");
		// Comments on garages 1 and 2; the newest, on 朝阳快修养护站, is row 0.
		as(me, "action", "Comment", "belongType", "garage", "belongId", "2", "content", "二", "score", "3");
		own(me);
		click(R.id.btn_pinglun);
		ListView lv = list(R.id.pinglun_LV, 2);
		assertEquals("朝阳快修养护站", text(row(lv, 0), R.id.txt_dpName));
		deleteRow(lv, 0);
		list(R.id.pinglun_LV, 1);
		waitForToast("删除成功");
		JSONArray left = as(null, "action", "GetMyComments", "userId", me.getUserId()).getJSONArray("commentList");
		assertEquals("一", left.getJSONObject(0).getString("content"));
		// a comment already gone on the server stays in the list
		as(me, "action", "Comment", "belongType", "garage", "belongId", "3", "content", "三", "score", "3");
		as(me, "action", "DeleteComment", "commentId", left.getJSONObject(0).getString("commentId"));
		// Row 0 is now 一, which was deleted straight on the server; 三 is not in the list because
		// the list was not reloaded.
		deleteRow(lv, 0);
		waitForToast("点评不存在");
		assertEquals(1, lv.getAdapter().getCount());
		// the same list on someone else's page: a long press asks nothing
		open(newUser("visitor"), "taren", me, "me");
		click(R.id.btn_pinglun);
		// Cleared, so the null check sees only a dialog raised by this long press.
		ShadowAlertDialog.reset();
		row(list(R.id.pinglun_LV, 1), 0).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// re-created while loading, after another page's list was made: the own list keeps its
		// user and delete, and the old list's late reply is dropped
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, Fragment_pinglun.newInstance("pinglun", me.getUserId(), "ziji")).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// Created for another user's page but never added, so it must not change the fragment
		// already shown.
		Fragment_pinglun.newInstance("pinglun", newUser("visitor").getUserId(), "taren");
		c.recreate();
		assertNotNull(((ListView) c.get().findViewById(R.id.pinglun_LV)).getOnItemLongClickListener());
	}

	@Test
	public void profileReplyAfterHomeOrRotationDoesNotCrash() throws Exception {
		UserInfo me = newUser("me");
		own(me);
		// A second page on the same intent, driven through its lifecycle by this controller.
		ActivityController<GRZX_Activity> c = Robolectric.buildActivity(GRZX_Activity.class, a.getIntent()).setup();
		waitFor(() -> dongtai(c) != null);
		// home pressed while the profile loads: the page still gets its tab
		Fragment first = dongtai(c);
		// Pause, save state and stop stand for pressing home; the profile load after that must
		// still put a new dongtai fragment in place.
		c.pause().saveInstanceState(new Bundle()).stop();
		c.get().getGrzlMsg(me.getUserId());
		waitFor(() -> dongtai(c) != first);
		// turned while it loads: the old page drops its reply, the new one shows its own
		c.restart().resume();
		c.get().getGrzlMsg(me.getUserId());
		c.recreate();
		waitFor(() -> text(c.get(), R.id.txtUName).startsWith("me"));
	}

	private static Fragment dongtai(ActivityController<GRZX_Activity> c) {
		return c.get().getSupportFragmentManager().findFragmentByTag("dongtai");
	}

	@Test
	public void addFriendLogsInFirstThenFollowsShowingTheServersMessageInviteOnOwnPage() throws Exception {
		UserInfo me = newUser("me"), other = newUser("other");
		// Signed out on other's page, the add-friend box first opens login for a result.
		open(null, "taren", other, "小王");
		click(R.id.btn_yqhaoyou);
		Intent login = startedForResult(User_Login_Activity.class);
		AppInstance.instance().setUserInfo(me);
		AppInstance.instance().setLoginflage("yes");
		// Returning the login result code makes the page follow the user it shows.
		shadowOf(a).receiveResult(login, MyUrl.userLoginResultCode, null);
		waitForToast("关注成功");
		// Friend list type 1 holds the newly followed user.
		JSONArray friends = as(null, "action", "GetMyFriends", "userId", me.getUserId(), "type", "1").getJSONArray("friendList");
		assertEquals(other.getUserId(), friends.getJSONObject(0).getString("userId"));
		// the box stays checked: one tap unchecks it, the next follows again and shows the server's answer
		click(R.id.btn_yqhaoyou);
		click(R.id.btn_yqhaoyou);
		waitForToast("已关注过该用户");
		// on the own page the same box invites friends from Weibo
		own(me);
		// On the own page the box swaps the 动态 tab for the Weibo invite fragment.
		click(R.id.btn_yqhaoyou);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("sinatencent") instanceof Fragment_sina_tencent);
		assertNotNull(a.findViewById(R.id.btn_tencent));
		assertNull(a.findViewById(R.id.dongtai_LV));
	}

	@Test
	public void savedEditReloadsTheHeader() throws Exception {
		UserInfo me = newUser("me");
		own(me);
		click(R.id.img_edit);
		Intent edit = startedForResult(User_Edit_Activity.class);
		// The profile is changed on the server directly; result 1 from the edit screen makes the
		// page reload its header and store the new nickname.
		as(me, "action", "UpdateProfile", "nickName", "新名字", "signature", "你好");
		shadowOf(a).receiveResult(edit, 1, null);
		waitFor(() -> "新名字".equals(text(a, R.id.txtUName)));
		assertEquals("你好", text(a, R.id.txtJianJie));
		assertEquals("新名字", KeepUserMsg.readUserNickname(ctx));
	}
}
