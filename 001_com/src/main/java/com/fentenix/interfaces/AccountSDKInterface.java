package com.fentenix.interfaces;

import com.fentenix.http.RequestCallback;

/**
 * Account queries report their result only through the given RequestCallback, not through a return
 * value.
 */
public interface AccountSDKInterface{

	/**
	 * @description: 查询账户信息接口 
	 * @param token
	 * @param requestCallback
	 */
	void queryAccountInfo(String token, RequestCallback requestCallback);
	
}
