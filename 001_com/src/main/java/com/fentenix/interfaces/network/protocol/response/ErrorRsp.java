package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * 出错应答：只有 RetCode 与 ErrMsg
 */
public class ErrorRsp extends Response {

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			header.readFrom(json);
		} catch (Exception e) {
			Logger.error("ErrorRsp: " + e);
		}
	}
}
