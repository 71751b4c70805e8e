/*
 * Loads one page of a user's system messages through a signed GET request and summarises it as a
 * SysMsgListResult. The base HttpAsyncTask calls buildUrl with the execute arguments (user id,
 * last id, direction), performs the request, and passes the response's content object to
 * parseContent. Parsing also counts the unread messages and collects their ids.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSysMsgListTask extends HttpAsyncTask {
	private static int sequence = 0;
	
	public GetSysMsgListTask(Context context, ResultCallback callback) {
		super(context, callback, false);
	}
	
	@Override
	protected String buildUrl(Context context, String... params) {
		// Arguments are positional: index 0 is the user id, 1 the last message id, and 2 the
		// direction. getArg gives null for any argument that is missing.
		String userId = getArg(0, params);
		String lastId = getArg(1, params);
		String dir = getArg(2, params);
		
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(dir)) {
			return null;
		}
		
		// An empty or missing last id is sent as "0". User id and direction have no default, so if
		// either is absent no request is sent.
		if (TextUtils.isEmpty(lastId)){
			lastId = "0";
		}
		
		TreeMap argsTreeMap = new TreeMap();
		argsTreeMap.put("app_key", DisplayUtil.getAppKey(context));
		argsTreeMap.put("user_id", userId);
		argsTreeMap.put("last_id", lastId);
		argsTreeMap.put("dir", dir);
		String targetUrl = "https://messages.example/msg/get_list.json?"
				+ DisplayUtil.buildSignedQuery(argsTreeMap, DisplayUtil.getSignKey(context));
		SupportLogger.info("GetSysMsgListTask", "req url = " + targetUrl);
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
	
	protected SysMsgListResult parseResponse(JSONObject responseJson) {
		if (responseJson != null) {
			SysMsgListResult result = new SysMsgListResult();
	    	result.errorCode = responseJson.optInt("error_code", -1);
	    	result.error = responseJson.optString("error");
	    	// Only a value of exactly 1 means more messages; 0, 2 or a missing key give false.
	    	result.more = responseJson.optInt("more", 0) == 1;
	    	try {
	    		JSONArray msgArray = responseJson.optJSONArray("msgs");
	    		if (msgArray != null) {
	    			int length = msgArray.length();
	    			for (int i = 0; i < length; i++) {
	    				JSONObject msg = msgArray.getJSONObject(i);
	    				SystemMessage message = new SystemMessage();
	    				message.fromJson(msg);
	    				
	    				result.msgs.add(message);
	    				
	    				// newCount counts every unread entry, while unreadIds is a set. So two
	    				// unread entries sharing id "7" give newCount 2 but only one id in the
	    				// set.
	    				if (!message.read)
	    				{
	    					result.newCount += 1;
	    					result.unreadIds.add(message.id);
	    				}
	    			}
	    		}
	    	} catch (Exception e) {
	    		SupportLogger.error("GetSysMsgListTask", e.toString());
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
	
	public static class SysMsgListResult {
	    private int errorCode = -1;
	    private String error;
	    // 未读消息数量
	    private int newCount = 0;
	    // true表明服务器还有更多的消息
	    private boolean more = false;
	    private List msgs = new ArrayList();
	    private HashSet unreadIds = new HashSet();
	    
	    /**
	     * True only for the six listed server error codes; any other value, including the default
	     * -1, gives false.
	     */
	    public boolean needsLogin() {
	    	return (errorCode == 4010201) || (errorCode == 4010202)
	    			|| (errorCode == 4009911)
	    			|| (errorCode == 4009912) || (errorCode == 4009914) || (errorCode == 4009913);
	    }
	    
	    public List getMessages() {
	    	return this.msgs;
	    }
	    
	    /**
	     * Returns the id of the final message in response order, or null for an empty page.
	     */
	    public String getLastMsgId() {
	    	int s = this.msgs.size();
	    	if (s > 0) {
	    		SystemMessage msg = (com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage)this.msgs.get(s - 1);
	    		return msg.id;
	    	}
	    	return null;
	    }
	    
	    
	    public int getNewCount() {
	    	return this.newCount;
	    }
	    
	    public boolean hasMore() {
	    	return this.more;
	    }
	    
	    public Set getUnreadIds() {
	    	return this.unreadIds;
	    }
	 }
}
