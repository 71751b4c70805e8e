package com.fentenix.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答 data 字段的解析
 */
public interface IABSParaser {
	JSONObject paraser(String data) throws JSONException;
}
