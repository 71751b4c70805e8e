package com.fentenix.interfaces.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;
import com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity;
import com.fentenix.utils.AesUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The WeChat pay hub (FenteNix) on the HTTP stand-in: a WeChat order above 100 yuan goes to it; its
 * requests go out under a session AES key, the key under the hub's RSA key (the stand-in's, from
 * sdk.server.rsa until the hub hands its own out), its answers carry the MD5 of their data.
 */
public class PayHubTest extends PayTestBase {

	@Test
	public void hubPaymentThroughWechatEndsUnpaid() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package with WeChat's name makes the app appear installed, so WeChat pay
		// is offered.
		shadowOf(game.getPackageManager()).installPackage(wechat);
		// An amount that puts a WeChat order above the hub's threshold, per the class comment.
		ContainerActivity page = invoke(payIntent(ProtocolConfigs.FUNC_CODE_PAY, "15000")).get();
		await(() -> shown("招商银行0012"));
		find(page, v -> v instanceof TextView && v.isClickable() && ((TextView) v).length() == 0).performClick();
		click("其他支付方式");
		click("微信支付");
		click("立即支付");

		// the hub's page opens WeChat with the link of its order; the player comes back without paying
		ActivityController<WeixinWapPayActivity> hub = openStarted(page, WeixinWapPayActivity.class);
		// Polls until the hub page has started an activity. That intent carries the order's link.
		Intent link = await(() -> shadowOf(hub.get()).getNextStartedActivity());
		assertTrue(link.getDataString(), link.getDataString().startsWith("weixin://wap/pay"));
		// RESULT_CANCELED models the player returning from WeChat without paying.
		shadowOf(hub.get()).receiveResult(link, Activity.RESULT_CANCELED, null);
		assertTrue(hub.get().isFinishing());
		// the hub finds the order unpaid, as a payment given up: the pay center's dialog over the page
		// tells so (with no words, the hub gives none)
		await(() -> shownView(v -> v instanceof Button && v.isShown() && v.getRootView() != page.getWindow().getDecorView()))
				.performClick();
		assertEquals(Arrays.asList(UNPAID), results);
	}

	private static String seal(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Encrypts the way the hub answers: AES/ECB under the bytes of AesUtil.generateKey(), then
		// Base64 without line breaks.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesUtil.generateKey().getBytes(), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	@Test
	public void anAnswerWhoseDigestIsNotItsOwnIsRefused() throws Exception {
		String body = "{\"RetCode\":0,\"Body\":{\"TransID\":\"t-1\"}}";
		String forged = "{\"RetCode\":0,\"Body\":{\"TransID\":\"t-2\"}}";
		// An answer is the MD5 of its data, then "#", then the data. A matching digest parses to
		// the data.
		assertEquals("t-1", new ABSAesParaser().paraser(seal(PasswordEncoder.md5(body) + "#" + body))
				.getJSONObject("Body").getString("TransID"));
		// A digest of another body gets RetCode 1002, whether the answer is encrypted or plain.
		assertEquals(1002, new ABSAesParaser().paraser(seal(PasswordEncoder.md5(body) + "#" + forged)).getInt("RetCode"));
		assertEquals(1002, new ABSPlaintParaser().paraser(PasswordEncoder.md5(body) + "#" + forged).getInt("RetCode"));
	}
}
