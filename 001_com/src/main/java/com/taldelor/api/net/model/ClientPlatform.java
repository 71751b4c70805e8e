/*
 * Client platform values; their ordinals follow declaration order: UNKOWN 0, ANDROID 1, IOS 2.
 */
package com.taldelor.api.net.model;

/**
 * 当前客户端所在的平台
 */
public enum ClientPlatform {
	UNKOWN,
	ANDROID,
	IOS
}
