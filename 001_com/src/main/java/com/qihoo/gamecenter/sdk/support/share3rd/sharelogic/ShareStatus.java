package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

/**
 * 分享接入检查的结果
 */
public class ShareStatus {

	/** true: 已配置AppId但微信接入错误 */
	public boolean hasError = false;

	/** 错误提示 */
	public String message;
}
