/*
 * Stand-in for the WeChat share SDK's response: 0 is success, -2 a cancel by the user.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
