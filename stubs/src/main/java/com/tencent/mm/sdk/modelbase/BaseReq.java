/*
 * Stand-in for the WeChat share SDK's request base.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
