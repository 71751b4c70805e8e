/*
 * Stand-in for the WeChat share SDK's web page object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
