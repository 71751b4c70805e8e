package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.gift.GiftListWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.GoldEarnWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogWindow;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreView;
import com.qihoo.gamecenter.sdk.support.launch.PrefetchTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The support screens and jobs a game opens with Matrix.invokeActivity / Matrix.execute, and the
 * rules under them. The SDK's servers can't be had, so every request fails as it does offline.
 */
public class SupportJobsTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private File picture(int width, int height) throws Exception {
		File file = File.createTempFile("bulletin", ".png", app.getCacheDir());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private <T extends View> T page(int functionCode, Class<T> type) {
		return find(invoke(intent(functionCode)).get(), type);
	}

	@Test
	public void antiAddictionQueryReportsTheServiceFailure() throws Exception {
		Intent query = intent(ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY, "access_token", "token-1",
				"qihoo_user_id", "1001");
		JSONObject answer = new JSONObject(execute(query));
		assertTrue(answer.toString(), answer.getInt("error_code") != 0 && !answer.has("content"));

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
	public void loggedInScreensOpenTheirPages() {
		login("1001");
		SystemMessageManager messages = SystemMessageManager.getInstance(game);
		messages.setNewCustomerService(true);
		assertNotNull(page(ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE, CServiceMainLayout.class));
		assertFalse("the new reply mark is cleared", messages.getNewCustomerService());
		assertNotNull(page(ProtocolConfigs.FUNC_CODE_GOLD_STORE, GoldStoreView.class));
		assertNotNull(page(ProtocolConfigs.FUNC_CODE_EXCHANGE_LOG, ExchangeLogWindow.class));
		assertNotNull(page(ProtocolConfigs.FUNC_CODE_GOLDEARN_TASK_LIST, GoldEarnWindow.class));
		assertNotNull(page(ProtocolConfigs.FUNC_CODE_GIFT_LIST, GiftListWindow.class));
	}

	@Test
	public void forumOpensTheGivenPageOrClosesWithoutOne() {
		login("1001");
		assertTrue("no forum configured", invoke(intent(ProtocolConfigs.FUNC_CODE_BBS)).get().isFinishing());
		ActivityController<ContainerActivity> c = invoke(intent(ProtocolConfigs.FUNC_CODE_BBS, "page_url",
				"http://127.0.0.1:9/forum?id=3"));
		assertNotNull(find(c.get(), BBSView.class));
		assertEquals("http://127.0.0.1:9/forum?id=3", shadowOf(find(c.get(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void systemMessageListLoadsAndEndsEmptyWhenTheServerFails() throws Exception {
		login("1001");
		ActivityController<ContainerActivity> c = invoke(intent(ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST));
		assertNotNull(find(c.get(), SystemMessageWindow.class));
		boolean cleared = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			cleared |= "action_no_new_system_message".equals(sent.getAction());
		}
		assertTrue("the unread mark is cleared", cleared);
		View progress = find(c.get(), ProgressView.class);
		await(() -> View.VISIBLE != progress.getVisibility());
	}

	@Test
	public void prefetchAfterLoginFallsBackWhenTheConfigCantBeHad() throws Exception {
		login("1001");
		new PrefetchTask().dispatch(game, null, callback);
		await(() -> !results.isEmpty());
		assertNull(results.get(0));
		// the quit dialog's config is asked next; its failure leaves the default dialog
		SupportChecker.setQuitEnabled(true);
		await(() -> !SupportChecker.isQuitEnabled());
	}


	@Test
	public void bulletinShowsItsPictureAndOpensTheDetailPage() throws Exception {
		int code = ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN;
		assertTrue("no picture, no bulletin", invoke(intent(code)).get().isFinishing());

		Intent bulletin = intent(code, "pic_path", picture(60, 90).getPath(), "url", "http://127.0.0.1:9/match");
		ActivityController<ContainerActivity> c = invoke(bulletin);
		RelativeLayout root = find(c.get(), RelativeLayout.class);
		assertEquals("picture, close and detail areas", 3, root.getChildCount());
		root.getChildAt(2).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL, detail.getIntExtra("function_code", 0));
		assertEquals("http://127.0.0.1:9/match", detail.getStringExtra("url"));
		assertTrue(c.get().isFinishing());

		c = invoke(bulletin);
		find(c.get(), RelativeLayout.class).getChildAt(1).performClick();
		assertTrue("closed", c.get().isFinishing());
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
}
