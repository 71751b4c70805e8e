package com.taldelor.api;

/**
 * Both callbacks carry the appkey and userName of the API concerned.
 */
public interface TaldelorLoginListener {
	/**
	 * 帐号登陆回调
	 * @param userName 用户姓名
	 * @param code 错误码
	 */
	public abstract void onLogin(String appkey, String userName, int code);
	
	/**
	 * 登出回调
	 * @param appkey appKey
	 * @param userName 用户姓名
	 * @param code 登出时错误码
	 */
	public abstract void onLogout(String appkey, String userName, int code);
	
}
