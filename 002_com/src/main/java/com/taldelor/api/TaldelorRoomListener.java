package com.taldelor.api;

import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorUser;

import java.util.List;

/**
 * In onGetRoomList and onGetRoomUserList, start is the tag passed to the matching request. It
 * comes back unchanged, so a caller can tell which page or request a reply belongs to.
 */
public interface TaldelorRoomListener {

	/**
	 * 用户进入聊天室时的回调
	 *
	 * @param room 房间
	 * @param extra 标记请求时传入的数值
	 * @param code 错误码
	 */
	public abstract void onEnterRoom(String appkey, String userName, TaldelorRoom room, String extra, int code);
	
	/**
	 * 用户离开聊天室时的回调
	 * @param room 房间
	 * @param code 错误码
	 */
	public abstract void onLeaveRoom(String appkey, String userName, TaldelorRoom room, int code);
	
	/**
	 * 获取聊天室列表的回调
	 * @param start 标记请求时传入的数值
	 * @param rooms 房间列表
	 * @param code 错误码
	 */
	public abstract void onGetRoomList(String appkey, String userName,int start, List<TaldelorRoom> rooms, int code);
	
	/**
	 * 获取指定聊天室用户列表的回调
	 * @param room 房间
	 * @param start 标记请求时传入的数值
	 * @param users 用户列表
	 * @param code 错误码
	 */
	public abstract void onGetRoomUserList(String appkey, String userName, TaldelorRoom room, int start, List<TaldelorUser> users, int code);
}
