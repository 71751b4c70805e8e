package com.taldelor.api.net.transport;

/**
 * Address of the login server every API logs in through. It has no default: set it with
 * Taldelor.setLoginIP and Taldelor.setLoginPort before the first login.
 */
public final class ServerAddress {

	public static volatile String loginIp;

	public static volatile int loginPort;

	private ServerAddress() {
	}
}
