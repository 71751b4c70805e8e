package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.*;
import android.widget.EditText;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.zentero.qcoinpay.QcoinActivity;
import java.util.*;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The pay plug-in's screens for a logged-in player, with what the HTTP stand-in holds for it
 * (data.json's "pay": a 12 Qcoin balance, coupons, a bound card), and the checks a payment starts
 * with.
 */
public class PayJobsTest extends PayTestBase {

	private ContainerActivity screen(int functionCode, String... extras) throws Exception {
		DispatcherPay.clearLastActivity();
		android.content.Intent intent = payIntent(functionCode, "600");
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return invoke(intent).get();
	}

	@Test
	public void payChecksItsParameters() throws Exception {
		assertTrue(screen(ProtocolConfigs.FUNC_CODE_PAY, "amount", "1550").isFinishing());
		assertEquals("消费金额只支持整元", lastToast());
		assertTrue(screen(ProtocolConfigs.FUNC_CODE_PAY, "qihoo_user_id", "20002").isFinishing());
		assertEquals("支付QIHOO_USER_ID与登录用户不一致，无法调用支付", lastToast());

		// amount 0: the player picks the amount first
		assertFalse(screen(ProtocolConfigs.FUNC_CODE_PAY, "amount", "0").isFinishing());
		assertNotNull(text(PayDialog.getCurrent().getWindow().getDecorView(), "请选择支付金额"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void qcoinAndWalletScreensShowTheBalance() throws Exception {
		screen(ProtocolConfigs.FUNC_CODE_360BI);
		assertNotNull(await(() -> shown("12个")));
		screen(ProtocolConfigs.FUNC_CODE_360WALLET, "params", "{\"params\":{\"position\":\"0\"}}");
		assertNotNull(await(() -> shown("360钱包")));
		assertNotNull(await(() -> shown("12个")));
	}

	@Test
	public void walletOpensOnItsFirstTabWithoutParams() throws Exception {
		screen(ProtocolConfigs.FUNC_CODE_360WALLET);
		assertNotNull(await(() -> shown("12个")));
	}

	@Test
	public void couponScreensListTheCouponsAndExchangeACode() throws Exception {
		screen(ProtocolConfigs.FUNC_CODE_COUPON_SELECT);
		assertNotNull(await(() -> shown("满50元可用")));

		ContainerActivity coupons = screen(ProtocolConfigs.FUNC_CODE_360COUPON);
		assertNotNull(await(() -> shown("满5元可用")));
		EditText code = (EditText) find(coupons, v -> v instanceof EditText && v.isShown());
		code.setText("NO-SUCH-CODE");
		click("兑换");
		confirm("兑换码无效");
		code.setText("GIFT2025");
		click("兑换");
		assertNotNull(await(() -> shown("满10元可用")));

		ContainerActivity rules = screen(ProtocolConfigs.FUNC_CODE_COUPON_RULE);
		assertNotNull(await(() -> shown("代金券使用规则")));
		assertEquals("Coupon rules", await(() -> pageTitle(rules)));
	}

	@Test
	public void accountManagerShowsTheBoundCardsAndTheTrades() throws Exception {
		// the bound cards are those the pay plug-in has fetched: a payment's first screen fetches them
		close(invokeAndKeep(ProtocolConfigs.FUNC_CODE_PAY));
		screen(ProtocolConfigs.FUNC_CODE_ACCOUNT_MGR, "checked_menu", "bank");
		assertNotNull(await(() -> shown("招商银行")));
		screen(ProtocolConfigs.FUNC_CODE_ACCOUNT_MGR, "checked_menu", "record");
		assertNotNull(await(() -> shown("消费记录")));
	}

	@Test
	public void accountManagerOpensThePayPasswordPage() throws Exception {
		screen(ProtocolConfigs.FUNC_CODE_ACCOUNT_MGR, "checked_menu", "paypwd");
		assertNotNull(await(() -> shown("设置手机支付密码")));
	}

	@Test
	public void smallPayLimitLeftAsItWasFinishesWhenItsAmountIsNotOffered() throws Exception {
		List<Integer> actions = new ArrayList<Integer>();
		com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView limit =
				new com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView(game);
		limit.setOnBtnClickListener((action, view, params) -> actions.add(action));
		// on at 300 yuan, of the amounts 50 and 100: the player leaves the page as it was
		limit.setParams(true, 30000L, new ArrayList<Long>(Arrays.asList(50L, 100L)));
		limit.handleIntent(new android.content.Intent());
		assertEquals(Arrays.asList(65305), actions);
	}

	@Test
	public void passwordDialogShowsTheAmountInYuan() throws Exception {
		com.qihoo.gamecenter.sdk.pay.component.PasswordDialog dialog = new com.qihoo.gamecenter.sdk.pay.component.PasswordDialog(game, 0);
		dialog.setAmount(600);
		dialog.show();
		assertNotNull(text(dialog.getWindow().getDecorView(), "6元"));
		dialog.dismiss();
	}

	private ActivityController<ContainerActivity> invokeAndKeep(int functionCode) throws Exception {
		ActivityController<ContainerActivity> page = invoke(payIntent(functionCode, "600"));
		await(() -> shown("立即支付"));
		return page;
	}

	@Test
	public void payPasswordSetAfterBindingAPhoneIsWhatQuickPayChecks() throws Exception {
		ContainerActivity page = screen(ProtocolConfigs.FUNC_CODE_SET_PAY_PWD);
		click("设置手机支付密码");
		ActivityController<QcoinActivity> blank = openStarted(page, QcoinActivity.class);
		ActivityController<QcoinActivity> bind = openStarted(blank.get(), QcoinActivity.class);
		((EditText) find(bind.get(), v -> v instanceof EditText)).setText("13800138000");
		click("bind_mobile_next");
		ActivityController<QcoinActivity> sms = openStarted(bind.get(), QcoinActivity.class);
		await(() -> standIn.store().lastCode());
		((EditText) find(sms.get(), v -> v instanceof EditText)).setText(standIn.store().lastCode());
		click("confirm");
		ActivityController<QcoinActivity> set = openStarted(sms.get(), QcoinActivity.class);
		type(set.get(), "135792");
		ActivityController<QcoinActivity> again = openStarted(set.get(), QcoinActivity.class);
		type(again.get(), "135792");
		((TextView) find(again.get(), v -> v instanceof TextView && "confirm".contentEquals(((TextView) v).getText()))).performClick();
		// set (once the service answers): a moment later the pay plug-in asks for the password, and the set-password screen closes
		assertTrue(await(() -> {
			later(1);
			return page.isFinishing();
		}));
		assertEquals(1, com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings.getPwdSwitch());

		// the next quick pay with the bound card checks it on its keypad: a wrong one is refused
		screen(ProtocolConfigs.FUNC_CODE_PAY, "amount", "15000");
		await(() -> shown("招商银行0012"));
		type(null, "246813");
		confirm("支付密码错误");
		type(null, "135792");
		assertNotNull(await(() -> shown("请输入短信校验码")));
	}

	/** Types the digits on the pay keyboard of the page, or (null) of the window shown on top. */
	private static void type(android.app.Activity page, String digits) throws Exception {
		// a page brings the keyboard up a moment after it shows
		later(1);
		for (char digit : digits.toCharArray()) {
			java.util.function.Predicate<android.view.View> key = v -> v instanceof android.widget.Button && v.isShown()
					&& String.valueOf(digit).contentEquals(((TextView) v).getText());
			await(() -> page == null ? shownView(key) : find(page.getWindow().getDecorView(), key)).performClick();
		}
		idle();
	}
}
