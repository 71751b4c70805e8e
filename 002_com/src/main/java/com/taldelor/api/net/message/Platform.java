/*
 * Client platform values, with UNKOWN as the first constant.
 */
package com.taldelor.api.net.message;

public enum Platform {
	UNKOWN,
	ANDROID,
	IOS
}
