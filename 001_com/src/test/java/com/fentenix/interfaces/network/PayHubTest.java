package com.fentenix.interfaces.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.util.Base64;
import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.sdk.main.FenteNix;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import java.security.*;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The WeChat pay hub (FenteNix): its requests go out as "md5#data" under a session AES key, the
 * key under the server's RSA key; its answers must carry the MD5 of their data. Without network
 * a payment ends in an error, never paid.
 */
public class PayHubTest extends GameTestBase {

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	private static String seal(byte[] key, String text) throws Exception {
		return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	@Test
	public void requestsAndAnswersRoundTripThroughTheHubCipher() throws Exception {
		FenteNix.init(game, FenteNix.LANDSCAPE, "app-1");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair server = generator.generateKeyPair();
		game.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, 0).edit().putString(RSAConfig.PUBLIC_KEY_abs,
				Base64.encodeToString(server.getPublic().getEncoded(), Base64.NO_WRAP)).commit();

		String request = "{\"Header\":{\"CommandID\":\"beg\"},\"Body\":{\"Amount\":600}}";
		Map<?, ?> sent = new ABSCryptor().encrypt(request);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
		byte[] sessionKey = rsa.doFinal(Base64.decode((String) sent.get(ABSCryptor.RSA_DATA), Base64.NO_WRAP));
		String plain = new String(aes(Cipher.DECRYPT_MODE, sessionKey,
				Base64.decode((String) sent.get(ABSCryptor.AES_DATA), Base64.NO_WRAP)), "UTF-8");
		assertEquals(PasswordEncoder.md5(request) + "#" + request, plain);

		String body = "{\"Header\":{\"RetCode\":0},\"Body\":{\"TransID\":\"t-1\"}}";
		assertEquals("t-1", new ABSAesParaser().paraser(seal(sessionKey, PasswordEncoder.md5(body) + "#" + body))
				.getJSONObject("Body").getString("TransID"));

		String forged = "{\"Header\":{\"RetCode\":0},\"Body\":{\"TransID\":\"t-2\"}}";
		assertEquals(1002, new ABSAesParaser().paraser(seal(sessionKey, PasswordEncoder.md5(body) + "#" + forged)).getInt("RetCode"));
		assertEquals(1002, new ABSPlaintParaser().paraser(PasswordEncoder.md5(body) + "#" + forged).getInt("RetCode"));
	}

	@Test
	public void hubPaymentWithoutNetworkEndsInAnError() throws Exception {
		List<String> results = new ArrayList<String>();
		FenteNix.init(game, FenteNix.LANDSCAPE, "app-1");
		FenteNix.startPay(game, "transid=t-1&appid=app-1", (code, sign, info) -> results.add(code + " " + info), 403);
		assertEquals(FenteNix.PAY_ERROR + " 请先安装微信", results.remove(0));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wechat);
		FenteNix.startPay(game, "transid=t-1&appid=app-1", (code, sign, info) -> results.add(code + " " + info), 403);
		FenteNix.startPay(game, "transid=t-1&appid=app-1", (code, sign, info) -> results.add("again " + info));
		assertEquals("[again 请勿重复提交]", results.toString());

		// the hub's progress dialog gives way to the error dialog, which reports the failure
		AlertDialog error = await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
				: ShadowAlertDialog.getLatestAlertDialog());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> results.size() > 1);
		assertEquals("[again 请勿重复提交, -1 网络连接失败，请检查网络]", results.toString());
		assertNull(com.fentenix.sdk.main.SDKMain.mPayResultCallback);
	}
}
