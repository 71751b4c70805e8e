package com.taldelor.api.utils;

import com.taldelor.api.TaldelorStatusCode;
import com.taldelor.api.absl.AbsContext;

/**
 * Logging for the library. d, i, w and e go to the Android log; f also writes the line to the
 * file log. An empty tag is replaced by the tag given to init.
 */
public final class Log {

	/**
	 * Not final: init replaces it, and every call after that reads it.
	 */
	private static String defaultTag = "Taldelor";

	private Log() {
	}

	/**
	 * A null or empty tag keeps the current default; the file log is set up either way.
	 */
	public static void init(AbsContext context, String tag) {
		if (tag != null && tag.length() > 0) {
			defaultTag = tag;
		}
		FileLogger.initLogFile(false);
	}

	/**
	 * Null and "" both give defaultTag, so callers may pass either.
	 */
	private static String tag(String tag) {
		return tag == null || tag.length() == 0 ? defaultTag : tag;
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches the Android log.
		android.util.Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag(tag), String.valueOf(msg), tr);
	}

	/**
	 * Goes to the Android log at info level, and also to the file log, which gets msg as passed.
	 */
	public static void f(String tag, String msg) {
		android.util.Log.i(tag(tag), String.valueOf(msg));
		FileLogger.log(tag(tag), msg);
	}

	/**
	 * The text of a TaldelorStatusCode value, for log lines; an unknown code gives its number.
	 */
	public static String codeToString(int code) {
		// Only the codes listed have a text; any other value, a new code included, comes back as
		// its decimal number.
		switch (code) {
		case TaldelorStatusCode.STATUS_OK: return "请求成功";
		case TaldelorStatusCode.STATUS_APPKEY_ERROR: return "appkey 错误";
		case TaldelorStatusCode.STATUS_TIMEOUT: return "超时";
		case TaldelorStatusCode.STATUS_VERIFY_FAILED: return "验证失败";
		case TaldelorStatusCode.STATUS_LOGIN_FAILED: return "登陆失败";
		case TaldelorStatusCode.STATUS_FORCE_LOGOUT: return "强制登出";
		case TaldelorStatusCode.STATUS_NETWORK_DISCONNECTED: return "网络断开";
		case TaldelorStatusCode.STATUS_REGIST_ERROR: return "注册失败";
		case TaldelorStatusCode.STATUS_PERMISSION_DENIED: return "权限拒绝";
		case TaldelorStatusCode.STATUS_ROOM_NOT_EXISTS: return "房间不存在";
		case TaldelorStatusCode.STATUS_ROOM_FULL: return "房间满";
		case TaldelorStatusCode.STATUS_NOT_IN_ROOM: return "不在房间内";
		case TaldelorStatusCode.STATUS_VOICE_SERVER_UNAVAILABLE: return "语音服务器不可用";
		case TaldelorStatusCode.STATUS_ENTER_ROOM_DULPLICATE: return "重复进入房间";
		case TaldelorStatusCode.STATUS_CSERVER_OFF: return "客服不在线";
		case TaldelorStatusCode.STATUS_GROUP_NOT_EXIST: return "群组圈子不存在";
		case TaldelorStatusCode.STATUS_INVALIDATE_ACTION: return "非法操作";
		case TaldelorStatusCode.STATUS_NOT_IN_GROUP: return "不在圈子内";
		case TaldelorStatusCode.STATUS_FORBIDDEN_SEND_MSG: return "禁止发言";
		case TaldelorStatusCode.STATUS_USER_NOT_EXISTS: return "用户不存在";
		case TaldelorStatusCode.STATUS_SEND_MSG_TO_SELF: return "不能给自己发消息";
		case TaldelorStatusCode.STATUS_REQUEST_MIC_FAILED: return "申请麦克风失败";
		case TaldelorStatusCode.STATUS_VOICE_TIME_UP: return "语音时间太长";
		case TaldelorStatusCode.STATUS_VAD_VOICE_TIME_UP: return "服务端语音侦测失败";
		case TaldelorStatusCode.STATUS_RECORDING_ERROR: return "录制发生错误";
		case TaldelorStatusCode.STATUS_PARAME_ERROR: return "参数错误";
		case TaldelorStatusCode.STATUS_SYSTEM_ERROR: return "系统错误";
		case TaldelorStatusCode.STATUS_UNKOWN_ERROR: return "未知错误";
		default: return String.valueOf(code);
		}
	}
}
