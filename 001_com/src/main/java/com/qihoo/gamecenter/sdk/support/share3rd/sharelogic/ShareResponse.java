package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

/**
 * 一次分享的结果
 */
public class ShareResponse {

	/** 1: 分享成功; 2: 已交给短信或剪贴板，结果未知; 小于0: 失败 */
	public int code;

	/** 错误原因，用于日志 */
	public String error;

	/** 提示给用户的文字，可为空 */
	public String message;

	public static ShareResponse create(int code, String error, String message) {
		ShareResponse response = new ShareResponse();
		response.code = code;
		response.error = error;
		response.message = message;
		return response;
	}

	/**
	 * Code 2 and code 0 are neither success nor failure, so callers must test both methods.
	 */
	public boolean isSuccess() {
		return 1 == code;
	}

	public boolean isFailed() {
		return code < 0;
	}
}
