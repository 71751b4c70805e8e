/*
 * Fetches the latest system messages and related flags for one user over a signed GET request,
 * then turns the response's content object into a GetRecentResult. HttpAsyncTask drives the flow:
 * it calls buildUrl in the background, sends the request, and on the UI thread hands the "content"
 * object to parseContent, which delegates to parseResponse. The task always runs in GET mode, so
 * the POST hooks only return null.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecentSysMsgTask extends HttpAsyncTask {
	public GetRecentSysMsgTask(Context context, ResultCallback callback) {
		super(context, callback, false);
	}
	
	@Override
	protected String buildUrl(Context context, String... params) {
		// The first execute argument is the user id. Without it buildUrl returns null, and the
		// base class then skips the request and reports a local error instead.
		String userId = getArg(0, params);
		if (TextUtils.isEmpty(userId))
			return null;
		// A TreeMap keeps the keys sorted (app_key before user_id), so the signing helper always
		// receives the parameters in the same order.
		TreeMap argsTreeMap = new TreeMap();
		argsTreeMap.put("app_key", DisplayUtil.getAppKey(context));
		argsTreeMap.put("user_id", userId);
		String targetUrl = "https://messages.example/msg/get_latest.json?"
				+ DisplayUtil.buildSignedQuery(argsTreeMap, DisplayUtil.getSignKey(context));
		SupportLogger.info("GetRecentSysMsgTask", "req url = " + targetUrl);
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
	
	protected GetRecentResult parseResponse(JSONObject responseJson) {
		SupportLogger.info("GetRecentSysMsgTask", "get http res entry!, content: ", responseJson);
	    if (responseJson != null) {
	    	GetRecentResult result = new GetRecentResult();
	    	// A missing error_code gives -1, the same value as the field's default.
	    	result.errorCode = responseJson.optInt("error_code", -1);
	    	result.error = responseJson.optString("error");
	    	// Any failure inside, such as a msgs element that is not an object, is logged and the
	    	// result is still returned with whatever was filled in before it. For example, if the
	    	// third of three elements is malformed, the result holds the first two messages.
	    	try {
	    		JSONArray msgArray = responseJson.optJSONArray("msgs");
	    		if (msgArray != null) {
	    			int length = msgArray.length();
	    			for (int i = 0; i < length; i++) {
	    				JSONObject msg = msgArray.getJSONObject(i);
	    				SystemMessage message = new SystemMessage();
	    				message.fromJson(msg);
	    				result.messages.add(message);
	    			}
	    		}
	    		
	    		JSONObject cntsJson = responseJson.optJSONObject("new_cnts");
	    		if (cntsJson != null) {
	    			int customer = cntsJson.optInt("customer_service");
	    			// Only the value 1 sets the flag; 0, 2 or a missing key leave it false.
	    			result.customerService = (customer == 1);
	    		}
	    		
	    		JSONObject pkgConf = responseJson.optJSONObject("pkg_conf");
	    		if (pkgConf != null) {
	    			result.guideVer = pkgConf.optString("guide_ver", "");
	    			// The literal text "null" is treated as empty. When the whole section is
	    			// missing, the field stays null instead of empty.
	    			if ("null".equals(result.guideVer)) {
	    				result.guideVer = "";
	    			}
	    		}
	    		
	    		JSONObject appConf = responseJson.optJSONObject("app_conf");
	    		if (appConf != null) {
	    			result.welfare = appConf.optString("welfare", "");
	    			if ("null".equals(result.welfare)) {
	    				result.welfare = "";
	    			}
	    			
	    			result.gift = appConf.optString("gift", "");
	    			if ("null".equals(result.gift)) {
	    				result.gift = "";
	    			}
	    		}
	    		
	    		JSONObject userConf = responseJson.optJSONObject("user_conf");
	    		if (userConf != null) {
	    			result.wallet = userConf.optString("wallet", "");
	    			if ("null".equals(result.wallet)) {
	    				result.wallet = "";
	    			}
	    		}
	    	} catch (Exception e) {
	    		SupportLogger.error("GetRecentSysMsgTask", e.toString());
	    	}
	    	return result;
	    } else {
	    	return null;
	    }
	}
  
	@Override
	protected Object parseContent(JSONObject content) {
		return parseResponse(content);
	}
	
	public static class GetRecentResult {
	    private int errorCode = -1;
	    private String error;
	    /**
	     * Starts empty, so getMessages never returns null, even when msgs is absent from the
	     * response.
	     */
	    private ArrayList messages = new ArrayList();
	    private boolean customerService = false;
	    private String welfare;
	    private String wallet;
	    private String gift;
	    private String guideVer;
	    
	    public ArrayList getMessages() {
	    	return this.messages;
	    }
	    
	    public boolean isCustomerService() {
	    	return this.customerService;
	    }

		public String getWelfare() {
			return welfare;
		}
		
		public String getWallet() {
			return wallet;
		}
		
		public String getGift() {
			return gift;
		}
	}
}
