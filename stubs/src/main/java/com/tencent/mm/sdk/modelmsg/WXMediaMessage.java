/*
 * Stand-in for the WeChat share SDK's shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject page) {
		this.mediaObject = page;
	}
}
