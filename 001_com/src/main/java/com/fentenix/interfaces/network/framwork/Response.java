package com.fentenix.interfaces.network.framwork;

import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * 应答抽象类：消息头在应答的顶层，消息体由各子类从 Body 读出
 */
public abstract class Response {

	protected ABSHeader header = new ABSHeader();

	public abstract void bodyReadFrom(JSONObject json);

	public ABSHeader getmHeader() {
		return header;
	}

	/**
	 * 新建一个 cls 的应答并读入消息头与消息体；json 为空或格式不对时返回 null
	 */
	public static Object decodeJson(Class cls, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			Response response = (Response) cls.newInstance();
			response.header.readFrom(json);
			response.bodyReadFrom(json);
			return response;
		} catch (Exception e) {
			Logger.error("decode " + cls.getSimpleName() + " fail: " + e);
			return null;
		}
	}
}
