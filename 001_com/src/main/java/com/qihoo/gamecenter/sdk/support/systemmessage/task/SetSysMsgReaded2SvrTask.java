/*
 * Tells the server which of a user's system messages have been read, via a signed GET request. The
 * execute arguments are the user id and the message ids as one string, sent as msg_ids. The
 * response's content object becomes a MarkReadedResult holding the error code.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetSysMsgReaded2SvrTask extends HttpAsyncTask {
	public SetSysMsgReaded2SvrTask(Context context, ResultCallback callback) {
		super(context, callback, false);
	}
	
	@Override
	protected String buildUrl(Context context, String... params) {
		String userId = getArg(0, params);
		String ids = getArg(1, params);
		
		// Both arguments are required; an empty id string means no request is sent.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(ids)) {
			return null;
		}
		
		TreeMap argsTreeMap = new TreeMap();
		argsTreeMap.put("app_key", DisplayUtil.getAppKey(context));
		argsTreeMap.put("user_id", userId);
		argsTreeMap.put("msg_ids", ids);
		String targetUrl = "https://messages.example/msg/mark.json?"
				+ DisplayUtil.buildSignedQuery(argsTreeMap, DisplayUtil.getSignKey(context));
		SupportLogger.info("SetSysMsgReaded2SvrTask", "req url = " + targetUrl);
		return targetUrl;
	}
	
	@Override
	protected String getPostUrl() {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... params) {
		return null;
	}
	
	protected MarkReadedResult parseResponse(JSONObject responseJson) {
		if (responseJson != null) {
			MarkReadedResult result = new MarkReadedResult();
	    	// Gives -1 when the content has no error_code.
	    	result.errorCode = responseJson.optInt("error_code", -1);
	    	result.error = responseJson.optString("error");
	    	return result;
		} else {
			return null;
		}
	}
	 
	@Override
	protected Object parseContent(JSONObject content) {
		return parseResponse(content);
	}
	
	/**
	 * Declared as an inner (non-static) class, so each instance holds a reference to the task that
	 * created it.
	 */
	public class MarkReadedResult {
	    private int errorCode = -1;
	    private String error;
	    
	    public int getErrorCode() {
	    	return this.errorCode;
	    }
	 }
}
