package com.taldelor.api;

import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorUser;

/**
 * Unlike the other callbacks, onGagged carries no code. gagged is false when a gag is lifted.
 */
public interface TaldelorUserListener {
	/**
	 * 个人信息改变的回调
	 * @param taldelorUser 用户
	 * @param code 错误码
	 */
	public abstract void onModifyUser(String appkey, String username, TaldelorUser taldelorUser, int code);
	
	/**
	 * 获取用户信息的回调
	 * @param taldelorUser 用户
	 * @param code 错误码
	 */
	public abstract void onGetUser(String appkey, String username, TaldelorUser taldelorUser, int code);

	/**
	 * 举报回调
	 * @param user 被举报人
	 * @param code 错误码
	 */
	public void onReport(String appkey, String username, TaldelorUser user, int code);

	/**
	 * 当前登录用户禁言或解禁指定用户后的回调
     * @param user  被禁言的用户
	 * @param gagged 是否被禁言
     * @param room 被禁言的房间
     * @param time 禁言的时间
     */
	public void onGagged(String appkey, String username, TaldelorUser user, boolean gagged, TaldelorRoom room, long time);

}
