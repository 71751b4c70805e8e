package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.calnolor.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCardTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import standin.http.Pay;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The channels of the pay center, each paying an order of the HTTP stand-in: the bank card (SMS
 * code), the prepaid phone card, Alipay, WeChat through Heepay and Qcoin. No payment is paid, and the
 * game gets the SDK's not-paid result, unless the test itself has the stand-in pay the order.
 */
public class PayChannelsTest extends PayTestBase {

	/** From the quick pay of the bound card (the first screen) to the pay center of every channel. */
	private ContainerActivity payCenter() throws Exception {
		ContainerActivity page = pay("600");
		find(page, v -> v instanceof TextView && v.isClickable() && ((TextView) v).length() == 0).performClick();
		click("其他支付方式");
		await(() -> shown("手机充值卡"));
		return page;
	}

	/** Pays with the bound card from the pay center: the order, then its SMS code (the test may pay the order first). */
	private void payWithBoundCard(boolean paidByTheTest) throws Exception {
		payCenter();
		assertNotNull(shown("实付金额：3元"));
		assertNotNull(shown("招商银行0012"));
		click("立即支付");
		EditText code = (EditText) find(await(() -> shown("请输入短信校验码")).getRootView(), v -> v instanceof EditText);
		assertTrue(!paidByTheTest || Pay.setPaid(standIn, player.qid));
		code.setText(standIn.store().lastCode());
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void boundBankCardPaysWithTheSmsCodeAndStaysUnpaid() throws Exception {
		payWithBoundCard(false);
		confirm("订单未支付");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void onlyAnOrderTheServerPaidIsPaid() throws Exception {
		payWithBoundCard(true);
		click("返回游戏");
		assertEquals(Arrays.asList("{\"error_code\":0,\"error_msg\":\"支付成功\"}"), results);
	}

	@Test
	public void phoneCardOrderStaysUnpaid() throws Exception {
		ContainerActivity page = payCenter();
		click("手机充值卡");
		List<EditText> fields = new ArrayList<EditText>();
		find(page, v -> v instanceof EditText && v.isShown() && !fields.add((EditText) v));
		fields.get(0).setText("13800138000123456");
		fields.get(1).setText("1234567890123456");
		click("立即充值");
		confirm("订单未支付");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void paidPhoneCardOrderOfATabbedPayCenterWithoutTheBankCardIsSubmitted() throws Exception {
		// the game's pay center in tabs (screen_orientation false) that offers the phone card alone
		Intent intent = payIntent(ProtocolConfigs.FUNC_CODE_PAY, "15000");
		intent.putExtra("screen_orientation", false);
		intent.putExtra("pay_type_definition", new String[] { "MOBILE_CARD" });
		ContainerActivity page = invoke(intent).get();
		await(() -> shown("立即充值"));
		// its content hidden a moment, as a layout may hide it
		APayContainer container = find(page, APayContainer.class);
		container.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		List<EditText> fields = new ArrayList<EditText>();
		find(page, v -> v instanceof EditText && v.isShown() && !fields.add((EditText) v));
		fields.get(0).setText("13800138000123456");
		fields.get(1).setText("1234567890123456");
		shown("立即充值").performClick();
		// the stand-in pays the order before the page asks for its result
		for (int i = 0; i < 200 && !Pay.setPaid(standIn, player.qid); i++) {
			Thread.sleep(20);
		}
		assertNotNull(await(() -> shown("订单已提交")));
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		payCenter();
		click("支付宝");
		click("立即支付");
		confirm("retry_for_recharge_order");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void wechatOrderGoesToHeepayWhichFindsItUnpaid() throws Exception {
		ContainerActivity page = payCenter();
		click("微信支付");
		click("立即支付");
		Intent started = await(() -> shadowOf(page).peekNextStartedActivity());
		ActivityController<WelcomeActivity> heepay = openStarted(page, WelcomeActivity.class);
		Intent wechat = await(() -> shadowOf(heepay.get()).getNextStartedActivity());
		assertTrue(wechat.getDataString(), wechat.getDataString().startsWith("weixin://wxpay/"));

		// back from WeChat: the order isn't paid
		heepay.pause().stop().restart().start().resume();
		assertTrue(await(heepay.get()::isFinishing));
		deliver(page, heepay, started);
		confirm("retry_for_recharge_order");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void qcoinPageSetsThePayPasswordRefusesAWrongOneAndStaysUnpaid() throws Exception {
		ContainerActivity page = pay("600");
		assertNotNull(shown("使用360币余额支付"));
		click("立即支付");
		Intent started = await(() -> shadowOf(page).peekNextStartedActivity());
		ActivityController<QcoinActivity> qcoin = openStarted(page, QcoinActivity.class);
		assertNotNull(await(() -> shown("12tip_ge")));

		// no pay password yet: the player sets one
		click("tip_setpaypwd");
		List<EditText> fields = new ArrayList<EditText>();
		find(qcoin.get(), v -> v instanceof EditText && v.isShown() && !fields.add((EditText) v));
		fields.get(0).setText("pw2468");
		fields.get(1).setText("pw2468");
		fields.get(2).setText("Rex");
		click("confirm");

		EditText password = (EditText) await(() -> find(qcoin.get(), v -> v instanceof EditText && v.isShown()));
		password.setText("pw1357");
		click("paymode_btn_nor");
		assertNotNull(await(() -> shown("支付密码错误")));
		click("confirm");
		later(1);
		assertFalse(qcoin.get().isFinishing());
		password.setText("pw2468");
		click("paymode_btn_nor");
		confirm("订单未支付");
		assertTrue(qcoin.get().isFinishing());
		deliver(page, qcoin, started);
		click("返回游戏");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void qcoinPageClosedWithoutAResultLeavesTheOrderUnpaid() throws Exception {
		ContainerActivity page = pay("600");
		click("立即支付");
		Intent started = await(() -> shadowOf(page).peekNextStartedActivity());
		ActivityController<QcoinActivity> qcoin = openStarted(page, QcoinActivity.class);
		assertNotNull(await(() -> shown("12tip_ge")));
		qcoin.get().onBackPressed(); // closed by the phone, no result intent
		assertTrue(qcoin.get().isFinishing());
		deliver(page, qcoin, started);
		click("返回游戏");
		assertEquals(Arrays.asList(UNPAID), results);
	}

	@Test
	public void qcoinRequestWhoseFirstConnectionIsDroppedGetsTheRetrysAnswer() throws Exception {
		// the pay service takes 1.2 s for each try (the timeout is 2 s): it drops the first connection unanswered and answers the retry
		startServer();
		List<String> asked = new ArrayList<String>();
		server.createContext("/YaMobi/hasPasswd", exchange -> {
			asked.add(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine());
			LockSupport.parkNanos(1_200_000_000L);
			if (asked.size() > 1) {
				byte[] answer = "{\"result_code\":\"0000\",\"record\":{}}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			}
			exchange.close();
		});
		System.setProperty("sdk.server", "127.0.0.1:" + server.getAddress().getPort());
		int connectTimeout = QcoinHttpRequest.connectTimeout, readTimeout = QcoinHttpRequest.readTimeout;
		QcoinHttpRequest.connectTimeout = QcoinHttpRequest.readTimeout = 2000;
		List<String> got = new ArrayList<String>();
		try {
			new QcoinHttpRequest(game).sendRequest("https://pay.payment-service.example/YaMobi/hasPasswd", new RequestParams(),
					new QcoinBaseResponseHandler() {
						public void onSuccessed(JSONObject record) { got.add("answered"); }
						public void onFailed(String resultCode, String showType, String message) { got.add(resultCode); }
						public void onNetWorkError(int statusCode, String message) { got.add(message); }
					});
			assertEquals("answered", await(() -> got.isEmpty() ? null : got.get(0)));
		} finally {
			QcoinHttpRequest.connectTimeout = connectTimeout;
			QcoinHttpRequest.readTimeout = readTimeout;
		}
		assertEquals(2, asked.size());
	}

	@Test
	public void newCardOfAPlayerWithoutCardsIsShownOnceItsNumberIsChecked() throws Exception {
		// the player's one card is unbound (as the account manager unbinds it)
		List<Integer> unbound = new ArrayList<Integer>();
		new UnbindCardTask(game, (code, message, result) -> unbound.add(code))
				.execute(new String[] { player.qid, AccountInfo.getAccessToken(), "K1", "CMB" });
		assertEquals(Integer.valueOf(0), await(() -> unbound.isEmpty() ? null : unbound.get(0)));
		ContainerActivity page = payCenter();
		PayCardDetailInputor card = find(page, PayCardDetailInputor.class);
		((EditText) find(card, v -> v instanceof EditText && v.isShown())).setText("6225880012345678");
		// the check of the number that the pay button makes (its text shows only for a bound card)
		card.verifyBankCard(card.buildBankCard(), player.qid, AccountInfo.getAccessToken());
		assertNotNull(await(() -> shown("招商银行5678")));
	}

	@Test
	public void wechatHubResultCountsOnlyWithTheServersSignature() throws Exception {
		List<PayStatus> statuses = new ArrayList<PayStatus>();
		WeixinPayer payer = new WeixinPayer();
		payer.pay(game, "https://mgame.360.cn/no/order", new PayListener() {
			@Override
			public void onPayResult(PayStatus result, String orderId, String message) {
				statuses.add(result);
			}
		});
		await(() -> statuses.isEmpty() ? null : statuses);
		statuses.clear();

		payer.payResultCallback.onPayResult(0, "transdata=%7B%22result%22%3A0%7D&sign=Zm9yZ2Vk&signtype=RSA", "");
		payer.payResultCallback.onPayResult(0, "transdata=%7B%22result%22%3A0%7D&sign=Zm9yZ2Vk&signtype=MD5", "");
		payer.payResultCallback.onPayResult(0, "", "");
		payer.payResultCallback.onPayResult(3, "", "cancelled");
		payer.payResultCallback.onPayResult(4, "", "");
		assertEquals("[FAILURE, FAILURE, FAILURE, FAILURE, ONGOING]", statuses.toString());
	}

	@Test
	public void phoneCardFaceValuePickerOffersEveryValue() throws Exception {
		payCenter();
		click("手机充值卡");
		// the amount row shows the default face value (50 yuan); its picker lays 8 values in rows of 4
		((View) await(() -> shownView(v -> v instanceof TextView && "50".contentEquals(((TextView) v).getText()))).getParent()).performClick();
		click("500");
		assertNotNull(await(() -> shownView(v -> v instanceof TextView && "500".contentEquals(((TextView) v).getText()))));
	}
}
