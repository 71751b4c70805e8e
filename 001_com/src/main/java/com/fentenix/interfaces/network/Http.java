package com.fentenix.interfaces.network;

public final class Http {
	private Http() {
	}

	/**
	 * 连接方式：尚未尝试、直连、经代理
	 */
	public enum HttpProxyMode {
		NeverTry, Direct, ViaProxy
	}
}
