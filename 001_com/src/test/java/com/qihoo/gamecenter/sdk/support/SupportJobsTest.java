package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreJavascriptInterface;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.device.ShadowWebViewPages;
import standin.http.Store.Account;

/**
 * The support screens and jobs a game opens with Matrix.invokeActivity / Matrix.execute after a
 * login on the HTTP stand-in, with what its data file holds (support section), and the rules under
 * them.
 */
public class SupportJobsTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Override
	protected void startGame() throws Exception {
		// a new process: the message manager and the settings would hold the application of an earlier test
		for (Field field : Stream.of(SystemMessageManager.class, PreferenceUtil.class).flatMap(c -> Arrays.stream(c.getDeclaredFields())).toArray(Field[]::new)) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		startStandIn();
		super.startGame();
	}

	private ContainerActivity page(int functionCode, String... extras) {
		return invoke(intent(functionCode, extras)).get();
	}

	/** the page of the function code the SDK starts next, shown (other pages it starts are passed over) */
	private ContainerActivity started(int functionCode) throws Exception {
		return open(await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return null == next || functionCode == next.getIntExtra("function_code", 0) ? next : null;
		})).get();
	}

	/** the views of the page that show the text, in layout order */
	private static List<TextView> texts(Object page, String text) {
		List<TextView> all = new ArrayList<TextView>();
		find(page, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && !all.add((TextView) v));
		return all;
	}

	@Test
	public void systemMessagesPopUpAndTheListKeepsTheirReadMarks() throws Exception {
		loginOnStandIn("alice");
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		await(() -> windows.getViews().stream().anyMatch(MessageFloatWindow.class::isInstance));

		ActivityController<ContainerActivity> list = invoke(intent(ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST));
		View read = await(() -> text(list.get(), "New season"));
		while (!(read.getParent() instanceof ListView)) {
			read = (View) read.getParent();
		}
		read.performClick();
		close(list);
		ContainerActivity again = page(ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST);
		assertEquals("read", 0xFF999999, await(() -> text(again, "New season")).getCurrentTextColor());
		assertEquals("unread", 0xFF333333, text(again, "Welcome").getCurrentTextColor());
	}

	@Test
	public void aFailedLoadOfMoreMessagesWaitsForTheFooter() throws Exception {
		loginOnStandIn("alice");
		AtomicInteger more = new AtomicInteger();
		// the first page says there is more; the next one fails (404)
		standIn.route("messages.example", "/msg/get_list.json", call -> {
			if ("0".equals(call.param("last_id"))) {
				JSONObject welcome = new JSONObject().put("id", "m1").put("title", "Welcome");
				return new JSONObject().put("error_code", 0).put("msgs", new JSONArray().put(welcome)).put("more", 1);
			}
			more.incrementAndGet();
			return null;
		});
		ContainerActivity list = page(ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST);
		await(() -> more.get() > 0);
		// the footer's tap asks again; nothing else does
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		assertEquals(1, more.get());
		assertNotNull(text(list, "加载更多"));
	}

	@Test
	public void aScrollWhileMoreMessagesLoadAsksForThemOnce() throws Exception {
		loginOnStandIn("alice");
		AtomicInteger more = new AtomicInteger();
		CountDownLatch scrolled = new CountDownLatch(1);
		// the first page says there is more; the next one is answered once the player has scrolled
		standIn.route("messages.example", "/msg/get_list.json", call -> {
			if ("0".equals(call.param("last_id"))) {
				JSONObject welcome = new JSONObject().put("id", "m1").put("title", "Welcome");
				return new JSONObject().put("error_code", 0).put("msgs", new JSONArray().put(welcome)).put("more", 1);
			}
			more.incrementAndGet();
			scrolled.await(8, TimeUnit.SECONDS);
			JSONObject last = new JSONObject().put("id", "m2").put("title", "Last one");
			return new JSONObject().put("error_code", 0).put("msgs", new JSONArray().put(last)).put("more", 0);
		});
		ContainerActivity list = page(ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST);
		await(() -> more.get() > 0);
		// the list stops near its bottom while that page is on its way
		ListView view = find(list, ListView.class);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(view, "mOnScrollListener");
		scroll.onScroll(view, 0, view.getCount(), view.getCount());
		scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scrolled.countDown();
		await(() -> text(list, "Last one"));
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		assertEquals(1, more.get());
		assertEquals(1, texts(list, "Last one").size());
	}

	@Test
	public void goldStoreExchangesGoldForGoodsAndKeepsWhatWasExchanged() throws Exception {
		Account alice = loginOnStandIn("alice");
		ContainerActivity store = page(ProtocolConfigs.FUNC_CODE_GOLD_STORE);
		await(() -> text(store, "300金币"));
		assertEquals("Gold store", await(() -> pageTitle(store)));
		// the store page's button asks for the goods through its interface
		ShadowWebViewPages page = Shadow.extract(find(store, WebView.class));
		page.click("Exchange Game T-shirt");
		GoldStoreJavascriptInterface goods = (GoldStoreJavascriptInterface) page.getJavascriptInterface("GoldStoreWebView");
		ContainerActivity address = started(ProtocolConfigs.FUNC_CODE_CONFIRM_ADDRESS);
		List<EditText> fields = new ArrayList<EditText>();
		find(address, v -> v instanceof EditText && !fields.add((EditText) v));
		fields.get(0).setText("1 Main Street");
		fields.get(1).setText("Alice");
		fields.get(2).setText("13800138000");
		List<TextView> confirm = texts(address, "确认兑换");
		confirm.get(confirm.size() - 1).performClick();
		assertTrue(started(ProtocolConfigs.FUNC_CODE_CONFIRM_OK).getIntent().getBooleanExtra("exchange_ok", false));

		goods.exchangeGift("{\"giftid\":\"s1\",\"name\":\"Gem pack\",\"type\":\"code\"}");
		assertEquals("GEM-" + alice.qid + "-2", started(ProtocolConfigs.FUNC_CODE_CONFIRM_OK).getIntent().getStringExtra("gift_code"));
		goods.exchangeGift("{\"giftid\":\"s3\",\"name\":\"Gold card\",\"type\":\"gold\"}");
		assertFalse("80 gold left", started(ProtocolConfigs.FUNC_CODE_CONFIRM_OK).getIntent().getBooleanExtra("exchange_ok", true));

		ContainerActivity next = page(ProtocolConfigs.FUNC_CODE_CONFIRM_ADDRESS, "gift_id", "s2", "gift_type", "real");
		await(() -> find(next, v -> v instanceof EditText && "1 Main Street".equals(((EditText) v).getText().toString())));
		ContainerActivity log = page(ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG);
		View gems = await(() -> text(log, "Gem pack"));
		assertNotNull(text(log, "Game T-shirt"));
		// an exchange's page
		while (!gems.isClickable()) {
			gems = (View) gems.getParent();
		}
		gems.performClick();
		ContainerActivity order = started(ProtocolConfigs.FUNC_CODE_BBS);
		assertEquals("Gem pack", await(() -> pageTitle(order)));
		ContainerActivity gifts = page(ProtocolConfigs.FUNC_CODE_GIFT_LIST);
		await(() -> text(gifts, "GEM-" + alice.qid + "-2"));
		assertNotNull("the game's gift", text(gifts, "NEW-" + alice.qid));
		ContainerActivity detail = page(ProtocolConfigs.FUNC_CODE_GIFT_DETAIL, "gift_id", "s3");
		await(() -> text(detail, "Paid into your account"));
		assertNotNull(text(page(ProtocolConfigs.FUNC_CODE_GOLD_STORE), "80金币"));
	}

	@Test
	public void goldTasksTheirRewardAndTheAwardPollingComeFromTheStandIn() throws Exception {
		loginOnStandIn("alice");
		ContainerActivity tasks = page(ProtocolConfigs.FUNC_CODE_GOLDEARN_TASK_LIST);
		await(() -> text(tasks, "Daily sign-in"));
		assertNotNull(text(tasks, "+50 gold"));
		await(() -> 1800 == PreferenceUtil.getLong2(app, "polling_max_interval", 0, "polling_cfg"));
		assertEquals(1200, PreferenceUtil.getLong2(app, "polling_min_interval", 0, "polling_cfg"));
		// a new player has exchanged nothing
		assertNotNull(await(() -> text(page(ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG), "尚无任何兑换记录")));
		// 30 minutes of play claim the play-time task's reward
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			return "+50 gold".equals(lastToast());
		});
		assertNotNull(await(() -> text(page(ProtocolConfigs.FUNC_CODE_GOLD_STORE), "350金币")));
	}

	@Test
	public void antiAddictionQueryAnswersFromTheRealNameRegistered() throws Exception {
		Account alice = loginOnStandIn("alice");
		Intent query = intent(ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY, "access_token", alice.token, "qihoo_user_id", alice.qid);
		JSONObject answer = new JSONObject(execute(query)).getJSONObject("content");
		assertEquals("no real name", 0, answer.getJSONArray("data").getJSONObject(0).getInt("status"));
		alice.idNumber = "110101199001011234";
		answer = new JSONObject(execute(query)).getJSONObject("content");
		assertEquals("an adult", 2, answer.getJSONArray("data").getJSONObject(0).getInt("status"));
		query.putExtra("access_token", "token-of-nobody");
		assertEquals(4010207, new JSONObject(execute(query)).getJSONObject("content").getInt("errno"));

		query.removeExtra("qihoo_user_id");
		results.clear();
		Matrix.execute(game, query, callback);
		idle();
		assertTrue("without the user id nothing is asked or answered", results.isEmpty());
		assertTrue(invoke(intent(ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY)).get().isFinishing());
		assertEquals(1, results.size());
		assertNull("as a screen without a session: closed with null", results.get(0));
	}

	@Test
	public void playersBulletinShowsAtTheNextLoginAndOpensItsDetailPage() throws Exception {
		loginOnStandIn("alice");
		await(() -> IndividualBulletinHelper.getBulletinInfo(app, UserSession.getQid()));
		// the next game's login is the silent one of the player kept
		assertEquals(0, new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_AUTO_LOGIN_SILENT))).getInt("errno"));
		ContainerActivity bulletin = started(ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN);
		assertTrue(new File(bulletin.getIntent().getStringExtra("pic_path")).length() > 0);
		assertNotNull(find(bulletin, ImageView.class));
		RelativeLayout root = find(bulletin, RelativeLayout.class);
		root.getChildAt(root.getChildCount() - 1).performClick();
		ContainerActivity detail = started(ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL);
		assertEquals("http://events.game.example/cup", shadowOf(await(() -> find(detail, WebView.class))).getLastLoadedUrl());
	}

	@Test
	public void webPagesLoadFromTheStandInAndAnUnknownOneShowsTheErrorView() throws Exception {
		loginOnStandIn("alice");
		ContainerActivity forum = await(() -> TextUtils.isEmpty(SupportChecker.getForumUrl(app)) ? null : page(ProtocolConfigs.FUNC_CODE_BBS));
		assertEquals("Forum", await(() -> pageTitle(forum)));
		ContainerActivity service = page(ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE);
		assertEquals("Customer service", await(() -> pageTitle(service)));
		ContainerActivity notice = page(ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL, "url", "http://events.game.example/weekend");
		assertEquals("Weekend event", await(() -> pageTitle(notice)));
		assertNotNull("the player's bar", await(() -> text(notice, "Invite a friend to play")));
		// a button of the page copies its text to the clipboard through the page's interface
		((ShadowWebViewPages) Shadow.extract(find(notice, WebView.class))).click("Copy the code");
		await(() -> "已复制到剪切板".equals(lastToast()));
		assertEquals("WEEKEND2X", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		ContainerActivity unknown = page(ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL, "url", "http://events.game.example/nothing");
		assertNotNull(await(() -> text(unknown, "网络异常，等会儿再试吧")));
	}

	@Test
	public void userScreensCloseWithoutALogin() {
		int[] codes = { ProtocolConfigs.FUNC_CODE_BBS, ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE,
				ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST, ProtocolConfigs.FUNC_CODE_GOLD_STORE,
				ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG, ProtocolConfigs.FUNC_CODE_GOLDEARN_TASK_LIST };
		for (int code : codes) {
			assertTrue("code " + code, invoke(intent(code)).get().isFinishing());
		}
		results.clear();
		assertTrue(invoke(intent(ProtocolConfigs.FUNC_CODE_GIFT_LIST)).get().isFinishing());
		assertEquals(error("尚未调用登录接口"), results.get(0));
	}

	@Test
	public void forumOpensTheGivenPageOrTheConfiguredOneOrClosesWithoutOne() throws Exception {
		login("1001");
		assertTrue("no forum configured", invoke(intent(ProtocolConfigs.FUNC_CODE_BBS)).get().isFinishing());
		UserSession.clear();
		loginOnStandIn("alice");
		ContainerActivity forum = await(() -> TextUtils.isEmpty(SupportChecker.getForumUrl(app)) ? null : page(ProtocolConfigs.FUNC_CODE_BBS));
		assertEquals("http://bbs.support.example/forum", shadowOf(find(forum, WebView.class)).getLastLoadedUrl());
		ActivityController<ContainerActivity> c = invoke(intent(ProtocolConfigs.FUNC_CODE_BBS, "page_url",
				"http://127.0.0.1:9/forum?id=3"));
		assertNotNull(find(c.get(), BBSView.class));
		assertEquals("http://127.0.0.1:9/forum?id=3", shadowOf(find(c.get(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void aForumLinkToAnotherSiteOpensInTheBrowser() {
		login("1001");
		ContainerActivity forum = page(ProtocolConfigs.FUNC_CODE_BBS, "page_url", "http://127.0.0.1:9/forum?id=3");
		WebView view = find(forum, WebView.class);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://outside.example/page");
		assertEquals("http://outside.example/page", shadowOf(forum).getNextStartedActivity().getDataString());
		assertEquals("http://127.0.0.1:9/forum?id=3", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void bulletinShowsAtMostItsDailyCountPerPlayer() {
		assertTrue(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
		assertTrue(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
		assertFalse(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
		assertTrue("another player counts apart", IndividualBulletinHelper.shouldShowBulletin(app, "1002", 2));
		// a day after the first show the count starts again
		app.getSharedPreferences("qh_individual_user_bulletin_infos", Context.MODE_PRIVATE).edit()
				.putLong("bulletin_show_count_ts_1001", System.currentTimeMillis() - 25L * 3600 * 1000).commit();
		assertTrue(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
		assertTrue(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
		assertFalse(IndividualBulletinHelper.shouldShowBulletin(app, "1001", 2));
	}

	@Test
	public void readMessagesTheServerDidNotTakeStayRead() throws Exception {
		UserSession.setQid("1001");
		SystemMessageManager messages = SystemMessageManager.getInstance(game);
		assertFalse(messages.isMsgReaded("m1"));
		messages.reportReadedMsgIds(new HashSet<String>(Arrays.asList("m1", "m2")));
		await(() -> messages.isMsgReaded("m1") && messages.isMsgReaded("m2"));
		assertFalse(messages.isMsgReaded("m3"));
	}

	@Test
	public void aFileChosenOutsideTheMediaStoreLeavesTheServicePageOpen() throws Exception {
		loginOnStandIn("alice");
		ContainerActivity service = page(ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE);
		ReflectionHelpers.callInstanceMethod(service, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.parse("file:///sdcard/a.png"))));
		assertFalse(service.isFinishing());
	}

	@Test
	public void anEventWithoutATitleShowsNoOverlay() throws Exception {
		JSONObject hd = new JSONObject().put("description", "Double gold").put("display_perday", 3);
		PlanningManager.getInstance(app).showPlanningEntry("2001", new JSONObject().put("data", new JSONObject().put("has_hd", true).put("hd", hd)));
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		assertFalse(windows.getViews().stream().anyMatch(PlanningView.class::isInstance));
	}
}
