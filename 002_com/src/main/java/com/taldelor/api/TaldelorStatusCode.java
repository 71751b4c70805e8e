/*
 * Lists the integer results that listener callbacks pass in code. The codes are grouped by
 * hundreds: 0 is success and 201 an app key error. The 300s cover session and network, the 400s
 * rooms and groups, and the 500s messaging and voice. Recording, parameter and system errors
 * follow, and 9999 means unknown.
 */
package com.taldelor.api;

/**
 * As interface constants, these names can be used unqualified in an implementing listener class.
 * Compare against the names rather than raw numbers, e.g. code == STATUS_ROOM_FULL for 401.
 */
public interface TaldelorStatusCode {
	/**
	 * 请求成功
	 */
	public static final int STATUS_OK = 0;
	
	/**
	 * appkey 错误！
	 */
	public static final int STATUS_APPKEY_ERROR = 201;

	/**
	 * 超时
	 */
	public static final int STATUS_TIMEOUT = 300;
	/**
	 * 验证失败
	 */
	public static final int STATUS_VERIFY_FAILED = 301;
	/**
	 * 登陆失败
	 */
	public static final int STATUS_LOGIN_FAILED = 302;
	/**
	 * 强制登出
	 */
	public static final int STATUS_FORCE_LOGOUT = 303;
	/**
	 * 网络断开
	 */
	public static final int STATUS_NETWORK_DISCONNECTED = 304;
	/**
	 * 注册失败
	 */
	public static final int STATUS_REGIST_ERROR = 305;
	/**
	 * 权限拒绝
	 */
	public static final int STATUS_PERMISSION_DENIED = 306;
	/**
	 * 房间不存在
	 */
	public static final int STATUS_ROOM_NOT_EXISTS = 400;
	/**
	 * 房间满
	 */
	public static final int STATUS_ROOM_FULL = 401;
	/**
	 * 不在房间内
	 */
	public static final int STATUS_NOT_IN_ROOM = 402;
	/**
	 * 语音服务器不可用
	 */
	public static final int STATUS_VOICE_SERVER_UNAVAILABLE = 403;
	/**
	 * 重复进入房间
	 */
	public static final int STATUS_ENTER_ROOM_DULPLICATE = 404;
	/**
	 * 客服不在线
	 */
	public static final int STATUS_CSERVER_OFF = 405;
    /**
     * 群组圈子不存在
     */
    public static final int STATUS_GROUP_NOT_EXIST = 420;
    /**
     * 非法操作
     */
    public static final int STATUS_INVALIDATE_ACTION = 421;
    /**
     * 不在圈子内
     */
    public static final int STATUS_NOT_IN_GROUP = 422;

	/**
	 * 禁止发言
	 */
	public static final int STATUS_FORBIDDEN_SEND_MSG = 500;
	/**
	 * 用户不存在
	 */
	public static final int STATUS_USER_NOT_EXISTS = 501;
	/**
	 * 不能给自己发消息
	 */
	public static final int STATUS_SEND_MSG_TO_SELF = 502;
	/**
	 * 申请麦克风失败
	 */
	public static final int STATUS_REQUEST_MIC_FAILED = 503;
	/**
	 * 语音时间太长
	 */
	public static final int STATUS_VOICE_TIME_UP = 504;
	/**
	 *服务端语音侦测失败
	 */
	public static final int STATUS_VAD_VOICE_TIME_UP = 505;

	/**
	 * 录制发生错误
	 */
	public static final int STATUS_RECORDING_ERROR = 600;
	/**
	 * 参数错误
	 */
	public static final int STATUS_PARAME_ERROR = 700;
	/**
	 * 系统错误
	 */
	public static final int STATUS_SYSTEM_ERROR = 800;
	/**
	 * 未知错误
	 */
	public static final int STATUS_UNKOWN_ERROR = 9999;
}
