package com.qihoo.gamecenter.sdk.common.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls' replies are decrypted only for calls built here that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

	private static String call(String des) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.getInfo");
		params.put("des", des);
		// des "1" asks for an encrypted reply.
		return RequestSigner.buildParams(params, null, "1", true);
	}

	@Test
	public void encryptedReplyOfAnEncryptedCallIsDecrypted() {
		// The reply is encrypted with the signer's own param key, as the service would send it.
		String reply = EncryptUtil.encryptToBase64("{\"errno\":0}", RequestSigner.getParamKey());
		assertEquals("{\"errno\":0}", RequestSigner.resolveUrl(call("1"), reply));
		assertEquals("UserIntf.getInfo", RequestSigner.parseParams(call("1")).get("method"));

		// The reply stays undecrypted (null) when the call did not ask for encryption (des "0") or
		// when its url was not built here.
		assertNull(RequestSigner.resolveUrl(call("0"), reply));
		assertNull(RequestSigner.resolveUrl("https://elsewhere.example/api.php?des=1", reply));
	}
}
