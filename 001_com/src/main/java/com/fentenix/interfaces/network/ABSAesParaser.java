/*
 * Decrypts a response payload with ABSCryptor and checks its signature before parsing it as JSON.
 * The decrypted text is split at the first '#': the part before it must equal SignUtils.sign of
 * the part after it, ignoring case. On a match, a Body that carries a public key has the key and
 * its number saved to private SharedPreferences and yields null; any other payload is returned as
 * parsed. On a mismatch the result is an error object with RetCode 1002.
 */
package com.fentenix.interfaces.network;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.utils.Logger;
import com.fentenix.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ABSAesParaser implements IABSParaser
{

	private final String simpleName = ABSAesParaser.class.getSimpleName();

	@Override
	public JSONObject paraser(String data) throws JSONException
	{
		JSONObject rsp = null;
		ABSCryptor cryptor = new ABSCryptor();
		String reqs = cryptor.decrypt(data);
		Logger.info("解密后的返回值：" + reqs.toString());
		// With no '#', index is -1, so substring(0, -1) throws StringIndexOutOfBoundsException and
		// this method ends with that exception.
		int index = reqs.indexOf('#', 0);
		// md5验证与公钥存储
		String sign = reqs.substring(index + 1);
		String md5 = SignUtils.sign(sign);
		if (reqs.substring(0, index).equalsIgnoreCase(md5))
		{
			JSONObject RespJson = new JSONObject(sign);
			if (RespJson.has("Body"))
			{
				JSONObject rspJson_body = RespJson.getJSONObject("Body");
				if (rspJson_body.has(RSAConfig.PUBLIC_KEY_abs))
				{
					String publicKey = (String) rspJson_body.get(RSAConfig.PUBLIC_KEY_abs);
					String publicKeyNum = (String) rspJson_body.get(RSAConfig.PUBLIC_KEY_NUM);
					SharedPreferences mySharedPreferences = DeviceInfo
							.getInstance()
							.getContext()
							.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();

					editor.putString(RSAConfig.PUBLIC_KEY_abs, publicKey);

					editor.putString(RSAConfig.PUBLIC_KEY_NUM, publicKeyNum);

					editor.commit();
				}
				else
				{
					rsp = RespJson;
				}
			}
			else
			{
				rsp = RespJson;
			}
		}
		else
		{
			rsp = new JSONObject();
			rsp.put("RetCode", 1002);
			rsp.put("ErrMsg", "消息签名验证错误");
		}
		return rsp;
	}
}
