/*
 * Receives group results and events for one user session. Request answers carry a
 * TaldelorStatusCode value in code. Events report other members joining, leaving or being removed,
 * and groups being dismissed.
 */
package com.taldelor.api;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;

import java.util.List;

/**
 * Callbacks ending in code answer a request made through TaldelorAPI. From onUserJoinGroup onwards,
 * the event callbacks carry no code.
 */
public interface TaldelorGroupListener {

	public void onSearchGroup(String appkey, String userName, List<TaldelorGroup> groups, int code);

	public void onCreateGroup(String appkey, String userName, TaldelorGroup group, int code);

	public void onChangeGroupOwner(String appkey, String userName, TaldelorGroup group, TaldelorUser user, int code);

	public void onJoinGroup(String appkey, String userName, TaldelorGroup group, int code);

	public void onLeaveGroup(String appkey, String userName, TaldelorGroup group, int code);

	public void onDismissGroup(String appkey, String userName, TaldelorGroup group, int code);

	/**
	 * Answers kickUser; user is the member named in that request.
	 */
	public void onKickUser(String appkey, String userName, TaldelorGroup group, TaldelorUser user, int code);

	/**
	 * 有用户邀请你加入群
	 *
	 * @param group 群对象
	 * @param user 邀请人
	 * @param content 邀请信息
	 */
	public void onReceiveGroupInvite(String appkey, String userName, TaldelorGroup group, TaldelorUser user, String content);

	/**
	 * user请求加入群group
	 *
	 * @param group 群
	 * @param user  申请人
	 */
	public void onApplyJoinGroup(String appkey, String userName, TaldelorGroup group, TaldelorUser user, String content);

	/**
	 * agree and content carry the answer given through respApplyJoinGroup.
	 */
	public void onRespApplyJoinGroup(String appkey, String userName, TaldelorGroup group, TaldelorUser user, boolean agree, String content);

	public void onGetGroupList(String appkey, String userName, List<TaldelorGroup> groups, int code);

	/**
	 * Unlike the other list callbacks, this one also carries an int tag beside the group.
	 */
	public void onGetGroupUserList(String appkey, String userName, TaldelorGroup group, List<TaldelorUser> users, int tag, int code);

	public void onGetGroupDetail(String appkey, String userName, TaldelorGroup group, int code);

	//other events
	public void onUserJoinGroup(String appkey, String userName, TaldelorGroup group, TaldelorUser user);

	public void onUserLeaveGroup(String appkey, String userName, TaldelorGroup group, TaldelorUser user);

	public void onUserKickedFromGroupByUser(String appkey, String userName, TaldelorGroup group, TaldelorUser user, TaldelorUser operator);

	public void onGroupDismissedByUser(String appkey, String userName, TaldelorGroup group, TaldelorUser user);

	/**
	 * Carries a code, unlike the other callbacks from onUserJoinGroup on.
	 */
	public void onModifyGroup(String appkey, String userName, TaldelorGroup group, int code);
}
