package com.fentenix.interfaces.network.framwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 协议中可与 JSON 互转的结构
 */
public abstract class ABSIO implements Serializable {

	public abstract void readFrom(JSONObject json) throws JSONException;

	public abstract JSONObject writeTo(JSONObject json) throws JSONException;

	/**
	 * 新建一个 cls 的对象并从 json 读入；json 为空时返回 null
	 */
	public static Object decodeSchema(Class cls, JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		ABSIO io;
		try {
			io = (ABSIO) cls.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(cls.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(cls.getName(), e);
		}
		io.readFrom(json);
		return io;
	}

	/**
	 * 把 json 中 key 对应的数组读成 cls 类型的数组；没有该数组时返回 null
	 */
	public static Object decodeSchemaArray(Class cls, String key, JSONObject json) throws JSONException {
		if (json == null || !json.has(key)) {
			return null;
		}
		JSONArray array = json.getJSONArray(key);
		Object result = Array.newInstance(cls, array.length());
		for (int i = 0; i < array.length(); i++) {
			Array.set(result, i, decodeSchema(cls, array.getJSONObject(i)));
		}
		return result;
	}
}
