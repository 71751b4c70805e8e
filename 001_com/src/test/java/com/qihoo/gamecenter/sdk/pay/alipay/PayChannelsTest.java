package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import com.bramelio.plugin.config.PluginConfig;
import com.bramelio.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity;
import com.calnolor.heepay.ui.activity.WelcomeActivity;
import com.calnolor.heepay.ui.base.Constant;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo.PayOrderExtra;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pay channels: the paths PayDelegate dispatches to (bank card, Alipay, WeChat, 360bi) without
 * network, and how the answers of Alipay, the WeChat hub, Qcoin, Heepay and the plug-in are checked.
 */
public class PayChannelsTest extends GameTestBase {

	private final List<PayStatus> statuses = new ArrayList<PayStatus>();

	private final PayListener listener = new PayListener() {
		@Override
		public void onPayResult(PayStatus result, String orderId, String message) {
			statuses.add(result);
		}

		@Override
		public void onPayResultWithData(PayStatus result, String orderId, String message, PayOrderExtra extra) {
			statuses.add(result);
		}
	};

	private final List<String> events = new ArrayList<String>();

	@Before
	public void startTheServer() throws Exception {
		startServer();
	}

	@After
	public void forgetPluginServer() {
		PluginConfig.serverUrl = null;
	}

	private PayStatus pay(String bankCode) throws Exception {
		login("10001");
		Intent intent = new Intent().putExtra("access_token", "token-10001").putExtra("qihoo_user_id", "10001")
				.putExtra("amount", "600");
		statuses.clear();
		PayDelegate.INSTANCE.delegatePay(game, intent, new PayType(bankCode, bankCode, bankCode),
				new String[] { "", "", "", "", "", "600" }, listener);
		assertNotNull(bankCode, await(() -> statuses.isEmpty() ? null : statuses));
		return statuses.get(0);
	}

	@Test
	public void everyPayPathFailsWithoutNetwork() throws Exception {
		assertEquals(PayStatus.LOCERROR, pay("zfb"));
		assertEquals(PayStatus.LOCERROR, pay("MOBILE_WEIXIN"));
		assertEquals(PayStatus.LOCERROR, pay("360bi"));
		// the bank card lock is released after a failure, so the next request runs too
		assertEquals(PayStatus.LOCERROR, pay("BANK_QUICKPAY"));
		assertEquals(PayStatus.LOCERROR, pay("BANK_QUICKPAY"));
		assertFalse(PayDelegate.INSTANCE.syncLocked);
	}

	@Test
	public void alipayAnswerUnpaidIsAFailure() throws Exception {
		AlipayPayment alipay = new AlipayPayment();
		alipay.pay2(game, "https://127.0.0.1:1/order", listener);
		await(() -> statuses.isEmpty() ? null : statuses);
		statuses.clear();

		alipay.runAlipayTask("out_trade_no=\"T1\"&total_fee=\"6.00\"");
		await(() -> statuses.isEmpty() ? null : statuses);
		assertEquals("[FAILURE]", statuses.toString());
	}

	@Test
	public void wechatHubResultNeedsTheServerSignature() throws Exception {
		WeixinPayer payer = new WeixinPayer();
		payer.pay(game, "https://127.0.0.1:1/order", listener);
		await(() -> statuses.isEmpty() ? null : statuses);
		statuses.clear();

		payer.payResultCallback.onPayResult(0, "transdata=%7B%22result%22%3A0%7D&sign=Zm9yZ2Vk&signtype=RSA", "");
		payer.payResultCallback.onPayResult(0, "transdata=%7B%22result%22%3A0%7D&sign=Zm9yZ2Vk&signtype=MD5", "");
		payer.payResultCallback.onPayResult(0, "", "");
		payer.payResultCallback.onPayResult(3, "", "cancelled");
		payer.payResultCallback.onPayResult(4, "", "");
		assertEquals("[FAILURE, FAILURE, FAILURE, FAILURE, ONGOING]", statuses.toString());

		// an order of the Heepay WeChat channel goes on in Heepay's page
		statuses.clear();
		payer.invokeWeixinPay("{\"channel_type\":\"HEEPAY_WEIXIN\",\"bank_trade_code\":\"tid-1\",\"inner_trade_code\":\"bill-1\"}");
		assertEquals(PayStatus.ONGOING, statuses.get(0));
		Intent heepay = shadowOf(game).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), heepay.getComponent().getClassName());
		assertEquals("tid-1 bill-1", heepay.getStringExtra("tid") + " " + heepay.getStringExtra("bn"));
	}

	// the Qcoin channel: QcoinBaseResponseHandler turns away a record whose signature (frameso's)
	// does not match

	private String post() throws Exception {
		events.clear();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/securePay/query";
		new QcoinHttpRequest(game).sendRequest(url, new RequestParams("order_id", "o1"), new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				events.add("paid record " + record.optString("order_id") + " " + record.optString("amount"));
			}

			@Override
			public void onFailed(String resultCode, String showType, String message) {
				events.add("failed " + resultCode);
			}

			@Override
			public void onNetWorkError(int statusCode, String message) {
				events.add("error " + statusCode);
			}
		});
		return await(() -> events.isEmpty() ? null : events.get(0));
	}

	private static String answer(String resultCode, String amount, String signedAmount) {
		String sign = PasswordEncoder.md5("amount=" + signedAmount + "&order_id=o1");
		return "{\"result_code\":\"" + resultCode + "\",\"result_msg\":\"m\",\"record\":{\"order_id\":\"o1\","
				+ "\"amount\":\"" + amount + "\",\"sign\":\"" + sign + "\"}}";
	}

	@Test
	public void qcoinAnswersWithAWrongSignatureAreTurnedAway() throws Exception {
		answers.add(answer("0000", "600", "600"));
		assertEquals("paid record o1 600", post());
		answers.add(answer("0000", "1", "600"));
		assertTrue(post().startsWith("error "));
		answers.add(answer("1001", "600", "600"));
		assertEquals("failed 1001", post());
	}

	// the WeChat pages of Heepay (server Constant.MESSAGE_URL, reached through the proxy) and of the
	// plug-in (server PluginConfig.serverUrl): they open WeChat, then ask their server whether paid

	@Test
	public void heepayPageOpensWechatThenAsksWhetherPaid() throws Exception {
		proxy = server.getAddress();
		answers.add("{\"ret_code\":\"0000\",\"ret_msg\":\"\"}");
		answers.add("{\"ret_code\":\"0000\",\"pay_url\":\"weixin://wxpay/bizpayurl?pr=abc\"}");
		answers.add("{\"ret_code\":\"0000\",\"pay_status\":\"0\"}");
		ActivityController<WelcomeActivity> controller = open(WelcomeActivity.class,
				new Intent().putExtra("tid", "tid-1").putExtra("aid", 1234).putExtra("bn", "bill-1"));
		WelcomeActivity page = controller.get();

		Intent wechat = await(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, wechat.getAction());
		assertEquals("weixin://wxpay/bizpayurl?pr=abc", wechat.getDataString());
		assertEquals("http://payment.example/api/pay2.php method=validate&token_id=tid-1&agent_id=1234&agent_bill_id=bill-1",
				requests.get(0));
		assertTrue(requests.get(1).contains("method=init_wechat_pay"));

		// back from WeChat: the order isn't paid
		controller.pause().stop().restart().start().resume();
		assertTrue(await(page::isFinishing));
		assertEquals(Constant.RESULT_CODE_WELCOME, shadowOf(page).getResultCode());
		assertEquals("01", shadowOf(page).getResultIntent().getStringExtra("result_code"));
	}

	@Test
	public void pluginPageSendsASignedQueryAndTrustsOnlyTheAnswer() throws Exception {
		PluginConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/query";
		PluginConfig.signKey = "merchant-key";
		Intent intent = new Intent().putExtra("appId", "app-1").putExtra("mhtOrderNo", "o-1")
				.putExtra("payVoucher", "weixin://app/pay?prepayid=p1");
		answers.add("respCode=A004&respMsg=unpaid");
		answers.add("status=unknown");
		ActivityController<WeChatNotifyActivity> controller = open(WeChatNotifyActivity.class, intent);
		Activity page = controller.get();
		assertEquals("weixin://app/pay?prepayid=p1", shadowOf(page).getNextStartedActivity().getDataString());

		// back from WeChat: not paid yet, the player may go on paying
		controller.pause().resume();
		AlertDialog goOn = await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
				: ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("是否继续完成微信支付?", shadowOf(goOn).getMessage());
		String signature = PasswordEncoder.md5("appId=app-1&funcode=MQ001&mhtCharset=UTF-8&mhtOrderNo=o-1&"
				+ PasswordEncoder.md5("merchant-key"));
		assertTrue(requests.get(0), requests.get(0).startsWith("/query ") && requests.get(0).contains("mhtSignature=" + signature));
		assertFalse(page.isFinishing());

		// an answer without a result code is a failure
		controller.pause().resume().pause().resume();
		assertTrue(await(page::isFinishing));
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("01 PE005", result.getStringExtra("respCode") + " " + result.getStringExtra("errorCode"));
	}
}
