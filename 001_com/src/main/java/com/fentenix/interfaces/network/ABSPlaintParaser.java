package com.fentenix.interfaces.network;

import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.utils.Logger;
import com.fentenix.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明文应答的解析："摘要#JSON"，摘要核对不上时返回签名错误
 */
class ABSPlaintParaser implements IABSParaser
{
	@Override
	public JSONObject paraser(String data) throws JSONException
	{
		Logger.info("明文返回值：" + data);
		int index = data.indexOf('#');
		if (index < 0)
		{
			return signError();
		}
		String body = data.substring(index + 1);
		if (!data.substring(0, index).equalsIgnoreCase(SignUtils.sign(body)))
		{
			return signError();
		}
		return new JSONObject(body);
	}

	private static JSONObject signError() throws JSONException
	{
		JSONObject rsp = new JSONObject();
		rsp.put("RetCode", 1002);
		rsp.put("ErrMsg", "消息签名验证错误");
		return rsp;
	}
}
