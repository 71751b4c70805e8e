package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.*;
import android.content.Intent;
import android.view.*;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.view.*;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The pay plug-in's screens as a game opens them: Matrix.init, then Matrix.invokeActivity with a
 * pay function code; the container page is built from the started intent.
 */
public class PayJobsTest extends GameTestBase {

	private Intent payIntent(int functionCode, String amount) {
		return intent(functionCode, "access_token", "token-10001", "qihoo_user_id", "10001", "amount", amount,
				"product_name", "gems");
	}

	/** The page of a pay code; the same code may be opened again at once. */
	private ActivityController<ContainerActivity> pay(Intent intent) {
		DispatcherPay.clearLastActivity();
		return invoke(intent);
	}

	private static View content(ContainerActivity page) {
		ViewGroup root = (ViewGroup) page.findViewById(android.R.id.content);
		return root.getChildCount() == 0 ? null : root.getChildAt(0);
	}

	@Test
	public void payNeedsALogin() throws Exception {
		ContainerActivity page = pay(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "600")).get();
		assertTrue(page.isFinishing());
		JSONObject error = new JSONObject(results.get(0));
		assertEquals(-1, error.getInt("errno"));
		assertEquals("尚未调用登录接口", error.getString("errmsg"));
	}

	@Test
	public void payChecksItsParameters() throws Exception {
		login("10001");
		assertTrue(pay(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "1550")).get().isFinishing());
		assertEquals("消费金额只支持整元", lastToast());

		assertTrue(pay(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "600").putExtra("qihoo_user_id", "20002")).get().isFinishing());
		assertEquals("支付QIHOO_USER_ID与登录用户不一致，无法调用支付", lastToast());

		// amount 0: the player picks the amount first
		assertFalse(pay(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "0")).get().isFinishing());
		assertNotNull(text(PayDialog.getCurrent().getWindow().getDecorView(), "请选择支付金额"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void payCenterOpensOfflineAndLeavingReportsCancel() throws Exception {
		login("10001");
		ContainerActivity page = pay(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "600")).get();

		// coupon, balance and activity queries fail without network; the pay center opens all the same
		View center = await(() -> content(page) instanceof ViewGroup && ((ViewGroup) content(page)).getChildCount() > 0
				&& ((ViewGroup) content(page)).getChildAt(0) instanceof PayCenter ? ((ViewGroup) content(page)).getChildAt(0) : null);
		assertNotNull(center);
		assertNotNull(text(center, "实付金额：6元"));
		assertNotNull(text(center, "支付宝"));
		assertTrue(results.isEmpty());

		page.onBackPressed();
		text(PayDialog.getCurrent().getWindow().getDecorView(), "确认退出").performClick();
		assertTrue(page.isFinishing());
		assertEquals(1, results.size());
		JSONObject result = new JSONObject(results.get(0));
		assertEquals(-1, result.getInt("error_code"));
		assertEquals("支付取消", result.getString("error_msg"));
	}

	@Test
	public void payPlugInScreensOpen() throws Exception {
		login("10001");
		Class<?>[] screens = { AccountSettingMainContentView.class, QihooBiWindow.class, QihooWalletWindow.class,
				QihooCouponWindow.class, ViewGroup.class, QihooCouponRuleWindow.class, QihooSetPayPwdWindow.class };
		for (int code = ProtocolConfigs.FUNC_CODE_ACCOUNT_MGR; code <= ProtocolConfigs.FUNC_CODE_SET_PAY_PWD; code++) {
			ActivityController<ContainerActivity> controller = pay(payIntent(code, "600")
					.putExtra("params", "{\"params\":{\"position\":\"0\"}}"));
			ContainerActivity page = controller.get();
			assertFalse("function " + code, page.isFinishing());
			assertTrue("function " + code, screens[code - ProtocolConfigs.FUNC_CODE_ACCOUNT_MGR].isInstance(content(page)));
			close(controller);
		}
		assertTrue(results.isEmpty());
	}
}
